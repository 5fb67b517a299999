/*
 * Generic RecyclerView adapter that inflates one item layout for each row and passes the row's
 * element to a subclass's three-argument onBindViewHolder. loadMore appends elements at the end
 * and notifies only the inserted range.
 */
package com.evredex.rentaccount.base

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

abstract class BaseRecyclerAdapter<T>(data: List<T>, private val layoutResId: Int) :
        RecyclerView.Adapter<SmartViewHolder>() {

    /**
     * A copy of the constructor list, so later changes to the caller's list do not change the
     * rows.
     */
    private val list = ArrayList(data)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmartViewHolder =
            SmartViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: SmartViewHolder, position: Int) {
        onBindViewHolder(holder, list[position], position)
    }

    abstract fun onBindViewHolder(holder: SmartViewHolder, model: T, position: Int)

    fun loadMore(more: List<T>) {
        // The old size is the first new position. For example, 5 rows plus 3 more inserts
        // positions 5 to 7.
        val start = list.size
        list.addAll(more)
        notifyItemRangeInserted(start, more.size)
    }
}
