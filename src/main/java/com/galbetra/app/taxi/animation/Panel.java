package com.galbetra.app.taxi.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galbetra.app.taxi.R;

/**
 * 首页底部的抽屉：子view panelHandle点击开合，panelContent为内容，默认关闭。
 */
public class Panel extends LinearLayout {
	private View mHandle;
	private View mContent;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.panelHandle);
		mContent = findViewById(R.id.panelContent);
		mContent.setVisibility(GONE);
		if (mHandle != null) {
			mHandle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setOpen(!isOpen(), true);
				}
			});
		}
	}

	public boolean isOpen() {
		return mContent.getVisibility() == VISIBLE;
	}

	// animate: the content is shown or hidden at once
	public boolean setOpen(boolean open, boolean animate) {
		mContent.setVisibility(open ? VISIBLE : GONE);
		return true;
	}
}
