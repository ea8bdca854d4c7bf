/*
 * One image of a drug's instruction leaflet: its upload time and image link, readable only through
 * getters.
 */
package com.welledor.doctor.bean.response;

/**
 * 药品说明书图片
 */
public class DrugDescImgRespEntity {

    // 上传时间
    private String createTime;
    // 图片地址
    private String picLink;

    public String getCreateTime() {
        return createTime;
    }

    public String getPicLink() {
        return picLink;
    }
}
