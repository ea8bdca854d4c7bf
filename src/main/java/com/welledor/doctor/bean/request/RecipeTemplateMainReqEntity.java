/*
 * Request body for listing a doctor's prescription templates. category is 0 (western) when unset,
 * so set 2 to get both kinds.
 */
package com.welledor.doctor.bean.request;

/**
 * 查询处方模板列表
 */
public class RecipeTemplateMainReqEntity extends BaseReqEntity {

    public RecipeTemplateMainReqEntity() {
        requestUrl = "DocRecipeTemp/query";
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
