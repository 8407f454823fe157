/*
 * Sets up the shared Volley queue and image loader before any screen needs them.
 */
package com.misafen.hitbeans;

import android.app.Application;

import com.misafen.hitbeans.controller.VolleyController;

/**
 * 程序入口：第一个界面之前准备好网络请求队列和图片加载器
 */
public class HitBeansApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		VolleyController.init(this);
	}
}
