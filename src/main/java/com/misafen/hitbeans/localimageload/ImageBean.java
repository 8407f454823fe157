/*
 * Holds one device image for the picker: its id, file path, optional thumbnail path and whether
 * the user ticked it.
 */
package com.misafen.hitbeans.localimageload;

/**
 * 本地图片：MediaStore 里的一张图片，以及它在选择界面里是否被选中
 */
public class ImageBean {

    /**
     * Write-only here: nothing in this class reads it back.
     */
    private int imgId;
    private String imagePath;
    private String thumbnailPath;
    /**
     * Kept alongside the shared selection list, so both must be updated together when toggling a
     * picture.
     */
    private boolean select;

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 没有可用的缩略图时，返回原图路径
     */
    public String getThumbnailPath() {
        // Only null triggers the fallback; an empty thumbnail path is returned as is.
        if (thumbnailPath == null) {
            return imagePath;
        }
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
