/*
 * Read-only line of a prescription or template: one drug with its spec, unit, quantity, unit price
 * and usage, filled reflectively.
 */
package com.welledor.doctor.bean.response;

/**
 * 处方(模板)明细中的一味药
 */
public class RecipeDetailRespEntity {

    // 药品编号
    private String drugId;
    // 药品名称
    private String drugName;
    // 规格
    private String spec;
    // 单位
    private String unit;
    // 数量
    private int amount;
    // 单价
    private double price;
    // 用法
    private String usage;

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

    public int getAmount() {
        return amount;
    }

    /**
     * No line total is stored. The cost is amount times price, e.g. 3 units at 12.5 gives 37.5.
     */
    public double getPrice() {
        return price;
    }

    public String getUsage() {
        return usage;
    }
}
