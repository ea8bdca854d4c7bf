/*
 * Builds the workstation tab. initView binds nine feature rows plus the title, gives six of the
 * rows a leading icon and trailing arrow, and registers this fragment as the click listener of all
 * nine. initWidgetActions parses the doctor id out of the login JSON saved in preferences. onClick
 * then maps each row id to a target activity and passes doctorId to the three screens that take
 * it.
 */
package com.welledor.doctor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.bean.response.LoginRespEntity;
import com.welledor.doctor.common.utils.ECPreferenceSettings;
import com.welledor.doctor.common.utils.ECPreferences;
import com.welledor.doctor.common.utils.GJsonUtil;
import com.welledor.doctor.common.utils.UnitTransferUtil;
import com.welledor.doctor.selcom.CollectionDrugSelectorActivity;
import com.welledor.doctor.selcom.RecipeTemplateSelectorActivity;
import com.welledor.doctor.selcom.SimpleDataActivity;
import com.welledor.doctor.workstation.AuditFailureRecipeActivity;
import com.welledor.doctor.workstation.DrugRecommendActivity;
import com.welledor.doctor.workstation.SchedulingSettingActivity;

/**
 * Fragment--工作站
 */
public class WorkbenchFragment extends LazyFrament implements View.OnClickListener {
    public static WorkbenchFragment  newInstance(){
        return new WorkbenchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workbench;
    }

    /**
     * Ten views looked up in initView; all except the title get a click listener.
     */
    TextView
            tvTitle,//标题栏

            /*样本确认*/
            tvSampleConfrim,


    /*审核不通过的处方单*/
    tvAuditFailRecipe,
            /*排班设置*/
            tvScheduling,

    /*处方模板*/
    tvRecipeTemplate,

    /*群发通知*/
    tvSendGroupMsg,

    /*跟踪记录*/
    tvFullowupRecord,

    /*药品推荐*/
    tvDrugRecomment,

    /*常用药品*/
    tvDrugCollect,

    /*药品简介*/
    tvUsage

    ;

    /**
     * Lookups search rootView, so they only return views after the layout has been inflated into
     * it.
     */
    private TextView getTextView(int id){
        return rootView.findViewById(id);
    }
    private ImageView getImageView(int id){
        return rootView.findViewById(id);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {


        // Views must be looked up before the listener and icon calls below, which would throw
        // NullPointerException on an unset field.
        tvSampleConfrim = getTextView(R.id.tv_workbench_sampleConfirm);
        tvAuditFailRecipe = getTextView(R.id.tv_workbench_auditFailureRecipe);
        tvScheduling = getTextView(R.id.tv_workbench_scheduling);
        tvRecipeTemplate = getTextView(R.id.tv_workbench_recipeTemplate);
        tvSendGroupMsg = getTextView(R.id.tv_workbench_sendGroupMsg);
        tvFullowupRecord = getTextView(R.id.tv_workbench_fullowupRecord);
        tvDrugRecomment = getTextView(R.id.tv_workbench_drugRecomment);
        tvDrugCollect = getTextView(R.id.tv_workbench_drugCollect);
        tvUsage = getTextView(R.id.tv_workbench_drugUsage);
        tvTitle = getTextView(R.id.toptitlebar_tv_title);


        tvSampleConfrim.setOnClickListener(this);
        tvAuditFailRecipe.setOnClickListener(this);
        tvScheduling.setOnClickListener(this);
        tvRecipeTemplate.setOnClickListener(this);
        tvSendGroupMsg.setOnClickListener(this);
        tvFullowupRecord.setOnClickListener(this);
        tvDrugRecomment.setOnClickListener(this);
        tvDrugCollect.setOnClickListener(this);
        tvUsage.setOnClickListener(this);


        // One arrow drawable is shared by six rows. Its bounds are fixed at 10 by 15 dp converted
        // to pixels, because setCompoundDrawables uses the bounds as given.
        Drawable imageRight = getResources().getDrawable(R.drawable.workbench_icon_go);
        imageRight.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 10), UnitTransferUtil.dip2px(getActivity(), 15));

