/*
 * Request body for saving a common diagnosis for a doctor. The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 添加常见诊断
 */
public class DiagnosisAddReqEntity extends BaseReqEntity {

    public DiagnosisAddReqEntity() {
        requestUrl = "DocRecipe/addDiagnosis";
    }

    // 医生编号
    private String doctorId;
    // 诊断
    private String diagnosis;
    // 类别：0西医 1中医
    private int category;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
