/*
 * Shows the app's label and installed version name in textView1, both read from the package
 * manager; initialUI wires up the back button.
 */
package com.galbetra.app.taxi.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.galbetra.app.taxi.R;

/**
 * 关于我们：应用名和版本号
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initialUI();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.textView1)).setText(info.applicationInfo.loadLabel(getPackageManager())
					+ "\n版本：" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
