/*
 * Request body for a patient's inspection reports, looked up by numeric patient id and name. The
 * constructor sets the path.
 */
package com.welledor.doctor.bean.request;

/**
 * 查询用户检验报告
 */
public class UserCheckReportReqEntity extends BaseReqEntity {

    public UserCheckReportReqEntity() {
        requestUrl = "DocInspection/UserCheckReport";
    }

    private int userId;//患者Id
    private String userName;//患者姓名

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
