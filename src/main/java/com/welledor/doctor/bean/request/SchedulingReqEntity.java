/*
 * Request body for a doctor's schedule over a date range. The constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 获取排班信息（日期段）
 */
public class SchedulingReqEntity extends BaseReqEntity {

    public SchedulingReqEntity() {
        requestUrl = "DocScheduling/query";
    }

    private String doctorId;//医生Id
    /**
     * Uses dashes (for example 2020-01-31 style), unlike the compact yyyyMMdd dates in the paging
     * requests.
     */
    private String startDate;//开始日期 yyyy-MM-dd
    private String endDate;//结束日期 yyyy-MM-dd

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
