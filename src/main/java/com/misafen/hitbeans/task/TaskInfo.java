/*
 * Serializable bundle of what a user chose for a post: title, type, content, time, selected tag
 * and department ids, local cover, picture and video paths, and a live flag.
 */
package com.misafen.hitbeans.task;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskInfo implements Serializable {

    private static final long serialVersionUID = -7577144407109312424L;
    /** 文章标题 */
    public String title;
    /** 文章类型 */
    public int type;
    /** 文章内容 */
    public String content;
    public long time;
    /** 选择了哪些标签 */
    public ArrayList<String> selectTagIds;
    /** 选择了哪些部门id */
    public ArrayList<String> selectDepartmentIds;
    /** 视频封面路径 */
    public String coverPath;
    /** 图片路径 */
    public ArrayList<String> picPaths;
    /** 视频路径 */
    public String videoPath;
    /** 是否直播 */
    public boolean isLive;

}
