/*
 * Request body for issuing or editing a prescription. It carries the header data (patient,
 * allergy, diagnosis, mode, type, amount) and the drug list. The constructor sets the add path for
 * both cases. Getters exist only for the id, type, herbal dose fields and drug list, so other code
 * reads back only those values. The herbal fields amount and usage matter when recipeType is 1.
 */
package com.welledor.doctor.bean.request;

import java.util.List;

/**
 * 办理处方（新开或修改）：处方头信息与药品列表
 */
public class RecipeOperReqEntity extends BaseReqEntity {

    public RecipeOperReqEntity() {
        requestUrl = "DocRecipe/add";
    }

    /**
     * Left empty or null for a new prescription; a value marks an edit of that prescription.
     */
    private String recipeId;//处方Id，新开处方为空
    private String doctorId;//医生Id
    private String patientId;//患者Id
    private String patientName;//患者姓名
    /**
     * 0 means male and 1 female; an unset value is sent as 0.
     */
    private int patientSex;//性别 0男 1女
    private int patientAge;//年龄
    private String patientAgeUnit;//年龄单位
    private String relationship;//与本人关系
    private String allergy;//过敏史
    private String diagnosis;//临床诊断
    /**
     * 0 means in-person and 1 online follow-up; an unset value is sent as 0 (in-person).
     */
    private int diagnosisModule;//诊疗模式 0线下面诊 1线上复诊
    private String scencePhotoImgUrl;//面诊照片
    /**
     * 0 means western and 1 Chinese; unset means western.
     */
    private int recipeType;//处方类别 0西医 1中医
    /**
     * A double, so totals built by adding prices can carry binary rounding, for example 0.1 + 0.2
     * giving 0.30000000000000004.
     */
    private double medicalExpense;//处方金额
    /**
     * Number of herbal doses; it stays 0 unless set, as it would for a western prescription.
     */
    private int amount;//中药药剂数量
    private String usage;//中药用法用量
    private List<RecipeOperDrugEntity> drugList;//药品列表

    public String getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(String recipeId) {
        this.recipeId = recipeId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientSex(int patientSex) {
        this.patientSex = patientSex;
    }

    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientAgeUnit(String patientAgeUnit) {
        this.patientAgeUnit = patientAgeUnit;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setDiagnosisModule(int diagnosisModule) {
        this.diagnosisModule = diagnosisModule;
    }

    public void setScencePhotoImgUrl(String scencePhotoImgUrl) {
        this.scencePhotoImgUrl = scencePhotoImgUrl;
    }

    public int getRecipeType() {
        return recipeType;
    }

    public void setRecipeType(int recipeType) {
        this.recipeType = recipeType;
    }

    public void setMedicalExpense(double medicalExpense) {
        this.medicalExpense = medicalExpense;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public List<RecipeOperDrugEntity> getDrugList() {
        return drugList;
    }

    /**
     * Stores the caller's list object itself, so changes made to it before sending are included.
     */
    public void setDrugList(List<RecipeOperDrugEntity> drugList) {
        this.drugList = drugList;
    }
}
