/*
 * Shows the signed-in user's name, avatar, usable account count, balance and today's order count,
 * and sends taps to the settings, contact, about, account, upload, wallet and order screens. In
 * onCreate the views are first filled from the User parcel cached in MMKV under "user_bean".
 * PersonalCenterPresenter then refetches the data on every onResume, on pull-to-refresh and on any
 * new intent without the exit flag; if a request fails, it redraws from the same cache. A separate
 * UpdateAppPresenter checks the version string from resources and may show an update dialog.
 * Requests are cancelled in onDestroy through the presenter tag.
 */
package com.evredex.rentaccount.mine.personal

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.AppVersion
import com.evredex.rentaccount.bean.AppVersionData
import com.evredex.rentaccount.bean.InfoData
import com.evredex.rentaccount.bean.User
import com.evredex.rentaccount.login.LoginActivity
import com.evredex.rentaccount.mine.account.MyAccountsActivity
import com.evredex.rentaccount.mine.order.view.MyOrdersActivity
import com.evredex.rentaccount.mine.setting.AboutUsActivity
import com.evredex.rentaccount.mine.setting.ContactUsActivity
import com.evredex.rentaccount.mine.setting.SettingActivity
import com.evredex.rentaccount.mine.setting.UploadAccountActivity
import com.evredex.rentaccount.mine.wallet.view.MyWalletActivity
import com.evredex.rentaccount.push.XGPush
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.utils.LogoutUtil
import com.evredex.rentaccount.utils.ZuHaoImageLoader
import com.tencent.mmkv.MMKV

class PersonalCenterActivity : BaseActivity(), PersonalCenterView, UpdateAppView {

