/*
 * Read-only hospital option with a numeric id, full name and address, filled reflectively from a
 * response.
 */
package com.welledor.doctor.bean.response;

/**
 * 工作单位(医院)
 */
public class WorkUnitRespEntity {

    private int id;
    // 医院全称
    private String hpFullName;
    // 地址
    private String address;

    public int getId() {
        return id;
    }

    public String getHpFullName() {
        return hpFullName;
    }

    public String getAddress() {
        return address;
    }
}
