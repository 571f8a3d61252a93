/*
 * Checks that RightDrawableOnTouchListener consumes a touch on the right compound drawable and
 * ignores one elsewhere, with the field laid out at left 200 so that its position in the parent
 * differs from its own coordinates.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.prirenia.namastetaxi.common.RightDrawableOnTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RightDrawableOnTouchListenerTest {

	@Test
	public void touchOnRightIconOfFieldAwayFromLeftEdge() {
		AutoCompleteTextView field = new AutoCompleteTextView(RuntimeEnvironment.getApplication());
		Drawable icon = new ColorDrawable(Color.GRAY);
		icon.setBounds(0, 0, 40, 40);
		field.setCompoundDrawables(null, null, icon, null);
		// The field spans 200 to 500 in its parent, so it is 300 pixels wide and the 40-pixel icon
		// sits at the right end of that width.
		field.layout(200, 0, 500, 60);
		RightDrawableOnTouchListener listener = new RightDrawableOnTouchListener(field);
		// The touch counts as a hit at 270, so x is measured from the field's own left edge:
		// against the right edge in parent coordinates (500 - 40 = 460), 270 would miss.
		assertTrue(listener.onTouch(field, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270, 30, 0)));
		assertTrue(listener.onTouch(field, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 270, 30, 0)));
		// At x 100, far from the icon, the listener must leave the touch to the field.
		assertFalse(listener.onTouch(field, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 30, 0)));
	}
}
