/*
 * Checks that the touch log screen on the mxt224e appends the device's touchlog file every 100 ms
 * of looper time while resumed. It also checks that the view scrolls to the end and that appending
 * stops on pause.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;

import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The touch log on the stand-in mxt224e. */
@RunWith(RobolectricTestRunner.class)
public class TouchInfoTest {
	@Test
	public void pollsTheTouchLogWhileResumed() throws Exception {
		// The expected text is the whole file, read from the device directory given in
		// TOUCH_DEVICE_DIR.
		String touchlog = new String(Files.readAllBytes(Paths.get(System.getenv("TOUCH_DEVICE_DIR"), "proc", "touchlog")));
		ActivityController<TouchInfo> controller = Robolectric.buildActivity(TouchInfo.class).setup();
		TouchInfo screen = controller.get();
		TextView log = screen.findViewById(R.id.statusText);
		assertEquals("", ((TextView) screen.findViewById(R.id.verText)).getText().toString());

		Device.idle(100);
		assertEquals(touchlog, log.getText().toString());
		Device.idle(100);
		assertEquals(touchlog + touchlog, log.getText().toString());

		Device.idle(3000);
		ScrollView scroll = screen.findViewById(R.id.scroll);
		// After 3 s of polling the view is scrolled to its bottom, so the scroll offset equals the
		// text height minus the visible height.
		assertEquals(log.getHeight() - scroll.getHeight(), scroll.getScrollY());

		controller.pause();
		String paused = log.getText().toString();
		Device.idle(1000);
		// Nothing is appended after pause, even after 1 s.
		assertEquals(paused, log.getText().toString());
	}
}
