/*
 * Sends hand-built touch events to TouchImageView and reads the scale from its image matrix,
 * covering the pinch cap, the double-tap toggle and when drags go to the parent.
 */
package com.meltatec.delivery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

	TouchImageView view;

	@Before
	public void fitAnImage() {
		view = new TouchImageView(RuntimeEnvironment.getApplication());
		view.setMaxZoom(3);
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Fitting happens here, once the view has a size: a 100 by 100 bitmap in a 200 by 200 view
		// gives a matrix scale of 2 while the view's own zoom is 1.
		view.layout(0, 0, 200, 200);
	}

	@Test
	public void pinchZoomsUpToTheMaxZoomAndNoFurther() {
		assertEquals(2f, scale(), 0.001);
		touch(MotionEvent.ACTION_DOWN, 90, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 90, 100, 110, 100);
		// The fingers go from 20 to 40 apart, a factor of 2, so the matrix scale becomes 2 times
		// 2.
		touch(MotionEvent.ACTION_MOVE, 80, 100, 120, 100);
		assertEquals(4f, scale(), 0.001);
		// At 200 apart a factor of 5 would make the zoom 10, but it is capped at 3, so the scale
		// stops at 2 times 3.
		touch(MotionEvent.ACTION_MOVE, 0, 100, 200, 100);
		assertEquals(6f, scale(), 0.001);
		assertFalse(view.toParent);
	}

	@Test
	public void doubleTapTogglesBetweenFitAndMaxZoom() {
		view.DoubleTap();
		assertEquals(6f, scale(), 0.001);
		view.DoubleTap();
		assertEquals(2f, scale(), 0.001);
	}

	@Test
	public void handsTheStripOverWhenUnzoomedOrPannedToTheEdge() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 60, 100);
		assertTrue(view.toParent);
		touch(MotionEvent.ACTION_UP, 60, 100);

		view.DoubleTap();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertFalse(view.toParent);
		touch(MotionEvent.ACTION_MOVE, 60, 100);
		assertFalse(view.toParent);
		// The zoomed image is 600 wide in a 200 view: 200 to the right edge from the centre.
		touch(MotionEvent.ACTION_MOVE, -100, 100);
		// The earlier moves of 40 and 160 used up the 200, so this move is refused and toParent is
		// set.
		touch(MotionEvent.ACTION_MOVE, -140, 100);
		assertTrue(view.toParent);
	}

	private float scale() {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// The X scale of the image matrix is the fit scale times the zoom.
		return values[Matrix.MSCALE_X];
	}

	private void touch(int action, float... xy) {
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
