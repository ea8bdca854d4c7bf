/*
 * Request for hospitals with no parameters; its constructor only sets the endpoint path.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取工作单位
 *
 */
public class WorkUnitReqEntity extends BaseReqEntity {

	public WorkUnitReqEntity(){
		requestUrl = "DocCom/hospitals";
	}

}
