package com.misafen.hitbeans.responses;

/**
 * 收藏API数据; 目前没有调用方读取其中字段
 */
public class CollectContent {
}
