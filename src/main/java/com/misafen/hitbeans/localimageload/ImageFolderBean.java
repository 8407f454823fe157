/*
 * Summarises one image folder for the folder list: its name, the cover image path and the image
 * count.
 */
package com.misafen.hitbeans.localimageload;

/**
 * 图片文件夹：名字、封面（最新的一张）和图片数量
 */
public class ImageFolderBean {

    private String folderName;
    private String topImagePath;
    /**
     * Kept up to date by LocalImageTempDataController as images are added.
     */
    private int imageCounts;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }
}
