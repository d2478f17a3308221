// Stand-in for the share SDK's SHARE_MEDIA: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only three platforms are defined here, where the SDK's SHARE_MEDIA lists many more.
	 */
	SMS, EMAIL, GENERIC;

	// 按名称（忽略大小写）查找，没有则返回 null
	public static SHARE_MEDIA convertToEmun(String name) {
		for (SHARE_MEDIA media : values()) {
			if (media.name().equalsIgnoreCase(name)) {
				return media;
			}
		}
		return null;
	}
}
