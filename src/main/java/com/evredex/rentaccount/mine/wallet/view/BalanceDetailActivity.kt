/*
 * Shows a paged list of balance records with pull-to-refresh and automatic load-more. currentPage,
 * isLastPage and mAdapter hold the paging state. Each successful page moves currentPage forward,
 * the first non-empty page creates the adapter and later pages are appended to it. Refresh and
 * retry reset all three before asking for page 1 again. Requests go through the presenter and come
 * back through updateDataList or showErrorView.
 */
package com.evredex.rentaccount.mine.wallet.view

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.lzy.okgo.OkGo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.evredex.rentaccount.R
import com.evredex.rentaccount.base.BaseActivity
import com.evredex.rentaccount.bean.BalanceResult
import com.evredex.rentaccount.mine.wallet.BalanceDetailPresenterImpl
import com.evredex.rentaccount.mine.wallet.model.BalanceAdapter
import com.evredex.rentaccount.view.ZuhaoHeader
import kotlinx.android.synthetic.main.activity_balance_detail.*

class BalanceDetailActivity:BaseActivity(),BalanceDetailView {
    private var currentPage = 1
    private var isLastPage = false
    private var mAdapter: BalanceAdapter? = null
    private lateinit var mPresenter: BalanceDetailPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance_detail)
        emptyLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.GONE
        top_title.text = "资金明细"
        back.setOnClickListener {
            finish()
        }
        mPresenter = BalanceDetailPresenterImpl(this)
        initView()
    }

    private fun initView() {
        // The request for page 1 starts before the list is set up; its result arrives later
        // through a callback.
        loadData(currentPage)
        showProgress()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        refreshLayout.setOnRefreshLoadMoreListener(Listener())
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false)
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        refreshLayout.setRefreshHeader(ZuhaoHeader(this))
    }

    fun setLastPage(v: Boolean) {
        isLastPage = v
    }

    override fun loadData(page: Int) {
        // Once the server has reported the last page, no request is made, and the footer shows its
        // no-more-data state instead.
        if (!isLastPage) {
            mPresenter.loadData(page)
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    override fun updateDataList(result: ArrayList<BalanceResult>?) {
        hideProgress()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        emptyLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.GONE
        // A null result means the request failed, so the page number stays put and the same page
        // is requested next time. After page 1 succeeds, load-more asks for page 2.
        if (result != null) currentPage++
        if (mAdapter == null) {
            // With no adapter yet, an empty or failed first page shows the empty view instead of a
            // list.
            if (result == null || result.isEmpty()){
                showEmptyView()
                return
            }
            mAdapter = BalanceAdapter(result,R.layout.item_balance_detail)
            recyclerView.adapter = mAdapter
        } else {
            if (result == null || result.isEmpty()){
                showToast("已无更多数据")
                return
            }
            mAdapter!!.loadMore(result)
        }
    }

    private fun showEmptyView() {
        emptyLayout.visibility = View.VISIBLE
        nonNetWorkLayout.visibility = View.GONE
    }

    // Cancels requests tagged with the presenter, which is the tag the interactor gives each
    // request it sends.
    override fun onDestroy() {
        super.onDestroy()
        //取消请求
        OkGo.getInstance().cancelTag(mPresenter)
    }

    override fun showErrorView() {
        hideProgress()
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        emptyLayout.visibility = View.GONE
        nonNetWorkLayout.visibility = View.VISIBLE
        // Retry clears the paging state the same way refresh does, then shows the progress
        // indicator while page 1 reloads.
        retry.setOnClickListener {
            currentPage = 1
            mAdapter = null
            isLastPage = false
            loadData(currentPage)
            showProgress()
        }
    }

    inner class Listener: OnRefreshLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            loadData(currentPage)
        }

        override fun onRefresh(refreshLayout: RefreshLayout) {
            currentPage = 1
            mAdapter = null
            isLastPage = false
            loadData(currentPage)
        }
    }
}
