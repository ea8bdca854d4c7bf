/*
 * Request carrying one image as Base64 text, along with its picture type, an int option type and
 * the doctor id. Base64 uses four characters for every three bytes, so a 3000-byte image becomes a
 * 4000-character string held in memory.
 */
package com.welledor.doctor.bean.request;

/**
 * 上传图片
 *
 */
public class UploadImgReqEntity extends BaseReqEntity {
	
	public UploadImgReqEntity(){
		requestUrl = "DocCom/UploanFile";
	}   
	
	/**
	 * 图片Base64的字符串
	 */
	private String picBase64Str;
	
	/**
	 * 图片类型
	 */
	private String picType;
	
	/**
	 * 具体操作类型
	 */
	private int optionType;
	/**
	 * 医生Id
	 */
	private String doctorId;

	public String getPicBase64Str() {
		return picBase64Str;
	}

	public void setPicBase64Str(String picBase64Str) {
		this.picBase64Str = picBase64Str;
	}

	public String getPicType() {
		return picType;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	
	
}
