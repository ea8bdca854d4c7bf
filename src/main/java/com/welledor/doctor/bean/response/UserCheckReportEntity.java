/*
 * Holds one check report entry as plain fields with accessors: an item name and id, a report time,
 * an image URL, a record id and a picture count.
 */
package com.welledor.doctor.bean.response;

public class UserCheckReportEntity {
    /**
     * Field names start with a capital letter while the parameters start lower-case, so the
     * setters assign without "this.". Renaming a field to match its parameter would turn the
     * assignment into a self-assignment that changes nothing.
     */
    private String CheckItem;
    private String ReportTime;
    private String ReportImgUrl;
    private int Id;
    private int CheckItemId;
    private int PicCount;

    public String getCheckItem() {
        return CheckItem;
    }

    public void setCheckItem(String checkItem) {
        CheckItem = checkItem;
    }

    public String getReportTime() {
        return ReportTime;
    }

    public void setReportTime(String reportTime) {
        ReportTime = reportTime;
    }

    public String getReportImgUrl() {
        return ReportImgUrl;
    }

    public void setReportImgUrl(String reportImgUrl) {
        ReportImgUrl = reportImgUrl;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getCheckItemId() {
        return CheckItemId;
    }

    public void setCheckItemId(int checkItemId) {
        CheckItemId = checkItemId;
    }

    public int getPicCount() {
        return PicCount;
    }

    public void setPicCount(int picCount) {
        PicCount = picCount;
    }
}
