/*
 * Read-only patient profile that carries two people at once. The first is the account holder, from
 * patientId through city. The second is the person currently being treated, who may be a family
 * member. The fields have no setters and are filled reflectively, and an unset sex reads as 0.
 */
package com.welledor.doctor.bean.response;

/**
 * 患者信息(本人资料与当前就诊人)
 */
public class PatientInfoRespEntity {

    // 患者编号
    private String patientId;
    // 姓名
    private String userName;
    // 性别：0男 1女
    private int sex;
    // 出生日期
    private String birthday;
    // 手机号码
    private String mobile;
    // 省份
    private String province;
    // 城市
    private String city;
    // 当前就诊人编号
    private String currentPatientId;
    // 当前就诊人姓名
    private String currentPatient;
    // 当前就诊人性别：0男 1女
    private int currentPatientSex;
    // 当前就诊人出生日期
    private String currentPatientBirthday;
    // 当前就诊人过敏史
    private String currentPatientAllergy;
    // 当前就诊人与患者关系
    private String currentRelationShip;

    /**
     * Patient ids are Strings here, while InspectionManEntity holds its patient id as an int.
     */
    public String getPatientId() {
        return patientId;
    }

    public String getUserName() {
        return userName;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCurrentPatientId() {
        return currentPatientId;
    }

    public String getCurrentPatient() {
        return currentPatient;
    }

    /**
     * Uses the same 0/1 code as sex but belongs to the current patient. Mixing up the two getters
     * shows the wrong person's sex.
     */
    public int getCurrentPatientSex() {
        return currentPatientSex;
    }

    public String getCurrentPatientBirthday() {
        return currentPatientBirthday;
    }

    public String getCurrentPatientAllergy() {
        return currentPatientAllergy;
    }

    public String getCurrentRelationShip() {
        return currentRelationShip;
    }
}
