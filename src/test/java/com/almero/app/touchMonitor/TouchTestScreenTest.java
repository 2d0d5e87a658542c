/*
 * Tests the TouchTest visualiser by drawing its view into an ARGB bitmap and checking sampled
 * pixels against black. Cell size comes from the view's size split into 19 columns and 11 rows,
 * which lets the tests aim at cell centres and grid lines. touch builds multi-pointer MotionEvents
 * whose pointer ids equal their index. The tests cover the grid, finger traces and the text, and
 * check that a fresh press clears old traces.
 */
package com.almero.app.touchMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The touch visualiser, drawn on the stand-in mxt224e's 19 x 11 grid. */
@RunWith(RobolectricTestRunner.class)
public class TouchTestScreenTest {
	private static final int BLACK = Color.BLACK;
	private View view;
	private int gridX, gridY;

	@Before
	public void open() {
		view = Robolectric.setupActivity(TouchTest.class).view;
		Device.idle(20);
		// Integer truncation: a 480 px wide view gives 480 / 19 = 25.26, so gridX is 25.
		gridX = (int) (view.getWidth() / 19f);
		gridY = (int) (view.getHeight() / 11f);
	}

	private Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void touch(int action, float... xy) {
		// Values are read as x,y pairs, and an odd trailing value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The event has pointer count, ids and coordinates, precision 1 and zeros for meta state,
		// buttons, device, edge flags, source and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void drawsTheGridSizedByTheChip() {
		Bitmap screen = draw();
		int y = gridY / 2;
		// A cell centre is black, the lines at gridX and gridY are not, and gridY + 2 is black
		// again, so a horizontal line spans at most two pixels.
		assertEquals(BLACK, screen.getPixel(gridX / 2, y));
		assertNotEquals(BLACK, screen.getPixel(gridX, y));
		assertNotEquals(BLACK, screen.getPixel(18 * gridX, y));
		assertEquals(BLACK, screen.getPixel(gridX / 2, gridY + 2));
		assertNotEquals(BLACK, screen.getPixel(gridX / 2, gridY));
	}

	@Test
	public void drawsEachFingerAndClearsThemOnAFreshPress() {
		float x0 = 5.5f * gridX, y0 = 5.5f * gridY, x1 = 12.5f * gridX, y1 = 8.5f * gridY;
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// The pointer index 1, shifted into the action, marks the second finger as the one going
		// down.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x0, y0, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x0 + 2 * gridX, y0, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x0 + 5 * gridX, y0 + gridY, x1, y1);
		Bitmap screen = draw();
		assertNotEquals(BLACK, screen.getPixel((int) x1, (int) y1));
		// Non-black pixels at the top edge in the finger's column and at the left edge in its row
		// show the finger is marked across the whole view.
		assertNotEquals(BLACK, screen.getPixel((int) x1, 2));
		assertNotEquals(BLACK, screen.getPixel(2, (int) y1));
		// An earlier position of the first finger is still drawn, so its path is kept.
		assertNotEquals(BLACK, screen.getPixel((int) x0 + 2 * gridX, (int) y0));
		int text = 0;
		// Counts pure white pixels in a 50 x 12 box near the top left, where text is expected.
		for (int x = 10; x < 60; x++) {
			for (int y = 10; y < 22; y++) {
				text += screen.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		assertNotEquals(0, text);

		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x0 + 5 * gridX, y0 + gridY, x1, y1);
		touch(MotionEvent.ACTION_UP, x0 + 5 * gridX, y0 + gridY);
		// Lifting every finger keeps the traces.
		assertNotEquals(BLACK, draw().getPixel((int) x1, (int) y1));
		// A new first press clears all earlier traces.
		touch(MotionEvent.ACTION_DOWN, 2.5f * gridX, 2.5f * gridY);
		screen = draw();
		assertEquals(BLACK, screen.getPixel((int) x1, (int) y1));
		assertEquals(BLACK, screen.getPixel((int) x0 + 2 * gridX, (int) y0));
	}
}
