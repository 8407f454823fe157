package com.misafen.hitbeans.responses;

/**
 * 版本检查API数据
 */
public class VersionContent {
    private String version; // 最新版本号, 如 "1.1"
    private String downloadUrl; // 安装包下载地址

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
