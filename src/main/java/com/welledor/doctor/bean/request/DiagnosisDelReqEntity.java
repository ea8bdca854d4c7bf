/*
 * Request body for deleting one saved diagnosis, identified by recordId, for the given doctor. The
 * constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 删除常见诊断
 */
public class DiagnosisDelReqEntity extends BaseReqEntity {

    public DiagnosisDelReqEntity() {
        requestUrl = "DocRecipe/delDiagnosis";
    }

    // 医生编号
    private String doctorId;
    // 记录编号
    private String recordId;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
