/*
 * Read-only page of income results: the total for the date range, the page count and this page's
 * records. With no setters, only reflective writes such as JSON mapping fill them.
 */
package com.welledor.doctor.bean.response;

import java.util.List;

/**
 * 收益明细（一页）：合计金额、总页数、本页记录
 */
public class IncomeDetailRespEntity {

    private double totalMoney;//日期段内的收益合计
    private int totalPages;
    private List<IncomeDetailEntity> recordList;

    public double getTotalMoney() {
        return totalMoney;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<IncomeDetailEntity> getRecordList() {
        return recordList;
    }
}
