// Stand-in for the share SDK's MultiStatus: an overall code and a code per platform.
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

public class MultiStatus {
	private final int stCode;
	public final Map<SHARE_MEDIA, Integer> platformCodes = new HashMap<SHARE_MEDIA, Integer>();

	public MultiStatus(int stCode) {
		this.stCode = stCode;
	}

	// -102：该平台没有单独的状态
	public int getPlatformStatus(SHARE_MEDIA media) {
		Integer code = platformCodes.get(media);
		return code == null ? -102 : code;
	}

	public int getStCode() {
		return stCode;
	}
}
