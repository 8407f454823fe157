package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.TagModel;

import java.util.ArrayList;

/**
 * 标签列表API数据
 */
public class TagsContent {
    private String checksum; // 标签数据校验值
    private ArrayList<TagModel> tags;

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public ArrayList<TagModel> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagModel> tags) {
        this.tags = tags;
    }
}
