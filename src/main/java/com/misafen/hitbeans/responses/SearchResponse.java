/*
 * Extends BasicResponse with a SearchContent data field that is null until setData stores a
 * reference.
 */
package com.misafen.hitbeans.responses;

/**
 * 搜索API响应
 */
public class SearchResponse extends BasicResponse {
    private SearchContent data;

    public SearchContent getData() {
        return data;
    }

    public void setData(SearchContent data) {
        this.data = data;
    }
}
