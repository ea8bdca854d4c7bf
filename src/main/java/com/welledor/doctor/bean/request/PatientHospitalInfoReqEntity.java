/*
 * Request body for a patient's visit records. userType 0 means userId is the patient; 1 means it
 * is a family member's id. The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取患者就诊信息（本人或家庭成员）
 */
public class PatientHospitalInfoReqEntity extends BaseReqEntity {

    public PatientHospitalInfoReqEntity() {
        requestUrl = "DocPatient/hospitalInfo";
    }

    private String userId;//患者Id或家庭成员Id
    private int userType;//0本人 1家庭成员

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
