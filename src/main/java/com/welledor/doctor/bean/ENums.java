/*
 * Groups the app's fixed choice lists as nested enums. Java numbers constants in declaration
 * order, so reordering any of them changes its ordinal() value.
 */
package com.welledor.doctor.bean;

public class ENums {
	/**
	 * 排班时段枚举类
	 */
	public static enum ESchedulingType{
		上午,
		下午,
		晚上
	}

	/**
	 * 排班状态枚举类
	 */
	public static enum ESchedulingStatus{
		休息,
		网上,
		医院
	}

	/**
	 * 诊断模块枚举类
	 */
	public static enum EDiagnosisModule{
		线下面诊,
		线上复诊
	}
	
	/**
	 * 药品属性枚举类
	 */
	public static enum EDrugAttribute{
		处方药,
		非处方药
	}

	/**
	 * 分类枚举类
	 */
	public static enum ECategory{
		西医,
		中医,
		全部
	}
	
	/**
	 * 性别枚举
	 */
	public static enum ESex{
		男,
		女
	}
	
	/**
	 * 与本人关系枚举
	 */
	public static enum ERelationShip{
		本人
	}
}