    companion object {
        /**
         * Starts this screen with a plain explicit intent that carries no extras.
         */
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, PersonalCenterActivity::class.java))
        }
    }

    /**
     * Assigned in onCreate and dereferenced with !! afterwards, so onResume, onNewIntent, the
     * refresh listener and addDeviceToken all rely on onCreate having run first.
     */
    var mPresenter: PersonalCenterPresenter? = null

    override fun onResume() {
        super.onResume()
        // onResume follows onCreate on every return to the foreground, so each visit fetches user
        // and account info again and replaces the cached values once a request succeeds.
        mPresenter!!.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_center)
        // Kept only in a local; its result comes back through showUpdateDialog on this activity.
        val updateAppPresenter = UpdateAppPresenter(this)
        mPresenter = PersonalCenterPresenter(this)
        initXgPush()
        // Null when nothing is stored under "user_bean", and in that case nothing is drawn until
        // the network reply arrives.
        val cacheUser = MMKV.defaultMMKV().decodeParcelable("user_bean", User::class.java)
        // 如果有数据，则进行缓存数据的加载
        if (cacheUser?.data != null) {
            // Drawing the cache here gives the screen content before the request started in
            // onResume returns.
            loadCacheData(cacheUser.data)
        }
        // The version sent for the check comes from a string resource, so it must be kept in step
        // with the release by hand.
        val versionName = resources.getString(R.string.app_version)
        // 检测app版本
        updateAppPresenter.loadData(versionName)
        if (MMKV.defaultMMKV().decodeBool("has_add_device_token", false)) {
            addDeviceToken(MMKV.defaultMMKV().decodeString("device_token"))
        }
        // addDeviceToken ignores a null or blank value, so a missing "device_token" entry makes
        // this call do nothing.
        addDeviceToken(MMKV.defaultMMKV().decodeString("device_token"))
        //注册监听
        findViewById<ImageView>(R.id.setting).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.contactUs).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.aboutUs).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.myAccount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.uploadAccount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.myWallet).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.myOrders).setOnClickListener(this)
        // All of these views route to onClick below, which tells them apart by comparing the
        // clicked view against fresh findViewById lookups.
        findViewById<LinearLayout>(R.id.rentLayout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.orderLayout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.balanceLayout).setOnClickListener(this)
        //刷新监听
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setProgressBackgroundColorSchemeResource(R.color.yellowButtonBg)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The spinner is cleared after a fixed 2000 ms delay, whether or not the requests
            // started by loadData have finished.
            Handler().postDelayed({ findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false }, 2000L)
            mPresenter!!.loadData()
        }
        AppEyes.pageViewEvent(this, "首页", "home")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent whose "exit" extra is true closes this screen, and any other new intent
        // reloads the data.
        if (intent!!.getBooleanExtra("exit", false)) {
            finish()
        } else {
            mPresenter!!.loadData()
        }
    }

    /**
     * Initializes XG push with this activity before the device-token step in onCreate.
     */
    private fun initXgPush() {
        XGPush.getInstance().initPush(this)
        MMKV.defaultMMKV().decodeBool("need_init_xg", true)
    }

    //加载缓存数据
    override fun loadCacheData(user: InfoData) {
        //更新昵称头像数据
        updatePersonalInfo(user)
        //更新账户信息（余额，今日订单数等）
        updateAccountInfo(user)
    }

    /**
     * Sets the name text and loads the avatar into the same ImageView twice, first with Glide and
     * then with ZuHaoImageLoader, passing R.mipmap.default_head to the second.
     */
    override fun updatePersonalInfo(user: InfoData) {
        findViewById<TextView>(R.id.userName).text = user.username
        Glide.with(this)
                .load(user.avatarUrl)
                .into(findViewById<ImageView>(R.id.avatar))
        ZuHaoImageLoader.displayImage(this, user.avatarUrl, R.mipmap.default_head, findViewById<ImageView>(R.id.avatar))
    }

    override fun updateAccountInfo(user: InfoData) {
        // The strings are assigned as delivered in InfoData, so counts and balance appear with no
        // local formatting.
        findViewById<TextView>(R.id.rentingAccountNumbers).text = user.usableAccountCnt
        findViewById<TextView>(R.id.moneyAccount).text = user.availableBalance
        findViewById<TextView>(R.id.todayOrder).text = user.todayOrderCnt
    }

    //登录失效
    override fun uselessToken() {
        // Clears stored user info and opens LoginActivity with enableBackKey set to false. This
        // activity is not finished here.
        LogoutUtil.clearAllUserInfo()
        showToast("登录失效")
        startActivity(Intent(this, LoginActivity::class.java).apply {
            putExtra("enableBackKey", false)
        })
    }

    override fun addDeviceToken(devicetoken: String?) {
        // Null or blank tokens stop here and never reach the presenter.
        if (devicetoken == null || devicetoken.isBlank()) return
        mPresenter!!.addDeviceToken(devicetoken)
    }

    /**
     * The first matching branch wins. Pairs of views lead to the same screen and differ only in
     * their analytics event: myAccount and rentLayout, myWallet and balanceLayout, myOrders and
     * orderLayout. Views not listed fall into the empty else branch.
     */
    override fun onClick(v: View) = when (v) {
        findViewById<ImageView>(R.id.setting) -> startActivity(Intent(this, SettingActivity::class.java))
        findViewById<RelativeLayout>(R.id.contactUs) -> {
            AppEyes.clickEvent(this, "首页_列表_联系客服", "home_list_Contact")
            startActivity(Intent(this, ContactUsActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.aboutUs) -> {
            AppEyes.clickEvent(this, "首页_列表_关于我们", "home_list_About")
            startActivity(Intent(this, AboutUsActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.myAccount) -> {
            AppEyes.clickEvent(this, "首页_列表_我的账号", "home_list_Account")
            startActivity(Intent(this, MyAccountsActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.rentLayout) -> {
            AppEyes.clickEvent(this, "首页_列表_发布账号", "home_list_Submit")
            startActivity(Intent(this, MyAccountsActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.uploadAccount) -> {
            AppEyes.clickEvent(this, "首页_状态区域_出租中", "home_status_Rent")
            // UploadAccountActivity receives the page to load in the "uri" extra and its title in
            // "TITLE".
            startActivity(Intent(this, UploadAccountActivity::class.java).apply {
                putExtra("uri", "https://business.example/account/h5_account_info")
                putExtra("TITLE", "发布帐号")
            })
        }

        findViewById<RelativeLayout>(R.id.myWallet) -> {
            AppEyes.clickEvent(this, "首页_列表_我的钱包", "home_list_Wallet")
            startActivity(Intent(this, MyWalletActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.balanceLayout) -> {
            AppEyes.clickEvent(this, "首页_状态区域_账户余额", "home_status_Balance")
            startActivity(Intent(this, MyWalletActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.myOrders) -> {
            AppEyes.clickEvent(this, "首页_列表_我的订单", "home_list_Order")
            startActivity(Intent(this, MyOrdersActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.orderLayout) -> {
            AppEyes.clickEvent(this, "首页_状态区域_今日订单数", "home_status_OrderNum")
            startActivity(Intent(this, MyOrdersActivity::class.java))
        }

        else -> {
        }
    }

    override fun showUpdateDialog(data: AppVersion) {
        // Nothing is shown if the reply has no data or the activity is already finishing, so the
        // dialog never targets a closing window.
        if (data.data == null || isFinishing) return
        // Only isUpdate == 1 prompts. Example: isUpdate=1 with isForceUpdate=0 gives an optional
        // dialog, and isForceUpdate=1 makes it a forced one.
        if (data.data.isUpdate == 1) {
            promptAppUpdate(data.data.isForceUpdate == 1, data.data)
        }
    }

    /**
     * 提示更新弹窗
     */
    private fun promptAppUpdate(forceUpdate: Boolean, appVersion: AppVersionData) {
        // On a forced update the negative button reads "退出" and closes the screen; otherwise it
        // reads "取消".
        val cancel = if (forceUpdate) "退出" else "取消"
        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
        builder.setTitle("   应用更新")
        val updateContent = "\n" + appVersion.updateContent
        // Indents every line of the notes by four spaces. Example: "a\nb" becomes "\na\nb", then
        // "\n    a\n    b".
        builder.setMessage(updateContent.replace("\n", "\n    "))
        // Back and outside taps cannot dismiss the dialog; only its buttons close it.
        builder.setCancelable(false)
        // Opens appUrl with ACTION_VIEW and then finishes this activity, whether the update is
        // forced or not.
        builder.setPositiveButton("确定") { _, _ ->
            val uri = Uri.parse(appVersion.appUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            finish()
        }
        // Finishes the activity only when the update is forced; otherwise the dialog just closes.
        builder.setNegativeButton(cancel) { _, _ -> if (forceUpdate) finish() }
        builder.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        //取消网络请求
        OkGo.getInstance().cancelTag(mPresenter)
    }
}
