/*
 * Read-only row of income detail that pairs one order's item with its sale amount and the
 * commission earned on it. Reflective writes fill the fields, and callers read them through
 * getters.
 */
package com.welledor.doctor.bean.response;

/**
 * 收益具体信息的一行
 */
public class IncomeDtlRespEntity {

    private String createTime;
    private String orderNum;//单号
    private String patientName;
    private String itemName;//项目（药品或检验项目）
    private String doctorName;
    /**
     * An amount left unset keeps the Java default of 0.0, which can't be told apart from a real
     * zero.
     */
    private double salesMoney;//销售金额
    private double commissionMoney;//佣金金额

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public double getSalesMoney() {
        return salesMoney;
    }

    public double getCommissionMoney() {
        return commissionMoney;
    }
}
