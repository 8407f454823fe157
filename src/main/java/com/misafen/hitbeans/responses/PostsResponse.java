/*
 * Extends BasicResponse with a PostContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 标签帖子API响应
 */
public class PostsResponse extends BasicResponse {
    private PostContent data;

    public PostContent getData() {
        return data;
    }

    public void setData(PostContent data) {
        this.data = data;
    }
}
