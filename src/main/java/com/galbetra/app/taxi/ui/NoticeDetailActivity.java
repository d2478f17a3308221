/*
 * Shows the title, content and time of the Notice passed as the "notice" intent extra, each in its
 * own text view.
 */
package com.galbetra.app.taxi.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.galbetra.app.taxi.R;
import com.galbetra.app.taxi.model.Notice;

public class NoticeDetailActivity  extends BaseActivity{
	private TextView mTitle;
	private TextView mContent;
	private TextView mTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);
		context = this;
		initialUI();
	}
	@Override
	public void initialUI() {
		super.initialUI();
		// Expects the "notice" extra to be present; getSerializableExtra returns null when it is
		// absent.
		Notice notice=(Notice) getIntent().getSerializableExtra("notice");
		mTitle=(TextView)findViewById(R.id.tev_detail_title);
		mContent=(TextView)findViewById(R.id.tev_detail_content);
		mTime=(TextView)findViewById(R.id.tev_detail_time);
		// Null fields leave the layout's own text in place.
		if(notice.getTitle()!=null){
			mTitle.setText(notice.getTitle());
		}
		if(notice.getContent()!=null){
			mContent.setText(notice.getContent());
		}
		if(notice.getTime()!=null){
			mTime.setText(notice.getTime());
		}
	}
}
