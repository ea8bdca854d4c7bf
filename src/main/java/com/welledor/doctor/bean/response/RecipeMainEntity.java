/*
 * Read-only summary of one prescription in a list. It holds the patient's identity and age, the
 * diagnosis and its mode, the in-person photo, the herbal dose count and usage, the issue time and
 * the rejection remark. The fields have no setters and are filled reflectively. Any field left
 * unset keeps the Java default: 0 for numbers, null for text.
 */
package com.welledor.doctor.bean.response;

/**
 * 处方主要信息（处方列表中的一条）
 */
public class RecipeMainEntity {

    /**
     * Ids are Strings here, while InspectionManEntity uses ints for its order id and patient id.
     */
    private String recipeId;//处方Id
    private String userId;//患者Id
    private String patientName;//患者姓名
    private int patientSex;//性别 0男 1女
    private int patientAge;//年龄
    private String patientAgeUnit;//年龄单位，如"岁"
    private String relationship;//与本人关系
    private String allergy;//过敏史
    private String diagnosis;//临床诊断
    /**
     * An unset value reads as 0, which this code maps to offline in-person diagnosis.
     */
    private int diagnosisModel;//诊疗模式 0线下面诊 1线上复诊
    private String scencePhotoImgUrl;//面诊照片
    private int amount;//中药药剂数量
    private String usage;//中药用法用量，西医处方为空
    private String createtime;//开具时间
    private String remark;//备注（驳回原因）

    public String getRecipeId() {
        return recipeId;
    }

    public String getUserId() {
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

    public String getAllergy() {
        return allergy;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public int getDiagnosisModel() {
        return diagnosisModel;
    }

    public String getScencePhotoImgUrl() {
        return scencePhotoImgUrl;
    }

    public int getAmount() {
        return amount;
    }

    public String getUsage() {
        return usage;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getRemark() {
        return remark;
    }
}
