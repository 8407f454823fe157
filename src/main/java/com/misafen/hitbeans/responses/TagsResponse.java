/*
 * Extends BasicResponse with a TagsContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 标签列表API响应
 */
public class TagsResponse extends BasicResponse {
    private TagsContent data;

    public TagsContent getData() {
        return data;
    }

    public void setData(TagsContent data) {
        this.data = data;
    }
}
