/*
 * A patient's summary together with their visit records. The fields are private and have no
 * setters, so only reflective filling such as parsing can set them.
 */
package com.welledor.doctor.bean.response;

import java.util.List;

/**
 * 当前患者概要信息及就诊记录
 */
public class CurrentPatientInfoRespEntity {

    private String patientId;//患者Id
    private String name;//姓名
    /**
     * Holds text ready for display, not the 0/1 code the requests use.
     */
    private String sex;//性别（文字）
    private String birthday;//出生日期
    private String relationShip;//与本人关系
    private List<PatientHospitalInfoRespEntity> hospitalInfo;//就诊记录

    public String getPatientId() {
        return patientId;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getRelationShip() {
        return relationShip;
    }

    /**
     * Can be null if the server leaves the field out, so check it before looping.
     */
    public List<PatientHospitalInfoRespEntity> getHospitalInfo() {
        return hospitalInfo;
    }
}
