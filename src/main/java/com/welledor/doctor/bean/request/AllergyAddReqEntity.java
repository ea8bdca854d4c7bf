/*
 * Request body for adding an allergy record: the constructor sets the endpoint path, and the
 * setters fill the doctor id and the allergy text.
 */
package com.welledor.doctor.bean.request;

/**
 * 添加过敏记录
 */
public class AllergyAddReqEntity extends BaseReqEntity {

    public AllergyAddReqEntity() {
        requestUrl = "DocAllergy/add";
    }

    // 医生编号
    private String doctorId;
    // 过敏史
    private String allergy;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }
}
