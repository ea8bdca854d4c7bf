/*
 * Carries a doctor's certificate registration: doctor id, certificate number, id card number, and
 * paths to a signature, two certificate images, a credential image and both sides of an id card.
 * Every path and number is a string that is null until set. Only completeFlag is numeric, and it
 * starts at 0. The constructor fixes the endpoint path.
 */
package com.welledor.doctor.bean.request;

/**
 * 注册证件信息实体类
 *
 */
public class RegCertificateReqEntity extends BaseReqEntity {
	
	public RegCertificateReqEntity(){
		requestUrl = "DocLogin/cards";
	}
	
	/**
	 * 医生Id
	 */
	private String doctorId;
	/**
	 * 执业证编号
	 */
	private String certificateNumber;
	
	/**
	 * 身份证
	 */
	private String idCard;
	
	/**
	 * 签名路径
	 */
	private String signatureImgUrl;
	
	/**
	 * 执业证1路径
	 */
	private String cetificateImg1Url;
	
	/**
	 * 执业证2路径
	 */
	private String cetificateImg2Url;
	
	/**
	 * 职称证图路径
	 */
	private String credentialImgUrl;
	
	/**
	 * 身份证正面图路径
	 */
	private String idCardImgFrontUrl;
	
	/**
	 * 身份证背面图路径
	 */
	private String idCardImgBackUrl;
	
	/**
	 * 注册信息完毕标识
	 */
	private int completeFlag = 0;

	
	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	
	public String getCertificateNumber() {
		return certificateNumber;
	}

	public void setCertificateNumber(String certificateNumber) {
		this.certificateNumber = certificateNumber;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	
	public String getSignatureImgUrl() {
		return signatureImgUrl;
	}

	public void setSignatureImgUrl(String signatureImgUrl) {
		this.signatureImgUrl = signatureImgUrl;
	}

	
	/**
	 * The two certificate image slots are independent fields, so filling the second does not
	 * require the first here.
	 */
	public String getCetificateImg1Url() {
		return cetificateImg1Url;
	}

	public void setCetificateImg1Url(String cetificateImg1Url) {
		this.cetificateImg1Url = cetificateImg1Url;
	}

	
	
	public String getCetificateImg2Url() {
		return cetificateImg2Url;
	}

	public void setCetificateImg2Url(String cetificateImg2Url) {
		this.cetificateImg2Url = cetificateImg2Url;
	}

	public String getCredentialImgUrl() {
		return credentialImgUrl;
	}

	public void setCredentialImgUrl(String credentialImgUrl) {
		this.credentialImgUrl = credentialImgUrl;
	}

	
	/**
	 * The front and back images are separate fields, so each side needs its own setter call.
	 */
	public String getIdCardImgFrontUrl() {
		return idCardImgFrontUrl;
	}

	public void setIdCardImgFrontUrl(String idCardImgFrontUrl) {
		this.idCardImgFrontUrl = idCardImgFrontUrl;
	}

	
	public String getIdCardImgBackUrl() {
		return idCardImgBackUrl;
	}

	public void setIdCardImgBackUrl(String idCardImgBackUrl) {
		this.idCardImgBackUrl = idCardImgBackUrl;
	}

	
	/**
	 * No other setter changes completeFlag, so it stays 0 until set explicitly.
	 */
	public int getCompleteFlag() {
		return completeFlag;
	}

	public void setCompleteFlag(int completeFlag) {
		this.completeFlag = completeFlag;
	}
	
}
