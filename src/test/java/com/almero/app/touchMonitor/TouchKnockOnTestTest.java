/*
 * Checks the knock-on screen against the driver class Sky_ctrl_drv. It covers the values the
 * screen shows on opening, the on/off switch with the five fields it writes for the first vendor,
 * and the limits the seek bars apply before sending. Tests set driver values with
 * Sky_Ctrl_Touch_With_Arg and read what the screen wrote with Sky_Ctrl_Touch.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.test.Sky_ctrl_drv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The knock-on screen on the stand-in knock-on control driver. */
@RunWith(RobolectricTestRunner.class)
public class TouchKnockOnTestTest {
	private final Sky_ctrl_drv driver = new Sky_ctrl_drv();
	private TouchKnockOnTest screen;

	/** The driver's state: off, intervals 45, 30 and 12, SyncPerX 8 and 16, fields 1 to 5. */
	@Before
	public void open() {
		int[] values = { 45, 30, 12, 8, 16, 1, 2, 3, 4, 5 };
		// 7400 is written as 0, and 7410 to 7419 take the ten values in order, before the screen
		// opens and shows them.
		driver.Sky_Ctrl_Touch_With_Arg(7400, 0);
		for (int i = 0; i < values.length; i++) {
			driver.Sky_Ctrl_Touch_With_Arg(7410 + i, values[i]);
		}
		screen = Robolectric.setupActivity(TouchKnockOnTest.class);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private SeekBar release(int id, int progress) {
		SeekBar bar = screen.findViewById(id);
		bar.setProgress(progress);
		// setProgress alone does not send; the screen writes on the stop-tracking callback, called
		// here as a finger lift would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		return bar;
	}

	@Test
	public void showsTheDriversValues() {
		assertEquals("KnockOn is Off", text(R.id.id_button_knockon_switch));
		// The first-leave field shows 3, the eighth value, which was written at 7417.
		assertEquals("3", text(R.id.id_edit_1st_leave));
		assertEquals("[Atmel] Idle Interval: 45 [4msec]", text(R.id.id_txt_idle_interval));
		assertEquals("[Atmel] Active To Idle: 12 [2sec]", text(R.id.id_txt_active_to_idle));
		assertEquals("[Atmel] Active SyncPerX: 16", text(R.id.id_txt_active_syncsperx));
		assertEquals(30, ((SeekBar) screen.findViewById(R.id.id_seekbar_active_interval)).getProgress());
	}

	@Test
	public void theSwitchTogglesAndWritesTheFieldsForTheFirstVendor() {
		((EditText) screen.findViewById(R.id.id_edit_threshold)).setText("42");
		screen.findViewById(R.id.id_button_knockon_switch).performClick();
		assertEquals("KnockOn is On", text(R.id.id_button_knockon_switch));
		assertEquals(1, driver.Sky_Ctrl_Touch(7401));
		// Switching on writes 1 at 7401 and the threshold 42 at 7426.
		assertEquals(42, driver.Sky_Ctrl_Touch(7426));

		screen.findViewById(R.id.id_button_knockon_switch).performClick();
		assertEquals("KnockOn is Off", text(R.id.id_button_knockon_switch));
		assertEquals(0, driver.Sky_Ctrl_Touch(7401));

		((Spinner) screen.findViewById(R.id.id_spinner_vendor_id)).setSelection(1);
		((EditText) screen.findViewById(R.id.id_edit_threshold)).setText("43");
		screen.findViewById(R.id.id_button_knockon_switch).performClick();
		assertEquals(1, driver.Sky_Ctrl_Touch(7401));
		// With the second vendor selected the switch still writes 7401, but the threshold stays
		// 42, not 43.
		assertEquals(42, driver.Sky_Ctrl_Touch(7426));
	}

	@Test
	public void aFieldThatIsNotANumberSendsNoneOfTheFive() {
		((EditText) screen.findViewById(R.id.id_edit_threshold)).setText("42");
		((EditText) screen.findViewById(R.id.id_edit_1st_leave)).setText("");
		screen.findViewById(R.id.id_button_knockon_switch).performClick();
		assertEquals("KnockOn is On", text(R.id.id_button_knockon_switch));
		assertEquals(1, driver.Sky_Ctrl_Touch(7401));
		// One empty field keeps the threshold unsent, so 7426 still reads 2, yet the switch turns
		// on.
		assertEquals(2, driver.Sky_Ctrl_Touch(7426));
	}

	@Test
	public void intervalsKeepTheirFloorAndOrder() {
		// Trace: active 2 is raised to the floor 4, and idle 3 likewise to 4. Active 60 is cut to
		// the idle value 4, and idle 0 is raised to the active value 4. With active at 0, idle 0
		// is kept and shown as Deep Sleep, and 255 shows as FreeRun.
		assertEquals(4, release(R.id.id_seekbar_active_interval, 2).getProgress());
		assertEquals(4, driver.Sky_Ctrl_Touch(7421));
		assertEquals(4, release(R.id.id_seekbar_idle_interval, 3).getProgress());
		assertEquals(4, driver.Sky_Ctrl_Touch(7420));

		assertEquals(4, release(R.id.id_seekbar_active_interval, 60).getProgress());
		assertEquals(4, driver.Sky_Ctrl_Touch(7421));
		assertEquals("[Atmel] Active Interval: 4 [0msec]", text(R.id.id_txt_active_interval));
		assertEquals(4, release(R.id.id_seekbar_idle_interval, 0).getProgress());
		assertEquals(4, driver.Sky_Ctrl_Touch(7420));

		release(R.id.id_seekbar_active_interval, 0);
		release(R.id.id_seekbar_idle_interval, 0);
		assertEquals(0, driver.Sky_Ctrl_Touch(7420));
		assertEquals("[Atmel] Idle Interval: 0 [Deep Sleep]", text(R.id.id_txt_idle_interval));
		release(R.id.id_seekbar_idle_interval, 255);
		assertEquals("[Atmel] Idle Interval: 255 [FreeRun 8~10msec]", text(R.id.id_txt_idle_interval));
	}

	@Test
	public void syncPerXOfOneBecomesTwoAndActiveToIdleIsSentAsIs() {
		// An idle SyncPerX of 1 becomes 2, while active SyncPerX 0 and active-to-idle 1 and 0 are
		// sent unchanged.
		assertEquals(2, release(R.id.id_seekbar_idle_syncsperx, 1).getProgress());
		assertEquals(2, driver.Sky_Ctrl_Touch(7423));
		assertEquals("[Atmel] Idle SyncPerX: 2", text(R.id.id_txt_idle_syncsperx));
		release(R.id.id_seekbar_active_syncsperx, 0);
		assertEquals(0, driver.Sky_Ctrl_Touch(7424));

		release(R.id.id_seekbar_active_to_idle, 1);
		assertEquals(1, driver.Sky_Ctrl_Touch(7422));
		release(R.id.id_seekbar_active_to_idle, 0);
		assertEquals("[Atmel] Active To Idle: 0 [1Cycle]", text(R.id.id_txt_active_to_idle));
	}
}
