/*
 * Request body for one page of a doctor's income entries within a date range. The constructor sets
 * the path, and each paging and date field has a setter.
 */
package com.welledor.doctor.bean.request;

/**
 * 收益明细（分页，按日期段）
 *
 */
public class IncomeDetailReqEntity extends BaseReqEntity {

	public IncomeDetailReqEntity(){
		requestUrl = "DocCapital/incomeDetail";
	}

	private String doctorId;//医生Id
	private String startDate;//开始日期 yyyyMMdd
	private String endDate;//结束日期 yyyyMMdd
	/**
	 * Zero-based and 0 by default. For example, pageIndex 2 with pageSize 20 asks for the third
	 * page.
	 */
	private int pageIndex;//页号，从0开始
	private int pageSize;//每页条数

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
