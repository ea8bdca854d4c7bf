/*
 * Request body for one page of a doctor's withdrawal history. The constructor sets the path, and
 * pageIndex starts at 0.
 */
package com.welledor.doctor.bean.request;

/**
 * 提现记录（分页）
 *
 */
public class WithdrawalRecordReqEntity extends BaseReqEntity {

	public WithdrawalRecordReqEntity(){
		requestUrl = "DocCapital/withdrawalRecord";
	}

	private String doctorId;//医生Id
	private int pageIndex;//页号，从0开始
	private int pageSize;//每页条数

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
