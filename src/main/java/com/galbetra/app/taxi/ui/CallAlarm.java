/*
 * When the reminder broadcast arrives, shows a long toast and posts a notification whose tap opens
 * TaxiScheduleCallActivity.
 */
package com.galbetra.app.taxi.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.galbetra.app.taxi.R;

/**
 * 预约提醒：TaxiWaittingActivity 设的闹钟到点，提示预约的车快到了，点通知查看我的预约
 */
public class CallAlarm extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String text = "您预约的出租车即将到达，请做好准备";
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8.0 and later need a channel; creating one that already exists changes
			// nothing, so this can run on every alarm.
			nm.createNotificationChannel(new NotificationChannel("call_alarm", "预约提醒", NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, "call_alarm");
		} else {
			builder = new Notification.Builder(context);
		}
		// NEW_TASK is needed because the receiver's context is not an activity.
		Intent i = new Intent(context, TaxiScheduleCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(R.drawable.tip_icon).setContentTitle("预约召车提醒").setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE));
		// The fixed id 1 makes a new reminder replace any earlier one still shown.
		nm.notify(1, builder.build());
	}
}
