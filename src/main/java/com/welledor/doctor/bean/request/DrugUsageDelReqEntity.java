/*
 * Request body for deleting one saved usage phrase, identified by recordId, for the given doctor.
 * The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 删除药品用法
 */
public class DrugUsageDelReqEntity extends BaseReqEntity {

    public DrugUsageDelReqEntity() {
        requestUrl = "DocDrug/delUsage";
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
