/*
 * Binds each order row of a recycler list with titles, price, quantity, role and area text, a
 * cover image and a colored status dot, and opens OrderDetailActivity with the order number when
 * the row is tapped. The OrderListView passed in supplies the context for both the image loader
 * and the detail intent.
 */
package com.evredex.rentaccount.mine.order.module

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseRecyclerAdapter
import com.evredex.rentaccount.base.SmartViewHolder
import com.evredex.rentaccount.bean.OrderListResult
import com.evredex.rentaccount.mine.order.view.OrderDetailActivity
import com.evredex.rentaccount.mine.order.view.OrderFragment
import com.evredex.rentaccount.mine.order.view.OrderListView
import com.evredex.rentaccount.utils.ZuHaoImageLoader

class OrderListAdapter(layoutResId: Int, data: List<OrderListResult>,
                       val view: OrderListView) :
    BaseRecyclerAdapter<OrderListResult>(data, layoutResId) {

    override fun onBindViewHolder(holder: SmartViewHolder, model: OrderListResult, position: Int) {

        holder.text(R.id.gameTitle, model.gameName)

        holder.text(R.id.shopGameName, model.title)

        // A null or blank total falls back to "0.0", so an empty value shows as "0.0元".
        var totalPrice = model.totalPrice
        if (totalPrice == null || totalPrice.isBlank()) {
            totalPrice = "0.0"
        }
        val priceString = String.format("%s元", totalPrice)
        holder.text(R.id.priceAndNum, priceString)

        // With %s, a null specification is printed as the text "null".
        val numString = String.format("%s", model.specification)
        holder.text(R.id.orderCnt, "数量 : $numString")

        holder.text(R.id.sellDesc, "${model.roleName} · ${model.areaService}")

        val context = (view as OrderFragment).context
        ZuHaoImageLoader.displayImage(
            context, model.iconImage, R.mipmap.ic_launcher,
            holder.findViewById<ImageView>(R.id.shopCover)
        )

        // Only dot values 1, 2 and 3 set the icon and description; any other value changes
        // neither.
        when (model.dot) {
            1 -> {
                holder.image(R.id.statusIcon, R.mipmap.dot_green)
                holder.text(R.id.statusDes, model.statusDes)
            }
            2 -> {
                holder.image(R.id.statusIcon, R.mipmap.dot_red)
                holder.text(R.id.statusDes, model.statusDes)
            }
            3 -> {
                holder.image(R.id.statusIcon, R.mipmap.dot_gray)
                holder.text(R.id.statusDes, model.statusDes)
            }
        }

        // A new listener is set on every bind, so a tap always carries the orderNo of the model
        // currently bound to this holder.
        holder.findViewById<View>(R.id.orderItemLayout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(view.context, OrderDetailActivity::class.java)
                    intent.putExtra("orderNumber", model.orderNo)
                    view.context!!.startActivity(intent)
                }

            })
    }
}
