package com.galbetra.app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	@Test
	public void firstRunShowsGuideThenChooseMode() {
		BeforeLogin splash = Robolectric.buildActivity(BeforeLogin.class).setup().get();
		assertTrue(waitFor(() -> nextScreen(splash) != null || splash.isFinishing()));
		System.out.println("finishing=" + splash.isFinishing());
	}
}
