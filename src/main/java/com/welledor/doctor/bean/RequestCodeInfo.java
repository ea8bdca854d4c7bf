/*
 * Holds string constants: a company code, a success code, and one four-digit code per server
 * operation. The request codes are zero-padded strings, so they compare as text, not as numbers.
 * Each value appears once, running from "0001" to "0056" with no gaps.
 */
package com.welledor.doctor.bean;

/**
 * 接口请求码
 *
 */
public class RequestCodeInfo {
    /**
     * Base address kept apart from the request codes. As a compile-time constant string, it is
     * inlined into classes that read it, so changing it means rebuilding them too.
     */
    public static final String UpgradeUrl = "http://upgrade.example:8881";

	public final static String CompanyCode = "yjz_doctor";
	/**
	 * Three digits long, unlike the four-digit request codes, so it can never equal one of them in
	 * a string comparison.
	 */
	public final static String SUCCESSCODE="000";

	//登陆注册相关
	public final static String LoginReqCode = "0001";//登录
	public final static String LoginStatusReqCode = "0002";//登录状态
	public final static String RegBasicInfoReqCode = "0003";//注册基本信息
	public final static String RegCertificateReqCode = "0004";//注册证件信息
	public final static String GetJobTitleReqCode = "0005";//获取职称
	public final static String GetWorkUnitReqCode = "0006";//获取工作单位
	public final static String GetDepartReqCode = "0007";//科室
	public final static String GetExpertCategoryReqCode = "0008";//擅长疾病
	public final static String UploadImgReqCode = "0009";//上传图片

	/**
	 * Patient, allergy, diagnosis, usage, drug and recipe codes carry on directly after the
	 * registration group's "0009".
	 */
	public final static String GetContactsReqCode = "0010";//获取通讯录
	public final static String AddContactsReqCode = "0011";//添加通讯录
	public final static String DelContactsReqCode = "0012";//删除通讯录
	public final static String GetPatientReqCode = "0013";//查询患者信息
	public final static String AddPatientReqCode = "0014";//添加患者信息
	public final static String DelPatientReqCode = "0015";//删除患者信息
	public final static String SetPatientNameRemarkReqCode = "0016";//设置患者昵称
	public final static String GetPatientFamilyInfoReqCode = "0017";//获取患者家族信息
	public final static String GetPatientHospitalInfoReqCode = "0018";//获取患者就诊信息
	public final static String SetAllergyReqCode = "0019";//设置过敏信息
	public final static String GetAllergyInfoReqCode = "0020";//获取过敏信息
	public final static String AddAllergyReqCode = "0021";//添加过敏信息
	public final static String DelAllergyReqCode = "0022";//删除过敏信息
	public final static String GetDiagnosisReqCode = "0023";//获取常见诊断
	public final static String AddDiagnosisReqCode = "0024";//添加常见诊断
	public final static String DelDiagnosisReqCode = "0025";//删除常见诊断
	public final static String GetDrugUsageReqCode = "0026";//获取常见用法
	public final static String AddDrugUsageReqCode = "0027";//添加常见用法
	public final static String DelDrugUsageReqCode = "0028";//删除常见用法
	public final static String GetDrugReqCode = "0029";//根据输入的字符匹配出满足的药品
	public final static String GetCollectDrugReqCode = "0030";//获取收藏药品
	public final static String AddCollectDrugReqCode = "0031";//添加收藏药品
	public final static String DelCollectDrugReqCode = "0032";//删除收藏药品
	public final static String GetRecipeTemplateMainReqCode = "0033";//获取处方模板主要信息
	public final static String GetRecipeTemplateDetailReqCode = "0034";//获取处方模板详情
	public final static String OperRecipeTemplateReqCode = "0035";//添加或修改处方模板
	public final static String DelRecipeTemplateReqCode = "0036";//删除处方模板
	public final static String OperRecipeReqCode = "0037";//办理处方
	public final static String GetRecipeMainReqCode = "0038";//获取处方主要信息
	public final static String GetRecipeDetailReqCode = "0039";//获取处方详情
	public final static String DrugRecommendReqCode = "0040";//药品推荐

	/**
	 * Scheduling, income, withdrawal, inspection and drug-image codes follow. Some constant names
	 * here start in lower case, and callers must use them exactly as spelled.
	 */
	public final static String GetSchedulingReqCode = "0041";//获取排班信息
	public final static String OperSchedulingReqCode = "0042";//预约/取消预约/下班
	public final static String WorkingTimeSettingReqCode = "0043";//工作时间设置
	public final static String GetIncomeDetailReqCode = "0044";//获取收益明细信息
	public final static String WithdrawalReqCode = "0045";//申请提现
	public final static String GetWithdrawalRecordReqCode = "0046";//提现记录
	public final static String getGetPatientInfo = "0047";//获取患者信息
	public final static String smsSendReqCode = "0048";//发送短信
	public final static String getCurrentPatientInfo = "0049";//获取当前患者信息
	public final static String getInspectionItemReqCode = "0050";//获取检验单列表
	public final static String inspectionOrderReqCode = "0051";//检验单下单
	public final static String QueryInspectionReqCode = "0052";//查询检验报告
	public final static String InspectionDetailReqCode = "0053";//检验详情
	public final static String UserCheckReportReqCode = "0054";//查询用户检验报告
	public final static String DrugDescImgReqCode = "0055";//获取药品图片

	/**
	 * Last code in the sequence. Only a blank line separates it from "0041" to "0055", and it
	 * belongs to the same numbering.
	 */
	public final static String GetIncomeDtlReqCode = "0056";//获取收益具体信息
}
