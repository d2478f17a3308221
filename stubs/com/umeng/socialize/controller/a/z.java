// Stand-in for the share SDK's client z: no share service is reachable here, so every call answers
// that nothing was shared (code -104).
package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.m;

public class z {
	static final int NOT_SHARED = -104;

	public int call(Context context) {
		return NOT_SHARED;
	}

	public int postComment(Context context, UMComment comment, m[] platforms) {
		return NOT_SHARED;
	}

	public MultiStatus share(Context context, m[] platforms, UMShareMsg msg) {
		MultiStatus status = new MultiStatus(NOT_SHARED);
		for (m p : platforms) {
			SHARE_MEDIA media = SHARE_MEDIA.convertToEmun(p.platform);
			if (media != null) {
				status.platformCodes.put(media, NOT_SHARED);
			}
		}
		return status;
	}
}
