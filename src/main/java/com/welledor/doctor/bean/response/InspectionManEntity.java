/*
 * Read-only header of one inspection order: whom it is for, the department and diagnosis, its
 * payment and refund state, and the total charge. The fields have no setters, so only reflective
 * writes such as JSON mapping fill them. Any field left unset keeps the Java default: 0 for
 * numbers, null for text.
 */
package com.welledor.doctor.bean.response;

/**
 * 检验单主信息
 */
public class InspectionManEntity {

    private int id;//检验单Id
    private int userId;//患者Id
    private String patientName;
    /**
     * An unset value also reads as 0, so a missing sex shows as male.
     */
    private int patientSex;//0男，1女
    private int patientAge;
    private String patientAgeUnit;//年龄单位，一个字
    private String relationship;
    private String diagnosis;//临床诊断
    private String belongDepart;//科室名称
    private int belongDepartId;
    private String checkPurpose;//检查目的，逗号分隔
    private String createtime;
    /**
     * Unpaid is a range below 15, not one code, so callers should compare against 15 rather than
     * test for equality.
     */
    private int operStatus;//小于15未支付
    private int refundFlag;//1已退费
    private double totalExpense;//总费用

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getPatientName() {
        return patientName;
    }

    public int getPatientSex() {
        return patientSex;
    }

    public int getPatientAge() {
        return patientAge;
    }

    public String getPatientAgeUnit() {
        return patientAgeUnit;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getBelongDepart() {
        return belongDepart;
    }

    public int getBelongDepartId() {
        return belongDepartId;
    }

    public String getCheckPurpose() {
        return checkPurpose;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getOperStatus() {
        return operStatus;
    }

    public int getRefundFlag() {
        return refundFlag;
    }

    public double getTotalExpense() {
        return totalExpense;
    }
}
