/*
 * Shows a patient's family members and, once a member is tapped, that member's uploaded hospital
 * records, each of which can open its image in a full-screen popup. startWindow passes the patient
 * id as an extra, and initWidgetAciotns reads it back and queues request "0017" through ReqThread.
 * Replies arrive as a "doctor.response.action.brocast" broadcast that onResume registers for.
 * handleReceiver filters them by request code, alerts on failure, and otherwise turns the JSON
 * into key-to-value row maps for the matching ListViewEx. Tapping a family row queues "0018" with
 * that row's id, and a hospital row's button opens its image.
 */
package com.welledor.doctor.personcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.request.PatientFamilyReqEntity;
import com.welledor.doctor.bean.request.PatientHospitalInfoReqEntity;
import com.welledor.doctor.bean.response.PatientFamilyRespEntity;
import com.welledor.doctor.bean.response.PatientHospitalInfoRespEntity;
import com.welledor.doctor.common.base.CommonPoPWindow;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.threadManage.ReqThread;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家人信息
 *
 */
public class FamilyOfPatientActivity extends BaseComActivity implements ListViewEx.IButtonClickEvent {
	/**
	 * Row map keys; each list binds these keys to view ids in initView, so the maps built in
	 * handleReceiver must use the same constants.
	 */
	private final static String patientNameKey = "patientName";
	private final static String sexKey = "sex";
	private final static String birthdayKey = "birthday";
	private final static String relationShipKey = "relationShip";
	/**
	 * Doubles as the intent extra name and as a family row key holding the member's id; it is
	 * bound to no view but read back when a row is tapped.
	 */
	private final static String patientIdKey = "patientId";
	private final static String nameKey = "name";
	private final static String timeKey = "time";
	/**
	 * Stored in each hospital row without a view binding; click reads it to load the popup image.
	 */
	private final static String imgUrlKey = "imgUrl";
	
	public static void startWindow(Activity activity, String id) {
		Intent it = new Intent(activity, FamilyOfPatientActivity.class);
		it.putExtra(patientIdKey, id);
		activity.startActivity(it);
	}
	
	TextView tvTitle;
	ImageView btnBack;
	ListViewEx lvFamilyData;
	ListViewEx lvHospitalData;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_family_of_patient;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		tvTitle = getTextView(R.id.toptitlebar_tv_title);
		btnBack = getImageView(R.id.toptitlebar_btn_back);
		lvFamilyData = findViewById(R.id.lv_familyofpatient_familyData);
		lvHospitalData = findViewById(R.id.lv_familyofpatient_hospitalData);
		
