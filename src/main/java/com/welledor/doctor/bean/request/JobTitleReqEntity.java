/*
 * Request for job titles with no parameters; its constructor only sets the endpoint path.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取职称
 *
 */
public class JobTitleReqEntity extends BaseReqEntity {

	public JobTitleReqEntity(){
		requestUrl = "DocCom/jobs";
	}
}
