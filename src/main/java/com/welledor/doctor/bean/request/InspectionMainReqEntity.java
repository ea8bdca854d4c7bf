/*
 * Request body for one page of a doctor's inspection orders, filtered by patient name, payment
 * status and date range. The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 检验单查询（分页，按日期段、患者姓名、支付状态）
 *
 */
public class InspectionMainReqEntity extends BaseReqEntity {

	public InspectionMainReqEntity(){
		requestUrl = "DocInspection/InspectionMain";
	}

	/**
	 * An int here, unlike the String doctor id used in most other requests.
	 */
	private int doctorId;//医生Id
	private int pageIndex;//页号，从0开始
	private int pageSize;//每页条数
	private String patientName;//患者姓名
	/**
	 * Only 0, 10 and 20 are listed; the default 0 returns every status.
	 */
	private int operStatus;//支付状态：0全部，10未支付，20已支付
	private String startDate;//开始日期 yyyyMMdd
	private String endDate;//结束日期 yyyyMMdd

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setOperStatus(int operStatus) {
		this.operStatus = operStatus;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
