package com.almero.test;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's knock-on control driver. Sky_Ctrl_Touch_With_Arg stores a value under
 * its command and Sky_Ctrl_Touch reads it back: 7401 reads what 7400 wrote, and 7420 to 7429 read
 * what 7410 to 7419 wrote. As in the driver, the values outlive each caller; all start at 0.
 */
public class Sky_ctrl_drv {
	private static final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

	public void Sky_Ctrl_Touch_With_Arg(int cmd, int value) {
		values.put(cmd, value);
	}

	public int Sky_Ctrl_Touch(int cmd) {
		Integer value = values.get(cmd == 7401 ? 7400 : cmd - 10);
		return value == null ? 0 : value;
	}
}
