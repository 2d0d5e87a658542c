/*
 * Launches the app the way the launcher would, by resolving the manifest's launch intent to its
 * activity class. It checks that the result is the main menu showing the default atmel mxt224e
 * chip and its touch ID. It then draws the window into a bitmap and saves it as
 * target/main-menu.png.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: the manifest's launcher activity opens on the default stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensTheMenuWithTheChip() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Takes the class named in the intent, so a change of launcher activity in the manifest is
		// followed here; the cast to MainActivity fails if that class is another screen.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		MainActivity menu = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs what the menu posted to the main looper, so the toast and touchInfo are set before
		// they are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("atmel/mxt224e", menu.findPreference("touch_model_type").getSummary());
		assertEquals("Vendor: \tatmel\nChipset: \tmxt224e", ShadowToast.getTextOfLatestToast());
		assertEquals(" 1 548 5", DataManager.getInstance().touchInfo.get("Touch ID"));

		View screen = menu.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream png = new FileOutputStream(new File("target", "main-menu.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
