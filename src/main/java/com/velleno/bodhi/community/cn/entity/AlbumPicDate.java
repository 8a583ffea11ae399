package com.velleno.bodhi.community.cn.entity;

/**
 * One album entry for the picker. isSelect starts false and path starts null.
 */
public class AlbumPicDate {
    /**
     * {@code 相册中本地资源图片路径}
     */
    public String path;
    /**
     * {@code 相册中本地资源图片是否选中}
     */
    public boolean isSelect;

}
