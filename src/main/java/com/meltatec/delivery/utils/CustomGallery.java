/*
 * A Gallery that shares touches with the TouchImageView in the selected slot. While that view's
 * toParent flag is set and one pointer is down, events drive the gallery's own scrolling;
 * otherwise each event is also fed to the image view. ACTION_UP clears the flag.
 */
package com.meltatec.delivery.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try{
			// If the selected view is null or not a TouchImageView, the cast or field access
			// throws and the catch falls back to default interception.
			TouchImageView tiv = (TouchImageView) getSelectedView();
			if (tiv.toParent && ev.getPointerCount() <= 1) {

				if (ev.getAction() == MotionEvent.ACTION_UP) {
					tiv.toParent = false;
				}
				return super.onTouchEvent(ev);
			}
			tiv.onTouchEvent(ev);
		} catch (Exception e){
			return super.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Clears toParent on release; any exception from a missing or different view is ignored.
		try{
			TouchImageView tiv = (TouchImageView) getSelectedView();
			if (e.getAction() == MotionEvent.ACTION_UP) {
				tiv.toParent = false;
			}
		} catch (Exception e1) {
		}
		return super.onTouchEvent(e);
	}
}
