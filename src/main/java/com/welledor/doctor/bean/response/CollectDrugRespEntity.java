/*
 * One favourite drug from the server, with its record id for deletion and the drug details to
 * show. The fields have no setters, so only reflective filling such as JSON parsing sets them.
 */
package com.welledor.doctor.bean.response;

/**
 * 收藏药品
 */
public class CollectDrugRespEntity {

    // 收藏记录编号
    private String recordId;
    // 药品编号
    private String drugId;
    // 药品名称
    private String drugName;
    // 规格
    private String spec;
    // 单位
    private String unit;
    // 价格
    private double price;
    // 属性：0处方药 1非处方药
    private int attribute;

    public String getRecordId() {
        return recordId;
    }

    public String getDrugId() {
        return drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getSpec() {
        return spec;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * A double, so sums of prices can carry binary rounding; format the result before showing it.
     */
    public double getPrice() {
        return price;
    }

    /**
     * 0 means prescription drug and 1 over-the-counter.
     */
    public int getAttribute() {
        return attribute;
    }
}
