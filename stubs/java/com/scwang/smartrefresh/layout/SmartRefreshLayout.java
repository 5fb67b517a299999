// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no registry here serves.
// Built on the support library's SwipeRefreshLayout: pulling down refreshes (the refresh header is
// shown at the top while refreshing); scrolling its RecyclerView child to the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener listener;
    private View header;
    private boolean loading;
    private boolean noMoreData;
    private boolean loadMoreWhenContentNotFull = true;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(() -> {
            if (header != null) {
                header.setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // At the end of the list; a list that does not fill the screen only when allowed.
                        if (listener != null && !loading && !noMoreData && !isRefreshing()
                                && !recyclerView.canScrollVertically(1)
                                && (loadMoreWhenContentNotFull || recyclerView.canScrollVertically(-1))) {
                            loading = true;
                            listener.onLoadMore(SmartRefreshLayout.this);
                        }
                    }
                });
                return;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            header.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            header.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + header.getMeasuredWidth(), getPaddingTop() + header.getMeasuredHeight());
        }
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRefreshHeader(RefreshHeader refreshHeader) {
        header = refreshHeader.getView();
        header.setVisibility(isRefreshing() ? VISIBLE : GONE);
        addView(header);
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
        if (header != null) {
            header.setVisibility(GONE);
        }
        noMoreData = false;
    }

    @Override
    public void finishLoadMore() {
        loading = false;
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    /** There is no footer here, so there is nothing to keep following the list. */
    @Override
    public void setEnableFooterFollowWhenNoMoreData(boolean enabled) {
    }

    /** Loading more is always automatic here (at the end of the list): there is no footer to pull up. */
    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
    }

    /** false: load more only when the list can scroll (fills the screen). Default true. */
    @Override
    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }
}
