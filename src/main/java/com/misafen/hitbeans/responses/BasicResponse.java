/*
 * Holds the status and error text that every response carries; isOk is the single success test.
 */
package com.misafen.hitbeans.responses;

/**
 * 所有API响应的公共部分: status 为 "ok" 表示成功, 否则 error 为错误信息
 */
public class BasicResponse {
    private String status; // "ok" 或 "error"
    private String error; // 失败时的提示信息

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Only lowercase "ok" counts; null, "OK" or "error" all give false.
     */
    public boolean isOk() {
        return "ok".equals(status);
    }
}
