/*
 * Checks through the DataManager singleton how the default atmel device reads and writes registers
 * addressed by key1 and key2. It also checks how wide written values are cut and which registers
 * come back signed.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataManager's packing and sign extension for an atmel chip, the stand-in mxt224e. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	@After
	public void resetDevice() throws Exception {
		// The singleton keeps register values between tests, so each test's writes are undone
		// here.
		DataManager.getInstance().resetConfig();
	}

	@Test
	public void readsAndWritesKey1AndKey2AsTheChipPacksThem() throws Exception {
		DataManager device = DataManager.getInstance();
		assertEquals(19, device.getTouchConfigFromDevice(9, 3));
		assertEquals(11, device.getTouchConfigFromDevice(9, 4));
		// 799 is wider than a byte, so register 18 holds at least 16 bits.
		assertEquals(799, device.getTouchConfigFromDevice(9, 18));

		device.setTouchConfigToDevice(9, 3, 17);
		assertEquals(17, device.getTouchConfigFromDevice(9, 3));
		assertEquals(11, device.getTouchConfigFromDevice(9, 4));
		device.setTouchConfigToDevice(9, 18, 70000);
		// Only the low 16 bits remain: 70000 - 65536 = 4464.
		assertEquals(70000 & 0xffff, device.getTouchConfigFromDevice(9, 18));
	}

	@Test
	public void signedRegistersAreSignExtendedFromAByte() throws Exception {
		DataManager device = DataManager.getInstance();
		assertEquals(-5, device.getTouchConfigFromDevice(9, 22));
		device.setTouchConfigToDevice(9, 22, -3);
		assertEquals(-3, device.getTouchConfigFromDevice(9, 22));
		device.setTouchConfigToDevice(9, 18, 0xfd);
		// 0xfd is 253 unsigned and -3 as a signed byte; register 18 gives back 253, unlike
		// register 22.
		assertEquals(0xfd, device.getTouchConfigFromDevice(9, 18));
	}
}
