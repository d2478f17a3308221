package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ae extends AsyncTask   {
	final aa a;
	private final SocializeListeners.SnsPostListener b;
	private final String c;
	private final String d;
	private final z e;
	private final Context f;
	private final UMShareMsg g;

	
	ae(aa controller, SocializeListeners.SnsPostListener listener,
			String platformName, String platformData, z client, Context context, UMShareMsg shareMsg) {
		super();
		this.a = controller;
		this.b = listener;
		this.c = platformName;
		this.d = platformData;
		this.e = client;
		this.f = context;
		this.g = shareMsg;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return a((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		a((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.b != null) {
			this.b.onStart();
		}
	}

	/**
	 * Wraps the single platform into a one-element array. The platform's own status wins unless it
	 * is -102. For example, 200 returns 200, while -102 returns getStCode().
	 */
	protected Integer a(Void[] params) {
		Integer code;
		com.umeng.socialize.bean.m target = new com.umeng.socialize.bean.m(this.c, this.d);
		MultiStatus status = this.e.a(this.f, new com.umeng.socialize.bean.m[] { target  },this.g);
		SHARE_MEDIA platform = SHARE_MEDIA.convertToEmun(this.c);
		// When the name maps to no SHARE_MEDIA, only the overall code is available.
		if (platform != null) {
			int result = status.getPlatformStatus(platform);
			// -102 means no platform-specific status, fall back to the overall code
			if (-102 == result) {
				code = Integer.valueOf(status.getStCode());
				return code;
			}
			code = Integer.valueOf(result);
			return code;
		}
		code = Integer.valueOf(status.getStCode());
		return code;
	}

	protected void a(Integer result) {
		super.onPostExecute(result);
		// media may be null and is passed to the listener as is.
		SHARE_MEDIA media = SHARE_MEDIA.convertToEmun(this.c);
		if (result.intValue() != 200) {
			aa.access$600(this.a,media, result);
		}
		if (this.b != null) {
			this.b.onComplete(media, result, this.a.a_3);
		}
	}
}
