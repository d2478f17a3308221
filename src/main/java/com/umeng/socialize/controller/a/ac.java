/*
 * Posts a comment to the given platforms through client.postComment on a background thread and
 * delivers the returned status code on the main thread. The listener, when present, gets onStart
 * before the work begins and onComplete after it ends.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ac extends AsyncTask  {
	final aa controller;
	private final SocializeListeners.MulStatusListener listener;
	private final z client;
	private final Context context;
	private final UMComment comment;
	private final m[] platforms;


	ac(aa controller,
			SocializeListeners.MulStatusListener listener, z client, Context context, UMComment comment,
			m[] platforms) {
		super();
		this.controller = controller;
		this.listener = listener;
		this.client = client;
		this.context = context;
		this.comment = comment;
		this.platforms = platforms;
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
		return this.client.postComment(this.context, this.comment, this.platforms);
	}

	protected void report(Integer result) {
		super.onPostExecute(result);
		// For example, a result of 200 skips aa.recordFailure, while 500 is passed to it with a
		// null platform; the listener is notified either way.
		if (200 != result) {
			aa.recordFailure(this.controller, null,result);
		}
		if (this.listener != null) {
			// The first argument is always null here, so the listener receives only the overall
			// code and the controller's entity, with no per-platform breakdown.
			this.listener.onComplete(null, result, this.controller.entity);
		}
	}
}
