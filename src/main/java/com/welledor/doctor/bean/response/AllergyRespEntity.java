/*
 * One allergy record as returned by the server: its id and allergy text, readable only through
 * getters.
 */
package com.welledor.doctor.bean.response;

/**
 * 过敏记录
 */
public class AllergyRespEntity {

    private String id;
    // 过敏史
    private String allergy;

    public String getId() {
        return id;
    }

    public String getAllergy() {
        return allergy;
    }
}
