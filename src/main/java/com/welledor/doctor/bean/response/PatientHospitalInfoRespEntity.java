/*
 * Holds one uploaded document record: a name, an image URL and a creation time. All three are
 * strings with plain getters and setters, nothing is parsed or checked, and unset fields read as
 * null.
 */
package com.welledor.doctor.bean.response;

public class PatientHospitalInfoRespEntity {
    private String uploadDataName;
    private String dataImgUrl;
    private String createtime;

    public String getUploadDataName() {
        return uploadDataName;
    }

    public void setUploadDataName(String uploadDataName) {
        this.uploadDataName = uploadDataName;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDataImgUrl() {
        return dataImgUrl;
    }

    public void setDataImgUrl(String dataImgUrl) {
        this.dataImgUrl = dataImgUrl;
    }
}
