/*
 * Holds the app's custom push message permission name as a constant.
 */
package com.misafen.hitbeans;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.misafen.hitbeans.permission.JPUSH_MESSAGE";
	}
}
