/*
 * Holds one income detail record as plain fields with matching getters and setters. Nothing is
 * validated or computed, and no field is derived from another, so the commission, subsidy and
 * sales amounts are stored exactly as set.
 */
package com.welledor.doctor.bean.response;

public class IncomeDetailEntity {

    private int category;
    /**
     * Money values are doubles, so an amount such as 0.1 is held only as a binary approximation.
     * Summing many records can drift by tiny fractions, so rounding is needed before display or
     * comparison.
     */
    private double commissionMoney;
    private double subsidy;
    private String createtime;
    private int userId;
    private int recipeId;
    private double salesMoney;
    private String userType;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public double getCommissionMoney() {
        return commissionMoney;
    }

    public void setCommissionMoney(double commissionMoney) {
        this.commissionMoney = commissionMoney;
    }

    public double getSubsidy() {
        return subsidy;
    }

    public void setSubsidy(double subsidy) {
        this.subsidy = subsidy;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public double getSalesMoney() {
        return salesMoney;
    }

    public void setSalesMoney(double salesMoney) {
        this.salesMoney = salesMoney;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
