/*
 * Handles touches on the right-hand compound drawable of an AutoCompleteTextView. The hit zone is
 * the drawable's width measured in from the view's right edge, widened by a small tolerance. On
 * ACTION_DOWN inside that zone, the result of onDrawableTouch is returned, and a subclass can
 * override it. Other actions inside the zone return true. Touches outside the zone return false.
 */
package com.prirenia.namastetaxi.common;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class RightDrawableOnTouchListener implements View.OnTouchListener {
	Drawable drawable;
	/**
	 * Tolerance in pixels that widens the hit zone on every side.
	 */
	private int fuzz = 10;

	public RightDrawableOnTouchListener(AutoCompleteTextView keyword) {
		super();
		final Drawable[] drawables = keyword.getCompoundDrawables();
		// getCompoundDrawables orders the drawables left, top, right, bottom, so index 2 is the
		// right one. It is captured once here, so a drawable set later is not seen.
		if (drawables != null && drawables.length == 4)
			this.drawable = drawables[2];
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		boolean hasAction = false;
		Log.i("dddd----", "");
		if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final Rect bounds = drawable.getBounds();
			// Example: with a view width of 400, a drawable width of 48 and right padding of 12, x
			// must lie between 342 and 398. y must lie between paddingTop − 10 and height −
			// paddingBottom + 10.
			if (x >= (v.getWidth() - bounds.width() - fuzz)
					&& x <= (v.getWidth() - v.getPaddingRight() + fuzz)
					&& y >= (v.getPaddingTop() - fuzz)
					&& y <= (v.getHeight() - v.getPaddingBottom() + fuzz)) {

				hasAction = onDrawableTouch(event);
			}
		} else if (drawable != null) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final Rect bounds = drawable.getBounds();
			if (x >= (v.getWidth() - bounds.width() - fuzz)
					&& x <= (v.getWidth() - v.getPaddingRight() + fuzz)
					&& y >= (v.getPaddingTop() - fuzz)
					&& y <= (v.getHeight() - v.getPaddingBottom() + fuzz)) {

				// Returning true for move and up events inside the zone consumes them, so the text
				// view's own touch handling does not run for them.
				hasAction = true;
			}
		}
		return hasAction;
	}

	/**
	 * Called when the right drawable is pressed.
	 * 
	 * @param event
	 * @return the value returned from onTouch for this event.
	 */
	public boolean onDrawableTouch(final MotionEvent event) {
		// By default the press is consumed; override this to act on the drawable tap.
		return true;
	}

}
