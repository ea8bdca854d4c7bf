/*
 * Request with no parameters; its only content is the endpoint path its constructor sets.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取擅长类别
 *
 */
public class ExpertCategoryReqEntity extends BaseReqEntity {
	
	public ExpertCategoryReqEntity(){
		requestUrl = "DocCom/expertCategory";
	}
	
	
}
