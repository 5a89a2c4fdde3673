// Stand-in for the maker's utility library (com.cmstopcloud.librarys): PullToRefreshListView, a
// ListView under a pull-down refresh header. With scroll-load on it has a footer, and scrolling to
// the last row asks the listener for more (onPullUpToRefresh) until onPullUpRefreshComplete;
// setHasMoreData(false) stops that and the footer says there is no more, until the next
// onPullUpRefreshComplete.
package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBases<ListView> implements AbsListView.OnScrollListener {

    private boolean scrollLoadEnabled;
    private boolean noMoreData;
    /** The last row was in view at the last scroll report, so reaching it again is no new end. */
    private boolean reachedEnd;
    private LinearLayout footer;
    private ProgressBar footerProgress;
    private TextView footerText;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
        ListView listView = getRefreshableView();
        if (enabled && footer == null) {
            footer = new LinearLayout(getContext());
            footer.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(0, padding, 0, padding);
            footerProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            footer.addView(footerProgress);
            footerText = new TextView(getContext());
            footerText.setPadding(padding / 2, 0, 0, 0);
            footer.addView(footerText);
            updateFooter();
            listView.addFooterView(footer, null, false);
        } else if (!enabled && footer != null) {
            listView.removeFooterView(footer);
            footer = null;
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        noMoreData = !hasMoreData;
        updateFooter();
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        noMoreData = false;
        updateFooter();
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        updateFooter();
    }

    private void updateFooter() {
        if (footer == null) {
            return;
        }
        footerProgress.setVisibility(isPullLoading() ? View.VISIBLE : View.GONE);
        footerText.setText(noMoreData ? "没有更多了" : isPullLoading() ? "正在加载..." : "加载更多");
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        int count = listView.getChildCount();
        if (count == 0) {
            return true;
        }
        return listView.getLastVisiblePosition() >= listView.getCount() - 1
                && listView.getChildAt(count - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that settles at the end asks again, even when the end was reached before.
        if (scrollState == SCROLL_STATE_IDLE && atEnd((ListView) view)) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Also called from setOnScrollListener, before getRefreshableView() is set: use view.
        if (!atEnd((ListView) view)) {
            reachedEnd = false;
        } else if (!reachedEnd) {
            loadMore();
        }
    }

    /** The last row is in view and the list has rows of its own (not only header and footer). */
    private boolean atEnd(ListView listView) {
        int rows = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        return rows > 0 && listView.getChildCount() > 0 && listView.getLastVisiblePosition() >= listView.getCount() - 1;
    }

    private void loadMore() {
        if (scrollLoadEnabled && !noMoreData && !isPullLoading() && !isPullRefreshing()) {
            reachedEnd = true;
            startLoading();
        }
    }
}
