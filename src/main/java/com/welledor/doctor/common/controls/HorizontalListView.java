/*
 * Horizontally scrolling row that mirrors a ListAdapter into one horizontal LinearLayout, reusing
 * the child already at each position. setAdapter swaps the data-set observer and fills the row at
 * once. Later adapter notifications refill it through the same method.
 */
package com.welledor.doctor.common.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：按adapter生成各列，数据变化时重新绑定
 */
public class HorizontalListView extends HorizontalScrollView {

    private LinearLayout container;
    private ListAdapter adapter;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // LayoutParams here is the inherited FrameLayout one. The container wraps its width, so it
        // can grow past the screen and scroll.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the previous adapter's notifications from refilling this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    // 已有的列交给adapter复用，多余的移除
    private void fillViews() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = container.getChildAt(i);
            View view = adapter.getView(i, old, container);
            // A returned view that differs from the current child replaces it at index i. Where
            // the row is still shorter than i, the view is simply appended.
            if (view != old) {
                if (old != null) {
                    container.removeViewAt(i);
                }
                container.addView(view, i);
            }
        }
        if (container.getChildCount() > count) {
            // Drops surplus children, e.g. 5 children with count 3 removes 2 starting at index 3.
            // A null adapter gives count 0 and clears the row.
            container.removeViews(count, container.getChildCount() - count);
        }
    }
}
