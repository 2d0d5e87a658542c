package com.almero.app.touchMonitor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Test helpers: what reached the stand-in device, the main looper's clock and menu clicks. */
final class Device {
	private Device() {
	}

	/** Every line the stand-in device has logged in this JVM, "touch device: CMD ARG". */
	static List<String> log() throws Exception {
		// TOUCH_DEVICE_LOG must be set. With no file yet the log is empty, so a mark of 0 still
		// works.
		File file = new File(System.getenv("TOUCH_DEVICE_LOG"));
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
				: Collections.<String>emptyList();
	}

	/** The commands logged after log().size() was mark, as "CMD ARG". */
	static List<String> since(int mark) throws Exception {
		List<String> lines = log();
		// mark must come from an earlier log().size(). Each line loses its "touch device: "
		// prefix, 14 characters.
		return lines.subList(mark, lines.size()).stream()
				.map(line -> line.substring("touch device: ".length())).toList();
	}

	static void idle(long millis) {
		// Runs main-looper tasks due within millis on the paused clock; 0 runs only those already
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the menu entry with this key, as the list of the menu does. */
	static void click(PreferenceActivity menu, String key) {
		ListAdapter entries = menu.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Items are matched by identity, so an unknown key clicks nothing and the test fails
			// later at its assertion.
			if (entries.getItem(i) == menu.findPreference(key)) {
				menu.getListView().performItemClick(null, i, entries.getItemId(i));
			}
		}
		// Lets work the click posted to the main looper run before the caller asserts.
		idle(0);
	}
}
