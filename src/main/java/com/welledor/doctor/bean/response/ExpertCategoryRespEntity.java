/*
 * One expert category as returned by the server: a numeric id and a display name.
 */
package com.welledor.doctor.bean.response;

/**
 * 专家类别
 */
public class ExpertCategoryRespEntity {

    private int id;
    // 类别名称
    private String categoryName;

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
