/*
 * Request body for one page of a doctor's prescriptions, filtered by status, patient, type and
 * date range. The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 处方查询（分页，按类别、患者、日期段、状态）
 */
public class RecipeMainReqEntity extends BaseReqEntity {

    public RecipeMainReqEntity() {
        requestUrl = "DocRecipe/query";
    }

    /**
     * Only 0, 12, 20 and 29 are listed; the default 0 returns all statuses.
     */
    private int queryFlag;//状态：0全部，12驳回，20超时未支付，29已支付
    private String doctorId;//医生Id
    private String patientId;//患者Id
    /**
     * Defaults to 0, which is western only, not all; set 2 to include both kinds.
     */
    private int category;//类别：0西医 1中医 2全部
    /**
     * Zero-based, so the first page is 0; together with pageSize it picks the slice requested.
     */
    private int pageIndex;//页号，从0开始
    private int pageSize;//每页条数
    private String userName;//患者姓名
    private String startDate;//开始日期 yyyyMMdd
    private String endDate;//结束日期 yyyyMMdd

    public void setQueryFlag(int queryFlag) {
        this.queryFlag = queryFlag;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
