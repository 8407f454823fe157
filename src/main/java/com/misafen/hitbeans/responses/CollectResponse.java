/*
 * Extends BasicResponse with a CollectContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 收藏响应
 */
public class CollectResponse extends BasicResponse {

    private CollectContent data;

    public CollectContent getData() {
        return data;
    }

    public void setData(CollectContent data) {
        this.data = data;
    }
}
