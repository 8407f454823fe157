package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.UserModel;

import java.util.ArrayList;

/**
 * 用户登录API数据
 */
public class LoginContent {
    private UserModel user;
    private String sess; // 会话标识
    private ArrayList<String> permission; // 用户权限

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getSess() {
        return sess;
    }

    public void setSess(String sess) {
        this.sess = sess;
    }

    public ArrayList<String> getPermission() {
        return permission;
    }

    public void setPermission(ArrayList<String> permission) {
        this.permission = permission;
    }
}
