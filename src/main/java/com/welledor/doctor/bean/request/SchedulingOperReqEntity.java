/*
 * Request that acts on a doctor's schedule for one date. Status and type are ints rather than the
 * ESchedulingStatus and ESchedulingType enums, so both read 0 until set. The date is a plain
 * string, and nothing here checks its format.
 */
package com.welledor.doctor.bean.request;

/**
 * 操作排班
 *
 */
public class SchedulingOperReqEntity extends BaseReqEntity {

	public SchedulingOperReqEntity(){
		requestUrl = "DocScheduling/add";
	}
	
	private String doctorId;
	private String schedulingDate;
	private int schedulingStatus;
	private int schedulingType;
	
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public String getSchedulingDate() {
		return schedulingDate;
	}
	public void setSchedulingDate(String schedulingDate) {
		this.schedulingDate = schedulingDate;
	}
	public int getSchedulingStatus() {
		return schedulingStatus;
	}
	public void setSchedulingStatus(int schedulingStatus) {
		this.schedulingStatus = schedulingStatus;
	}
	public int getSchedulingType() {
		return schedulingType;
	}
	public void setSchedulingType(int schedulingType) {
		this.schedulingType = schedulingType;
	}
	
	
}
