/*
 * Holds one drug usage record as four plain fields with getters and setters and no checks. An
 * unset category reads as 0 and unset strings read as null, so a real zero cannot be told apart
 * from a missing value.
 */
package com.welledor.doctor.bean.response;

public class DrugUsageRespEntity {
    private String id;
    private String usageDesc;
    private String simpleCode;
    private int category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsageDesc() {
        return usageDesc;
    }

    public void setUsageDesc(String usageDesc) {
        this.usageDesc = usageDesc;
    }

    public String getSimpleCode() {
        return simpleCode;
    }

    public void setSimpleCode(String simpleCode) {
        this.simpleCode = simpleCode;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
