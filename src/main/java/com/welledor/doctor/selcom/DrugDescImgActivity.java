/*
 * Lists the instruction-sheet images of one drug and shows any of them full screen. The drug id
 * arrives as an int extra, and initWidgetAciotns sends request "0055" through ReqThread.
 * handleReceiver turns the broadcast answer into rows holding a running number, the creation time
 * and the image link. Each row's view button looks up that link by row position and opens it in a
 * popup holding a PhotoView. The receiver is registered in onResume, so answers are heard while
 * the screen is shown.
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.request.DrugDescImgReqEntity;
import com.welledor.doctor.bean.response.DrugDescImgRespEntity;
import com.welledor.doctor.common.base.CommonPoPWindow;
import com.welledor.doctor.common.controls.ListViewEx;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.ImageLoader;
import com.welledor.doctor.threadManage.ReqThread;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: DrugDescImgActivity.java
 * @Description: 药品说明书图片列表
 */
public class DrugDescImgActivity extends BaseComActivity implements View.OnClickListener {
    TextView tvTitle;
    ImageView btnBack;
    ListViewEx lvData;

	/**
	 * 序号
	 */
	private final String indexKey = "index";

	/**
	 * 创建时间
	 */
	private final String createTimeKey = "createTime";
	
	/**
	 * 图片url
	 */
	private final String imgUrlKey = "imgUrl";

	/**
	 * 药品Id
	 */
	private final static String drugIdKey = "drugId";
	
	/**
	 * The drug id travels as an int; initWidgetAciotns reads it with a default of 0 when it is
	 * missing.
	 */
	public static void startWindow(Activity context, int drugId) {
		Intent intent = new Intent(context, DrugDescImgActivity.class);
		intent.putExtra(drugIdKey, drugId);
		context.startActivity(intent);
	}	

	@Override
	protected void onResume(){
		super.onResume();
	    String[] placeActions = new String[] {"doctor.response.action.brocast"};
	    registerReceiver(placeActions);	
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drug_desc_img;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvTitle = getTextView(R.id.toptitlebar_tv_title);
		btnBack = getImageView(R.id.toptitlebar_btn_back);
		lvData = findViewById(R.id.lv_drugdescimg_data);

		btnBack.setOnClickListener(this);
		tvTitle.setText("药品说明书列表");
		
		// Only index and creation time are bound to text views. imgUrl stays in the row map for
		// the button handler, and the last array names the button whose clicks go to
		// btnClickEvent.
		lvData.inital(R.layout.list_drugdescimg_item, new String[] {indexKey, createTimeKey}, new int[] {
				R.id.tv_list_item_drugdescimg_index, R.id.tv_list_item_drugdescimg_time}, new int[] {R.id.btn_list_item_drugdescimg_view});
		lvData.setBtnClickEvent(btnClickEvent);
	}
	
	@Override
	protected void initWidgetAciotns() 
	{
		int drugId = getIntent().getIntExtra(drugIdKey, 0);
		loadDrugDescImg(drugId);
	}

	/**
	 * 加载药品说明书图片
	 * @param drugId
	 */
	private void loadDrugDescImg(int drugId)
	{
		showCommonProcessDialog();
    	DrugDescImgReqEntity req = new DrugDescImgReqEntity();
    	req.setDrugId(drugId);
    	ReqThread.getInstance(getApplicationContext()).questQueue("0055", req);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toptitlebar_btn_back:
			back();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按钮事件
	 */
	private ListViewEx.IButtonClickEvent btnClickEvent = new ListViewEx.IButtonClickEvent(){
		@Override
		public void click(View view)
		{
			// The button's tag is parsed as the row position, so it must hold an integer string;
			// that position indexes the list's row maps.
			int index = Integer.parseInt(view.getTag().toString());
			// Declared final so the popup callback below can read it.
			final String imgUrl = lvData.GetValue(index).get(imgUrlKey).toString();
			CommonPoPWindow popWindow = new CommonPoPWindow(DrugDescImgActivity.this,new CommonPoPWindow.PopCallback() {
				@Override
				public View getPopWindowChildView(View contentView){
					// 自己添加视图
					PhotoView iv = contentView.findViewById(R.id.iv_hospitalinfoimg_img);
					ImageLoader.getInstance().displayImage(imgUrl,
		            		DrugDescImgActivity.this, iv, R.drawable.image_icon, R.drawable.image_download_fail_icon);
					// The image is set on a view inside the popup's own content view, so the
					// callback returns no new view.
					return null;
				}
			}, R.layout.hospital_info_img_view);
			@SuppressWarnings("deprecation")
			int width = ViewGroup.LayoutParams.FILL_PARENT;
			@SuppressWarnings("deprecation")
			int height = ViewGroup.LayoutParams.FILL_PARENT;
			popWindow.setWidth(width);
			popWindow.setHeight(height);
			popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
			popWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
		}
	};	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void handleReceiver(Context context, Intent intent)
	{
		super.handleReceiver(context, intent);
		// 请求返回
		String action = intent.getAction();
		if ("doctor.response.action.brocast".equals(action))
		{
			String requestCode = intent.getStringExtra("requestCode");  // 请求标志,通过此标志确定是否是自己方法请求的返回
			boolean requestStatus = intent.getBooleanExtra("requestStatus",false);// 网络请求状态,如果为true则网络请求成功,如果为false则网络请求失败
			String responseContent = intent.getStringExtra("responseJson");// 网络请求返回内容
			String responseCode = intent.getStringExtra("responseCode"); // 后台返回状态值
			
			// Only answers to "0055" are handled here; for any other code the progress dialog is
			// left open.
			if(!requestCode.equals("0055")){
				return;
			}
			this.dismissCommonPostingDialog();
			// A transport failure shows the raw content; a backend code other than "000" shows it
			// after a failure prefix.
			if(!requestStatus)
			{
				showAlertDialog(DrugDescImgActivity.this, responseContent);
				return;
			}
			if(!responseCode.equals("000"))
			{
				showAlertDialog(DrugDescImgActivity.this, "请求失败:" + responseContent);
				return;
			}
			if (requestCode.equals("0055")){
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				Type type = new TypeToken<List<DrugDescImgRespEntity>>() {}.getType();
				List<DrugDescImgRespEntity> result = 
						GJsonUtil.jsonToList(responseContent, type);
				if (result != null && result.size() > 0) {
					// Numbers rows from 1 in response order, so three images appear as 1, 2 and 3.
					int index = 1;
					for (DrugDescImgRespEntity descImg : result) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put(indexKey, index);
						item.put(createTimeKey, descImg.getCreateTime());
						item.put(imgUrlKey, descImg.getPicLink());
						list.add(item);				
						index ++;
					}
				}
				// A null or empty result passes an empty row list to the view.
				lvData.add(list);
			}
		}
	}
}
