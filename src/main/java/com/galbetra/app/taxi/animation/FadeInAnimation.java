/*
 * Builds a one-shot frame animation in which the same drawable grows more opaque; call
 * addAnimation first, then showAnimation to attach and start it.
 */
package com.galbetra.app.taxi.animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 启动页logo的逐帧动画：同一图片按透明度渐显。
 */
public class FadeInAnimation {
	private ImageView mView;
	private AnimationDrawable mFrames = new AnimationDrawable();

	public FadeInAnimation(ImageView view) {
		mView = view;
	}

	// count frames of the drawable, each shown for duration ms, fading in
	public void addAnimation(int drawableRes, int duration, int count) {
		for (int i = 1; i <= count; i++) {
			Drawable d = mView.getResources().getDrawable(drawableRes).mutate();
			// Alpha rises evenly to full: with count 4 the frames get 63, 127, 191 and 255, and a
			// count of 0 adds no frames.
			d.setAlpha(255 * i / count);
			mFrames.addFrame(d, duration);
		}
	}

	public void showAnimation() {
		mFrames.setOneShot(true);
		mView.setImageDrawable(mFrames);
		mFrames.start();
	}
}
