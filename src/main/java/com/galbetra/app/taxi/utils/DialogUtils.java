/*
 * Static dialog builders that work with any Context. The two frameless custom dialogs pass their
 * controls' events to the caller's listener and are returned already showing. The progress dialog
 * is returned unshown, and the two AlertDialogs are shown but not returned. Callers own dismissing
 * any dialog they get back, because the listeners wired here never dismiss.
 */
package com.galbetra.app.taxi.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;

import com.galbetra.app.taxi.R;

/**
 * 常用对话框。
 */
public class DialogUtils {

	// shows layoutId in a frameless dialog; the listener gets the group's changes
	public static Dialog RadioGroupDialog(Context context, int layoutId,
			int radioGroupId, RadioGroup.OnCheckedChangeListener listener) {
		Dialog dialog = new Dialog(context, R.style.THeme_Dialog_NoFrame);
		dialog.setContentView(layoutId);
		((RadioGroup) dialog.findViewById(radioGroupId))
				.setOnCheckedChangeListener(listener);
		dialog.show();
		return dialog;
	}

	// 删除确认框：btn_sure和btn_cancel的点击交给listener
	public static Dialog delconFirmDialog(Context context,
			View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.THeme_Dialog_NoFrame);
		dialog.setContentView(R.layout.del_confirm_dialog);
		dialog.findViewById(R.id.btn_sure).setOnClickListener(listener);
		// One listener serves both buttons, so it has to tell them apart by view id and dismiss
		// the returned dialog itself.
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		dialog.show();
		return dialog;
	}

	// not shown: callers call show()
	public static ProgressDialog buildProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		return dialog;
	}

	/**
	 * title, msg and icon are resource ids. AlertDialog buttons close the dialog after their
	 * listener runs, so either listener may be null and no caller needs to dismiss.
	 */
	public static void askDialog(Context context, int title, int msg, int icon,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setIcon(icon).setPositiveButton(R.string.sure, ok)
				.setNegativeButton(R.string.cancel, cancel).show();
	}

	// 网络未连接，可进入无线设置
	public static void setNetworkDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.no_network_title)
				.setMessage(R.string.no_network_message)
				.setPositiveButton(R.string.system_set,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Launches from the given context without FLAG_ACTIVITY_NEW_TASK,
								// so context must be an Activity.
								context.startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}
						}).setNegativeButton(R.string.cancle, null).show();
	}
}
