/*
 * Request body for placing or editing an inspection order. It carries department, diagnosis,
 * patient details, purposes and the list of items to test. The constructor sets the path. Whether
 * the order is new or an edit depends only on inspectionId.
 */
package com.welledor.doctor.bean.request;

import java.util.List;

/**
 * 检验单下单（新增或修改，inspectionId为0时新增）
 *
 */
public class InspectionReqEntity extends BaseReqEntity {

	public InspectionReqEntity(){
		requestUrl = "DocInspection/InspectionOrder";
	}

	/**
	 * Defaults to 0, so an object built without calling setInspectionId creates a new order rather
	 * than editing one.
	 */
	private int inspectionId;//检验单Id，0为新增
	private String belongDepart;//科室名称
	private int belongDepartId;//科室Id
	private String diagnosis;//临床诊断
	private int doctorId;//医生Id
	private List<InspectionItemEntity> dtlList;//检验项目
	private int patientAge;//年龄
	private String patientAgeUnit;//年龄单位
	private int patientId;//患者Id
	private String patientName;//患者姓名
	private String patientMobile;//患者手机
	/**
	 * One string holding several purposes joined with commas, for example "a,b" for two purposes.
	 */
	private String checkPurpose;//检查目的，逗号分隔
	/**
	 * 0 means male and 1 female; an unset value is sent as 0.
	 */
	private int patientSex;//性别：0男，1女
	private String relationship;//与患者关系

	public int getInspectionId() {
		return inspectionId;
	}

	public void setInspectionId(int inspectionId) {
		this.inspectionId = inspectionId;
	}

	public void setBelongDepart(String belongDepart) {
		this.belongDepart = belongDepart;
	}

	public int getBelongDepartId() {
		return belongDepartId;
	}

	public void setBelongDepartId(int belongDepartId) {
		this.belongDepartId = belongDepartId;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	/**
	 * Returns null until setDtlList has been called.
	 */
	public List<InspectionItemEntity> getDtlList() {
		return dtlList;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list are sent too.
	 */
	public void setDtlList(List<InspectionItemEntity> dtlList) {
		this.dtlList = dtlList;
	}

	public void setPatientAge(int patientAge) {
		this.patientAge = patientAge;
	}

	public void setPatientAgeUnit(String patientAgeUnit) {
		this.patientAgeUnit = patientAgeUnit;
	}

	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setPatientMobile(String patientMobile) {
		this.patientMobile = patientMobile;
	}

	public void setCheckPurpose(String checkPurpose) {
		this.checkPurpose = checkPurpose;
	}

	public void setPatientSex(int patientSex) {
		this.patientSex = patientSex;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
}
