/*
 * Holds one withdrawal record as plain fields with accessors: an amount, a creation time, two
 * status codes and an error message.
 */
package com.welledor.doctor.bean.response;

public class WithdrawalRecordEntity {
    /**
     * The amount is a double, so decimal values are held only as approximations.
     */
    private double withdrawalMoney;
    private String createtime;
    /**
     * operStatus has no mapping here. Both operStatus and paymentStatus read 0 when unset, which
     * is outside the documented codes 1 to 3 of paymentStatus.
     */
    private int operStatus;
    private String errorMsg;
    private int paymentStatus;//提现状态，1成功，2失败，3等待提现中

    public double getWithdrawalMoney() {
        return withdrawalMoney;
    }

    public void setWithdrawalMoney(double withdrawalMoney) {
        this.withdrawalMoney = withdrawalMoney;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getOperStatus() {
        return operStatus;
    }

    public void setOperStatus(int operStatus) {
        this.operStatus = operStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
}
