/*
 * Request body for saving a drug usage phrase for a doctor. The constructor sets the path, and
 * each field has a setter.
 */
package com.welledor.doctor.bean.request;

/**
 * 添加药品用法
 */
public class DrugUsageAddReqEntity extends BaseReqEntity {

    public DrugUsageAddReqEntity() {
        requestUrl = "DocDrug/addUsage";
    }

    // 医生编号
    private String doctorId;
    // 用法
    private String usage;
    // 类别：0西医 1中医
    private int category;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
