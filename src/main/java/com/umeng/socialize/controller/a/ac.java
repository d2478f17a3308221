package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Background task that hands the comment and target platforms to the client. The listener gets
 * onStart() first, then onComplete() with the resulting code.
 */
class ac extends AsyncTask  {
	final aa a;
	private final SocializeListeners.MulStatusListener b;
	private final z c;
	private final Context d;
	private final UMComment e;
	private final com.umeng.socialize.bean.m[] f;


	ac(aa controller,
			SocializeListeners.MulStatusListener listener, z client, Context context, UMComment comment,
			com.umeng.socialize.bean.m[] platforms) {
		super();
		this.a = controller;
		this.b = listener;
		this.c = client;
		this.d = context;
		this.e = comment;
		this.f = platforms;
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
		return this.c.a(this.d, this.e, this.f);
	}

	protected void a(Integer result) {
		super.onPostExecute(result);
		// Unboxing the Integer here throws if the result is null.
		if (200 != result) {
			aa.access$600(this.a, null,result);
		}
		if (this.b != null) {
			// The first argument is always null from this task.
			this.b.onComplete(null, result, this.a.a_3);
		}
	}
}
