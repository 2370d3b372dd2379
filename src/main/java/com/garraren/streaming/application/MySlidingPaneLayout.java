/*
 * Gates user drags on a SlidingPaneLayout with a shared flag in the FormObject singleton. The flag
 * is read again on every touch event, so a change takes effect from the next event without
 * recreating the view.
 */
package com.garraren.streaming.application;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SlidingPaneLayout that lets the user slide the menu only while
 * FormObject.getIsSlidingPaneLayoutSlidable() is true. openPane and closePane still work.
 */
public class MySlidingPaneLayout extends SlidingPaneLayout {

	public MySlidingPaneLayout(Context context) {
		super(context);
	}

	public MySlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the flag false the && short-circuits, so the superclass never sees the event and no
		// drag is intercepted; child views still get their touches.
		return FormObject.getInstance().getIsSlidingPaneLayoutSlidable() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false for ACTION_DOWN tells the framework not to send this view the rest of
		// that gesture.
		return FormObject.getInstance().getIsSlidingPaneLayoutSlidable() && super.onTouchEvent(ev);
	}
}
