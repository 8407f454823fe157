/*
 * Keeps the picker's scan results and selection in static fields shared by the picker screens.
 * Scanning code registers a folder with addFolderBean and then its images with addImageDataBean,
 * which files each image under its folder and in the flat list and refreshes that folder's count.
 * The selection list keeps tick order; clean resets everything and cleanOthers keeps only the
 * selection.
 */
package com.misafen.hitbeans.localimageload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选图界面之间共用的临时数据：扫描到的文件夹和图片，以及已选中的图片（按选中的先后顺序）。
 * 选择个数的上限由 LocalImageChooseActivity 控制。
 */
public class LocalImageTempDataController {

    // 文件夹名 -> 该文件夹里的图片
    private static HashMap<String, ArrayList<ImageBean>> totalDatas = new HashMap<String, ArrayList<ImageBean>>();
    /**
     * Folder names are expected to be unique; isFolderInRecord is how callers check before adding.
     */
    private static ArrayList<ImageFolderBean> folderDatas = new ArrayList<ImageFolderBean>();
    // 全部图片，按扫描顺序；一张都没有时为 null
    private static ArrayList<ImageBean> allImageDatas = null;
    private static ArrayList<ImageBean> selectImageDatas = new ArrayList<ImageBean>();

    /**
     * A linear scan comparing names with equals; the cost grows with the folder count.
     */
    public static boolean isFolderInRecord(String folderName) {
        for (ImageFolderBean mImageFolderBean : folderDatas) {
            if (mImageFolderBean.getFolderName().equals(folderName)) {
                return true;
            }
        }
        return false;
    }

    public static void addFolderBean(ImageFolderBean mImageFolderBean) {
        folderDatas.add(mImageFolderBean);
    }

    /**
     * 图片同时记入所属文件夹和全部图片，并更新文件夹的图片数量
     */
    public static void addImageDataBean(String folderName, ImageBean mImageBean) {
        // The first image of a folder creates its list, so folders with no images have no map
        // entry.
        ArrayList<ImageBean> images = totalDatas.get(folderName);
        if (images == null) {
            images = new ArrayList<ImageBean>();
            totalDatas.put(folderName, images);
        }
        images.add(mImageBean);

        // Created on the first image, so getAllImageDatas keeps returning null until something is
        // added.
        if (allImageDatas == null) {
            allImageDatas = new ArrayList<ImageBean>();
        }
        allImageDatas.add(mImageBean);

        // Only folders already registered get the new count; a folder added after its images keeps
        // its old count until another image arrives. Example: register "A", add three images, and
        // its count reads 3.
        for (ImageFolderBean mImageFolderBean : folderDatas) {
            if (mImageFolderBean.getFolderName().equals(folderName)) {
                mImageFolderBean.setImageCounts(images.size());
            }
        }
    }

    public static ArrayList<ImageBean> getAllImageDatas() {
        return allImageDatas;
    }

    public static HashMap<String, ArrayList<ImageBean>> getTotalDatas() {
        return totalDatas;
    }

    public static ArrayList<ImageFolderBean> getFolderDatas() {
        return folderDatas;
    }

    public static ArrayList<ImageBean> getSelectImageDatas() {
        return selectImageDatas;
    }

    public static int getSelectCount() {
        return selectImageDatas.size();
    }

    public static void addSelectImage(ImageBean mImageBean) {
        selectImageDatas.add(mImageBean);
    }

    public static void removeSelectImage(ImageBean mImageBean) {
        // ImageBean does not override equals, so this removes the same object that was added, not
        // an equal copy.
        selectImageDatas.remove(mImageBean);
    }

    /**
     * 在已选图片中的位置，从 0 开始；没选中时为 -1
     */
    public static int getSelectImageIndex(ImageBean mImageBean) {
        // Matches by identity for the same reason; for the third ticked picture it returns 2.
        return selectImageDatas.indexOf(mImageBean);
    }

    /**
     * 清掉扫描结果和已选图片
     */
    public static void clean() {
        cleanOthers();
        // Replaced with a new list rather than cleared, so a list obtained earlier through
        // getSelectImageDatas keeps its items.
        selectImageDatas = new ArrayList<ImageBean>();
    }

    /**
     * 只清掉扫描结果，已选图片留给调用选图界面的地方读取
     */
    public static void cleanOthers() {
        // Also replaced rather than cleared, so references held by adapters keep showing the old
        // scan until they fetch again.
        totalDatas = new HashMap<String, ArrayList<ImageBean>>();
        folderDatas = new ArrayList<ImageFolderBean>();
        allImageDatas = null;
    }
}
