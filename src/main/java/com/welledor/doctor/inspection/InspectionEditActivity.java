/*
 * Edits the check items of one inspection form and uploads it. The form arrives as JSON in the
 * launching intent. Its existing items are copied into itemList and shown as rows of lvData. New
 * items come back from InspectionItemSelectorActivity through onActivityResult and are appended to
 * both, and a row's remove button drops the entry at that position from both. Saving puts itemList
 * into the form and queues request 0051. The answer comes back as a broadcast to handleReceiver,
 * which returns the items as JSON and the record id to the caller and closes the screen.
 */
package com.welledor.doctor.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.InspectionItemEntity;
import com.welledor.doctor.bean.request.InspectionReqEntity;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.dialog.ECAlertDialog;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionEditActivity extends BaseComActivity implements View.OnClickListener, ListViewEx.IButtonClickEvent {
	/**
	 * Result code set when the upload succeeds. It has the same value as itemRequest, but
	 * itemRequest is the request code used to open the selector.
	 */
	public static final int resultCode =34;

	/**
	 * Keys the caller reads from the result: recordIdKey holds the id as a string, itemsJsonKey
	 * the item list as JSON, and OperFlagKey the boolean true.
	 */
	public static final String recordIdKey = "recordId";

	public static final String itemsJsonKey = "itemsJson";

	public static final String OperFlagKey = "operFlag";


	private static final String centerIdKey = "centerId";

	private static final String inspectionOperJsonKey ="rinspectionOperJson";

	TextView tvTitle;
	ImageView btnBack;
	Button btnSave;

	ListViewEx lvData;

	RelativeLayout rlItemName;

	EditText etItemName;

	/**
	 * Keys of one row map. getMap fills them, and lvData.inital binds them by position to the
	 * row's three text views.
	 */
	private final String itemNameKey = "itemName";

	private final String contentKey ="content";

	private final String priceKey = "price";

	/**
	 * Both are passed to the selector so it lists items for this center and department.
	 * departmentId comes from the form and centerId from the launch intent.
	 */
	private int departmentId = 0;

	private int centerId = 0;

	/**
	 * onActivityResult handles a result only when it has this request code and the selector's own
	 * result code.
	 */
	private final int itemRequest = 34;


	/**
	 * 检验单信息
	 */
	private InspectionReqEntity inspectionMainEntity;

	/**
	 * Holds the form's items in the same order as the lvData rows. isRepeat, removeItem and save
	 * all work on this list.
	 */
	private List<InspectionItemEntity> itemList;


	/**
	 * operJson must be an InspectionReqEntity in JSON form, because initWidgetAciotns reads its
	 * department and item list directly.
	 */
	public static void startWindow(Activity activity, int centerId, String operJson, int requestCode) {
		Intent intent = new Intent(activity, InspectionEditActivity.class);
		intent.putExtra(inspectionOperJsonKey,operJson);
		intent.putExtra(centerIdKey, centerId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_inspection_edit;
	}


	@Override
	protected void initView(Bundle bundle)
	{
		tvTitle = getTextView(R.id.toptitlebar_tv_title);
		btnBack = getImageView(R.id.toptitlebar_btn_back);
		btnSave = getButton(R.id.toptitlebar_btn_right);

		lvData = findViewById(R.id.lv_inspectionedit_data);
		rlItemName = getRelativeLayout(R.id.rl_inspectionedit_itemName);

		tvTitle.setText("检验项目");
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText("上传");

		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		rlItemName.setOnClickListener(this);

		this.setTextViewContent("项目名称", rlItemName, R.id.tv_showeditlinebutton_name);
		etItemName = getEditText(rlItemName, R.id.et_showeditlinebutton_value);
		// The field is not focusable, so a tap opens the selector instead of the keyboard.
		etItemName.setFocusable(false);
		etItemName.setHint("请选择检查项目");
		etItemName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openItemSelector();
			}
		});


		lvData.setBtnClickEvent(this);


	}

	@Override
	protected void initWidgetAciotns()
	{


		itemList = new ArrayList<InspectionItemEntity>();
		Intent intent = getIntent();
		String inspectJson = intent.getStringExtra(inspectionOperJsonKey);
		// The parsed form is kept for the whole screen. Its department scopes the selector, its
		// existing items seed the list, and save sends it back with the edited items.
		inspectionMainEntity = GJsonUtil.jsonToBean(inspectJson,InspectionReqEntity.class);

		departmentId = inspectionMainEntity.getBelongDepartId();

		centerId = intent.getIntExtra(centerIdKey, 0);

		// Column keys and view ids pair by position. The last array lists the per-row button ids
		// whose clicks reach click(View).
		lvData.inital(R.layout.list_inspectionedit_item, new String[]{itemNameKey, contentKey,priceKey},
				new int[]{R.id.tv_list_item_inspectionedit_itemName, R.id.tv_list_item_inspectionedit_content,
						R.id.tv_list_item_inspectionedit_money},
				new int[]{ R.id.btn_list_item_inspectionedit_remove });

		//如果存在检验项目，赋值
		if(inspectionMainEntity.getDtlList().size()>0){
			List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
			// itemList and the list rows are filled in the same order, so a row position is also
			// an index into itemList. removeItem depends on this.
			itemList.addAll(inspectionMainEntity.getDtlList());
			for (InspectionItemEntity item:itemList) {
				list.add(getMap(item.getCheckItem(),item.getCheckContent(),item.getCheckMoney()));
			}
			lvData.add(list);
			scrollMyListViewToBottom();
		}
	}


	/**
	 * The price is boxed into a Double in the map, and the list shows it in the money view.
	 */
	private Map<String, Object> getMap( String itemName, String content,double price)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(itemNameKey, itemName);
		map.put(contentKey, content);
		map.put(priceKey, price);
		return map;
	}


	/**
	 * The selection is posted so it runs after the list has taken the new rows. With 3 rows it
	 * selects index 2.
	 */
	private void scrollMyListViewToBottom() {
		lvData.post(new Runnable() {
			@Override
			public void run() {
				lvData.setSelection(lvData.getSize() - 1);
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// Registers again on every resume for the broadcast that carries request responses to
		// handleReceiver.
		this.registerReceiver(new String[]{"doctor.response.action.brocast"});
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.toptitlebar_btn_back:
				back();
				break;
			case R.id.toptitlebar_btn_right:
				save();
				break;
			case R.id.rl_inspectionedit_itemName:
				openItemSelector();
				break;
		}
	}



	private void openItemSelector() {
		InspectionItemSelectorActivity.startWindow(this, centerId,
				departmentId,itemRequest);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every extra arrives as a string and is parsed here, so a missing or non-numeric value
		// throws.
		if (requestCode == itemRequest && resultCode == InspectionItemSelectorActivity.resultCode) {
			addRecord(Integer.parseInt(data.getStringExtra(InspectionItemSelectorActivity.resIdKey)),
					data.getStringExtra(InspectionItemSelectorActivity.resNameKey),
					data.getStringExtra(InspectionItemSelectorActivity.resContentKey),
					Double.parseDouble(data.getStringExtra(InspectionItemSelectorActivity.resPriceKey)),
					Double.parseDouble(data.getStringExtra(InspectionItemSelectorActivity.resDoctorCommissionKey)),
					Double.parseDouble(data.getStringExtra(InspectionItemSelectorActivity.resCourierCommissionKey)),
					Double.parseDouble(data.getStringExtra(InspectionItemSelectorActivity.resSalesmanCommissionKey)),
					Double.parseDouble(data.getStringExtra(InspectionItemSelectorActivity.resPartnerCommissionKey))
					);
		}
	}


	/**
	 * Rejects an item whose id is already in the list. Otherwise it builds an entity with the
	 * price and the four commission points, then appends it to itemList and one row to lvData so
	 * the two stay in step.
	 */
	private void addRecord(int itemId,String itemName, String content, double price
			,double doctorCommission
			,double courierCommission
			,double salesmanCommission
			,double partnerCommission  ) {
		if(isRepeat(itemId)){
			showAlertDialog(this,"此项目已添加");
			return;
		}

		InspectionItemEntity item = new InspectionItemEntity();

		item.setCheckItemId(itemId);
		item.setCheckItem(itemName);
		item.setCheckContent(content);
		item.setCheckMoney(price);

		item.setDoctorComissionPoint(doctorCommission);
		item.setCourierCommissionPoint(courierCommission);
		item.setSalesmanCommissionPoint(salesmanCommission);
		item.setPartnerCommissionPoint(partnerCommission);

		itemList.add(item);



		Map<String, Object> map = getMap(itemName,content,price);

		lvData.addAtLast(map);

		scrollMyListViewToBottom();
	}

	/**
	 * Scans itemList linearly by check item id. A null or empty list means there is no duplicate.
	 */
	private boolean isRepeat(int checkItemId){
		if (itemList == null || itemList.size() <= 0) {
			return false;
		}

		for (InspectionItemEntity item:itemList) {
			if(item.getCheckItemId() == checkItemId){
				return true;
			}
		}

		return false;

	}



	@Override
	public void click(View btn) {
		// The row position comes from the button's tag, which must hold an integer string, or
		// Integer.valueOf throws.
		int pos = Integer.valueOf(btn.getTag().toString());
		switch (btn.getId()) {
			case R.id.btn_list_item_inspectionedit_remove: {
				removeItem(pos);
				break;
			}
		}
	}


	/**
	 * Nothing is removed until the user confirms. The same index is then taken out of itemList and
	 * lvData, so the positions after it still match.
	 */
	private void removeItem(final int position) {
		ECAlertDialog.buildAlert(this,"确认要删除此检验项目吗?", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				itemList.remove(position);
				lvData.delete(position);
			}}).show();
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

			// Only request 0051 is handled. The progress dialog is dismissed first so it also
			// closes on failure. A requestStatus of false or a responseCode other than 000 shows
			// resJson and keeps the screen open.
			if (requestCode.equals("0051")) {
				dismissCommonPostingDialog();
				if (!result) {
					showAlertDialog(this, resJson);
					return;
				}
				if (!responseCode.equals("000")) {
					showAlertDialog(this, "请求失败:" + resJson);
					return;
				}

				if (requestCode.equals("0051")) {
					ToastUtil.showMessage("检验单保存成功");
					Intent resultIntent = new Intent();
					resultIntent.putExtra(itemsJsonKey,
							GJsonUtil.objectToJson(itemList));
					resultIntent.putExtra(OperFlagKey, true);
					//如果是修改操作，返回原记录ID，如果是添加操作返回新产生的ID
					int recordId = inspectionMainEntity.getInspectionId() ;
					// A new form has id 0, so the response body must then be the new id as an
					// integer string; for example, "57" gives 57. An edited form keeps its own id.
					if(recordId == 0){
						recordId = Integer.parseInt(resJson);
					}
					resultIntent.putExtra(recordIdKey, String.valueOf(recordId));
					this.setResult(resultCode, resultIntent);

					// Calls the base back directly, which skips this class's prompt about unsaved
					// changes.
					super.back();
				}
			}
		}
	}

	/**
	 * Checks the form and the item list before queuing, so a form with no items is never sent. The
	 * progress dialog opened here is closed in handleReceiver.
	 */
	private void save(){
		if(inspectionMainEntity == null){
			showAlertDialog(this,"检验单信息异常,请重新进入登陆!");
			return;
		}
		if (itemList == null || itemList.size() == 0) {
			showAlertDialog(this, "请添加检验项目信息!");
			return;
		}
		this.showCommonProcessDialog();
		// Replaces the form's item list with itemList just before sending.
		inspectionMainEntity.setDtlList(this.itemList);
		ReqThread.getInstance(getApplicationContext()).questQueue("0051", inspectionMainEntity);

	}

	/**
	 * If the user confirms discarding, finish() closes the screen without setting a result, so the
	 * caller never gets resultCode.
	 */
	@Override
	protected void back(){
		//如果是新上传检验项目且项目列表为空则退出页面，否则确认操作
		if (inspectionMainEntity.getInspectionId() <= 0 && itemList.size() <= 0) {
			super.back();
		}else {
			ECAlertDialog.buildAlert(
					this,
					"该检验单未保存,是否放弃本次操作?",
					"取消", "确定",
					null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					}).show();
		}
	}
}
