/*
 * Wraps a ListView with a one-line text header and footer that act as refresh and load-more
 * triggers. Touch handling tracks a drag only while the list is at its top, and releasing after
 * more than 60dp of pull calls startRefresh. A tap on the header also refreshes. A tap on the
 * footer, or the scroll going idle with the last row visible, calls startLoadMore. The refreshing
 * and loading flags block each other and any repeat until the owner calls stopRefresh or
 * stopLoadMore, and nothing starts without a listener.
 */
package com.welledor.doctor.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、加载更多的列表：头部、底部各一行文字。
 * 下拉后松开或点击头部时刷新；滚动到底部或点击底部时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private TextView tvHeader;
    private TextView tvFooter;
    private IXListViewListener listener;
    /**
     * A disabled trigger hides its header or footer text and makes the matching start method
     * return early.
     */
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    /**
     * Set by the start methods and cleared only by stopRefresh or stopLoadMore. The owner must
     * call those after its callback's work ends, or later triggers are ignored.
     */
    private boolean refreshing = false;
    private boolean loading = false;
    private String refreshTime = "";
    /**
     * Y position where the current pull started, or -1 when no pull is being tracked.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvHeader = newTextView(context);
        tvHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        tvFooter = newTextView(context);
        tvFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // 外面包一层，隐藏时里面的文字GONE，列表里不占高度
        addHeaderView(wrap(context, tvHeader), null, false);
        addFooterView(wrap(context, tvFooter), null, false);
        setOnScrollListener(this);
        showHeader("下拉刷新");
        showFooter("点击加载更多");
    }

    private TextView newTextView(Context context) {
        TextView tv = new TextView(context);
        // 12dp of vertical padding; at density 3 this is 36 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, padding, 0, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(13);
        return tv;
    }

    private View wrap(Context context, TextView tv) {
        LinearLayout layout = new LinearLayout(context);
        layout.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void showHeader(String text) {
        // Appends the last refresh time to whichever status text is shown, for example "下拉刷新
        // 最后更新:" followed by the time.
        if (!TextUtils.isEmpty(refreshTime)) {
            text = text + "  最后更新:" + refreshTime;
        }
        tvHeader.setText(text);
        // Visibility is reapplied on every text change, which is how setPullRefreshEnable takes
        // effect.
        tvHeader.setVisibility(pullRefreshEnable ? VISIBLE : GONE);
    }

    private void showFooter(String text) {
        tvFooter.setText(text);
        tvFooter.setVisibility(pullLoadEnable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Keeps the current status text and only updates visibility through showHeader.
        showHeader(refreshing ? "正在刷新..." : "下拉刷新");
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        showFooter(loading ? "正在加载..." : "点击加载更多");
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        showHeader(refreshing ? "正在刷新..." : "下拉刷新");
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader("下拉刷新");
    }

    public void stopLoadMore() {
        loading = false;
        showFooter("点击加载更多");
    }

    private void startRefresh() {
        // An operation already in progress blocks both triggers, so a refresh and a load-more
        // never overlap.
        if (!pullRefreshEnable || refreshing || loading || listener == null) {
            return;
        }
        refreshing = true;
        showHeader("正在刷新...");
        // The callback runs after the flag and text change, so a listener that calls stopRefresh
        // synchronously leaves the header back at its idle text.
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (!pullLoadEnable || refreshing || loading || listener == null) {
            return;
        }
        loading = true;
        showFooter("正在加载...");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the top stores -1. The MOVE branch can still begin tracking once
                // scrolling reaches the top, and it uses that later Y as the origin.
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                if (downY >= 0 && !refreshing && pullRefreshEnable) {
                    // The header text switches between the pull hint and the release hint as the
                    // finger crosses 60dp; no views move.
                    showHeader(isPulled(ev) ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // atTop is checked again on release, so a pull during which the list scrolled away
                // does not refresh.
                if (downY >= 0 && atTop() && isPulled(ev)) {
                    startRefresh();
                } else if (!refreshing) {
                    showHeader("下拉刷新");
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        // Every event still reaches ListView, so normal scrolling and item clicks keep working
        // alongside the pull tracking.
        return super.onTouchEvent(ev);
    }

    // 列表已在最顶端
    private boolean atTop() {
        // True when the first position, which is the header wrapper, has its top at or below the
        // top padding, or when there are no children.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    // 下拉超过60dp算一次下拉刷新
    private boolean isPulled(MotionEvent ev) {
        // Example: at density 2 the threshold is 120 px, so a drag from Y 50 to 171 counts and a
        // drag to 170 does not.
        return ev.getY() - downY > 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在底部时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
