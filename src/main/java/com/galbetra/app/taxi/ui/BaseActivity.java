/*
 * Each screen calls super.onCreate, which points the static context at itself and creates the
 * progress dialog and preference editor. After setContentView it calls initialUI, so a back
 * button, if the layout has one, finishes the screen.
 */
package com.galbetra.app.taxi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.utils.exception.CrashApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 各界面的基类：当前界面的context、进度框、偏好设置和返回按钮。
 */
public class BaseActivity extends Activity {
	/**
	 * Shared by all screens: it holds the application from each activity's construction until that
	 * activity's onCreate, and then the activity itself.
	 */
	public static Context context;
	public static List<Activity> activityList = new ArrayList<Activity>();
	public ProgressDialog pdialog;
	public SharedPreferences preference;
	public SharedPreferences.Editor editor;
	public Button back;

	{
		// Subclass field initializers read context before attach, when this activity is not
		// usable yet, so the application stands in until onCreate.
		context = CrashApplication.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		pdialog = new ProgressDialog(this);
		pdialog.setMessage(getString(R.string.loading));
		// Same preferences file that SharedPreUtil reads, so values saved through editor, such as
		// the login credentials, can be read there.
		preference = getSharedPreferences("mypreferences", MODE_PRIVATE);
		editor = preference.edit();
	}

	public void initialUI() {
		back = (Button) findViewById(R.id.btn_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
