/*
 * One department as returned by the server: a numeric id and a display name.
 */
package com.welledor.doctor.bean.response;

/**
 * 科室
 */
public class DepartRespEntity {

    private int id;
    // 科室名称
    private String depName;

    public int getId() {
        return id;
    }

    public String getDepName() {
        return depName;
    }
}
