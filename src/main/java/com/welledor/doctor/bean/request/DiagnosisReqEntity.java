/*
 * Request body for listing a doctor's common diagnoses. category is 0 (western) when unset, so set
 * 2 to fetch both kinds.
 */
package com.welledor.doctor.bean.request;

/**
 * 查询常见诊断
 */
public class DiagnosisReqEntity extends BaseReqEntity {

    public DiagnosisReqEntity() {
        requestUrl = "DocRecipe/queryDiagnosis";
    }

    // 医生编号
    private String doctorId;
    // 类别：0西医 1中医 2全部
    private int category;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
