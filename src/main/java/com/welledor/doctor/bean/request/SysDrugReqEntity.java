/*
 * Request body for searching drugs by text in the name or specification. category is 0 (western)
 * when unset. The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 按输入的字符查询药品
 */
public class SysDrugReqEntity extends BaseReqEntity {

    public SysDrugReqEntity() {
        requestUrl = "DocDrug/query";
    }

    // 医生编号
    private String doctorId;
    // 类别：0西医 1中医 2全部
    private int category;
    // 药品名称或规格中的字符，空为全部
    private String search;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
