/*
 * Extends BasicResponse with one data field that holds an AboutUsContent and is null until setData
 * is called.
 */
package com.misafen.hitbeans.responses;

/**
 * 关于我们API响应
 */
public class AboutUsResponse extends BasicResponse {
    private AboutUsContent data;

    public AboutUsContent getData() {
        return data;
    }

    public void setData(AboutUsContent data) {
        this.data = data;
    }
}
