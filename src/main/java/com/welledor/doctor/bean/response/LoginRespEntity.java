/*
 * Holds a user profile record: identity, contact details, job title, work unit, department and
 * expert category, free-text descriptions, image URLs for the avatar, signature, certificates and
 * ID card, and failure details. Every member is a private field with a plain getter and setter,
 * and no method checks, converts or links fields. Each id and name pair, such as jobtitleId and
 * jobtitle, is stored on its own, so setting one never updates the other. Numeric fields default
 * to 0 and strings to null when they are never set.
 */
package com.welledor.doctor.bean.response;

public class LoginRespEntity {
    /**
     * id is a String, but the numeric references (jobtitleId, workUnitId, departmentId, centerId
     * and expertCategoryId) are ints. Comparing them needs a conversion.
     */
    private String id;
    private String mobile;
    private String userName;
    /**
     * sex is a bare int with no mapping in this class. 0 is also its default when it was never
     * set.
     */
    private int sex;
    /**
     * birthday is a raw string, and nothing here parses it or checks its format.
     */
    private String birthday;
    private int jobtitleId;
    private String jobtitle;
    private int workUnitId;
    private String workUnit;
    private int departmentId;
    private String department;
    /**
     * centerId has no matching name field, unlike the id fields around it.
     */
    private int centerId;
    private int expertCategoryId;
    private String expertCategory;
    private String introduce;
    private String skillDesc;
    /**
     * imgurl uses a lower-case "url", unlike the other image URL fields, and its accessors
     * getImgurl and setImgurl follow that spelling.
     */
    private String imgurl;
    private String signatureImgUrl;
    /**
     * cetificateImg1Url and cetificateImg2Url keep this spelling in both the field and accessor
     * names. Renaming either one changes the accessor names that callers use.
     */
    private String cetificateImg1Url;
    private String cetificateImg2Url;
    private String idCardImgFrontUrl;
    private String idCardImgBackUrl;
    /**
     * failureReason and failureModuleIndex are set independently. An unset failureModuleIndex is
     * 0, which cannot be told apart from a real index of 0.
     */
    private String failureReason;
    private int failureModuleIndex;
    /**
     * certificateNumber and idCard are plain strings with no format check in this class.
     */
    private String certificateNumber;
    private String idCard;
    private String exclusiveQRCodeImgUrl; //会诊二维码名片
    private String credentialImgUrl;//执业证书照片


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getJobtitleId() {
        return jobtitleId;
    }

    public void setJobtitleId(int jobtitleId) {
        this.jobtitleId = jobtitleId;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public int getWorkUnitId() {
        return workUnitId;
    }

    public void setWorkUnitId(int workUnitId) {
        this.workUnitId = workUnitId;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getCenterId() {
        return centerId;
    }

    public void setCenterId(int centerId) {
        this.centerId = centerId;
    }

    public int getExpertCategoryId() {
        return expertCategoryId;
    }

    public void setExpertCategoryId(int expertCategoryId) {
        this.expertCategoryId = expertCategoryId;
    }

    public String getExpertCategory() {
        return expertCategory;
    }

    public void setExpertCategory(String expertCategory) {
        this.expertCategory = expertCategory;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSkillDesc() {
        return skillDesc;
    }

    public void setSkillDesc(String skillDesc) {
        this.skillDesc = skillDesc;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public String getSignatureImgUrl() {
        return signatureImgUrl;
    }

    public void setSignatureImgUrl(String signatureImgUrl) {
        this.signatureImgUrl = signatureImgUrl;
    }

    public String getCetificateImg1Url() {
        return cetificateImg1Url;
    }

    public void setCetificateImg1Url(String cetificateImg1Url) {
        this.cetificateImg1Url = cetificateImg1Url;
    }

    public String getCetificateImg2Url() {
        return cetificateImg2Url;
    }

    public void setCetificateImg2Url(String cetificateImg2Url) {
        this.cetificateImg2Url = cetificateImg2Url;
    }

    public String getIdCardImgFrontUrl() {
        return idCardImgFrontUrl;
    }

    public void setIdCardImgFrontUrl(String idCardImgFrontUrl) {
        this.idCardImgFrontUrl = idCardImgFrontUrl;
    }

    public String getIdCardImgBackUrl() {
        return idCardImgBackUrl;
    }

    public void setIdCardImgBackUrl(String idCardImgBackUrl) {
        this.idCardImgBackUrl = idCardImgBackUrl;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public int getFailureModuleIndex() {
        return failureModuleIndex;
    }

    public void setFailureModuleIndex(int failureModuleIndex) {
        this.failureModuleIndex = failureModuleIndex;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getExclusiveQRCodeImgUrl() {
        return exclusiveQRCodeImgUrl;
    }

    public void setExclusiveQRCodeImgUrl(String exclusiveQRCodeImgUrl) {
        this.exclusiveQRCodeImgUrl = exclusiveQRCodeImgUrl;
    }

    public String getCredentialImgUrl() {
        return credentialImgUrl;
    }

    public void setCredentialImgUrl(String credentialImgUrl) {
        this.credentialImgUrl = credentialImgUrl;
    }
}
