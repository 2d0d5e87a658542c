/*
 * Drives the main preference menu on the default atmel mxt224e device. It checks entry titles and
 * enabled state, the commands that calibration and wifi debug send, the keep-screen-on flag, and
 * which entries start another activity. Each test opens a fresh menu and compares only the device
 * log lines written after a mark.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main menu on the default stand-in device, an atmel mxt224e. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity menu;

	@Before
	public void openMenu() {
		menu = Robolectric.setupActivity(MainActivity.class);
		// Runs the work the menu posted to the main looper while opening, before any assertion
		// looks at it.
		Device.idle(0);
	}

	@Test
	public void menuKeepsTheXmlEntriesAndDisablesBaselineOffTma400() {
		assertEquals("Delta", menu.findPreference("touch_delta").getTitle());
		assertEquals("Reference counts of the panel", menu.findPreference("touch_reference").getSummary());
		assertFalse(menu.findPreference("touch_baseline").isEnabled());
		assertTrue(menu.findPreference("wifi_debug_mode").isEnabled());
	}

	@Test
	public void calibrationSendsItsCommand() throws Exception {
		// The log file grows across the whole JVM, so only the lines after this count belong to
		// this test.
		int mark = Device.log().size();
		Device.click(menu, "touch_calibration");
		assertEquals(Arrays.asList("502 5014"), Device.since(mark));
		assertEquals("Calibrated!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiDebugModeSwitchesOnAndOff() throws Exception {
		int mark = Device.log().size();
		Device.click(menu, "wifi_debug_mode");
		// The first tap sends 7004 and the second 7005, so the entry switches between two commands
		// rather than repeating one.
		assertEquals(Arrays.asList("7004 0"), Device.since(mark));
		assertEquals("Enable WifiDebug Mode", ShadowToast.getTextOfLatestToast());

		Device.click(menu, "wifi_debug_mode");
		assertEquals(Arrays.asList("7004 0", "7005 0"), Device.since(mark));
		assertEquals("Disable WifiDebug Mode", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepScreenOnFollowsTheBox() {
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		Device.click(menu, "keep_screen_on");
		assertEquals(keepOn, menu.getWindow().getAttributes().flags & keepOn);
		Device.click(menu, "keep_screen_on");
		assertEquals(0, menu.getWindow().getAttributes().flags & keepOn);
	}

	@Test
	public void eachEntryOpensItsScreen() {
		String[][] entries = {
				{ "touch_model_type", "TouchInfo" }, { "touch_control", "TouchControl" },
				{ "touch_mode", "TouchMode" }, { "touch_kernel_msg", "TouchKernelMsg" },
				{ "touch_test", "TouchTest" }, { "touch_knock_on", "TouchKnockOnTest" } };
		for (String[] entry : entries) {
			Device.click(menu, entry[0]);
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the start caused by its own click.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(entry[0], "com.almero.app.touchMonitor." + entry[1], started.getComponent().getClassName());
		}
		for (String plain : new String[] { "touch_delta", "touch_reference", "touch_baseline", "touch_calibration" }) {
			Device.click(menu, plain);
			// A null here means these four entries act in place and start no screen.
			assertNull(plain, shadowOf(menu).getNextStartedActivity());
		}
	}
}
