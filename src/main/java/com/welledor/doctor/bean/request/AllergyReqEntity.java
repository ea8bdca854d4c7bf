/*
 * Request for allergy records. The constructor fixes the endpoint path, and doctorId, a string
 * that is null until set, names the doctor.
 */
package com.welledor.doctor.bean.request;

/**
 * 查询过敏记录
 *
 */
public class AllergyReqEntity extends BaseReqEntity {

	public AllergyReqEntity(){
		requestUrl = "DocAllergy/query";
	}
	
	private String doctorId;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
}
