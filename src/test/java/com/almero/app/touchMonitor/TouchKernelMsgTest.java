/*
 * Exercises the kernel message screen: refresh shows dmesg behind a progress dialog, and connect
 * streams the lines to a TCP listener until connect is tapped again or the screen stops. It also
 * checks that a non-numeric port does nothing and that a two-finger pinch resizes the text. The
 * expected output is the first dmesg line, taken in setup by running dmesg through /system/bin/sh.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The kernel-message viewer: dmesg through the phone's shell, and streaming to a listener. */
@RunWith(RobolectricTestRunner.class)
public class TouchKernelMsgTest {
	private ActivityController<TouchKernelMsg> controller;
	private TouchKernelMsg screen;
	private TextView text;
	private String firstLine;

	@Before
	public void open() throws Exception {
		// Needs /system/bin/sh on the machine that runs the tests; stderr is merged, so the first
		// line is whatever dmesg prints first.
		Process dmesg = new ProcessBuilder("/system/bin/sh", "-c", "dmesg").redirectErrorStream(true).start();
		firstLine = new BufferedReader(new InputStreamReader(dmesg.getInputStream())).readLine();
		controller = Robolectric.buildActivity(TouchKernelMsg.class).setup();
		screen = controller.get();
		text = screen.findViewById(R.id.txt_kmsg_state);
	}

	/** Taps refresh, lets dmesg's readers finish, and waits until the progress dialog has gone. */
	private void refresh() throws Exception {
		screen.findViewById(R.id.btn_refresh).performClick();
		// Refresh reads dmesg on other threads, so real time passes before the main looper is run.
		Thread.sleep(500);
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for up to 10 s; if the deadline passes the loop just ends, and the
		// caller's assertions report the failure.
		do {
			Thread.sleep(20);
			Device.idle(0);
		} while (!(text.getText().toString().contains(firstLine) && !ShadowDialog.getLatestDialog().isShowing())
				&& System.currentTimeMillis() < end);
	}

	private void connect(String ip, int port) {
		((EditText) screen.findViewById(R.id.ip)).setText(ip);
		((EditText) screen.findViewById(R.id.port)).setText(port < 0 ? "" : Integer.toString(port));
		screen.findViewById(R.id.connect).performClick();
		Device.idle(0);
	}

	@Test
	public void refreshShowsDmesgBehindAProgressDialog() throws Exception {
		refresh();
		assertTrue(text.getText().toString().contains(firstLine));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void connectedDmesgLinesReachTheListenerUntilConnectAgainOrStop() throws Exception {
		// Port 0 takes a free port, and a backlog of 1 on the loopback address keeps the listener
		// local to this test.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			connect("127.0.0.1", listener.getLocalPort());
			try (Socket client = listener.accept()) {
				refresh();
				BufferedReader lines = new BufferedReader(new InputStreamReader(client.getInputStream()));
				assertEquals(firstLine, lines.readLine());

				// Tapping connect while connected disconnects; the loop below drains until end of
				// stream, and the 5 s timeout turns a missing close into a failure.
				screen.findViewById(R.id.connect).performClick();
				Device.idle(0);
				client.setSoTimeout(5000);
				while (lines.readLine() != null) {
				}
			}

			screen.findViewById(R.id.connect).performClick();
			Device.idle(0);
			try (Socket client = listener.accept()) {
				// Stopping the screen must close the socket, so the next read returns -1.
				controller.pause().stop();
				client.setSoTimeout(5000);
				assertEquals(-1, client.getInputStream().read());
			}
		}
	}

	@Test
	public void aPortThatIsNotANumberChangesNothing() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			connect("127.0.0.1", -1);
			// accept must time out after 500 ms, and any connection fails the test.
			listener.setSoTimeout(500);
			try (Socket client = listener.accept()) {
				throw new AssertionError("connected to " + client);
			} catch (SocketTimeoutException expected) {
			}
			// The button label stays "connect".
			assertEquals("connect", ((TextView) screen.findViewById(R.id.connect)).getText().toString());
		}
	}

	private static MotionEvent fingers(int action, float spread) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 1;
		at[0].x = 10;
		at[1].x = 10 + spread;
		long now = SystemClock.uptimeMillis();
		// Two pointers, ids 0 and 1, at x 10 and 10 + spread; the remaining arguments are meta
		// state, button state, x and y precision 1, and zero device id, edge flags, source and
		// flags.
		return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aTwoFingerPinchResizesTheText() {
		// The pinch starts with the fingers 50 apart.
		screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_2_DOWN, 50));
		float start = text.getTextSize();
		// Spreading from 150 to 650 in steps of 100 should enlarge the text, and closing back to
		// 50 should shrink it.
		for (int spread = 150; spread <= 650; spread += 100) {
			screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, spread));
		}
		float spreadOut = text.getTextSize();
		assertTrue(spreadOut + " > " + start, spreadOut > start);
		for (int spread = 550; spread >= 50; spread -= 100) {
			screen.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, spread));
		}
		assertTrue(text.getTextSize() + " < " + spreadOut, text.getTextSize() < spreadOut);
	}
}
