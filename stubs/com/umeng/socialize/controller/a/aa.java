// Stand-in for the share SDK's controller aa: runs the share tasks ab, ac and ae with the stand-in
// client and records each failed call.
package com.umeng.socialize.controller.a;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class aa {
	SocializeEntity entity = new SocializeEntity();
	private final z client = new z();
	/** Failed calls as "platform:code" (platform null when the task names none). */
	public final List<String> failures = new ArrayList<String>();

	// 任务的 doInBackground 把参数转为 Void[]，所以传入 Void[]
	public void runClient(Context context, SocializeListeners.SocializeClientListener listener) {
		new ab(this, listener, client, context).execute(new Void[0]);
	}

	public void postComment(Context context, UMComment comment, m[] platforms,
			SocializeListeners.MulStatusListener listener) {
		new ac(this, listener, client, context, comment, platforms).execute(new Void[0]);
	}

	public void postShare(Context context, String platform, String data, UMShareMsg msg,
			SocializeListeners.SnsPostListener listener) {
		new ae(this, listener, platform, data, client, context, msg).execute(new Void[0]);
	}

	static void recordFailure(aa controller, SHARE_MEDIA media, int code) {
		controller.failures.add(media + ":" + code);
	}
}
