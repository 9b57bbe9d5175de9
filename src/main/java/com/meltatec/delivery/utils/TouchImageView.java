package com.meltatec.delivery.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers and pans with one while zoomed, through its image matrix.
 * toParent tells CustomGallery to scroll the strip itself: it is set when the image is not zoomed
 * or a pan has reached the image's edge.
 */
public class TouchImageView extends ImageView {

	/**
	 * Reset on every ACTION_DOWN, so it describes only the gesture in progress.
	 */
	public boolean toParent = false;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * The one matrix that every gesture edits; fit resets it.
	 */
	private final Matrix matrix = new Matrix();
	private int mode = NONE;
	/** Zoom relative to the fitted image: 1 is fitted, maxZoom the largest. */
	private float saveScale = 1f;
	/**
	 * Upper bound for saveScale. setMaxZoom does not pull back a zoom that is already above it.
	 */
	private float maxZoom = 3f;
	/**
	 * lastDistance is the finger spacing at the last pinch step.
	 */
	private float lastX, lastY, lastDistance;

	public TouchImageView(Context context) {
		super(context);
		// MATRIX makes the view draw through the image matrix.
		setScaleType(ScaleType.MATRIX);
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image starts fitted and drops the zoom of the previous one.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the width is 0 and fit leaves the matrix as identity, so this call does
		// the first real fit.
		fit();
	}

	/**
	 * Toggles between the fitted image and the largest zoom around the view's centre.
	 */
	public void DoubleTap() {
		// Any zoom above fitted, even a pinch short of maxZoom, goes back to fitted.
		if (saveScale > 1f) {
			fit();
		} else {
			// saveScale is 1 here, so the factor maxZoom lands exactly on it. A 100 image fitted
			// at 2 in a 200 view with maxZoom 3 reaches matrix scale 6.
			zoomBy(maxZoom, getWidth() / 2f, getHeight() / 2f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mode = DRAG;
			// A fitted image leaves the gesture to the strip from the first finger.
			toParent = saveScale <= 1f;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Measured between pointers 0 and 1 only, so a third finger is ignored.
			lastDistance = spacing(event);
			mode = ZOOM;
			// Once a second finger is down, the gesture stays here until the next ACTION_DOWN.
			toParent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Needs two pointers, because spacing reads pointer 1.
			if (mode == ZOOM && event.getPointerCount() > 1) {
				float distance = spacing(event);
				// Skipped when the fingers started on one spot, which would divide by zero. The
				// spacing is still kept for the next step.
				if (lastDistance > 0) {
					// Spacing going from 20 to 40 zooms by 2 around the point between the fingers.
					zoomBy(distance / lastDistance, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDistance = distance;
			} else if (mode == DRAG) {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				// Unzoomed, the image does not move; the whole drag belongs to the strip.
				if (saveScale <= 1f) {
					toParent = true;
				} else {
					RectF bounds = imageBounds();
					// An image 600 wide with left at -200 and right at 400 in a 200 view allows
					// moves from -200 to 200.
					float allowedX = clamp(dx, getWidth() - bounds.right, -bounds.left);
					float allowedY = clamp(dy, getHeight() - bounds.bottom, -bounds.top);
					matrix.postTranslate(allowedX, allowedY);
					// A sideways move the image can't follow any further hands the strip over.
					if (dx != 0 && allowedX == 0) {
						toParent = true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		// Applied after every event, even one that changed nothing.
		setImageMatrix(matrix);
		// Consumes every event so the rest of the gesture keeps coming here.
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Kept between 1 and maxZoom: a factor of 0.5 at 1.5 stops at 1, and the matrix then
		// scales by only 1/1.5.
		float newScale = Math.max(1f, Math.min(maxZoom, saveScale * factor));
		// A ratio, because the matrix already holds the old saveScale.
		matrix.postScale(newScale / saveScale, newScale / saveScale, focusX, focusY);
		saveScale = newScale;
		// Keeps the zoomed image over the whole view, or centred where it is smaller.
		RectF bounds = imageBounds();
		float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2 - bounds.left
				: clamp(0, getWidth() - bounds.right, -bounds.left);
		float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2 - bounds.top
				: clamp(0, getHeight() - bounds.bottom, -bounds.top);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private void fit() {
		// The zoom is reset even when there is no image or no size yet.
		saveScale = 1f;
		Drawable drawable = getDrawable();
		matrix.reset();
		// Without an image, with an image of no width, or before layout, the matrix stays
		// identity.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && getWidth() > 0) {
			// CENTER fits the whole image and keeps its shape: a 100 by 100 image in a 200 by 200
			// view gets scale 2.
			matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	private RectF imageBounds() {
		Drawable drawable = getDrawable();
		// With no drawable this gives an empty rectangle at the matrix offset.
		RectF bounds = new RectF(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(),
				drawable == null ? 0 : drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		return bounds;
	}

	/**
	 * Limits a move to the range [min, max]; a range that is reversed, because the image is smaller
	 * than the view that way, allows no move.
	 */
	private static float clamp(float value, float min, float max) {
		// An image 150 wide, centred in a 200 view, has left 25 and right 175, giving min 25 and
		// max -25.
		if (min > max) {
			return 0;
		}
		return Math.max(min, Math.min(max, value));
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Straight-line distance: fingers at 80 and 120 on one line are 40 apart.
		return (float) Math.sqrt(x * x + y * y);
	}
}
