/*
 * Binds balance-detail rows. A row flagged isTitle shows its header with the title, other rows
 * hide it, and every row sets its status, time and amount text.
 */
package com.evredex.rentaccount.mine.wallet.model

import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseRecyclerAdapter
import com.evredex.rentaccount.base.SmartViewHolder
import com.evredex.rentaccount.bean.BalanceResult

/**
 * 资金明细：每天第一条带日期标题
 */
class BalanceAdapter(data: List<BalanceResult>, layoutResId: Int) :
        BaseRecyclerAdapter<BalanceResult>(data, layoutResId) {

    override fun onBindViewHolder(holder: SmartViewHolder, model: BalanceResult, position: Int) {
        if (model.isTitle) {
            holder.visible(R.id.titleLayout)
            holder.text(R.id.title, model.title)
        } else {
            // Hiding is needed because a recycled row may still show the header of an earlier
            // title row.
            holder.gone(R.id.titleLayout)
        }
        holder.text(R.id.statusDes, model.statusDes)
        holder.text(R.id.time, model.time)
        holder.text(R.id.balance, model.balance)
    }
}