        /*审核不通过的处方单*/
        Drawable auditFailureRecipe = getResources().getDrawable(R.drawable.audit_failure);
        // Leading icons are 20 by 20 dp, converted per device density by dip2px.
        auditFailureRecipe.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvAuditFailRecipe.setCompoundDrawables(auditFailureRecipe, null, imageRight, null);

        /*排班设置*/
        Drawable scheduling = getResources().getDrawable(R.drawable.scheduling);
        scheduling.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvScheduling.setCompoundDrawables(scheduling, null, imageRight, null);

        /*处方模板*/
        Drawable recipeTemplate = getResources().getDrawable(R.drawable.recipe_template);
        recipeTemplate.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvRecipeTemplate.setCompoundDrawables(recipeTemplate, null, imageRight, null);

        /*药品推荐*/
        Drawable draRecommend = getResources().getDrawable(R.drawable.drug_recommend);
        draRecommend.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvDrugRecomment.setCompoundDrawables(draRecommend, null, imageRight, null);

        /*常用药品*/
        Drawable drugCollect = getResources().getDrawable(R.drawable.drug_collect);
        drugCollect.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvDrugCollect.setCompoundDrawables(drugCollect, null, imageRight, null);

        /*药品简介*/
        Drawable drugUsage = getResources().getDrawable(R.drawable.drug_usage);
        drugUsage.setBounds(0, 0, UnitTransferUtil.dip2px(getActivity(), 20), UnitTransferUtil.dip2px(getActivity(), 20));
        tvUsage.setCompoundDrawables(drugUsage, null, imageRight, null);

        //设置标题
        tvTitle.setText("工作站");
    }

    /**
     * Stays null when no login JSON is stored, because parsing is skipped in that case; onClick
     * then passes null to the three screens that take a doctor id.
     */
    private String doctorId;
    @Override
    protected void initWidgetActions() {
        String loginJson = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_LOGININFO.getId(), "");

        if (!TextUtils.isEmpty(loginJson)) {
            LoginRespEntity loginRespEntity = GJsonUtil.jsonToBean(loginJson, LoginRespEntity.class);
            doctorId = loginRespEntity.getId();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void fetchData() {

    }

    @Override
    public void onClick(View v) {
        // Each case starts one screen from the host activity. The ids without a call do nothing
        // when tapped.
        switch (v.getId()) {
            case R.id.tv_workbench_sampleConfirm:
                break;
            case R.id.tv_workbench_auditFailureRecipe:
                AuditFailureRecipeActivity.startWindow(getActivity());
                break;
            case R.id.tv_workbench_drugCollect://药品收藏
                // Drug collection and recipe templates both open for this doctor with the 全部
                // category ordinal and the same trailing false.
                CollectionDrugSelectorActivity.startWindow(getActivity(), doctorId, ENums.ECategory.全部.ordinal(), false);
                break;

            case R.id.tv_workbench_scheduling://排班设置

                SchedulingSettingActivity.startWindow(getActivity());
                break;

            case R.id.tv_workbench_recipeTemplate://处方模板
                RecipeTemplateSelectorActivity.startWindow(getActivity(), doctorId, ENums.ECategory.全部.ordinal(), false);
                break;

            case R.id.tv_workbench_sendGroupMsg:
                break;//群发通知
            case R.id.tv_workbench_fullowupRecord:
                break;//跟踪记录
            case R.id.tv_workbench_drugRecomment:
                DrugRecommendActivity.startWindow(getActivity());
                break;//药品推荐
            case R.id.tv_workbench_drugUsage://药品简介
                //不选中以查看形式打开
                SimpleDataActivity.startWindow(getActivity(), "0026", doctorId, "", false);
                break;

        }
    }
}
