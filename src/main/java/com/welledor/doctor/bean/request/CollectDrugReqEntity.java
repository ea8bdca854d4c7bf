/*
 * Request body for listing a doctor's favourite drugs. category is 0 (western) if setCategory is
 * never called, so set 2 to get both kinds.
 */
package com.welledor.doctor.bean.request;

/**
 * 查询收藏药品
 */
public class CollectDrugReqEntity extends BaseReqEntity {

    public CollectDrugReqEntity() {
        requestUrl = "DocDrug/queryCollect";
    }

    // 类别：0西医 1中医 2全部
    private int category;
    // 医生编号
    private String doctorId;

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
