/*
 * Holds a UserModel, a remaining-coin count, a next-URL string and a list of WalletMoneyModel
 * entries. Each of these is set and read independently of the others.
 */
package com.misafen.hitbeans.responses;

import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.datamodel.WalletMoneyModel;

import java.util.ArrayList;

/**
 * 钱包API数据
 */
public class WalletContent {
    private UserModel user; //用户信息
    /**
     * Being an int, it starts at 0, so an unset balance reads as zero rather than null.
     */
    private int remainCoins;  //剩余知了币
    private String nextUrl; //下一页地址
    private ArrayList<WalletMoneyModel> lists;   //知了币列表信息

    /**
     * Returns the stored list itself, so callers that change it change this object too.
     */
    public ArrayList<WalletMoneyModel> getLists() {
        return lists;
    }

    public void setLists(ArrayList<WalletMoneyModel> lists) {
        this.lists = lists;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public int getRemainCoins() {
        return remainCoins;
    }

    public void setRemainCoins(int remainCoins) {
        this.remainCoins = remainCoins;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
