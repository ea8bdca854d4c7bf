/*
 * Read-only record of one family member under a patient account: identity, relation, birthday and
 * allergy history. The fields have no setters.
 */
package com.welledor.doctor.bean.response;

/**
 * 患者家人
 */
public class PatientFamilyRespEntity {

    // 家人编号
    private String id;
    // 姓名
    private String name;
    // 性别：0男 1女
    private int sex;
    // 与患者关系
    private String relationShip;
    // 出生日期
    private String birthday;
    // 过敏史
    private String allergy;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getRelationShip() {
        return relationShip;
    }

    /**
     * Kept as text. AgeUtil.getAge turns it into an age only when it is yyyyMMdd or yyyy-MM-dd,
     * and returns an empty string for any other form.
     */
    public String getBirthday() {
        return birthday;
    }

    public String getAllergy() {
        return allergy;
    }
}
