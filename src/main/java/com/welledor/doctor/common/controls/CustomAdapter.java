/*
 * Binds a list of string-keyed maps to rows of one layout, copying the value at values[i] into the
 * view with ID itemIDs[i] for up to seven text views and wiring up to three buttons. getView
 * inflates a row once, caches its views in a ViewHolder stored as the row's tag, then refills the
 * text and reattaches row handlers on every call. Row taps share state through currentIndex,
 * lastIndex and lastClickTime to highlight the chosen row and detect double taps. Events reach
 * callers only through the four listener interfaces set with the setters, and a listener that is
 * not set is skipped.
 */
package com.welledor.doctor.common.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welledor.doctor.R;

import java.util.List;
import java.util.Map;

public class CustomAdapter extends BaseAdapter implements View.OnClickListener{
    // 填充数据的List
    private List<Map<String, Object>> list;
    // 存放控件的ID
    private int[] itemIDs;
    // 存放绑定的数据的KEY
    private String[] values;
    // 布局ID
    private int layoutID;
    // 存放按钮控件的ID
    private int[] buttonsID;
    // 用来导入布局
    private LayoutInflater mInflater;
    // 选中的行序号
    public int currentIndex = -1;
    // 最后点击行序号
    private int lastIndex = -1;
    // 最后点击时间
    private long lastClickTime = 0;

    /**
     *
     *                      构造函数
     * @param context        Activity上下文
     * @param list           ListView使用的数据List
     * @param layoutID       填充布局文件ID
     * @param itemIDs        布局中控件的ID
     * @param buttonsID      按钮控件ID
     * @param values         对应填充到控件中的数据的KEY
     *
    */
    public CustomAdapter(Context context, List<Map<String, Object>> list,
                         int layoutID, int[] itemIDs, int[] buttonsID,
                         String[] values) {
        // 根据layout来创建一个LayoutInflater对象
        this.mInflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied, so changes the caller later makes to it show
        // up after notifyDataSetChanged.
        this.list = list;
        this.layoutID = layoutID;
        this.itemIDs = itemIDs;
        this.values = values;
        this.buttonsID = buttonsID;
    }

    /**
     *
     *                      构造函数
     * @param context        Activity上下文
     * @param list           ListView使用的数据List
     * @param layoutID       填充布局文件ID
     * @param itemIDs        布局中控件的ID
     * @param values         对应填充到控件中的数据的KEY
     *
     */
    public CustomAdapter(Context context, List<Map<String, Object>> list,
            int layoutID, int[] itemIDs, String[] values) {
        // This constructor leaves buttonsID null, so getView looks up no buttons and sets no
        // button tags.
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.layoutID = layoutID;
        this.itemIDs = itemIDs;
        this.values = values;
    }

    public interface ILongClickEvent {
        void OnLongClick(int pos);
    }
    public interface ISingleClickEvent {
        void OnSingleClick(int pos);
    }
    public interface IDoubleClickEvent {
        void OnDoubleClick(int pos);
    }
    public interface IButtonClickEvent {
        void click(View v);
    }

    /**
     *
     *                      当多个按钮公用一个事件时使用该事件
     * @param v        被点击的按钮
     *
     */
    @Override
    public void onClick(View v) {
        // Every button wired in getView shares this adapter as its listener; each button's tag
        // holds its row position, so the receiver can tell rows apart through v.getTag().
        if(buttonClickEvent != null)
            buttonClickEvent.click(v);
    }

    private IDoubleClickEvent doubleClickEvent;
    public void setOnDoubleEvent(IDoubleClickEvent event) {
        doubleClickEvent = event;
    }

    private ISingleClickEvent singleClickEvent;
    public void setOnSingleEvent(ISingleClickEvent event) {
        singleClickEvent = event;
    }

    private IButtonClickEvent buttonClickEvent;
    public void setButtonClickEvent(IButtonClickEvent event) {
        buttonClickEvent = event;
    }

