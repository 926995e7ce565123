/*
 * Subclass of WheelView that only passes its constructors through, so it behaves exactly like
 * WheelView and differs only in its type.
 */
package me.velsalix.android.util.date;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A wheel for places; the *1 callbacks of OnWheelScrollListener and OnWheelChangeLocation name it.
 */
public class WheelViewLocation extends WheelView {

	public WheelViewLocation(Context context) {
		super(context);
	}

	public WheelViewLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
