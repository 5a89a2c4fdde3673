// Stand-in for the maker's utility library (com.cmstopcloud.librarys): PullToRefreshBases, a
// vertical LinearLayout of a refresh header over a refreshable view. Pulling down at the top of the
// view (or doPullRefreshing) shows the header and asks the listener to refresh until
// onPullDownRefreshComplete; pulling up at its end, when pull-load is on, asks it to load more
// until onPullUpRefreshComplete.
package com.cmstopcloud.librarys.views.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBases<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBases<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBases<V> refreshView);
    }

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private T refreshableView;
    private LinearLayout header;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    /** Header height while refreshing; a pull past it refreshes on release. */
    private int headerHeight;
    private int touchSlop;

    private boolean pullRefreshEnabled;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener<T> listener;
    private Handler handler;

    private int drag;
    private float lastY;
    private float pulled;

    public PullToRefreshBases(Context context) {
        this(context, null);
    }

    public PullToRefreshBases(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullRefreshEnabled = true;
        handler = new Handler(Looper.getMainLooper());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        row.addView(headerProgress);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerHint.setPadding(headerHeight / 6, 0, 0, 0);
        row.addView(headerHint);
        header.addView(row);
        headerTime = new TextView(context);
        headerTime.setTextSize(12);
        headerTime.setVisibility(GONE);
        header.addView(headerTime);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The view shows its first row at the top. */
    protected abstract boolean isReadyForPullDown();

    /** The view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /** Shown under the header's hint as 最后更新：label; hidden when empty. */
    public void setLastUpdatedLabel(CharSequence label) {
        headerTime.setText("最后更新：" + label);
        headerTime.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /** After delayMillis, shows the refreshing header and calls onPullDownToRefresh. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(GONE);
            headerHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void onPullUpRefreshComplete() {
        loading = false;
    }

    protected boolean isPullRefreshing() {
        return refreshing;
    }

    protected boolean isPullLoading() {
        return loading;
    }

    protected void startRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerProgress.setVisibility(VISIBLE);
        headerHint.setText("正在刷新...");
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        if (loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onPullUpToRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (drag == DRAG_NONE && !refreshing && !loading && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
                        drag = DRAG_DOWN;
                    } else if (dy < 0 && pullLoadEnabled && isReadyForPullUp()) {
                        drag = DRAG_UP;
                    }
                    if (drag != DRAG_NONE) {
                        lastY = ev.getY();
                        pulled = 0;
                    }
                }
                break;
            default:
                break;
        }
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return pullRefreshEnabled || pullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    return onInterceptTouchEvent(ev);
                }
                // Half the finger's travel, as the header resists the pull.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                pulled = Math.max(0, pulled + (drag == DRAG_DOWN ? dy : -dy));
                if (drag == DRAG_DOWN) {
                    setHeaderHeight((int) pulled);
                    headerHint.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag == DRAG_DOWN) {
                    if (pulled >= headerHeight) {
                        startRefreshing();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (drag == DRAG_UP && pulled >= headerHeight) {
                    startLoading();
                }
                boolean handled = drag != DRAG_NONE;
                drag = DRAG_NONE;
                return handled;
            default:
                return drag != DRAG_NONE;
        }
    }
}
