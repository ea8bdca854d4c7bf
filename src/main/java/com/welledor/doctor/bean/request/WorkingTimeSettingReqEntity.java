/*
 * Carries a doctor's working hours as three pairs of start and end times for the morning,
 * afternoon and evening sessions. Every time is a plain string that is null until set. Nothing
 * here checks the format or that a start comes before its end.
 */
package com.welledor.doctor.bean.request;

/**
 * 工作时间设置信息
 *
 */
public class WorkingTimeSettingReqEntity extends BaseReqEntity {
	public WorkingTimeSettingReqEntity(){
		requestUrl = "DocLogin/setWT";
	}
	/**
	 * 医生Id
	 */
	private String doctorId;

	/**
	 * 上午开始时间
	 */
	private String amWorkStartTime;

	/**
	 * 上午结束时间
	 */
	private String amWorkEndTime;

	/**
	 * 下午开始时间
	 */
	private String pmWorkStartTime;

	/**
	 * 下午结束时间
	 */
	private String pmWorkEndTime;

	/**
	 * 夜诊开始时间
	 */
	private String eveningWorkStartTime;

	/**
	 * 夜诊结束时间
	 */
	private String eveningWorkEndTime;

	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	/**
	 * Each session pair is set independently, so a caller can send a start without an end. Filling
	 * only the morning pair leaves the other four times null.
	 */
	public String getAmWorkStartTime() {
		return amWorkStartTime;
	}
	public void setAmWorkStartTime(String amWorkStartTime) {
		this.amWorkStartTime = amWorkStartTime;
	}
	public String getAmWorkEndTime() {
		return amWorkEndTime;
	}
	public void setAmWorkEndTime(String amWorkEndTime) {
		this.amWorkEndTime = amWorkEndTime;
	}
	public String getPmWorkStartTime() {
		return pmWorkStartTime;
	}
	public void setPmWorkStartTime(String pmWorkStartTime) {
		this.pmWorkStartTime = pmWorkStartTime;
	}
	public String getPmWorkEndTime() {
		return pmWorkEndTime;
	}
	public void setPmWorkEndTime(String pmWorkEndTime) {
		this.pmWorkEndTime = pmWorkEndTime;
	}
	/**
	 * Evening times are free text like the rest, so a start later than its end passes through
	 * unchanged.
	 */
	public String getEveningWorkStartTime() {
		return eveningWorkStartTime;
	}
	public void setEveningWorkStartTime(String eveningWorkStartTime) {
		this.eveningWorkStartTime = eveningWorkStartTime;
	}
	public String getEveningWorkEndTime() {
		return eveningWorkEndTime;
	}
	public void setEveningWorkEndTime(String eveningWorkEndTime) {
		this.eveningWorkEndTime = eveningWorkEndTime;
	}
}
