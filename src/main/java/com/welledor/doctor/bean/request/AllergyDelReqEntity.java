/*
 * Request body for deleting one allergy record, identified by recordId, for the given doctor. The
 * constructor sets the delete path.
 */
package com.welledor.doctor.bean.request;

/**
 * 删除过敏记录
 */
public class AllergyDelReqEntity extends BaseReqEntity {

    public AllergyDelReqEntity() {
        requestUrl = "DocAllergy/delete";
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
