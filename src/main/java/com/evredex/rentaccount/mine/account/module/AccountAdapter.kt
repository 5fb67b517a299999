/*
 * Binds each GameAccountResult into a list row showing game name, title, role and server, then
 * sets the status label, dot colour and action button from the numeric status. Each row has two
 * layouts. One holds the message and is shown when remindMsg has text. The other is a one-line
 * layout. Both get the same text, icons and button state. Clicks go back to the AccountView: the
 * password buttons open its change-password dialog, and the enable buttons pass the status through
 * mapStatusToAction to changeGameAccountStatus.
 */
package com.evredex.rentaccount.mine.account.module

import android.view.View
import android.widget.ImageView

import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseRecyclerAdapter
import com.evredex.rentaccount.base.SmartViewHolder
import com.evredex.rentaccount.bean.GameAccountResult
import com.evredex.rentaccount.mine.account.AccountView
import com.evredex.rentaccount.mine.account.MyAccountsActivity
import com.evredex.rentaccount.utils.ZuHaoImageLoader

/**
 * accountView receives every row click and also serves as the activity for image loading, so it
 * must be a MyAccountsActivity.
 */
class AccountAdapter(
        layoutResId: Int,
        data: MutableList<GameAccountResult>,
        val accountView: AccountView
) :
        BaseRecyclerAdapter<GameAccountResult>(data, layoutResId) {

    override fun onBindViewHolder(holder: SmartViewHolder, model: GameAccountResult, position: Int) {
        holder.text(R.id.gameTitle, model.gameName)
        holder.text(R.id.accountTitle, model.title)
        holder.text(R.id.gameGroup, "${model.roleName} · ${model.areaService}")

        // A blank remindMsg picks the one-line layout; any non-blank text picks the layout that
        // also shows the message.
        if (model.remindMsg.isBlank()) {
            holder.gone(R.id.statusLayout)
            holder.visible(R.id.statusLayoutNoMsg)
        } else {
            holder.visible(R.id.statusLayout)
            holder.gone(R.id.statusLayoutNoMsg)
        }


        holder.text(R.id.status, getStatusText(model.status))
        holder.text(R.id.statusOneLine, getStatusText(model.status))
        holder.text(R.id.statusMsg, model.remindMsg)
        // These views are reset to their defaults on every bind because the status branches below
        // hide or recolour them, and a recycled holder would otherwise keep the previous row's
        // state.
        holder.visible(R.id.clickLayout)
        holder.background(R.id.enable,R.drawable.grey_round_btn)
        holder.background(R.id.enableOneLine, R.drawable.grey_round_btn)
        holder.background(R.id.changePwd,R.drawable.grey_round_btn)
        holder.background(R.id.changePwdOneLine,R.drawable.grey_round_btn)
        // This first pass only picks the dot colour: status 5 (renting) is green, status 0 hides
        // both status layouts, and every other status is red.
        when (model.status) {
            0 -> {
                holder.gone(R.id.statusLayout)
                holder.gone(R.id.statusLayoutNoMsg)
            }
            5 -> {   //出租中
                holder.image(R.id.statusIcon, R.mipmap.dot_green)
                holder.image(R.id.statusIconOneLine, R.mipmap.dot_green)
            }
            else -> {
                holder.image(R.id.statusIcon, R.mipmap.dot_red)
                holder.image(R.id.statusIconOneLine, R.mipmap.dot_red)
            }
        }
        // The buttons are made visible again before the second pass, which hides them for statuses
        // that offer no action.
        holder.visible(R.id.enableOneLine)
        holder.visible(R.id.enable)
        holder.visible(R.id.changePwdOneLine)
        
        // The second pass sets the enable button's label and may hide more views. For example,
        // status 9, 10 or 11 shows "上架" on a yellow background, while status 8 hides both enable
        // buttons.
        when (model.status) {
            1 -> {   //待审核
                holder.text(R.id.enable, "取消审核")
                holder.text(R.id.enableOneLine, "取消审核")
            }
            3 -> {   //提交审核
                holder.text(R.id.enable, "提交审核")
                holder.text(R.id.enableOneLine, "提交审核")
            }
            4 -> {   //待出租
                holder.text(R.id.enable, "下架")
                holder.text(R.id.enableOneLine, "下架")
            }
            8 -> {   //改密下架
                holder.gone(R.id.enableOneLine)
                holder.gone(R.id.enable)
            }
            5 -> {   //出租中
                holder.gone(R.id.statusLayoutNoMsg)
                holder.gone(R.id.clickLayout)
            }
            12 -> {  //减刑下架
                holder.gone(R.id.enableOneLine)
                holder.gone(R.id.changePwdOneLine)
                holder.gone(R.id.statusLayoutNoMsg)
                holder.gone(R.id.clickLayout)
            }
            2,6,7 -> {    //审核不通过,管理员下架,封号下架
                holder.text(R.id.enable, "联系客服")
                holder.text(R.id.enableOneLine, "联系客服")
            }
            9,10,11 -> {    //解封下架，定时下架,手动下架
                holder.text(R.id.enable, "上架")
                holder.text(R.id.enableOneLine, "上架")
                holder.background(R.id.enable, R.drawable.yellow_round_btn)
                holder.background(R.id.enableOneLine, R.drawable.yellow_round_btn)
            }
            else -> {
                // Statuses with no case here, including 0, hide both status layouts.
                holder.gone(R.id.statusLayout)
                holder.gone(R.id.statusLayoutNoMsg)
            }

        }
        // The cast throws at runtime if accountView is not a MyAccountsActivity; ic_launcher is
        // the image used as the placeholder.
        ZuHaoImageLoader.displayImage(
                accountView as MyAccountsActivity,
                model.iconImage,
                R.mipmap.ic_launcher,
                holder.findViewById<ImageView>(R.id.gameIcon)
        )
        val changePwd: View = holder.findViewById(R.id.changePwd)
        val changePwdOneLine: View = holder.findViewById(R.id.changePwdOneLine)

        // Listeners are set again on each bind, so they capture this row's model rather than one
        // from a recycled holder.
        changePwd.setOnClickListener {
            accountView.showChangePwdDialog(model)
        }
        changePwdOneLine.setOnClickListener {
            accountView.showChangePwdDialog(model)
        }



        val enable: View = holder.findViewById(R.id.enable)
        val enableOneLine: View = holder.findViewById(R.id.enableOneLine)
        // The action code is worked out at click time from model.status; for example, status 4
        // sends action 5.
        enable.setOnClickListener {
            accountView.changeGameAccountStatus(model, mapStatusToAction(model.status))
        }
        enableOneLine.setOnClickListener {
            accountView.changeGameAccountStatus(model, mapStatusToAction(model.status))
        }

    }

    /**
     * Turns a row status into the action code passed to changeGameAccountStatus: 1 gives 6, 3
     * gives 0, 4 gives 5, and 9 to 11 give 2. Every other status, including 2, 6 and 7, falls back
     * to 6.
     */
    private fun mapStatusToAction(status: Int): Int {
        return when (status) {
            1 -> 6  //取消审核
            3 -> 0  //提交审核
            4 -> 5  //下架
            9,10,11 -> 2  //上架
            else -> 6     //联系客服
        }

    }

    /**
     * Label shown in both status text views; any status outside 1 to 12, such as 0, gives an empty
     * string.
     */
    private fun getStatusText(status: Int): String {
        return when (status) {
            1 -> "待审核"
            2 -> "审核不通过"
            3 -> "取消审核"
            4 -> "待出租"
            5 -> "出租中"
            6 -> "管理员下架"
            7 -> "封号下架"
            8 -> "改密下架"
            9 -> "解封下架"
            10 -> "定时下架"
            11 -> "手动下架"
            12 -> "减刑下架"
            else -> ""
        }

    }
}
