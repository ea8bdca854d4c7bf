/*
 * Request for departments. The constructor fixes the endpoint path, and hospitalId carries the
 * hospital as a string that is null unless set.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取科室
 *
 */
public class DepartReqEntity extends BaseReqEntity {
	
	public DepartReqEntity(){
		requestUrl = "DocCom/departments";
	}
	
	/**
	 * 医院Id
	 */
	private String hospitalId;

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

}
