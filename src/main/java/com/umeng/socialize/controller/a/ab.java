/*
 * Runs client.call on a background thread and reports its integer status on the main thread.
 * onPreExecute signals onStart to the optional listener, doInBackground returns the code, and
 * onPostExecute passes it to report.
 */
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.AsyncTask;

import com.umeng.socialize.controller.listener.SocializeListeners;

class ab extends AsyncTask   {
	 final aa controller;
	private final SocializeListeners.SocializeClientListener listener;
	private final z client;
	private final Context context;


	ab(aa controller,
			SocializeListeners.SocializeClientListener listener, z client, Context context) {
		super();
		this.controller = controller;
		this.listener = listener;
		this.client = client;
		this.context = context;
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
		return this.client.call(this.context);
	}

	protected void report(Integer result) {
		super.onPostExecute(result);
		// A code other than 200 is passed to aa.recordFailure with a null platform; the listener
		// still receives onComplete in both cases.
		if (200 != result) {
			aa.recordFailure(this.controller, null, result);
		}
		if (this.listener != null) {
			this.listener.onComplete(result, this.controller.entity);
		}
	}
}
