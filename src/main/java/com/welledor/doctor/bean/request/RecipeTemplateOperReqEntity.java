/*
 * Request body for saving a prescription template: a name, a type, the herbal dose count and
 * usage, and the drug list, using the same drug item type as a prescription.
 */
package com.welledor.doctor.bean.request;

import java.util.List;

/**
 * 添加处方模板：模板名称、类别与药品列表
 */
public class RecipeTemplateOperReqEntity extends BaseReqEntity {

    public RecipeTemplateOperReqEntity() {
        requestUrl = "DocRecipeTemp/add";
    }

    private String templateName;//模板名称（病症名称）
    private String doctorId;//医生Id
    /**
     * Only 0 and 1 are listed; unset means western.
     */
    private int category;//类别 0西医 1中医
    /**
     * Meaningful for Chinese templates; stays 0 unless set.
     */
    private int amount;//中药药剂数量
    private String usage;//中药用法用量
    private List<RecipeOperDrugEntity> drugList;//药品列表

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setDrugList(List<RecipeOperDrugEntity> drugList) {
        this.drugList = drugList;
    }
}
