/*
 * Exercises the register editor on the atmel mxt224e: its rows, the dialog that writes one
 * register, refresh, reset, and the three user slots. Each slot is kept both as a device bank and
 * as a SharedPreferences file named user0 to user2, whose keys join key1 and key2 as "7-0". Tests
 * check the device log after a mark, the stored preferences and the row text. Every test opens a
 * new editor on mounted storage, and the device banks are reset after.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The register editor on the stand-in mxt224e. */
@RunWith(RobolectricTestRunner.class)
public class TouchControlTest {
	/**
	 * List position of the IDLEACQINT row, which is register 7-0 with the value 32 at power-on.
	 */
	static final int IDLEACQINT = 0;
	private TouchControl editor;
	private DataManager device;

	@Before
	public void openEditor() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		editor = Robolectric.setupActivity(TouchControl.class);
		Device.idle(0);
		device = DataManager.getInstance();
	}

	/** Puts every bank of the stand-in device back to its power-on values. */
	@After
	public void resetDevice() {
		// Goes from bank 2 down to 0 so the device ends on bank 0, matching currentUserIndex
		// below.
		for (int bank = 2; bank >= 0; bank--) {
			device.setUserConfigToDevice(bank);
			device.resetConfig();
		}
		device.currentUserIndex = 0;
	}

	/** The text of a view of the row at this position, as the list shows it now. */
	static String row(TouchControl editor, int position, int view) {
		// Lets the list lay out and redraw after a change before its rows are read.
		Device.idle(20);
		ListView list = editor.getListView();
		// ListView keeps views only for visible rows, so the position is made relative to the
		// first visible one; a row scrolled out of view gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(view)).getText().toString();
	}

	@Test
	public void opensWithEveryRegisterAndSnapshotsTheSlots() throws Exception {
		assertEquals(DataSource.atmel_mxt224e_TouchConfigTable.length, editor.getListAdapter().getCount());
		assertEquals("T7-0 : ", row(editor, IDLEACQINT, R.id.regIntKey));
		assertEquals("IDLEACQINT", row(editor, IDLEACQINT, R.id.regStrKey));
		assertEquals("32 ", row(editor, IDLEACQINT, R.id.regVal));
		assertEquals("Vendor: \tatmel\nChipset: \tmxt224e\nTouch ID: \t 1 548 5", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.BLUE, ((ColorDrawable) editor.findViewById(R.id.button_user1).getBackground()).getColor());
		assertEquals(Color.GRAY, ((ColorDrawable) editor.findViewById(R.id.button_user3).getBackground()).getColor());
		// 6001 0 selects bank 0 on opening, matching user1 shown as the selected button.
		assertTrue(Device.log().contains("touch device: 6001 0"));
		for (int slot = 0; slot < 3; slot++) {
			// Opening stores the current value of every register into all three slots.
			assertEquals(32, editor.getSharedPreferences("user" + slot, Context.MODE_PRIVATE).getInt("7-0", -1));
		}
		String[] marker = new File(Environment.getExternalStorageDirectory(), "touch_monitor").list();
		assertTrue(marker[0].startsWith("touch_monitor_log."));
	}

	private AlertDialog openRow(int position) {
		// The row position doubles as the item id.
		editor.getListView().performItemClick(null, position, position);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(AlertDialog dialog, String text, int button) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		Device.idle(0);
	}

	@Test
	public void editingARowWritesStoresAndApplies() throws Exception {
		AlertDialog dialog = openRow(IDLEACQINT);
		assertEquals("Current value: 32\n Set new value:", shadowOf(dialog).getMessage().toString());
		int mark = Device.log().size();
		answer(dialog, "60", DialogInterface.BUTTON_POSITIVE);

		// The value 60 goes into bits 16 and up, key1 7 into bits 8 to 15 and key2 0 into the low
		// byte: 3932160 + 1792 = 3933952; 501 0 follows.
		assertEquals(Arrays.asList("505 " + (60 << 16 | 7 << 8), "501 0"), Device.since(mark));
		assertEquals(60, device.getTouchConfigFromDevice(7, 0));
		assertEquals(60, editor.getSharedPreferences("user0", Context.MODE_PRIVATE).getInt("7-0", -1));
		assertEquals("60 ", row(editor, IDLEACQINT, R.id.regVal));
	}

	@Test
	public void anEmptyOrUnparsableValueOrCancelChangesNothing() throws Exception {
		int mark = Device.log().size();
		answer(openRow(IDLEACQINT), "", DialogInterface.BUTTON_POSITIVE);
		// A lone minus sign is no number, so, like an empty field and cancel, it sends nothing.
		answer(openRow(IDLEACQINT), "-", DialogInterface.BUTTON_POSITIVE);
		answer(openRow(IDLEACQINT), "70", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(), Device.since(mark));
		assertEquals(32, device.getTouchConfigFromDevice(7, 0));
	}

	@Test
	public void refreshRereadsAndResetRestoresTheSlot() throws Exception {
		// Changed behind the editor's back, so only a refresh shows it.
		device.setTouchConfigToDevice(7, 0, 61);
		editor.findViewById(R.id.button_refresh).performClick();
		assertEquals("61 ", row(editor, IDLEACQINT, R.id.regVal));

		int mark = Device.log().size();
		editor.findViewById(R.id.button_reset).performClick();
		// Reset sends 503 0 and brings both the row and slot user0 back to 32.
		assertEquals(Arrays.asList("503 0"), Device.since(mark));
		assertEquals("32 ", row(editor, IDLEACQINT, R.id.regVal));
		assertEquals(32, editor.getSharedPreferences("user0", Context.MODE_PRIVATE).getInt("7-0", -1));
	}

	@Test
	public void userButtonsLoadTheirSlots() throws Exception {
		answer(openRow(IDLEACQINT), "60", DialogInterface.BUTTON_POSITIVE);

		int mark = Device.log().size();
		editor.findViewById(R.id.button_user2).performClick();
		// The second button selects bank 1 with 6001 1, then sends 501 0; its slot still holds 32
		// because the 60 went only to slot 0.
		assertEquals(Arrays.asList("6001 1", "501 0"), Device.since(mark));
		assertEquals(Color.BLUE, ((ColorDrawable) editor.findViewById(R.id.button_user2).getBackground()).getColor());
		assertEquals(Color.GRAY, ((ColorDrawable) editor.findViewById(R.id.button_user1).getBackground()).getColor());
		assertEquals("32 ", row(editor, IDLEACQINT, R.id.regVal));

		editor.findViewById(R.id.button_user1).performClick();
		assertEquals("60 ", row(editor, IDLEACQINT, R.id.regVal));
	}

	@Test
	public void reopeningKeepsTheSavedPresets() throws Exception {
		editor.findViewById(R.id.button_user2).performClick();
		answer(openRow(IDLEACQINT), "60", DialogInterface.BUTTON_POSITIVE);
		// A second editor opening must not overwrite slot user1, which holds the 60 written while
		// the second button was selected.
		Robolectric.setupActivity(TouchControl.class);
		assertEquals(60, editor.getSharedPreferences("user1", Context.MODE_PRIVATE).getInt("7-0", -1));
	}

	@Test
	public void withNoKeyTableTheScreenStaysBlank() {
		ConfigKey[] table = DataManager.configKeyTable;
		// configKeyTable is static and shared by all tests in the JVM, so it is restored in
		// finally even if the assertion fails.
		DataManager.configKeyTable = null;
		try {
			assertNull(Robolectric.buildActivity(TouchControl.class).setup().destroy().get().getListAdapter());
		} finally {
			DataManager.configKeyTable = table;
		}
	}
}
