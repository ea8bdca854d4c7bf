/*
 * Read-only row for one inspection item with at most one report image. Rows that share an id are
 * the same item, and picCount tells how many such rows to expect when grouping.
 */
package com.welledor.doctor.bean.response;

/**
 * 检验单详情的一行：项目与报告图片（一个项目有几张图就有几行，id相同）
 */
public class InspectionQueryDtlEntity {

    private int id;//检验项目明细Id
    private String checkItem;
    private double checkMoney;
    private String checkContent;//采样内容
    private String reportImgUrl;//报告图片，未上传为null
    private int picCount;//该项目的报告图片数

    public int getId() {
        return id;
    }

    public String getCheckItem() {
        return checkItem;
    }

    public double getCheckMoney() {
        return checkMoney;
    }

    public String getCheckContent() {
        return checkContent;
    }

    public String getReportImgUrl() {
        return reportImgUrl;
    }

    public int getPicCount() {
        return picCount;
    }
}
