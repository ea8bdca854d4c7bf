/*
 * Request for one recipe template's details. templateId is a string that is null until set, and
 * the constructor fixes the endpoint path.
 */
package com.welledor.doctor.bean.request;

/**
 * 查询处方模板详情
 *
 */
public class RecipeTemplateDetailReqEntity extends BaseReqEntity{
	public RecipeTemplateDetailReqEntity(){
		requestUrl = "DocRecipeTemp/queryDtl";
	}
	private String templateId;

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
}
