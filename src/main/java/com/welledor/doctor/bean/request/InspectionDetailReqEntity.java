/*
 * Request for one inspection's details. inspectionId is a primitive int, so an instance whose
 * setter was never called carries 0.
 */
package com.welledor.doctor.bean.request;

/**
 * 检验详情
 *
 */
public class InspectionDetailReqEntity extends BaseReqEntity {
	public InspectionDetailReqEntity(){
		requestUrl = "DocInspection/InspectionDetail";
	}

	private int inspectionId;

	public int getInspectionId() {
		return inspectionId;
	}

	public void setInspectionId(int inspectionId) {
		this.inspectionId = inspectionId;
	}
}
