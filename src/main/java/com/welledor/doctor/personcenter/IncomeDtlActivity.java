/*
 * Lists the line items of one income record. startWindow passes a record id and category as
 * extras; initWidgetAciotns reads them back and loadData queues them as request "0056" through
 * ReqThread. The reply comes as a "doctor.response.action.brocast" broadcast, registered for in
 * onResume. handleReceiver ignores other request codes, alerts when the request fails or the
 * response code is not "000", and otherwise maps each parsed IncomeDtlRespEntity into a row for
 * lvData. The row map keys must match the keys bound to view ids in initView.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.IncomeDtlReqCode;
import com.welledor.doctor.bean.response.IncomeDtlRespEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入详情页面
 *
 */
public class IncomeDtlActivity extends BaseComActivity implements View.OnClickListener {
	/**
	 * Row map keys, paired by position with the text view ids in initView.
	 */
	private final String createtimeKey = "createtime";
	private final String orderNumKey = "orderNum";
	private final String patientNameKey = "patientName";
	private final String itemNameKey = "itemName";
	private final String doctorNameKey = "doctorName";
	private final String salesMoneyKey = "salesMoney";
	private final String commissionMoneyKey = "commissionMoney";
	
	/**
	 * Intent extra names; they are static because the static startWindow needs them.
	 */
	private final static String recordIdKey = "recordId";
	private final static String categoryKey = "category";
	
	/**
	 * recordId and category are read back in initWidgetAciotns and sent unchanged in the 0056
	 * request.
	 */
	public static void startWindow(Activity activity, int recordId, int category) {
		Intent it = new Intent(activity, IncomeDtlActivity.class);
		it.putExtra(recordIdKey, recordId);
		it.putExtra(categoryKey, category);
		activity.startActivity(it);
	}
	
	TextView tvTitle;
	ImageView btnBack;
	ListViewEx lvData;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_income_dtl;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		tvTitle = getTextView(R.id.toptitlebar_tv_title);
		btnBack = getImageView(R.id.toptitlebar_btn_back);
		lvData = findViewById(R.id.lv_incomedtl_data);
		
		btnBack.setOnClickListener(this);
		tvTitle.setText("收入详情");
		
		// The nth key fills the nth view id, so the createtime value lands in the recipeDate view.
		lvData.inital(R.layout.list_item_incomedtl, 
				new String[] { createtimeKey, orderNumKey, patientNameKey, itemNameKey, doctorNameKey, salesMoneyKey, commissionMoneyKey }, 
				new int[] { R.id.tv_list_item_incomedtl_recipeDate, R.id.tv_list_item_incomedtl_orderNum, R.id.tv_list_item_incomedtl_patientName, 
						R.id.tv_list_item_incomedtl_itemName, R.id.tv_list_item_incomedtl_doctorName, R.id.tv_list_item_incomedtl_saleMoney, R.id.tv_list_item_incomedtl_commissionMoney});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(new String[] { "doctor.response.action.brocast" });
	}
	
	@Override
	protected void initWidgetAciotns() {
		Intent it = getIntent();
		// Both values default to 0 when the extra is absent.
		int recordId = it.getIntExtra(recordIdKey, 0), 
				category = it.getIntExtra(categoryKey, 0);
		loadData(recordId, category);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		// Only the back button is registered with this listener, so other ids do nothing.
		if (viewId == R.id.toptitlebar_btn_back) {
			back();
		}
	}
	
	private void loadData(int recordId, int category) {
		IncomeDtlReqCode reqBean = new IncomeDtlReqCode();
		reqBean.setCategory(category);
		reqBean.setRecordId(recordId);
		
		// The reply comes back through handleReceiver under code 0056.
		ReqThread.getInstance(getApplicationContext()).questQueue("0056", reqBean);
	}
	
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);

		if ("doctor.response.action.brocast".equals(intent.getAction())) {
			String requestCode = intent.getStringExtra("requestCode");
			boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
			String responseJson = intent.getStringExtra("responseJson");
			String responseCode = intent.getStringExtra("responseCode");
			
			// Replies meant for other screens share the same action and are ignored here.
			if (!requestCode.equals("0056")) {
				return;
			}
			// The dialog is closed before any alert is shown or any rows are added.
			dismissCommonPostingDialog();
			if (!requestStatus) {
				ECAlertDialog.buildPositiveAlert(this, responseJson, null).show();
				return ;
			}

			if (!responseCode.equals("000")) {
				ECAlertDialog.buildPositiveAlert(this, "请求失败:" + responseJson, null).show();
				return ;
			}

			// The TypeToken keeps the generic element type, so the JSON array is parsed into
			// IncomeDtlRespEntity objects rather than raw maps.
			Type type = new TypeToken<List<IncomeDtlRespEntity>>(){}.getType();
			List<IncomeDtlRespEntity> data = GJsonUtil.jsonToList(responseJson, type);
			
			ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if(data != null && data.size() > 0) {
				for(IncomeDtlRespEntity d: data) {
					Map<String, Object> map = new HashMap<String, Object>();

					map.put(createtimeKey, d.getCreateTime());
					map.put(orderNumKey, d.getOrderNum());
					map.put(patientNameKey, d.getPatientName());
					map.put(itemNameKey, d.getItemName());
					map.put(doctorNameKey, d.getDoctorName());
					// Both money fields are shown as a label with the getter's value appended as
					// text, without any number formatting.
					map.put(salesMoneyKey, "销售金额：" + d.getSalesMoney());
					map.put(commissionMoneyKey, "佣金金额：" + d.getCommissionMoney());
					
					rows.add(map);
				}
			}
			// A null or empty parse result still reaches add, as an empty row list.
			lvData.add(rows);
		}
	}
}
