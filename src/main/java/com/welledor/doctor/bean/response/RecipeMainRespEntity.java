/*
 * Read-only page of prescription search results: the total page count plus this page's
 * RecipeMainEntity summaries.
 */
package com.welledor.doctor.bean.response;

import java.util.List;

/**
 * 处方查询结果（一页）：总页数、本页处方
 */
public class RecipeMainRespEntity {

    private int totalPages;
    private List<RecipeMainEntity> recordList;

    public int getTotalPages() {
        return totalPages;
    }

    public List<RecipeMainEntity> getRecordList() {
        return recordList;
    }
}
