/*
 * Request for basic patient details keyed by mobile, which is held in a public field as well as
 * through the accessors.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取患者基本信息
 *
 */
public class PatientInfoReqEntity extends BaseReqEntity {
	public PatientInfoReqEntity(){
		requestUrl = "DocPatient/patientInfo";
	}

	public String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
