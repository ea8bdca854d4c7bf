/*
 * Request for one recipe's details. The recipe id travels as a string that is null until set.
 */
package com.welledor.doctor.bean.request;

/**
 * 查询处方详情实体类
 *
 */
public class RecipeDetailReqEntity extends BaseReqEntity {	
	public RecipeDetailReqEntity(){
		requestUrl = "DocRecipe/queryDtl";
	}	
	
	private String recipeId;

	public String getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(String recipeId) {
		this.recipeId = recipeId;
	}
	
}
