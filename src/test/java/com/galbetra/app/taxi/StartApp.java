/*
 * Runs the app's launcher screen under Robolectric and follows it through at most three screens,
 * printing each one's class name and visible texts. After printing a screen, it polls for the next
 * started activity every 20 ms, idling the main looper each time, for up to 300 tries (about six
 * seconds). It then builds and sets up that activity from the intent. The walk ends early when no
 * screen is started in time.
 */
package com.galbetra.app.taxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would: its launcher BeforeLogin runs in Robolectric (its host), talking
 * to the server that -Dtaxi.server names, and prints each screen it reaches with that screen's texts.
 * Run with: mvn test -Dtest=StartApp -Dtaxi.server=http://127.0.0.1:8612/
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		if (System.getProperty("taxi.server") == null) {
			// Set only when absent, so a value given on the command line wins.
			System.setProperty("taxi.server", "http://127.0.0.1:8612/"); // never the addresses in the code
		}
		Activity screen = Robolectric.buildActivity(BeforeLogin.class).setup().get();
		for (int i = 0; i < 3 && screen != null; i++) {
			print(screen);
			Intent next = null;
			for (int t = 0; t < 300 && next == null; t++) {
				Thread.sleep(20);
				// Idling runs whatever has been posted to the main looper so far; without it no
				// callback queued there would run, and no next start would appear.
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(screen).getNextStartedActivity();
			}
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " — texts:" + texts);
	}

	private static void collect(View v, StringBuilder out) {
		// Only shown, non-empty text views are collected; the walk is depth-first, so texts come
		// out in layout order, each in brackets.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
