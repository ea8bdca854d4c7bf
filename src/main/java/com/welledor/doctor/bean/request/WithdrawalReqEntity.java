/*
 * Request to withdraw money for a doctor. The amount is a double, and nothing here checks for
 * zero, negative or fractional-cent values.
 */
package com.welledor.doctor.bean.request;

/**
 * 提现操作
 *
 */
public class WithdrawalReqEntity extends BaseReqEntity {

	public WithdrawalReqEntity(){
		requestUrl = "DocCapital/add";
	}
	
	private String doctorId;//医生Id
	private double withdrawalMoney;//提现金额
	
	public String getDoctorId() {
		return doctorId;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public double getWithdrawalMoney() {
		return withdrawalMoney;
	}
	public void setWithdrawalMoney(double withdrawalMoney) {
		this.withdrawalMoney = withdrawalMoney;
	}
}
