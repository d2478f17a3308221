/*
 * Shares one message to a single named platform on a background thread and reports a status code
 * for that platform on the main thread. callClient reduces the MultiStatus returned by
 * client.share to one integer, and report passes that integer to the failure recorder and the
 * listener.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ae extends AsyncTask   {
	final aa controller;
	private final SocializeListeners.SnsPostListener listener;
	private final String platformName;
	private final String platformData;
	private final z client;
	private final Context context;
	private final UMShareMsg shareMsg;

	
	ae(aa controller, SocializeListeners.SnsPostListener listener,
			String platformName, String platformData, z client, Context context, UMShareMsg shareMsg) {
		super();
		this.controller = controller;
		this.listener = listener;
		this.platformName = platformName;
		this.platformData = platformData;
		this.client = client;
		this.context = context;
		this.shareMsg = shareMsg;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return callClient((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		report((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) {
			this.listener.onStart();
		}
	}

	protected Integer callClient(Void[] params) {
		// Wraps the platform name and data into the one-element target array that client.share
		// expects.
		m target = new m(this.platformName, this.platformData);
		MultiStatus status = this.client.share(this.context, new m[] { target  },this.shareMsg);
		// If the name maps to no SHARE_MEDIA value, the overall status code from the MultiStatus
		// is returned instead of a per-platform one.
		SHARE_MEDIA platform = SHARE_MEDIA.convertToEmun(this.platformName);
		if (platform != null) {
			int result = status.getPlatformStatus(platform);
			// -102 means no platform-specific status, fall back to the overall code
			if (-102 == result) {
				return status.getStCode();
			}
			return result;
		}
		return status.getStCode();
	}

	protected void report(Integer result) {
		super.onPostExecute(result);
		// The platform is resolved again from its name here; for an unknown name it is null and is
		// passed as-is to aa.recordFailure and onComplete.
		SHARE_MEDIA media = SHARE_MEDIA.convertToEmun(this.platformName);
		// For example, a per-platform status of 200 skips the failure call, while any other value
		// is recorded, including an overall code used as the fallback.
		if (result.intValue() != 200) {
			aa.recordFailure(this.controller,media, result);
		}
		if (this.listener != null) {
			this.listener.onComplete(media, result, this.controller.entity);
		}
	}
}
