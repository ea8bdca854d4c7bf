/*
 * Read-only job title option: a numeric id plus a display name, filled reflectively from a
 * response.
 */
package com.welledor.doctor.bean.response;

/**
 * 职称
 */
public class JobTitleRespEntity {

    private int id;
    // 职称名称
    private String jobTitleName;

    public int getId() {
        return id;
    }

    public String getJobTitleName() {
        return jobTitleName;
    }
}
