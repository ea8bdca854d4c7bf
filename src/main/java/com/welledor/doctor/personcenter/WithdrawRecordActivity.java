/*
 * Shows a paged list of the signed-in doctor's withdrawal records. On start it reads the stored
 * login JSON for the doctor id and requests page 0 through ReqThread with request code "0046" and
 * 20 records per page. The reply arrives as a broadcast handled in handleReceiver rather than as a
 * return value. Pull-to-refresh resets the page index to 0 and replaces the list, while load-more
 * increments it and appends. The adapter colours each amount and labels it by its review and
 * payment status.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.WithdrawalRecordReqEntity;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.bean.response.WithdrawalRecordEntity;
import com.welledor.doctor.bean.response.WithdrawalRecordRespEntity;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.DateUtil;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.view.XListView;
import com.welledor.doctor.threadManage.ReqThread;

import java.util.Date;
import java.util.List;

public class WithdrawRecordActivity extends BaseComActivity implements XListView.IXListViewListener, View.OnClickListener{
		/**
		 * Launches this screen from the given activity with a plain explicit intent.
		 */
		public static void startWindow(Activity activity){
			Intent intent=new Intent(activity, WithdrawRecordActivity.class);
			activity.startActivity(intent);
		}

		TextView tvTitle;
		ImageView btnBack;
        XListView lvData;
        private WithdrawalRecordAdapter adapter;
		/**
		 * Zero-based index of the page last requested; onLoadMore raises it before sending, and
		 * both failure paths step it back so a retry asks for the same page again.
		 */
		private  int pageIndex = 0;
		private String doctorId="";
		/**
		 * Set only from the page 0 reply; replies for later pages compare against it to decide
		 * when to turn load-more off.
		 */
		private int totalPages=0;


		@Override
		protected int getLayoutId() {
			return R.layout.activity_withdraw_record;
		}

	    @Override
	    protected void initView(Bundle savedInstanceState) {
			tvTitle = getTextView(R.id.toptitlebar_tv_title);
			btnBack = getImageView(R.id.toptitlebar_btn_back);
			lvData=findViewById(R.id.lv_withdrawrecord_data);
			
			tvTitle.setText("提现记录");
			// Load-more stays off until the first reply reports more than one page.
			lvData.setPullLoadEnable(false);
			lvData.setXListViewListener(this);
			adapter = new WithdrawalRecordAdapter(this);
			lvData.setAdapter(adapter);
			lvData.setPullRefreshEnable(true);
	    }

	    @Override
	    protected void initWidgetAciotns() {
			String loginJson = ECPreferences.getSharedPreferences().getString(
	                ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");
	        LoginRespEntity userInfo = GJsonUtil.jsonToBean(
	                loginJson, LoginRespEntity.class);
	        doctorId=userInfo.getId();
	        // The dialog is dismissed in handleReceiver once the "0046" reply arrives, whether it
	        // succeeded or failed.
	        showCommonProcessDialog();
	    	loadData(doctorId,pageIndex);
	    }

	    /*
	     * 请求数据
	     */
		private void loadData(String doctorId,int pageIndex) {
			WithdrawalRecordReqEntity reqEntity=new WithdrawalRecordReqEntity();
			reqEntity.setDoctorId(doctorId);
			reqEntity.setPageIndex(pageIndex);
			reqEntity.setPageSize(20);
			// The request is queued and nothing comes back here; handleReceiver matches the reply
			// by this same code "0046".
			ReqThread.getInstance(this.getApplicationContext()).questQueue("0046", reqEntity);
		}

		@Override
		protected void handleReceiver(Context context, Intent intent) {
			String action = intent.getAction();
			 if("doctor.response.action.brocast".equals(action)){
				 String requestCode = intent.getStringExtra("requestCode");
				 boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
				 String responseJson = intent.getStringExtra("responseJson");
				 String responseCode = intent.getStringExtra("responseCode");
				 if(requestCode.equals("0046")){
					 dismissCommonPostingDialog();
					 // Either a refresh or a load-more may be in progress, so both indicators are
					 // stopped.
					 if(!requestStatus){
						lvData.stopRefresh();
						lvData.stopLoadMore();
						// Example: a failed request for page 2 sets pageIndex back to 1, so the
						// next pull-up asks for page 2 again; at 0 it stays 0.
						pageIndex = Math.max(0, pageIndex - 1);
						ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
					} else {
				        // Only "000" is handled as success; any other code shows the response body
				        // in an alert.
				        if(responseCode.equals("000")){
				        	WithdrawalRecordRespEntity respEntity = GJsonUtil.jsonToBean(responseJson, WithdrawalRecordRespEntity.class);
				        	 // A page 0 reply replaces the list and records the page count; any
				        	 // later page is appended.
				        	 if(pageIndex == 0){
						        	totalPages = respEntity.getTotalPages();
									if (totalPages>1) {
										lvData.setPullLoadEnable(true);
									}
						        	adapter.setData(respEntity.getRecordList(),false);
						        	lvData.stopRefresh();
				                	lvData.setRefreshTime(DateUtil.sFormatNowDate(new Date()));
								}else {
									// Example: with totalPages 3 the pages are 0, 1 and 2;
									// receiving page 2 gives 2+1 == 3, so load-more is turned off.
									if (pageIndex+1==totalPages) {
										lvData.setPullLoadEnable(false);
									}
									adapter.setData(respEntity.getRecordList(),true);
									lvData.stopLoadMore();
								}

							} else {
							lvData.stopRefresh();
							lvData.stopLoadMore();
							pageIndex = Math.max(0, pageIndex - 1);
		        			ECAlertDialog.buildPositiveAlert(this, "查询失败:"+responseJson, null).show();
				        }
				  }
				 }
			}
		}

		@Override
		public void onResume(){
			super.onResume();
			registerReceiver(new String[]{"doctor.response.action.brocast"});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toptitlebar_btn_back:
				back();
			break;
			}
		}

		@Override
		public void onRefresh() {
			pageIndex=0;
			loadData(doctorId, pageIndex);
			
		}

		@Override
		public void onLoadMore() {
			pageIndex++;
			loadData(doctorId,pageIndex);
		}
		
		 /**
	     * 提现记录适配器
	     */
	    private class WithdrawalRecordAdapter extends ArrayAdapter<WithdrawalRecordEntity>{

			private WithdrawalRecordAdapter(Context context) {
				super(context,0);
			}
			/**
			 * With isLoadMore false the old rows are cleared first, so an empty or null refresh
			 * result leaves the list empty; the adapter is notified in every case.
			 */
			public void setData(List<WithdrawalRecordEntity> mList,boolean isLoadMore){
				if(!isLoadMore){
					clear();
				}
				if(mList!=null&&mList.size()>0){
					addAll(mList);
				}
				notifyDataSetChanged();
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				 HolderView holder;
				 // Rows are recycled: a new view is inflated and its holder attached only when no
				 // old view is passed in.
				 if (null == convertView) {
					 convertView = View.inflate(WithdrawRecordActivity.this, R.layout.list_withawalrecord_item, null);
			            //创建一个ViewHolder
			            holder = new HolderView();
			            holder.tvTime=convertView.findViewById(R.id.tv_list_item_withdrawalrecord_time);
			            holder.tvMoney=convertView.findViewById(R.id.tv_list_item_withdrawalrecord_money);
			            holder.tvReason = convertView.findViewById(R.id.tv_list_item_withdrawalrecord_reason);
		                //为view设置标签
		                convertView.setTag(holder);
					 }
			            //取出holder
			            holder = (HolderView) convertView.getTag();
				 WithdrawalRecordEntity withdrawalRecordEntity=getItem(position);

				 holder.tvTime.setText(withdrawalRecordEntity.getCreatetime());
				 // Every branch sets the reason visibility and the text colour, because a recycled
				 // row may still carry the values of the record it showed before.
				 String state="";
				 // operStatus 0 is awaiting review in black; 1 is approved, green "arrived" when
				 // paymentStatus is 1, otherwise black "awaiting payment"; 2 is a failed review in
				 // red with its error message shown; any other value is shown like 0.
				 if (withdrawalRecordEntity.getOperStatus()==0) {
					 holder.tvMoney.setTextColor(Color.BLACK);
					 state="待审核";
					 holder.tvReason.setVisibility(View.GONE);
				} else if(withdrawalRecordEntity.getOperStatus()==1){
					holder.tvReason.setVisibility(View.GONE);
					if (withdrawalRecordEntity.getPaymentStatus()==1) {
						 holder.tvMoney.setTextColor(Color.parseColor("#1BA96F"));
						 state="已到账";
					}else {
						 holder.tvMoney.setTextColor(Color.BLACK);
						 state="待支付";
					}
				}else if(withdrawalRecordEntity.getOperStatus()==2){
					 holder.tvMoney.setTextColor(Color.RED);
					 state="审核失败";
					 holder.tvReason.setVisibility(View.VISIBLE);
					 holder.tvReason.setText(withdrawalRecordEntity.getErrorMsg());
				 }else {
					 holder.tvMoney.setTextColor(Color.BLACK);
					 state="待审核";
					 holder.tvReason.setVisibility(View.GONE);
				}
				// The amount is followed by the status label in parentheses.
				holder.tvMoney.setText(String.format("%s(%s)", withdrawalRecordEntity.getWithdrawalMoney(),state));
				 return convertView;
			}

		      /**
		       * Caches the three text views of a row so getView avoids looking them up again on
		       * reuse.
		       */
		      private class HolderView {
			    TextView tvMoney;
			    TextView tvTime;
			    TextView tvReason;
			 }
			}
}
