/*
 * Read-only page of inspection-order search results: the total page count plus this page's orders,
 * each an InspectionManEntity.
 */
package com.welledor.doctor.bean.response;

import java.util.List;

/**
 * 检验单查询结果（一页）：总页数、本页检验单
 */
public class InspectionMainRespEntity {

    private int totalPages;
    private List<InspectionManEntity> recordList;

    public int getTotalPages() {
        return totalPages;
    }

    public List<InspectionManEntity> getRecordList() {
        return recordList;
    }
}
