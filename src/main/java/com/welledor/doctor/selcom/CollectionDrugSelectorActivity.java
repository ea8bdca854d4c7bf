/*
 * Shows a doctor's collected drugs in a list, lets the user filter them by keyword, delete one by
 * long press and add new ones through CollectionDrugEditActivity. When opened for selection, it
 * also returns the selected drug to the caller. A load goes out as request "0030" and a delete as
 * "0032" through ReqThread, and both answers come back as broadcasts handled in handleReceiver. On
 * load, handleReceiver fills both the list rows and drugList. drugList is the unfiltered copy that
 * search works from, so it is kept in step with the rows on load and on delete. The receiver is
 * registered in onResume.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.CollectDrugDelReqEntity;
import com.welledor.doctor.bean.request.CollectDrugReqEntity;
import com.welledor.doctor.bean.response.CollectDrugRespEntity;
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

/**
 * @Title: CollectionDrugSelectorActivity.java
 * @Description: 我的收藏药品
 */
public class CollectionDrugSelectorActivity extends BaseComActivity implements
		View.OnClickListener {
	/**
	 * 药品名称
	 */
	public static final String resNameKey = "resName";
	/**
	 * id
	 */
	public static final String resValueKey = "resValue";
	/**
	 * 规格
	 */
	public static final String resSpecKey = "resSpec";
	/**
	 * 单位
	 */
	public static final String resUnitKey = "resUnit";
	/**
	 * 价格
	 */
	public static final String resPriceKey = "resPrice";

	/**
	 * 属性
	 */
	public static final String resAttributeKey = "resAttribute";
	
	/**
	 * 医生编号
	 */
	private static final String doctorIdKey = "doctorId";
	
	/**
	 * 查询类型
	 */
	private static final String categoryKey = "category";
	
	/**
	 * 是否可选
	 */
	private static final String isSelectKey = "isSelect";
	
	/**
	 * 返回代码
	 */
	public static final int resultCode = 0x0011;
	
    TextView tvTitle;
    ImageView btnBack;
    Button btnAdd;
    
    ListViewEx lvData;
    SearchEditText etSearch;
    TextView tvTip;

	/**
	 * 药品名称
	 */
	private final String drugNameKey = "drugName";
	/**
	 * 规格
	 */
	private final String specKey = "spec";
	/**
	 * 单位
	 */
	private final String unitKey = "unit";
	/**
	 * 价格
	 */
	private final String priceKey = "price";
	
	/**
	 * 编号
	 */
	private final String drugIdKey = "drugId";

	/**
	 * 记录编号
	 */
	private final String recordIdKey = "recordId";

	/**
	 * 属性
	 */
	private final String drugAttributeKey = "attribute";

	/**
	 * 是否可选
	 */
	private boolean isSelect = true;
	
	
	/**
	 * 已加载的收藏药品列表
	 */
	private List<CollectDrugRespEntity> drugList;

	/**
	 * 医生编号
	 */
	private String doctorId = "";   

	/**
	 * 查询类型
	 */
	private int category = 0;

	/**
	 * Opens the screen without expecting a result; passing isSelect false makes row taps do
	 * nothing, because confirm returns early.
	 */
	public static void startWindow(Activity context, String doctorId,int category,
			boolean isSelect) {
		Intent intent = new Intent(context, CollectionDrugSelectorActivity.class);
		intent.putExtra(doctorIdKey, doctorId);
		intent.putExtra(categoryKey,category);
		intent.putExtra(isSelectKey, isSelect);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen for a result; no isSelect extra is put, so initWidgetAciotns reads the
	 * default true and a tap returns the chosen drug with resultCode.
	 */
	public static void startWindow(Activity context, String doctorId, int category,
			int requestCode) {
		Intent intent = new Intent(context, CollectionDrugSelectorActivity.class);
		intent.putExtra(doctorIdKey, doctorId);
		intent.putExtra(categoryKey, category);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_collectiondrug_selector;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvTitle = getTextView(R.id.toptitlebar_tv_title);
		btnBack = getImageView(R.id.toptitlebar_btn_back);
		btnAdd = getButton(R.id.toptitlebar_btn_right);
		
		lvData = findViewById(R.id.lv_collectiondrugselector_data);
		etSearch = findViewById(R.id.search);
		tvTip = getTextView(R.id.tv_collectiondrugselector_tip);

		// Binds each row map's name, spec, unit and price keys to the four text views of the item
		// layout; recordId, drugId and attribute ride along in the same map unshown, for delete
		// and confirm.
		lvData.inital(R.layout.list_collectiondrug_item, new String[] {
				drugNameKey, specKey, unitKey, priceKey }, new int[] {
				R.id.tv_list_item_collectiondrugitem_name,
				R.id.tv_list_item_collectiondrugitem_spec,
				R.id.tv_list_item_collectiondrugitem_unit,
				R.id.tv_list_item_collectiondrugitem_price });
		lvData.setOnSingleClick(singleClickEvent);
		lvData.setOnLongClick(longClickEvent);
		lvData.setEmptyView(tvTip);

		btnBack.setOnClickListener(this);
		tvTitle.setText("我的收藏");

		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(this);
		btnAdd.setText("添加");

		// Created here, before any search click or response broadcast can reach it.
		drugList = new ArrayList<CollectDrugRespEntity>();

		etSearch.setOnSearchClickListener(new SearchEditText.OnSearchClickListener() {
			@Override
			public void onSearchClick(String keyword) {
				// Before the first load returns, or after every drug has been deleted, a search
				// does nothing and the rows stay as they are.
				if (drugList.size() == 0)
					return;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				List<CollectDrugRespEntity> listDrug = new ArrayList<CollectDrugRespEntity>();
				// Matching is a case-sensitive substring test on name or spec; for example keyword
				// "100" keeps a drug whose spec is "100mg". An empty keyword restores every cached
				// drug.
				if (!TextUtils.isEmpty(keyword)) {
					for (CollectDrugRespEntity drug : drugList) {
						if (drug.getDrugName().contains(keyword)
								|| drug.getSpec().contains(keyword)) {
							listDrug.add(drug);
						}
					}
				} else {
					listDrug.addAll(drugList);
				}

				// Rows are rebuilt with the same seven keys as in handleReceiver, so confirm and
				// delete still find recordId, drugId and attribute on filtered rows.
				if (listDrug.size() > 0)
					for (CollectDrugRespEntity drug : listDrug) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put(recordIdKey, drug.getRecordId());
						item.put(drugNameKey, drug.getDrugName());
						item.put(specKey, drug.getSpec());
						item.put(unitKey, drug.getUnit());
						item.put(priceKey, drug.getPrice());
						item.put(drugIdKey, drug.getDrugId());
						item.put(drugAttributeKey, drug.getAttribute());
						list.add(item);
					}
				lvData.add(list);
				etSearch.requestFocus();
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	    // Listens for the shared response broadcast; handleReceiver then keeps only this screen's
	    // own request codes.
	    String[] placeActions = new String[] {"doctor.response.action.brocast"};
	    registerReceiver(placeActions);	
	}
	
	
	@Override
	protected void initWidgetAciotns()
	{
		Intent intent = getIntent();
		doctorId = intent.getStringExtra(doctorIdKey);
		// Missing extras fall back to the ordinal of ENums.ECategory.全部 and to isSelect true.
		category = intent.getIntExtra(categoryKey,ENums.ECategory.全部.ordinal());
		isSelect = intent.getBooleanExtra(isSelectKey, true);
		// The first load starts here; the list stays empty until the "0030" broadcast arrives.
		loadData(doctorId,category);
	}

	/**
	 * 加载数据
	 * @param doctorId
	 * @param category
	 */
	private void loadData(String doctorId, int category)
	{
		CollectDrugReqEntity req = new CollectDrugReqEntity();
		req.setCategory(category);
		req.setDoctorId(doctorId);
		// The progress dialog is closed in handleReceiver once a "0030" or "0032" answer comes in.
		showCommonProcessDialog("正在加载数据...");
		ReqThread.getInstance(getApplicationContext()).questQueue("0030", req);	
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toptitlebar_btn_back:
			back();
			break;
		case R.id.toptitlebar_btn_right:
			add();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 单击选中事件
	 */
	private ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
		@Override
		public void OnSingleClick(int position) {
			// The clicked position is not used; confirm reads whatever row the list reports as
			// selected.
			confirm();
		}
	};

	/**
	 * 删除索引号
	 */
	private int delIndex = -1;	
	
	/**
	 * 长按删除事件
	 */
	private ListViewEx.ILongClickEvent longClickEvent = new ListViewEx.ILongClickEvent()
	{
		@Override
		public void OnLongClick(int position)
		{
			delIndex = position;
			ECAlertDialog.buildAlert(CollectionDrugSelectorActivity.this, "确认要删除吗?", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The record id comes from the row map rather than from drugList, so deleting
					// also works while the rows are filtered.
					String recordId = lvData.GetValue(delIndex).get(recordIdKey).toString();
					CollectDrugDelReqEntity reqEntity = new CollectDrugDelReqEntity();
					reqEntity.setDoctorId(doctorId);
					reqEntity.setRecordId(recordId);

					showCommonProcessDialog();
					ReqThread.getInstance(getApplicationContext()).questQueue("0032", reqEntity);
				}
			}).show();
		}
	};

	/**
	 * 新增请求码
	 */
	private final int addRequest = 0x0022;
	

	private void add() {
		CollectionDrugEditActivity.startWindow(CollectionDrugSelectorActivity.this,doctorId, category, addRequest);
	}

	/**
	 * 带返回值回去
	 */
	private void confirm() {
		// Screens opened with isSelect false are browse-only, so taps return nothing.
		if (isSelect == false)
			return;
		if(lvData.getCount() == 0)
		{
			return;
		}
		// A null selection means no row is marked selected, so the user is asked to pick one
		// instead of getting empty data back.
		Map<String, Object> data = lvData.GetSelValue();
		if(data == null)
		{
			ECAlertDialog.buildPositiveAlert(CollectionDrugSelectorActivity.this, "请选择一条记录:",null).show();
			return;
		}
		Intent intent = new Intent();
		// Every value is turned into a string with toString, so each key must be present and
		// non-null in the row map; the drug id goes out under resValueKey.
		intent.putExtra(resNameKey, data.get(drugNameKey).toString());
		intent.putExtra(resValueKey, data.get(drugIdKey).toString());
		intent.putExtra(resSpecKey, data.get(specKey).toString());
		intent.putExtra(resUnitKey, data.get(unitKey).toString());
		intent.putExtra(resPriceKey, data.get(priceKey).toString());
		intent.putExtra(resAttributeKey, data.get(drugAttributeKey).toString());
		// The caller receives resultCode rather than RESULT_OK, so it must compare against this
		// class's constant.
		this.setResult(resultCode, intent);
		back();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleReceiver(Context context, Intent intent)
	{
		super.handleReceiver(context, intent);
		// 请求返回
		String action = intent.getAction();
		if ("doctor.response.action.brocast".equals(action))
		{
			String requestCode = intent.getStringExtra("requestCode");// 请求标志,通过此标志确定是否是自己方法请求的返回
			boolean requestStatus = intent.getBooleanExtra("requestStatus", false);// 网络请求状态,如果为true则网络请求成功,如果为false则网络请求失败
			String responseContent = intent.getStringExtra("responseJson");// 网络请求返回内容
			String responseCode = intent.getStringExtra("responseCode");// 后台返回状态值

			// Responses to other screens' requests are ignored before the progress dialog is
			// touched.
			if (!requestCode.equals("0030") && !requestCode.equals("0032")) {
				return;
			}
			this.dismissCommonPostingDialog();
			// A transport failure shows the raw response content; a backend code other than "000"
			// shows it after a failure prefix.
			if (!requestStatus) {
				ECAlertDialog.buildPositiveAlert(CollectionDrugSelectorActivity.this, responseContent,null).show();
				return;
			}
			if (!responseCode.equals("000")) {
				ECAlertDialog.buildPositiveAlert(CollectionDrugSelectorActivity.this, "加载失败:" + responseContent,null).show();
				return;
			}
			if (requestCode.equals("0032")) 
			{
				// On a successful delete the row is removed locally without reloading, and from the
				// cached list that search filters.
				String recordId = this.lvData.GetValue(delIndex).get(recordIdKey).toString();
				// Walks backwards so that removing an entry does not shift the ones still to be
				// checked. It drops every cached entry with that record id, so the next search no
				// longer shows it.
				for (int i = drugList.size() - 1; i >= 0; i--) {
					if (recordId.equals(drugList.get(i).getRecordId())) {
						drugList.remove(i);
					}
				}
				// The view row is removed last, after its record id has been read from it.
				this.lvData.delete(delIndex);
				return;
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// The TypeToken carries the generic element type, so the parser can produce
			// CollectDrugRespEntity objects.
			Type type = new TypeToken<List<CollectDrugRespEntity>>() {}.getType();
			List<CollectDrugRespEntity> result = 
					GJsonUtil.jsonToList(responseContent, type);
			// 重新加载时替换旧数据
			drugList.clear();
			// A null or empty result leaves drugList cleared and passes an empty row list to the
			// view.
			if (result != null && result.size() > 0) {
				for (CollectDrugRespEntity drug : result) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put(recordIdKey, drug.getRecordId());
					item.put(drugNameKey, drug.getDrugName());
					item.put(specKey, drug.getSpec());
					item.put(unitKey, drug.getUnit());
					item.put(priceKey, drug.getPrice());
					item.put(drugIdKey, drug.getDrugId());
					item.put(drugAttributeKey, drug.getAttribute());
					list.add(item);
					drugList.add(drug);
				}
			}
			lvData.add(list);
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only results from the add screen count, and only when it answers with this class's
    	// resultCode; then the whole list is fetched again.
    	if(requestCode == addRequest)
    	{
    		if(resultCode == CollectionDrugSelectorActivity.resultCode)
    		{
    			loadData(doctorId,category);
    		}
    	}
    }
}
