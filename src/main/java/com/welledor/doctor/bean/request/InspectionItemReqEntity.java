/*
 * Request for inspection items filtered by center, department and search text. Both ids are ints
 * that default to 0, while search stays null unless set; the constructor fixes the endpoint path.
 */
package com.welledor.doctor.bean.request;

public class InspectionItemReqEntity extends BaseReqEntity {
	public InspectionItemReqEntity() {
		requestUrl = "DocInspection/InspectionItem";
	}

	private int centerId;
	private int departmentId;
	private String search;

	public int getCenterId() {
		return centerId;
	}

	public void setCenterId(int centerId) {
		this.centerId = centerId;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}
}
