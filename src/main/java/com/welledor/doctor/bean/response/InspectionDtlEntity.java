package com.welledor.doctor.bean.response;

/**
 * 检验单明细：项目、采样内容、金额与分成点
 */
public class InspectionDtlEntity {

    private int checkItemId;
    private String checkItem;
    private String checkContent;
    private double checkMoney;
    private double doctorComissionPoint;// 医生分成点
    private double courierCommissionPoint;// 跑腿分成点
    private double salesmanCommissionPoint;// 业务员分成点
    private double partnerCommissionPoint;// 合作商分成点

    public int getCheckItemId() {
        return checkItemId;
    }

    public String getCheckItem() {
        return checkItem;
    }

    public String getCheckContent() {
        return checkContent;
    }

    public double getCheckMoney() {
        return checkMoney;
    }

    public double getDoctorComissionPoint() {
        return doctorComissionPoint;
    }

    public double getCourierCommissionPoint() {
        return courierCommissionPoint;
    }

    public double getSalesmanCommissionPoint() {
        return salesmanCommissionPoint;
    }

    public double getPartnerCommissionPoint() {
        return partnerCommissionPoint;
    }
}
