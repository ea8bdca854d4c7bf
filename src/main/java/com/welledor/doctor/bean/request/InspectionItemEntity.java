/*
 * Plain holder for one inspection item's id, name, content, price and four commission points.
 * Unlike the request classes beside it, it has no parent class and sets no endpoint path.
 */
package com.welledor.doctor.bean.request;

public class InspectionItemEntity {
	private int checkItemId;
	private String checkItem;
	private String checkContent;
	/**
	 * The price is a binary double, so a decimal amount such as 0.1 is stored only approximately.
	 * Adding many prices together can drift by tiny fractions.
	 */
	private double checkMoney;
	/**
	 * Each share is a separate double, and all four default to 0.0. Nothing here checks that they
	 * lie in a range or add up to any total.
	 */
	private double doctorComissionPoint;// 医生分成点
	private double courierCommissionPoint;// 跑腿分成点
	private double salesmanCommissionPoint;// 业务员分成点
	private double partnerCommissionPoint;// 合作商分成点

	public int getCheckItemId() {
		return checkItemId;
	}

	public void setCheckItemId(int checkItemId) {
		this.checkItemId = checkItemId;
	}

	public String getCheckItem() {
		return checkItem;
	}

	public void setCheckItem(String checkItem) {
		this.checkItem = checkItem;
	}

	public String getCheckContent() {
		return checkContent;
	}

	public void setCheckContent(String checkContent) {
		this.checkContent = checkContent;
	}

	public double getCheckMoney() {
		return checkMoney;
	}

	public void setCheckMoney(double checkMoney) {
		this.checkMoney = checkMoney;
	}

	public double getDoctorComissionPoint() {
		return doctorComissionPoint;
	}

	public void setDoctorComissionPoint(double doctorComissionPoint) {
		this.doctorComissionPoint = doctorComissionPoint;
	}

	public double getCourierCommissionPoint() {
		return courierCommissionPoint;
	}

	public void setCourierCommissionPoint(double courierCommissionPoint) {
		this.courierCommissionPoint = courierCommissionPoint;
	}

	public double getSalesmanCommissionPoint() {
		return salesmanCommissionPoint;
	}

	public void setSalesmanCommissionPoint(double salesmanCommissionPoint) {
		this.salesmanCommissionPoint = salesmanCommissionPoint;
	}

	public double getPartnerCommissionPoint() {
		return partnerCommissionPoint;
	}

	public void setPartnerCommissionPoint(double partnerCommissionPoint) {
		this.partnerCommissionPoint = partnerCommissionPoint;
	}
}
