/*
 * Combines a list of PostModel posts, a next-URL string and one TagModel. All three start null and
 * are exposed through plain accessors that store and return references as given.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.TagModel;

import java.util.ArrayList;

/**
 * 标签帖子API数据
 */
public class PostContent {
    private ArrayList<PostModel> posts;
    private String postNextUrl;
    private TagModel tag;

    public ArrayList<PostModel> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<PostModel> posts) {
        this.posts = posts;
    }

    public String getPostNextUrl() {
        return postNextUrl;
    }

    public void setPostNextUrl(String postNextUrl) {
        this.postNextUrl = postNextUrl;
    }

    public TagModel getTag() {
        return tag;
    }

    public void setTag(TagModel tag) {
        this.tag = tag;
    }
}
