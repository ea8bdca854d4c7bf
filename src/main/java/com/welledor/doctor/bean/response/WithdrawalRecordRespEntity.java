/*
 * Read-only page of withdrawal history: the total page count plus this page's
 * WithdrawalRecordEntity rows.
 */
package com.welledor.doctor.bean.response;

import java.util.List;

/**
 * 提现记录（一页）：总页数、本页记录
 */
public class WithdrawalRecordRespEntity {

    private int totalPages;
    private List<WithdrawalRecordEntity> recordList;

    public int getTotalPages() {
        return totalPages;
    }

    public List<WithdrawalRecordEntity> getRecordList() {
        return recordList;
    }
}
