/*
 * Displays a web page in a WebView, with the URL and title passed as intent extras. onCreate must
 * call initUi before getIntentFrom and initWebView, because those methods use the title view and
 * the WebView that initUi looks up. The back button simply closes the screen.
 */
package com.galbetra.app.taxi.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galbetra.app.taxi.R;

public class SystemWebViewActivity extends BaseActivity implements View.OnClickListener{
	private TextView tev_title;
	private Button btn_back;
	private WebView webview;
	private ProgressDialog progressDlg;
	private String current_url;
	private String first_url;
	private String title;
	// 返回键停止加载网页
	private DialogInterface.OnKeyListener dialog_listener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				webview.stopLoading();
			}
			// Returning false leaves the back key to the dialog's default handling after loading
			// is stopped.
			return false;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initUi();
		getIntentFrom();
		initWebView();
	}
	
	public void initUi(){
		btn_back=(Button) findViewById(R.id.btn_back);
		webview=(WebView) findViewById(R.id.webview);
		tev_title=(TextView) findViewById(R.id.tev_title);
		
		btn_back.setOnClickListener(this);
	}
	
	//获取url、标题
	public void getIntentFrom(){
		Intent getIntent=getIntent();
		// The extra key, comma included, must match the caller's key exactly, or the URL is null.
		current_url=getIntent.getStringExtra("com.galbetra.app.taxi,url");
		title=getIntent.getStringExtra("webview_title");
		tev_title.setText(title);
	}
	
	public void initWebView(){
		// With no URL the WebView is left blank and nothing is loaded.
		if (current_url!=null) {
			webview.loadUrl(current_url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back finishes the activity outright, rather than stepping back through the WebView's
			// history.
			SystemWebViewActivity.this.finish();
			break;

		default:
			break;
		}
	}

}
