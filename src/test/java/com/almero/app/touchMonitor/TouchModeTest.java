/*
 * Tests the touch-mode screen by writing a mode number into the touchmode file under
 * TOUCH_DEVICE_DIR, letting time pass with Device.idle, and checking the result label's text and
 * colour. It also checks that Device's log gains no entries after Back or while paused. The After
 * hook writes 0 back, so each test starts from mode 0.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The touch-mode monitor, with the stand-in device's touch mode changed under it. */
@RunWith(RobolectricTestRunner.class)
public class TouchModeTest {
	/**
	 * TOUCH_DEVICE_DIR must be set when the test class is constructed.
	 */
	private final Path modeFile = Paths.get(System.getenv("TOUCH_DEVICE_DIR"), "touchmode");

	private void setMode(int mode) throws Exception {
		// Files.write replaces the file's content, so setMode(1) leaves exactly "1\n".
		Files.write(modeFile, (mode + "\n").getBytes());
	}

	@After
	public void powerOnMode() throws Exception {
		setMode(0);
	}

	@Test
	public void showsTheModeEveryThreeSecondsUntilBack() throws Exception {
		TouchMode screen = Robolectric.setupActivity(TouchMode.class);
		TextView result = screen.findViewById(R.id.touch_mode_result);
		// At 2900 ms the label is still empty and at 3000 ms it is filled, so the first reading
		// comes three seconds after start, not at launch.
		Device.idle(2900);
		assertEquals("", result.getText().toString());
		Device.idle(100);
		assertEquals("Normal(Finger) Mode", result.getText().toString());
		assertEquals(Color.BLUE, result.getCurrentTextColor());

		setMode(1);
		Device.idle(3000);
		assertEquals("Glove Mode", result.getText().toString());
		setMode(2);
		Device.idle(3000);
		assertEquals("Pen Mode", result.getText().toString());
		// An unknown value such as 7 leaves the last label, "Pen Mode", in place.
		setMode(7);
		Device.idle(3000);
		assertEquals("Pen Mode", result.getText().toString());

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		// since(mark) returns only entries added after this length, so an empty list means nothing
		// was logged after Back.
		int mark = Device.log().size();
		Device.idle(6000);
		assertEquals(Arrays.asList(), Device.since(mark));
	}

	@Test
	public void pollingStopsWhilePausedAndResumes() throws Exception {
		ActivityController<TouchMode> screen = Robolectric.buildActivity(TouchMode.class).setup().pause();
		int mark = Device.log().size();
		Device.idle(6000);
		assertEquals(Arrays.asList(), Device.since(mark));
		screen.resume();
		Device.idle(3000);
		// Exactly one entry appears within 3000 ms of resuming.
		assertEquals(Arrays.asList("7201 0"), Device.since(mark));
	}
}
