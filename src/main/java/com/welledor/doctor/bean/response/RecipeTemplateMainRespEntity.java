/*
 * Read-only header of a prescription template: its id, its name, the Western or Chinese category,
 * and the herbal dose count and usage. Its drug lines use the RecipeDetailRespEntity shape.
 */
package com.welledor.doctor.bean.response;

/**
 * 处方模板
 */
public class RecipeTemplateMainRespEntity {

    // 模板编号
    private String id;
    // 模板名称
    private String templateName;
    // 类别：0西医 1中医
    private int category;
    // 中药剂数
    private int amount;
    // 中药用法
    private String usage;

    public String getId() {
        return id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public int getCategory() {
        return category;
    }

    public int getAmount() {
        return amount;
    }

    public String getUsage() {
        return usage;
    }
}
