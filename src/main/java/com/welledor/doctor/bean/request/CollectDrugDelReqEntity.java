/*
 * Request body for removing one favourite drug, identified by recordId, for the given doctor. The
 * constructor sets the delete path.
 */
package com.welledor.doctor.bean.request;

/**
 * 删除收藏药品
 */
public class CollectDrugDelReqEntity extends BaseReqEntity {

    public CollectDrugDelReqEntity() {
        requestUrl = "DocDrug/delCollect";
    }

    // 医生编号
    private String doctorId;
    // 收藏记录编号
    private String recordId;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
