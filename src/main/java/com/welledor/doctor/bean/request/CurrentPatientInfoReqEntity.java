/*
 * Request for current patient details keyed by mobile, which is a public field and also reachable
 * through the getter and setter.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取患者概要信息
 *
 */
public class CurrentPatientInfoReqEntity extends BaseReqEntity {
	public CurrentPatientInfoReqEntity(){
		requestUrl = "DocPatient/currentPatientInfo";
	}

	public String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
