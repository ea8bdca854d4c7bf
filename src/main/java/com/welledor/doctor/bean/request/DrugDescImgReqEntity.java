/*
 * Request for a drug's description image. drugId is a primitive int here, so an id that was never
 * set reads as 0, not null.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取药品图片
 *
 */
public class DrugDescImgReqEntity extends BaseReqEntity{
	public DrugDescImgReqEntity(){
		requestUrl = "DocDrug/queryDrugDescImg";
	}	
	/**
	 * 药品Id
	 */
	private int drugId;

	public int getDrugId() {
		return drugId;
	}

	public void setDrugId(int drugId) {
		this.drugId = drugId;
	}

}
