/*
 * Request for the detail behind one income entry: recordId names the prescription or inspection,
 * and category 1 marks an inspection while any other value means treatment.
 */
package com.welledor.doctor.bean.request;

/**
 * 收益具体信息（一条收益记录对应的明细）
 *
 */
public class IncomeDtlReqCode extends BaseReqEntity {

	public IncomeDtlReqCode(){
		requestUrl = "DocCapital/incomeDtl";
	}

	private int category;//类别：1检验，其它诊疗
	private int recordId;//记录Id（处方或检验单）

	public void setCategory(int category) {
		this.category = category;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
}
