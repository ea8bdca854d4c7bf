/*
 * One drug line of a recipe: id, amount and usage, plus name, spec, unit and price. It extends no
 * request class and sets no endpoint path.
 */
package com.welledor.doctor.bean.request;

/**
 * 办理处方时每条药品的信息
 *
 */
public class RecipeOperDrugEntity {

	/**
	 * 药品Id
	 */
	private String drugId;

	/**
	 * 药品数量
	 */
	private int amount;

	/**
	 * 用法
	 */
	private String usage;
	
	
	/**
	 * 药品名称
	 */
	private String _drugName;
	
	/**
	 * 规格
	 */
	private String _spec;
	
	/**
	 * 单位
	 */
	private String _unit;
	
	/**
	 * 药品价格
	 */
	private double _price;
	

	/**
	 * Fields named with an underscore are exposed through accessors without it; for example,
	 * _drugName is reached through getDrugName and setDrugName.
	 */
	public String getDrugName() {
		return _drugName;
	}

	public void setDrugName(String drugName) {
		this._drugName = drugName;
	}

	public String getSpec() {
		return _spec;
	}

	public void setSpec(String spec) {
		this._spec = spec;
	}

	public String getUnit() {
		return _unit;
	}

	public void setUnit(String unit) {
		this._unit = unit;
	}

	/**
	 * The price is a double, so decimal amounts are approximate, and it reads 0.0 until set.
	 */
	public double getPrice() {
		return _price;
	}

	public void setPrice(double price) {
		this._price = price;
	}

	public String getDrugId() {
		return drugId;
	}
	

	public void setDrugId(String drugId) {
		this.drugId = drugId;
	}

	/**
	 * amount is an int that defaults to 0 when never set, and nothing here rejects zero or
	 * negative values.
	 */
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

}
