/*
 * Runs the menu, register editor, touch log and DataManager on the cypress tma400 device. The
 * editor test traces a full apply: one 505 command per table row, then 501 0, all behind a
 * progress dialog. Leaving the editor then sends 509 0. Each test mounts external storage first
 * and resets the device config after.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app on the stand-in tma400 (stubs/device-tma400), in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class Tma400Test {
	@Before
	public void mountSdcard() {
		// The editor needs mounted external storage, so this is set before any activity opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void resetDevice() throws Exception {
		DataManager.getInstance().resetConfig();
	}

	@Test
	public void menuTakesTheTma4xxEntries() {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		assertEquals("cypress/tma400", menu.findPreference("touch_model_type").getSummary());
		assertEquals("Diff", menu.findPreference("touch_delta").getTitle());
		assertEquals("Raw counts of the TMA4xx panel", menu.findPreference("touch_reference").getSummary());
		assertEquals("Baseline counts of the TMA4xx panel", menu.findPreference("touch_baseline").getSummary());
		assertTrue(menu.findPreference("touch_baseline").isEnabled());
		assertTrue(menu.findPreference("wifi_debug_mode").isEnabled());
	}

	@Test
	public void editorAppliesEveryRowAndFreesTheConfigOnLeaving() throws Exception {
		ActivityController<TouchControl> controller = Robolectric.buildActivity(TouchControl.class).setup();
		TouchControl editor = controller.get();
		assertEquals("Vendor: \tcypress\nChipset: \ttma400\nTouch ID: \t 2 1024 2", ShadowToast.getTextOfLatestToast());
		assertEquals("(0x0008) : ", TouchControlTest.row(editor, 0, R.id.regIntKey));
		assertEquals("5 ", TouchControlTest.row(editor, 0, R.id.regVal));
		// On this chip the editor hides refresh and offers apply.
		assertEquals(View.GONE, editor.findViewById(R.id.button_refresh).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.button_apply).getVisibility());

		// This value is written straight to the device after the editor has read its rows.
		DataManager.getInstance().setTouchConfigToDevice(19, 2, 20);
		int mark = Device.log().size();
		editor.findViewById(R.id.button_apply).performClick();
		Device.idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog shows right after the tap and has gone after 200 ms of looper time.
		Device.idle(200);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		List<String> sent = Device.since(mark);
		int rows = DataSource.cypress_tma4xx_TouchConfigTable.length;
		assertEquals(rows + 1, sent.size());
		// Row 0 packs key1 8 into bits 16 and up and the value 5 into the low byte: 8 << 16 | 5 =
		// 524293.
		assertEquals("505 " + (8 << 16 | 5), sent.get(0));
		// Row 2 is key1 19 and key2 2 with value 16, packed as 19 << 16 | 2 << 8 | 16 = 1245712;
		// apply sends the editor's own value 16, not the 20 written above.
		assertEquals("505 " + (19 << 16 | 2 << 8 | 16), sent.get(2));
		// 501 0 comes once, after all rows.
		assertEquals("501 0", sent.get(rows));

		mark = Device.log().size();
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("509 0"), Device.since(mark));
	}

	@Test
	public void touchLogShowsTheVersionsAndTheFirstConfigEntry() throws Exception {
		// The editor is opened and closed first; the touch log then shows a CONFIG_VERSION whose
		// first byte 0x05 matches row 0's value 5.
		Robolectric.buildActivity(TouchControl.class).setup().pause().stop().destroy();
		int mark = Device.log().size();
		TouchInfo screen = Robolectric.setupActivity(TouchInfo.class);
		assertEquals(Arrays.asList("508 0"), Device.since(mark));
		assertEquals("Driver: 2.0.1\nIC: 0x0412\nCONFIG_VERSION: 0x05 0x12",
				((TextView) screen.findViewById(R.id.verText)).getText().toString());
	}

	@Test
	public void readsByKey1AndWritesOnlyTheLowByte() throws Exception {
		DataManager device = DataManager.getInstance();
		assertEquals(5, device.getTouchConfigFromDevice(8, 0));
		assertEquals(40, device.getTouchConfigFromDevice(405, 16));
		device.setTouchConfigToDevice(405, 16, 300);
		// 300 & 0xff = 44, so only the low byte is stored.
		assertEquals(300 & 0xff, device.getTouchConfigFromDevice(405, 16));
	}
}
