/*
 * View holder for BaseRecyclerAdapter rows. Each helper looks up a child by id inside the row's
 * item view and sets its text, image, background or visibility.
 */
package com.evredex.rentaccount.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class SmartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun text(id: Int, text: CharSequence?) {
        findViewById<TextView>(id).text = text
    }

    fun image(id: Int, res: Int) {
        findViewById<ImageView>(id).setImageResource(res)
    }

    fun background(id: Int, res: Int) {
        findViewById<View>(id).setBackgroundResource(res)
    }

    fun gone(id: Int) {
        findViewById<View>(id).visibility = View.GONE
    }

    fun visible(id: Int) {
        findViewById<View>(id).visibility = View.VISIBLE
    }

    /**
     * The caller's type argument picks the view class of the child that is returned.
     */
    fun <T : View> findViewById(id: Int): T = itemView.findViewById(id)
}
