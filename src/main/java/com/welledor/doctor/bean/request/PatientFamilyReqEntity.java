/*
 * Request for a patient's family information. patientId is a string that is null until set, and
 * the constructor fixes the endpoint path.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取患者家族信息
 *
 */
public class PatientFamilyReqEntity extends BaseReqEntity {
	public PatientFamilyReqEntity(){
		requestUrl = "DocPatient/familyInfo";
	}

	private String patientId;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
}
