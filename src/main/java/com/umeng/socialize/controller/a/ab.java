package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Runs the client call off the main thread. The listener gets onStart() before the call and
 * onComplete() with the status code after it.
 */
class ab extends AsyncTask   {
	 final aa a;
	private final SocializeListeners.SocializeClientListener b;
	private final z c;
	private final Context d;


	ab(aa controller,
			SocializeListeners.SocializeClientListener listener, z client, Context context) {
		super();
		this.a = controller;
		this.b = listener;
		this.c = client;
		this.d= context;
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

	protected Integer a(Void[] params) {
		return this.c.a(this.d);
	}

	protected void a(Integer result) {
		super.onPostExecute(result);
		// Any code other than 200 counts as a failure. A null result would throw
		// NullPointerException when unboxed here.
		if (200 != result) {
			aa.access$600(this.a, null, result);
		}
		if (this.b != null) {
			this.b.onComplete(result, this.a.a_3);
		}
	}
}
