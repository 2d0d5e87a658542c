/*
 * Runs the menu, touch log, register editor and DataManager on the maxim max11871 device. It
 * checks the menu's enabled entries and the editor's row labels. It also checks that the touch log
 * shows versions without sending any command, and how key2 selects one byte of a register.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The app on the stand-in max11871 (stubs/device-max11871), in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class Max11871Test {
	@After
	public void resetDevice() throws Exception {
		DataManager.getInstance().resetConfig();
	}

	@Test
	public void menuDisablesBaselineAndWifiDebug() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		assertEquals("maxim/max11871", menu.findPreference("touch_model_type").getSummary());
		assertEquals("Baseline", menu.findPreference("touch_baseline").getTitle());
		assertFalse(menu.findPreference("touch_baseline").isEnabled());
		assertFalse(menu.findPreference("wifi_debug_mode").isEnabled());
	}

	@Test
	public void touchLogShowsTheDriverAndFirmwareVersions() throws Exception {
		int mark = Device.log().size();
		TouchInfo screen = Robolectric.setupActivity(TouchInfo.class);
		assertEquals("Driver: 1.4\nFirmware: 0x0A12\n", ((TextView) screen.findViewById(R.id.verText)).getText().toString());
		// Unlike on the tma400, where opening the touch log sends 508 0, nothing reaches the
		// device log here.
		assertEquals(Arrays.asList(), Device.since(mark));
	}

	@Test
	public void editorRowsHaveNoKeyLabel() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TouchControl editor = Robolectric.setupActivity(TouchControl.class);
		// On this chip a row shows only its name and value, and the numeric key label stays empty.
		assertEquals("", TouchControlTest.row(editor, 0, R.id.regIntKey));
		assertEquals("CONFIG_ID", TouchControlTest.row(editor, 0, R.id.regStrKey));
		assertEquals("258 ", TouchControlTest.row(editor, 0, R.id.regVal));
	}

	@Test
	public void readsKey1HighWithKey2AndWritesDataHigh() throws Exception {
		DataManager device = DataManager.getInstance();
		assertEquals(14, device.getTouchConfigFromDevice(3, 0xFF00));
		// Key2 0xFF00 picks the high byte of register 3 (14), and 0xFF picks its low byte (24).
		assertEquals(24, device.getTouchConfigFromDevice(3, 0xFF));
		// Register 27 returns 1079, more than a byte holds.
		assertEquals(1079, device.getTouchConfigFromDevice(27, 0));
		device.setTouchConfigToDevice(3, 0xFF, 30);
		assertEquals(30, device.getTouchConfigFromDevice(3, 0xFF));
		// Writing 30 through the low byte leaves the high byte at 14.
		assertEquals(14, device.getTouchConfigFromDevice(3, 0xFF00));
		device.setTouchConfigToDevice(28, 0, 1500);
		assertEquals(1500, device.getTouchConfigFromDevice(28, 0));
	}
}
