/*
 * Holds a single string, aboutUs, which is null until the setter stores one.
 */
package com.misafen.hitbeans.responses;

/**
 * 关于我们API数据
 */
public class AboutUsContent {
    private String aboutUs;

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }
}
