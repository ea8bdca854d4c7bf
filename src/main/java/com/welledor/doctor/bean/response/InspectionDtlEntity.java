package com.welledor.doctor.bean.response;

import com.welledor.doctor.bean.request.InspectionItemEntity;

/**
 * 检验单明细：与检验项目相同的内容（项目、采样内容、金额与分成点）
 */
public class InspectionDtlEntity extends InspectionItemEntity {
}