		tvTitle.setText("家人信息");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});
		
		// Keys and view ids pair up by position: the first key fills the first id, and so on.
		lvFamilyData.inital(R.layout.list_patientfamilyselector_item, 
				new String[] { patientNameKey, sexKey, birthdayKey, 
						relationShipKey}, 
						new int[] { R.id.tv_list_item_patientfamilyselector_name, 
								R.id.tv_list_item_patientfamilyselector_sex,
								R.id.tv_list_item_patientfamilyselector_birthday,
								R.id.tv_list_item_patientfamilyselector_relatonship
		});
		
		lvFamilyData.setOnSingleClick(singleClickEvent);
		
		// The third array names the button whose clicks reach click(View) through
		// setBtnClickEvent; click reads the row position from that button's tag.
		lvHospitalData.inital(R.layout.list_patienthospitalinfo_item, 
				new String[] { nameKey, timeKey}, 
				new int[] { R.id.tv_list_item_patienthospitalinfo_name, 
								R.id.tv_list_item_patienthospitalinfo_time},
								new int[] { R.id.btn_list_item_patienthospitalinfo_view});
		lvHospitalData.setBtnClickEvent(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// ReqThread replies reach handleReceiver only while this registration is in place.
		registerReceiver(new String[] { "doctor.response.action.brocast" });
	}
	
	@Override
	protected void initWidgetAciotns() {
		Intent it = getIntent();
		String id = it.getStringExtra(patientIdKey);
		
		PatientFamilyReqEntity reqBean = new PatientFamilyReqEntity();
		reqBean.setPatientId(id);
		
		// This progress dialog is dismissed in handleReceiver when a 0017 or 0018 reply arrives.
		showCommonProcessDialog();
		ReqThread.getInstance(getApplicationContext()).questQueue("0017", reqBean);
	}
	
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if ("doctor.response.action.brocast".equals(intent.getAction())) {
			String requestCode = intent.getStringExtra("requestCode");
			boolean requestStatus = intent.getBooleanExtra("requestStatus", false);
			String responseJson = intent.getStringExtra("responseJson");
			String responseCode = intent.getStringExtra("responseCode");
			
			// Replies for other screens share the same action, so any other request code is
			// dropped here without touching the dialog.
			if (!requestCode.equals("0017") &&
					!requestCode.equals("0018")) {
				return;
			}
			dismissCommonPostingDialog();
			// When the request itself fails, responseJson carries the message to show; a response
			// code other than "000" is shown with a prefix instead.
			if (!requestStatus) {
				showAlertDialog(this, responseJson);
				return ;
			}
			if (!responseCode.equals("000")) {
				showAlertDialog(this, "请求失败:" + responseJson);
				return ;
			}
			
			if (requestCode.equals("0017")) {
				List<Map<String, Object>> rows = new ArrayList<Map<String,Object>>();
				
				Type type = new TypeToken<List<PatientFamilyRespEntity>>(){}.getType();
				List<PatientFamilyRespEntity> data = GJsonUtil.jsonToList(responseJson, type);
				
				if(data != null && data.size() > 0) {
					for(PatientFamilyRespEntity d: data) {
						Map<String, Object> map = new HashMap<String, Object>();

						map.put(patientNameKey, d.getName());
						// The 男 label is shown only when the code equals 男's ordinal; any other
						// value shows 女.
						map.put(sexKey, d.getSex() == ENums.ESex.男.ordinal() ? ENums.ESex.男.toString(): ENums.ESex.女.toString());
						map.put(relationShipKey, d.getRelationShip());
						map.put(birthdayKey, d.getBirthday());
						// Keeping the id in the row lets a later tap on this row request its
						// hospital records.
						map.put(patientIdKey, d.getId());
						
						rows.add(map);
					}
				}
				
				// An empty or unparsable reply still calls add, with an empty row list.
				lvFamilyData.add(rows);
			}
			else if (requestCode.equals("0018")) {
				List<Map<String, Object>> rows = new ArrayList<Map<String,Object>>();
				// An empty body skips parsing, and an empty row list is handed to the hospital
				// list.
				if(!TextUtils.isEmpty(responseJson)) {
					Type type = new TypeToken<List<PatientHospitalInfoRespEntity>>(){}.getType();
					List<PatientHospitalInfoRespEntity> data = GJsonUtil.jsonToList(responseJson, type);
					if(data != null && data.size() > 0) {
						for(PatientHospitalInfoRespEntity d: data) {
							Map<String, Object> map = new HashMap<String, Object>();

							map.put(nameKey, d.getUploadDataName());
							// full timestamps are shown without seconds
							if (d.getCreatetime().length() == "yyyy-MM-dd HH:mm:ss".length()) {
								// The full pattern is 19 characters long, so a 19-character value
								// is cut to its first 16 characters, dropping the seconds; values
								// of any other length are shown unchanged.
								map.put(timeKey, d.getCreatetime().substring(0, "yyyy-MM-dd HH:mm".length()));
							} else {
								map.put(timeKey, d.getCreatetime());
							}
							map.put(imgUrlKey, d.getDataImgUrl());
							rows.add(map);
						}
					}
				}
				lvHospitalData.add(rows);
			}
		}
	}
	
	private  ListViewEx.ISingleClickEvent singleClickEvent = new ListViewEx.ISingleClickEvent() {
		@Override
		public void OnSingleClick(int position) {
			// Reads the id saved under patientIdKey when the family rows were built.
			String id = lvFamilyData.GetValue(position).get(patientIdKey).toString();
			
			PatientHospitalInfoReqEntity reqBean = new PatientHospitalInfoReqEntity();
			reqBean.setUserId(id);
			// userType is always sent as 1, and the reply comes back under 0018.
			reqBean.setUserType(1);
			
			showCommonProcessDialog();
			ReqThread.getInstance(getApplicationContext()).questQueue("0018", reqBean);
		}
	};

	@Override
	public void click(View v) {
		// The button's tag holds its row position as text; it is parsed back to index the hospital
		// rows.
		int position = Integer.parseInt(v.getTag().toString());
		final String imgUrl = lvHospitalData.GetValue(position).get(imgUrlKey).toString();
		
		// The popup inflates hospital_info_img_view, and the callback loads the row's image into
		// its ImageView with a placeholder and a failure icon, then returns null.
		CommonPoPWindow ppw = new CommonPoPWindow(this, new CommonPoPWindow.PopCallback() {
			
			@Override
			public View getPopWindowChildView(View mMenuView) {
				ImageView ivImg = mMenuView.findViewById(R.id.iv_hospitalinfoimg_img);
				ImageLoader.getInstance().displayImage(imgUrl, FamilyOfPatientActivity.this, ivImg, 
						R.drawable.image_icon, R.drawable.image_download_fail_icon);
				return null;
			}
		}, R.layout.hospital_info_img_view);
		
		// The popup fills the screen and is anchored on the clicked button.
		ppw.setWidth(LayoutParams.MATCH_PARENT);
        ppw.setHeight(LayoutParams.MATCH_PARENT);
        ppw.setAnimationStyle(android.R.style.Animation_InputMethod);
        ppw.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
	}
}
