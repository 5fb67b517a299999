/*
 * Shows a paged list of orders of one type in a RecyclerView, with pull-to-refresh and load-more.
 * The type comes from the arguments bundle that newInstance writes, and onViewCreated uses it to
 * build an OrderPresenter and request page 1. The presenter answers through OrderListView:
 * updateDataList either creates the adapter or appends to it, and showErrorView shows the offline
 * layout with a retry button. The fields page, mAdapter and isLastPage are shared state, and
 * refresh and retry reset all three together. Pending OkGo requests are cancelled by tag when the
 * view or the fragment is torn down.
 */
package com.evredex.rentaccount.mine.order.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.evredex.rentaccount.R
import com.evredex.rentaccount.bean.OrderListResult
import com.evredex.rentaccount.mine.order.OrderPresenter
import com.evredex.rentaccount.mine.order.module.OrderListAdapter
import com.evredex.rentaccount.view.DividerItemDecoration
import com.evredex.rentaccount.view.ZuhaoHeader
import kotlinx.android.synthetic.main.fragment_order.*

class OrderFragment : Fragment(), OrderListView {

    // Set only through setLastPage; while it is true, loadData skips the presenter and marks the
    // footer as having no more data.
    private var isLastPage: Boolean = false
    // Assigned in onViewCreated, so loadData and onDestroyView must not run before it.
    private lateinit var mPresenter: OrderPresenter

    /**
     * 当前第几页
     */
    private var page: Int = 1

    /**
     * 适配器
     */
    private var mAdapter: OrderListAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.GONE
        progressBar.visibility = View.GONE
        // The bundle must come from newInstance; a fragment built without arguments throws here.
        val type = arguments!!.getInt("type")
        mPresenter = OrderPresenter(this, type)
        mPresenter.loadData(page)
        showProgress()

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = DefaultItemAnimator()
        val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        refreshLayout.setOnRefreshLoadMoreListener(Listener())
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false)
        refreshLayout.setRefreshHeader (ZuhaoHeader(context))
    }
    var mView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_order, container, false)
        return mView!!
    }

    companion object {
        fun newInstance(type: Int): OrderFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = OrderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests tagged with the fragment; onDestroyView cancels those tagged with the
        // presenter.
        OkGo.getInstance().cancelTag(this)
    }

    fun setLastPage(v: Boolean) {
        isLastPage = v
    }

    inner class Listener : OnRefreshLoadMoreListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            page = 1
            // Dropping the adapter makes the refreshed first page replace the old list rather than
            // append to it.
            mAdapter = null
            isLastPage = false
            loadData(page)
        }

        override fun onLoadMore(refreshLayout: RefreshLayout) {
            // Uses page as already advanced by the last successful result.
            loadData(page)
        }
    }

    override fun loadData(page: Int) {
        if (!isLastPage) {
            mPresenter.loadData(page)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun updateDataList(result: ArrayList<OrderListResult>?) {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        emptyLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.GONE
        hideProgress()
        // A null result leaves page unchanged, so the next load asks for the same page again. An
        // empty list still advances it: from page 2, an empty result makes page 3.
        if (result != null) page++
        if (mAdapter == null) {
            if (result == null || result.isEmpty()) {
                showEmptyView()
            } else {
                mAdapter = OrderListAdapter(R.layout.item_order, result, this)
                recyclerView.adapter = mAdapter
            }
        } else {
            if (result == null || result.isEmpty()) {
                Toast.makeText(context, "已无更多数据", Toast.LENGTH_LONG).show()
            } else {
                mAdapter!!.loadMore(result)
            }
        }
    }

    private fun showEmptyView() {
        emptyLayout.visibility = View.VISIBLE
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showErrorView() {
        hideProgress()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        nonNetWorkLayout.visibility = View.VISIBLE
        // The click listener is set again on every error and replaces the previous one. It resets
        // the same state as onRefresh.
        retry.setOnClickListener {
            page = 1
            mAdapter = null
            isLastPage = false
            loadData(page)
            showProgress()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        OkGo.getInstance().cancelTag(mPresenter)
    }

}
