/*
 * One saved diagnosis from the server. Its id is the recordId to send when deleting it; category 0
 * means western and 1 Chinese.
 */
package com.welledor.doctor.bean.response;

/**
 * 常见诊断
 */
public class DiagnosisRespEntity {

    private String id;
    // 诊断
    private String diagnosis;
    // 类别：0西医 1中医
    private int category;

    public String getId() {
        return id;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public int getCategory() {
        return category;
    }
}
