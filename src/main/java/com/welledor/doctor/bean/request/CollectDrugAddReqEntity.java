/*
 * Request body for adding a drug to a doctor's favourites. The constructor sets the path, and the
 * setters fill the drug id and doctor id.
 */
package com.welledor.doctor.bean.request;

/**
 * 添加收藏药品
 */
public class CollectDrugAddReqEntity extends BaseReqEntity {

    public CollectDrugAddReqEntity() {
        requestUrl = "DocDrug/addCollect";
    }

    // 药品编号
    private String drugId;
    // 医生编号
    private String doctorId;

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }
}
