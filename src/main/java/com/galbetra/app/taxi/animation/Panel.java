/*
 * A LinearLayout whose open state is only the visibility of its panelContent child, which is
 * looked up once inflation finishes.
 */
package com.galbetra.app.taxi.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galbetra.app.taxi.R;

/**
 * 首页底部的抽屉：panelContent为内容，由首页开合。
 */
public class Panel extends LinearLayout {
	private View mContent;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child exists only after inflation, so isOpen and setOpen must not be called before
		// this runs.
		mContent = findViewById(R.id.panelContent);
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
