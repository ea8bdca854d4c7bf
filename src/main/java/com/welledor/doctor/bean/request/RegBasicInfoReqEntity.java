/*
 * Carries a doctor's basic registration profile: identity, sex, birthday, job title, department,
 * work unit, expertise, introduction, avatar path and a completion flag. The constructor fixes the
 * endpoint path, and every other value arrives through the setters. The job title, department and
 * expertise ids are ints that read 0 until set. doctorId and the free-text fields are strings that
 * stay null until set.
 */
package com.welledor.doctor.bean.request;

/**
 * 注册基本信息实体类
 *
 */
public class RegBasicInfoReqEntity extends BaseReqEntity {
	
	public RegBasicInfoReqEntity(){
		requestUrl = "DocLogin/info";
	}
	
	/**
	 * 医生Id
	 */
	private String doctorId;
	/**
	 * 姓名
	 */
	private String name;
	
	/**
	 * 性别
	 */
	private int sex;
	
	/**
	 * 生日
	 */
	private String birthday;
	
	/**
	 * 职称ID
	 */
	private int jobtitleId;
	/**
	 * 科室ID
	 */
	private int departmentId;
	
	/**
	 * 工作单位
	 */
	private String workUnit;
	
	/**
	 * 擅长ID
	 */
	private int expertCategoryId;
	/**
	 * 介绍
	 */
	private String introduce;
	/**
	 * 擅长内容
	 */
	private String skillDesc;
	
	/**
	 * 头像路径
	 */
	private String headUrl;
	
	/**
	 * 注册信息完毕标识
	 */
	private int completeFlag = 0;
	
	
	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * sex is an int, not the ESex enum. An unset sex reads as 0, which looks the same as a value
	 * deliberately set to 0.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getJobtitleId() {
		return jobtitleId;
	}

	public void setJobtitleId(int jobtitleId) {
		this.jobtitleId = jobtitleId;
	}
	
	public String getWorkUnit() {
		return workUnit;
	}

	public void setWorkUnit(String workUnit) {
		this.workUnit = workUnit;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}
	
	public int getExpertCategoryId() {
		return expertCategoryId;
	}
	
	public void setExpertCategoryId(int expertCategoryId) {
		this.expertCategoryId = expertCategoryId;
	}

	
	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	
	public String getSkillDesc() {
		return skillDesc;
	}

	public void setSkillDesc(String skillDesc) {
		this.skillDesc = skillDesc;
	}

	
	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	
	/**
	 * completeFlag starts at 0 explicitly. Only setCompleteFlag changes it, and no other setter
	 * touches it.
	 */
	public int getCompleteFlag() {
		return completeFlag;
	}

	public void setCompleteFlag(int completeFlag) {
		this.completeFlag = completeFlag;
	}
	
}
