/*
 * Request body for deleting one prescription template, identified by recordId, for the given
 * doctor. The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 删除处方模板
 */
public class RecipeTemplateDelReqEntity extends BaseReqEntity {

    public RecipeTemplateDelReqEntity() {
        requestUrl = "DocRecipeTemp/delete";
    }

    // 医生编号
    private String doctorId;
    // 模板编号
    private String recordId;

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