    private ILongClickEvent longClickEvent;
    public void setOnLongClickEvent(ILongClickEvent event) {
        longClickEvent = event;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Any out-of-range position, as well as a null or empty list, yields null rather than an
        // exception.
        if (list != null && list.size() > 0 && position < list.size()
                && position > -1) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes for a row whenever rows before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int positionFinal = position;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutID, null);
            holder = new ViewHolder();
            // itemIDs needs at least one entry, because the first view is looked up
            // unconditionally; tv2 to tv7 are looked up only when the array is long enough, and
            // entries past the seventh are ignored.
            holder.tv1 = convertView.findViewById(itemIDs[0]);
            if (itemIDs.length > 1)
                holder.tv2 = convertView.findViewById(itemIDs[1]);
            if (itemIDs.length > 2)
                holder.tv3 = convertView.findViewById(itemIDs[2]);
            if (itemIDs.length > 3)
                holder.tv4 = convertView.findViewById(itemIDs[3]);
            if (itemIDs.length > 4)
                holder.tv5 = convertView.findViewById(itemIDs[4]);
            if (itemIDs.length > 5)
                holder.tv6 = convertView.findViewById(itemIDs[5]);
            if (itemIDs.length > 6)
                holder.tv7 = convertView.findViewById(itemIDs[6]);
            // A non-null buttonsID needs at least one entry, and each ID must exist in the layout,
            // since setOnClickListener is called directly on the lookup result.
            if (buttonsID != null) {
                holder.btnOper1 = convertView
                        .findViewById(buttonsID[0]);
                holder.btnOper1.setOnClickListener(this);
                if (buttonsID.length > 1) {
                    holder.btnOper2 = convertView
                            .findViewById(buttonsID[1]);
                    holder.btnOper2.setOnClickListener(this);
                }
                if (buttonsID.length > 2) {
                    holder.btnOper3 = convertView
                            .findViewById(buttonsID[2]);
                    holder.btnOper3.setOnClickListener(this);
                }
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // values must be at least as long as the used part of itemIDs, and every key must map to a
        // non-null value, since toString is called on it; with three itemIDs, values[0] to
        // values[2] are read.
        holder.tv1.setText(list.get(position).get(values[0]).toString());
        if (itemIDs.length > 1)
            holder.tv2.setText(list.get(position).get(values[1]).toString());
        if (itemIDs.length > 2)
            holder.tv3.setText(list.get(position).get(values[2]).toString());
        if (itemIDs.length > 3)
            holder.tv4.setText(list.get(position).get(values[3]).toString());
        if (itemIDs.length > 4)
            holder.tv5.setText(list.get(position).get(values[4]).toString());
        if (itemIDs.length > 5)
            holder.tv6.setText(list.get(position).get(values[5]).toString());
        if (itemIDs.length > 6)
            holder.tv7.setText(list.get(position).get(values[6]).toString());
        // The background is reset to white first because a recycled row may still carry the
        // highlight of a previously selected row.
        convertView.setBackgroundResource(R.color.white);
        if (currentIndex == positionFinal)
            convertView.setBackgroundResource(R.color.main_bg);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = positionFinal;// 点击之后设置当前的行序号的值为当前的选中的值
                // 同一行在500毫秒内再次点击时触发双击事件
                if (lastIndex == currentIndex) {
                    // For example, taps on row 2 at 1000 ms and 1300 ms are 300 ms apart, under
                    // 500, so the double-click fires; the single-click listener still runs on both
                    // taps, after the double-click on the second.
                    if (Math.abs(lastClickTime - System.currentTimeMillis()) < 500) {
                        if (doubleClickEvent != null) {
                            doubleClickEvent.OnDoubleClick(positionFinal);
                        }
                    }
                }
                if (singleClickEvent != null) {
                    singleClickEvent.OnSingleClick(positionFinal);
                }
                // The time and row are recorded after the listeners run, so the next tap is
                // compared with this one; a third quick tap on the same row also counts as a
                // double.
                lastClickTime = System.currentTimeMillis();
                lastIndex = positionFinal;
                // Redraws all rows so that only the row at the new currentIndex gets the main_bg
                // background.
                notifyDataSetChanged();
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // currentIndex changes only when a long-click listener exists, and no redraw is
                // requested here; returning false leaves the press unconsumed.
                if (longClickEvent != null) {
                    currentIndex = positionFinal;
                    longClickEvent.OnLongClick(currentIndex);
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (buttonsID != null) {
            // Tags are refreshed on every bind because a recycled row's buttons still carry the
            // old position.
            holder.btnOper1.setTag(position);
            if (buttonsID.length > 1) {
                holder.btnOper2.setTag(position);
            }
            if (buttonsID.length > 2) {
                holder.btnOper3.setTag(position);
            }
        }
        return convertView;
    }

    // 内部类
    private class ViewHolder {
        /**
         * Only the slots covered by the lengths of itemIDs and buttonsID are filled; the rest stay
         * null.
         */
        public TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
        // 按钮
        public Button btnOper1, btnOper2, btnOper3;
    }
}
