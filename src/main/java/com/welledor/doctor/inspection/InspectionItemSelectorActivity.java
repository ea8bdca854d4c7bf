/*
 * Lists the check items available for a center and department and returns the one the user picks.
 * initWidgetAciotns reads the two ids from the launch intent and queues request 0050 with the
 * search box text. The search button queues the request again with the new text. handleReceiver
 * turns the JSON answer into one map per item, holding the id, name, content, price and four
 * commission points, and fills lvData. A tap on a row calls confirm, which copies the selected row
 * into the result intent as strings and closes the screen.
 */
package com.welledor.doctor.inspection;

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
import com.welledor.doctor.bean.request.InspectionItemEntity;
import com.welledor.doctor.bean.request.InspectionItemReqEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.view.SearchEditText;
import com.welledor.doctor.threadManage.ReqThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionItemSelectorActivity extends BaseComActivity implements View.OnClickListener{

	/**
	 * Checked by InspectionEditActivity.onActivityResult.
	 */
	public static final int resultCode = 17;

	/**
	 * Result extras. Every value is put as a string, so the receiver must parse the id and the
	 * amounts.
	 */
	public static final String resIdKey = "resId";

	public static final String resNameKey = "resName";

	public static final String resContentKey = "resContent";

	public static final String resPriceKey = "resPrice";

	public static final String resDoctorCommissionKey ="resDoctorCommission";

	public static final String resCourierCommissionKey="resConrierCommission";

	public static final String resSalesmanCommissionKey="salesmanCommission";

	public static final String resPartnerCommissionKey="partnerCommission";

	/**
	 * Keys of each row map. Only name, content and price are bound to views; the id and
	 * commissions are carried along for confirm.
	 */
	private final String itemIdKey = "itemId";

	private final String itemNameKey = "itemName";

	private final String contentKey ="content";

	private final String priceKey = "price";

	private final String doctorCommissionKey ="doctorComission";

	private final String courierCommissionKey="courierCommission";

	private final String salesmanCommissionKey="salesmanCommission";

	private final String partnerCommissionKey="partnerCommission";



	private static final String centerIdKey = "centerId";

	private static final String departmentIdKey = "departmentId";

	/**
	 * Set from the launch intent and reused by every search in loadData.
	 */
	private int centerId = 0;

	private int departmentId = 0;


	TextView tvTitle,tvTip;

	ImageView btnBack;

	ListViewEx lvData;

	SearchEditText etSearch;

	/**
	 * The caller gets the selection through onActivityResult with this class's resultCode.
	 */
	public static void startWindow(Activity activity, int centerId, int departmentId, int requestCode) {
		Intent intent = new Intent(activity, InspectionItemSelectorActivity.class);
		intent.putExtra(centerIdKey, centerId);
		intent.putExtra(departmentIdKey, departmentId);
		activity.startActivityForResult(intent, requestCode);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_inspection_item_selector;
	}

	@Override
	protected void initView(Bundle bundle) {
		tvTitle = getTextView(R.id.toptitlebar_tv_title);
		btnBack = getImageView(R.id.toptitlebar_btn_back);
		lvData= findViewById(R.id.lv_inspectionitemselector_data);
		etSearch = findViewById(R.id.search);
		tvTip = getTextView(R.id.tv_inspectionitemselector_tip);

		// Binds three row keys to three text views. No button ids are passed, so rows react only
		// to the single-click handler.
		lvData.inital(R.layout.list_inspectionitemselector_item,
				new String[]{itemNameKey,contentKey,priceKey},
				new int[]{R.id.tv_list_item_inspectionitemselector_name,
						R.id.tv_list_item_inspectionitemselector_content,
						R.id.tv_list_item_inspectionitemselector_money});

		lvData.setOnSingleClick(singleClickEvent);
		// The tip view is shown in place of the list when it has no rows.
		lvData.setEmptyView(tvTip);

		btnBack.setOnClickListener(this);
		tvTitle.setText("检验项目列表");

		//搜索框搜索按钮的点击事件
		etSearch.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
			@Override
			public void onSearchClick(String s) {
				loadData(centerId,departmentId,s);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerReceiver(new String[]{"doctor.response.action.brocast"});
	}

	@Override
	protected void initWidgetAciotns() {


		Intent intent = getIntent();
		// centerId falls back to 2 and departmentId to 0 when the extras are missing.
		centerId = intent.getIntExtra(centerIdKey, 2);
		departmentId = intent.getIntExtra(departmentIdKey, 0);

		// The first load uses whatever text the search box holds at that point.
		loadData(centerId, departmentId,this.etSearch.getText().toString());
	}

	/**
	 * Each call shows the progress dialog and queues one request 0050. handleReceiver closes the
	 * dialog when the answer arrives.
	 */
	private void loadData(int centerId,int departmentId,String searchKey) {

		InspectionItemReqEntity entity = new InspectionItemReqEntity();
		entity.setCenterId(centerId);
		entity.setDepartmentId(departmentId);
		entity.setSearch(searchKey);

		showCommonProcessDialog("正在加载数据...");
		ReqThread.getInstance(this.getApplicationContext()).questQueue("0050", entity);
	}


	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.toptitlebar_btn_back:
				back();
				break;

			case R.id.toptitlebar_btn_right:
				confirm();
				break;

		}
	}

	/**
	 * Does nothing on an empty list and asks for a choice when no row is selected. Each value is
	 * sent through toString, so every one of the eight keys the row maps hold must have a non-null
	 * value.
	 */
	private void confirm() {
		if (lvData.getCount() == 0) {
			return;
		}
		Map<String, Object> select = lvData.GetSelValue();
		if (select == null) {
			ECAlertDialog.buildPositiveAlert(this, "请选择一条记录:", null).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(resNameKey, select.get(itemNameKey).toString());
		intent.putExtra(resIdKey, select.get(itemIdKey).toString());
		intent.putExtra(resContentKey, select.get(contentKey).toString());
		intent.putExtra(resDoctorCommissionKey, select.get(doctorCommissionKey).toString());
		intent.putExtra(resPriceKey, select.get(priceKey).toString());
		intent.putExtra(resCourierCommissionKey, select.get(courierCommissionKey).toString());
		intent.putExtra(resSalesmanCommissionKey, select.get(salesmanCommissionKey).toString());
		intent.putExtra(resPartnerCommissionKey, select.get(partnerCommissionKey).toString());
		// The result is set before back() so it is delivered when the screen closes.
		this.setResult(resultCode, intent);
		back();
	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		String action = intent.getAction();
		if ("doctor.response.action.brocast".equals(action)) {
			String requestCode = intent.getStringExtra("requestCode");
			boolean result = intent.getBooleanExtra("requestStatus", false);
			String resJson = intent.getStringExtra("responseJson");
			String responseCode = intent.getStringExtra("responseCode");

			// Only request 0050 is handled. The dialog is dismissed first, and a failed status or
			// a responseCode other than 000 shows an alert without touching the list.
			if (requestCode.equals("0050")) {
				dismissCommonPostingDialog();
				if (!result) {
					ECAlertDialog.buildPositiveAlert(this, resJson, null).show();
					return;
				}
				if (!responseCode.equals("000")) {
					ECAlertDialog.buildPositiveAlert(this, "加载失败:" + resJson, null).show();
					return;
				}

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				// TypeToken captures the generic list type that Gson needs, because
				// List<InspectionItemEntity>.class cannot be written.
				Type type = new TypeToken<List<InspectionItemEntity>>(){}.getType();
				List<InspectionItemEntity> checkList = GJsonUtil.jsonToList(resJson, type);
				// A null or empty parse adds no rows.
				if (checkList != null && checkList.size() > 0) {
					for (InspectionItemEntity item : checkList) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(itemIdKey, item.getCheckItemId());
						map.put(itemNameKey, item.getCheckItem());
						map.put(contentKey, item.getCheckContent());
						map.put(priceKey, item.getCheckMoney());
						map.put(doctorCommissionKey, item.getDoctorComissionPoint());
						map.put(courierCommissionKey, item.getCourierCommissionPoint());
						map.put(salesmanCommissionKey, item.getSalesmanCommissionPoint());
						map.put(partnerCommissionKey,item.getPartnerCommissionPoint());
						list.add(map);
					}
				}

				lvData.add(list);
				etSearch.requestFocus();
			}
		}
	}




	/**
	 * A single tap returns at once. confirm reads the selection from lvData rather than the
	 * position passed in.
	 */
	private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {

		@Override
		public void OnSingleClick(int arg0) {
			confirm();
		}

	};
}
