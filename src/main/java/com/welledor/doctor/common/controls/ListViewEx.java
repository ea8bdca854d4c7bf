/*
 * A ListView that owns its data list and a CustomAdapter built by inital, and passes the adapter's
 * click events on through its own listener interfaces. inital must run before the data methods: it
 * creates or empties mDataSource, builds the adapter over that same list, and attaches four
 * forwarders that look up the caller's listeners at event time. Data methods change mDataSource in
 * place and call this class's notifyDataSetChanged, which redraws, clears the selected index and
 * moves to the first row. A scroll flag lets the list measure itself to the full height of its
 * rows.
 */
package com.welledor.doctor.common.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.welledor.doctor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListViewEx extends ListView {
    private List<Map<String,Object>> mDataSource;
    private int iListSelectedIndex = -1;
    private boolean isScroll = true;
    public ListViewEx(Context context) {
        super(context);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setScrollFlag(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(isScroll) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // With isScroll false the height spec becomes AT_MOST a very large bound (MAX_VALUE
            // shifted right by two fits the size bits of a MeasureSpec), so ListView measures
            // every row and reports their total height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }

    public interface IDoubleClickEvent {
        void OnDoubleClick(int pos);
    }

    public interface ISingleClickEvent {
        void OnSingleClick(int pos);
    }

    public interface ILongClickEvent {
        void OnLongClick(int pos);
    }

    public interface IButtonClickEvent {
        void click(View v);
    }

    /**
     * The forwarders are attached to the adapter once, in inital, and read the listener fields at
     * event time, so setOnDoubleClick and the other setters work whether they are called before or
     * after inital.
     */
    private CustomAdapter.IDoubleClickEvent adapterDoubleClickEvent = new CustomAdapter.IDoubleClickEvent() {
        @Override
        public void OnDoubleClick(int pos) {
            if (doubleClickEvent != null) {
                doubleClickEvent.OnDoubleClick(pos);
            }
        }
    };

    private CustomAdapter.ISingleClickEvent adapterSingleClickEvent = new CustomAdapter.ISingleClickEvent() {
        @Override
        public void OnSingleClick(int pos) {
            if (singleClickEvent != null) {
                singleClickEvent.OnSingleClick(pos);
            }
        }
    };

    private CustomAdapter.ILongClickEvent adapterLongClickEvent = new CustomAdapter.ILongClickEvent() {
        @Override
        public void OnLongClick(int pos) {
            if (longClickEvent != null) {
                longClickEvent.OnLongClick(pos);
            }
        }
    };

    private CustomAdapter.IButtonClickEvent adapterBtnClickEvent = new CustomAdapter.IButtonClickEvent() {
        @Override
        public void click(View v) {
            if (btnClickEvent != null) {
                btnClickEvent.click(v);
            }
        }
    };

    private IDoubleClickEvent doubleClickEvent;
    public void setOnDoubleClick(IDoubleClickEvent event) {
        doubleClickEvent = event;
    }

    private ISingleClickEvent singleClickEvent;
    public void setOnSingleClick(ISingleClickEvent event) {
        singleClickEvent = event;
    }

    private ILongClickEvent longClickEvent;
    public void setOnLongClick(ILongClickEvent event) {
        longClickEvent = event;
    }

    private IButtonClickEvent btnClickEvent;
    public void setBtnClickEvent(IButtonClickEvent event) {
        btnClickEvent = event;
    }

    private CustomAdapter mAdapter;
    public void inital(int layoutID, String[] values, int[] itemIDs) {
        inital(layoutID, values, itemIDs, null);
    }

    public void inital(int layoutID, String[] values, int[] itemIDs, int[] btnIDs) {
        // Reusing the existing list keeps references returned by getDataSource valid across
        // repeated inital calls.
        if (mDataSource == null) {
            mDataSource = new ArrayList<Map<String, Object>>();
        }
        mDataSource.clear();
        // The adapter receives this same list object, so in-place changes made by the methods
        // below are what it displays.
        mAdapter = new CustomAdapter(getContext(), mDataSource, layoutID, itemIDs, btnIDs, values);
        this.setAdapter(mAdapter);
        this.setFocusableInTouchMode(true);

        mAdapter.setOnDoubleEvent(adapterDoubleClickEvent);
        mAdapter.setOnSingleEvent(adapterSingleClickEvent);
        mAdapter.setOnLongClickEvent(adapterLongClickEvent);
        mAdapter.setButtonClickEvent(adapterBtnClickEvent);
        //设置listView的分割线样式
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_seperator));
        this.setDivider(divider);
        this.setDividerHeight(1);
    }

    public List<Map<String, Object>> getDataSource() {
        return mDataSource;
    }

    /**
     * Requires inital to have run, as mDataSource is created there.
     */
    public void addAtLast(Map<String, Object> item) {
        mDataSource.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows rather than appending; null or empty data leaves the list empty.
     */
    public void add(List<Map<String, Object>> data) {
        mDataSource.clear();
        if (data != null && data.size() > 0) {
            mDataSource.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mDataSource != null) {
            mDataSource.clear();
            notifyDataSetChanged();
        }
    }

    public void delete(Object item) {
        // remove(Object) matches with equals, which for maps compares contents; only the first
        // match goes, and nothing is redrawn when none matches.
        if(mDataSource.remove(item))
            notifyDataSetChanged();
    }

    public void delete(String key, String value) {
        // isExists takes the value first and the key second, the reverse of this method.
        int pos = isExists(value, key);
        if (pos > -1) {
            mDataSource.remove(pos);
            notifyDataSetChanged();
        }
    }

    public void delete(int pos) {
        if(pos > -1) {
            mDataSource.remove(pos);
            notifyDataSetChanged();
        }
    }

    public int getSelectIndex() {
        return mAdapter.currentIndex;
    }

    /**
     * Every data change also drops the selection to -1 and, when rows exist, takes touch focus and
     * jumps to row 0, so the previous scroll position is lost.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {

            mAdapter.notifyDataSetChanged();
            mAdapter.currentIndex = -1;

            if (mDataSource.size() > 0) {
                this.requestFocusFromTouch();
                this.setSelection(0);
            }
        }
    }

    public int getSize() {
        if (mDataSource == null) {
            return 0;
        }
        return mDataSource.size();
    }

    public Map<String, Object> GetValue(int index) {
        // An index outside 0 to size-1, or any index on an empty list, returns null instead of
        // throwing.
        if (mDataSource.size() == 0 || index>(mDataSource.size() - 1) || index < 0) {
            return null;
        } else {
            return mDataSource.get(index);
        }
    }

    public Map<String, Object> GetSelValue() {
        // 保存当前选中项到成员变量中
        iListSelectedIndex = mAdapter.currentIndex;
        // Bounds are checked because the list can be changed through getDataSource without
        // resetting the adapter's index.
        if (iListSelectedIndex > -1 && iListSelectedIndex < mDataSource.size()) {
            return mDataSource.get(iListSelectedIndex);
        } else {
            return null;
        }
    }

    public int isExists(String originValue, String key) {
        int pos = -1;
        for (int i = 0; i < mDataSource.size(); ++i) {
            // Compares case-insensitively with the row's value at key, so "abc" matches a stored
            // "ABC"; the first match wins, -1 means none, and every row must hold a non-null value
            // at key.
            if (originValue.equalsIgnoreCase(GetValue(i).get(key).toString())) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
