/*
 * Shows a paged list of the user's game accounts with pull-to-refresh and load-more, and lets the
 * user change an account's password or status. The activity is the view for
 * MyAccountPresenterImpl: it asks for a page, and the presenter answers through updateDataList,
 * showErrorView, updateSingleItem and setLastPage. Paging state is pageIndex, isLastPage and
 * mAdapter; refresh and retry reset all three so the next result builds a fresh adapter.
 * gameAccount holds the account picked for a pending change and must be set before changePwd or
 * updateSingleItem run.
 */
package com.evredex.rentaccount.mine.account

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.GameAccountResult
import com.evredex.rentaccount.mine.account.module.AccountAdapter
import com.evredex.rentaccount.mine.setting.CommonH5Activity
import com.evredex.rentaccount.mine.setting.ContactUsActivity
import com.evredex.rentaccount.utils.AppEyes
import com.evredex.rentaccount.view.ChangeGamePwd
import com.evredex.rentaccount.view.DividerItemDecoration
import com.evredex.rentaccount.view.ZuhaoHeader
import kotlinx.android.synthetic.main.activity_myaccounts.*

class MyAccountsActivity : BaseActivity(), AccountView {

    private lateinit var mPresenter: MyAccountPresenterImpl
    // Next page to request; starts at 1 and goes up by one for every non-null result, even an
    // empty one.
    private var pageIndex: Int = 1
    private var mAdapter: AccountAdapter? = null
    // Once true, loadData stops calling the presenter and shows the footer's no-more-data state
    // until a refresh or retry clears it.
    private var isLastPage: Boolean = false
    private var gameAccount: GameAccountResult? = null
    private var pwdDialog: ChangeGamePwd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myaccounts)
        emptyAccountLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.GONE
        pwdDialog = ChangeGamePwd(this, R.style.dialog)
        top_title.text = "我的账号"
        back.setOnClickListener {
            finish()
        }
        mPresenter = MyAccountPresenterImpl(this)
        // The first page is requested before the list is configured; the result arrives later
        // through updateDataList.
        mPresenter.loadData(pageIndex)
        showProgress()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        refreshLayout.setOnRefreshLoadMoreListener(Listener())
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false)
        refreshLayout.setRefreshHeader(ZuhaoHeader(this))
        AppEyes.pageViewEvent(this, "我的账号页", "Account")
    }

    fun setLastPage(v: Boolean) {
        isLastPage = v
    }

    override fun loadData(page: Int) {
        if (!isLastPage) {
            mPresenter.loadData(page)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun showChangePwdDialog(bean: GameAccountResult) {
        gameAccount = bean
        // For status 2 the account's reminder text is blanked before the dialog opens.
        if (gameAccount!!.status == 2) {
            gameAccount!!.remindMsg = ""
        }
        pwdDialog!!.show()
    }

    override fun changePwd(pwd: String) {
        pwdDialog!!.dismiss()
        mPresenter.changePwd(gameAccount!!.gameAccountId, pwd)
        showProgress()
    }

    override fun changeGameAccountStatus(bean: GameAccountResult, status: Int) {
        gameAccount = bean
        // Statuses 2, 6 and 7 never reach the presenter; the user is sent to the contact screen
        // instead and no progress is shown.
        if (gameAccount!!.status == 2 || gameAccount!!.status == 6 || gameAccount!!.status == 7) {
            startActivity(Intent(this, ContactUsActivity::class.java))
        } else {
            mPresenter.changeStatus(bean.gameAccountId, status)
            showProgress()
        }
    }

    override fun updateDataList(result: ArrayList<GameAccountResult>?) {
        hideProgress()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        emptyAccountLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.GONE
        // A null result leaves pageIndex unchanged, so the next load-more asks for the same page
        // again.
        if (result != null) pageIndex++
        if (mAdapter == null) {
            if (result != null && result.isNotEmpty()) {
                mAdapter = AccountAdapter(R.layout.item_account, result, this)
                recyclerView.adapter = mAdapter
            } else {
                // A null or empty first page shows the empty-state layout, whose button opens a
                // web page for publishing an account.
                showEmptyState()
            }
        } else {
            if (result != null && result.isNotEmpty()) {
                mAdapter!!.loadMore(result)
            } else {
                showToast("已无更多数据")
            }
        }
    }

    private fun showEmptyState() {
        hideProgress()
        emptyAccountLayout.visibility = View.VISIBLE
        nonNetWorkLayout.visibility = View.GONE
        uploadAccount.setOnClickListener {
            val intent = Intent(this, CommonH5Activity::class.java)
            intent.putExtra("uri", "https://hd.accounts.example/account/h5_account_info")
            intent.putExtra("TITLE", "发布帐号")
            startActivity(intent)
        }
    }

    override fun showErrorView() {
        hideProgress()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        emptyAccountLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.VISIBLE
        retry.setOnClickListener {
            // Retry resets paging the same way pull-to-refresh does.
            pageIndex = 1
            mAdapter = null
            isLastPage = false
            loadData(pageIndex)
            showProgress()
        }
    }

    override fun updateSingleItem(code: String, newStatus: Int, msg: String) {
        hideProgress()
        if (code == "0") {
            // Only code "0" writes the new status into gameAccount; the full redraw shows it only
            // if gameAccount is the object the adapter holds.
            gameAccount!!.status = newStatus
            mAdapter?.notifyDataSetChanged()
            showToast(msg)
        } else {
            showToast(msg)
        }
    }

    inner class Listener : OnRefreshLoadMoreListener {

        override fun onLoadMore(refreshLayout: RefreshLayout) {
            loadData(pageIndex)
        }

        override fun onRefresh(refreshLayout: RefreshLayout) {
            pageIndex = 1
            // Dropping the adapter makes the next result replace the rows instead of being
            // appended.
            mAdapter = null
            isLastPage = false
            loadData(pageIndex)
        }
    }
}
