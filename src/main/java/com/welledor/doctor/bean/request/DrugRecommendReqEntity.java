/*
 * Request body for recommending a drug: the doctor's id and name together with the drug's name,
 * maker, specification, dosage form, price and sales contact. The constructor sets the path, and
 * every field has its own setter.
 */
package com.welledor.doctor.bean.request;

/**
 * 药品推荐
 */
public class DrugRecommendReqEntity extends BaseReqEntity {

    public DrugRecommendReqEntity() {
        requestUrl = "DocDrug/recommend";
    }

    private String doctorId;//医生Id
    private String doctorName;//医生姓名
    private String drugName;//药品名称
    private String manufacturer;//生产企业
    private String spec;//规格
    private String drugType;//剂型(形态)
    /**
     * Price is sent as a String, so whatever text the caller passes goes out without being parsed
     * as a number.
     */
    private String retailPrice;//零售价
    private String salesman;//销售业务员
    /**
     * Sent as the caller gave it; nothing here checks the phone format.
     */
    private String salesmanTel;//业务员电话

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setDrugType(String drugType) {
        this.drugType = drugType;
    }

    public void setRetailPrice(String retailPrice) {
        this.retailPrice = retailPrice;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public void setSalesmanTel(String salesmanTel) {
        this.salesmanTel = salesmanTel;
    }
}
