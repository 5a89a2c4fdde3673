/*
 * An expandable list with a pull-to-refresh header and a load-more footer. Both use the same
 * inflated layout and are hidden with negative top padding. Touch handling tracks the pull and
 * reveals the header, and release past its full height starts a refresh. Scroll callbacks trigger
 * load-more when the end comes into view. The isRefreshing and isLoadingMore flags block repeat
 * requests until the caller reports completion.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.cjyun.enshifabu.R;

/**
 * 可展开列表：在顶部下拉过头部高度后松开即刷新(OnRefreshListener)，滚到末尾时加载更多(OnLoadMoreListener)。
 * 刷新、加载结束后由调用方调用 onRefreshComplete / onLoadMoreComplete 收起头部、尾部。
 */
public class ExListViewLoadView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private View refreshView, loadMoreView;
    private TextView tv_refresh;
    private ProgressBar pb_refresh;
    private int refreshHeight;//头部高度，也是松开刷新所需的下拉距离
    private float downY = -1;//顶部开始下拉的位置，-1 表示不在下拉
    private boolean isPulling;//已下拉露出头部，本次触摸不交给列表
    private boolean isRefreshing, isLoadingMore;
    private boolean isReachedEnd;//上次滚动时末尾已在屏幕上，再次到达末尾才算新的加载

    public ExListViewLoadView(Context context) {
        super(context);
        initView(context);
    }

    public ExListViewLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        refreshView = LayoutInflater.from(context).inflate(R.layout.view_exlist_load, this, false);
        tv_refresh = (TextView) refreshView.findViewById(R.id.tv_exlist_load);
        pb_refresh = (ProgressBar) refreshView.findViewById(R.id.pb_exlist_load);
        // Measuring with unspecified specs gives the header's natural height before it is laid
        // out.
        refreshView.measure(0, 0);
        refreshHeight = refreshView.getMeasuredHeight();
        // A top padding of -refreshHeight hides the header fully.
        showRefresh(-refreshHeight);
        addHeaderView(refreshView, null, false);
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.view_exlist_load, this, false);
        ((TextView) loadMoreView.findViewById(R.id.tv_exlist_load)).setText(R.string.pushmsg_center_load_more_ongoing_text);
        // The footer reuses the header height for hiding, since both come from the same layout.
        loadMoreView.setPadding(0, -refreshHeight, 0, 0);
        addFooterView(loadMoreView, null, false);
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setonLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * 列表标题，放在下拉刷新头下面
     */
    public void setHeaderView(View view) {
        addHeaderView(view, null, false);
    }

    /**
     * 头部露出 top + refreshHeight 像素；正在刷新时显示进度
     */
    private void showRefresh(int top) {
        refreshView.setPadding(0, top, 0, 0);
        pb_refresh.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
        // Text picks refreshing first, then release when the header is fully shown (top >= 0),
        // otherwise pull.
        tv_refresh.setText(isRefreshing ? R.string.loading
                : top >= 0 ? R.string.tv_release_refresh : R.string.tv_pull_refresh);
    }

    private boolean isAtTop() {
        // An empty list counts as at the top; otherwise row 0 must be visible with its top not
        // above the padding.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener, or a refresh already running, touches pass straight to the list.
        if (onRefreshListener == null || isRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 marks a gesture that did not start at the top.
                downY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // 从中间滚回顶部后接着下拉，也从这里开始算
                if (downY < 0 && isAtTop()) {
                    downY = ev.getY();
                }
                // The pull is half the finger travel. With refreshHeight 80: 120 px gives pull 60
                // and padding -20, showing pull; 160 px gives pull 80 and padding 0, showing
                // release.
                int pull = downY < 0 ? 0 : (int) (ev.getY() - downY) / 2;
                // Once pulling, moves are consumed even if the finger goes back above downY. The
                // negative pull is clamped to 0, so the header stays hidden rather than shrinking
                // further.
                if (pull > 0 || isPulling) {
                    isPulling = true;
                    showRefresh(Math.max(pull, 0) - refreshHeight);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulling) {
                    isPulling = false;
                    downY = -1;
                    // Only ACTION_UP with the header fully shown starts a refresh; a cancel or a
                    // short pull collapses the header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && refreshView.getPaddingTop() >= 0) {
                        isRefreshing = true;
                        showRefresh(0);
                        onRefreshListener.onRefresh();
                    } else {
                        showRefresh(-refreshHeight);
                    }
                    // 下拉过的触摸不能再算作点击条目
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 加载更多：显示尾部并通知监听
     */
    public void OnLoadMore() {
        // Both the scroll-end trigger and the idle trigger end here, so this guard stops duplicate
        // load requests.
        if (onLoadMoreListener == null || isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        loadMoreView.setPadding(0, 0, 0, 0);
        onLoadMoreListener.onLoadMore();
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
        // Hides the footer again with the same negative padding used at start.
        loadMoreView.setPadding(0, -refreshHeight, 0, 0);
    }

    public void onRefreshComplete() {
        isRefreshing = false;
        // Clearing isRefreshing first makes showRefresh hide the progress bar and restore the pull
        // text.
        showRefresh(-refreshHeight);
    }

    /**
     * 末尾条目在屏幕上，且列表有自己的条目(不只是头部和尾部)
     */
    private boolean isAtEnd() {
        // Headers added with setHeaderView are also subtracted, so a list holding only headers and
        // the footer never loads more.
        int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        // The last position is the footer, so this is true once the footer is on screen.
        return count > 0 && getChildCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在末尾时再拉一次也加载
        if (scrollState == SCROLL_STATE_IDLE && isAtEnd()) {
            OnLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Triggers only on the change from not-at-end to at-end, so scroll callbacks at the end
        // call OnLoadMore once.
        if (!isAtEnd()) {
            isReachedEnd = false;
        } else if (!isReachedEnd) {
            isReachedEnd = true;
            OnLoadMore();
        }
    }
}
