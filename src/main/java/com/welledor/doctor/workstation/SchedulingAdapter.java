/*
 * Feeds a list of day rows, each showing a date label and three status buttons for the am, pm and
 * evening slots. The activity hands in a full month of entities through addSource, and getView
 * maps each slot's status ordinal to a background and a label. Every button click is passed back
 * through IItemButtonClick, with the row position stored in the button's tag. When the server
 * confirms a change, updateView edits the held entity in place and redraws the list.
 */
package com.welledor.doctor.workstation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.response.SchedulingRespEntity;
import com.welledor.doctor.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排班设置列表的数据adapter
 *
 */
public class SchedulingAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Holds the rows currently shown. addSource replaces them all and updateView changes them, so
     * a position handed out earlier stays valid only until the next addSource.
     */
    private List<SchedulingRespEntity> sourceList;
    private IItemButtonClick itemButtonClick;
    private Context context;

    public SchedulingAdapter(Context context,IItemButtonClick itemButtonClick) {
        super();
        this.context = context;
        this.itemButtonClick=itemButtonClick;
        sourceList=new ArrayList<SchedulingRespEntity>();
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's list, so later
     * changes to the passed list don't reach the adapter. An empty list gives zero rows.
     */
    public void addSource(List<SchedulingRespEntity> sourceList){
        if(this.sourceList==null){
            this.sourceList=new ArrayList<SchedulingRespEntity>();
        }
        this.sourceList.clear();//初始化源
        this.sourceList.addAll(sourceList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sourceList.size();
    }


    @Override
    public Object getItem(int position) {
        return sourceList.get(position);
    }

    /**
     * Typed counterpart of getItem; the activity uses it to read the date of the tapped row.
     */
    public SchedulingRespEntity getValueByPosition(int position){
        return sourceList.get(position);
    }

    /**
     * schedulingType is compared against ESchedulingType ordinals, and any value that matches
     * neither 上午 nor 下午 updates the evening status. position must be a current index into the
     * list, or the lookup throws IndexOutOfBoundsException.
     */
    public void updateView(int position,int schedulingType,int schedulingStatus){
        SchedulingRespEntity entity=sourceList.get(position);
        if(schedulingType== ENums.ESchedulingType.上午.ordinal()){
            entity.setAmSchedulingStatus(schedulingStatus);
        }else if(schedulingType== ENums.ESchedulingType.下午.ordinal()) {
            entity.setPmSchedulingStatus(schedulingStatus);
        }else{
            entity.setEveningSchedulingStatus(schedulingStatus);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are not stable across addSource calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated once and its child views are cached in a ViewHolder tag. The
        // adapter registers itself as click listener only here, because recycled rows keep that
        // listener.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_schedulingsetting_item, null);
            holder=new ViewHolder();
            holder.tvDate = convertView.findViewById(R.id.tv_list_item_schedulingsetting_date);
            holder.btnAmWorkStatus=convertView.findViewById(R.id.btn_list_item_schedulingsetting_amWorkStatus);
            holder.btnPmWorkStatus=convertView.findViewById(R.id.btn_list_item_schedulingsetting_pmWorkStatus);
            holder.btnEveningWorkStatus=convertView.findViewById(R.id.btn_list_item_schedulingsetting_eveningWorkStatus);

            holder.btnAmWorkStatus.setOnClickListener(this);
            holder.btnPmWorkStatus.setOnClickListener(this);
            holder.btnEveningWorkStatus.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For the year-MM-dd dates the activity builds, substring(5) drops the year and its dash,
        // leaving MM-dd, and the weekday from DateUtil is appended.
        SchedulingRespEntity entity= sourceList.get(position);
        holder.tvDate.setText(entity.getSchedulingDate().substring(5)+ DateUtil.getDayofWeek(entity.getSchedulingDate()));
        // Each slot maps its status the same way: 休息 gets the gray background, 网上 the light blue
        // one, and any other value, not only 医院, shows as the blue 医院 button.
        if(entity.getAmSchedulingStatus()==ENums.ESchedulingStatus.休息.ordinal()){
            holder.btnAmWorkStatus.setBackgroundResource(R.drawable.btn_gray_bg);
            holder.btnAmWorkStatus.setText("休息");
        }else if(entity.getAmSchedulingStatus()==ENums.ESchedulingStatus.网上.ordinal()){
            holder.btnAmWorkStatus.setBackgroundResource(R.drawable.btn_lightblue_bg);
            holder.btnAmWorkStatus.setText("网上");
        }else{
            holder.btnAmWorkStatus.setBackgroundResource(R.drawable.btn_blue_bg);
            holder.btnAmWorkStatus.setText("医院");
        }
        if(entity.getPmSchedulingStatus()==ENums.ESchedulingStatus.休息.ordinal()){
            holder.btnPmWorkStatus.setBackgroundResource(R.drawable.btn_gray_bg);
            holder.btnPmWorkStatus.setText("休息");
        }else if(entity.getPmSchedulingStatus()==ENums.ESchedulingStatus.网上.ordinal()){
            holder.btnPmWorkStatus.setBackgroundResource(R.drawable.btn_lightblue_bg);
            holder.btnPmWorkStatus.setText("网上");
        }else{
            holder.btnPmWorkStatus.setBackgroundResource(R.drawable.btn_blue_bg);
            holder.btnPmWorkStatus.setText("医院");
        }
        if(entity.getEveningSchedulingStatus()==ENums.ESchedulingStatus.休息.ordinal()){
            holder.btnEveningWorkStatus.setBackgroundResource(R.drawable.btn_gray_bg);
            holder.btnEveningWorkStatus.setText("休息");
        }else if(entity.getEveningSchedulingStatus()==ENums.ESchedulingStatus.网上.ordinal()){
            holder.btnEveningWorkStatus.setBackgroundResource(R.drawable.btn_lightblue_bg);
            holder.btnEveningWorkStatus.setText("网上");
        }else{
            holder.btnEveningWorkStatus.setBackgroundResource(R.drawable.btn_blue_bg);
            holder.btnEveningWorkStatus.setText("医院");
        }
        // The position is rewritten on every bind, because a recycled row's buttons may earlier
        // have belonged to another position. The click handler reads the position back from this
        // tag.
        holder.btnAmWorkStatus.setTag(position);
        holder.btnPmWorkStatus.setTag(position);
        holder.btnEveningWorkStatus.setTag(position);
         return convertView;
    }

    /**
     * One handler serves all status buttons of all rows; the receiver tells them apart by view id
     * and tag. Nothing is forwarded when no callback was given.
     */
    @Override
    public void onClick(View v) {
        if(itemButtonClick!=null){
            itemButtonClick.onButtonClick(v);
        }
    }

    /**
     * Caches the looked-up child views of one row so that a recycled row skips findViewById.
     */
    private class ViewHolder {
        public TextView tvDate;
        public Button btnAmWorkStatus;
        public Button btnPmWorkStatus;
        public Button btnEveningWorkStatus;
    }

    /**
     * item上的button点击事件
     */
    public static interface IItemButtonClick
    {
        /**
         * Receives the clicked button itself, whose tag holds the row position as an Integer.
         */
        public void onButtonClick(View v);
    }
}
