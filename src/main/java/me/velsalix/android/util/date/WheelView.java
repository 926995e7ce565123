/*
 * Draws a scrolling list and turns drags and flings into item changes. The state is currentItem
 * plus a pixel offset. scrollBy is the single path for moving: it converts whole item heights of
 * offset into item changes and clamps at both ends. onTouchEvent feeds drag deltas straight to
 * scrollBy and starts a Scroller fling on release. computeScroll replays the Scroller into
 * scrollBy and, once it stops, starts a short settle scroll to offset 0. scrolling is raised on
 * touch-down and cleared only after settling, which is when the finished callback fires.
 */
package me.velsalix.android.util.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows VISIBLE_ITEMS items of its WheelAdapter with the current one in the middle
 * between two lines. Dragging or flinging moves it; when it stops it settles on an item. Item
 * changes go to the OnWheelChangedListeners, the start and end of a scroll to the
 * OnWheelScrollListeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	/** Pixels the wheel is moved past currentItem (positive: towards the next items). */
	private int offset;
	private final float textSize;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * The Scroller position already applied, so each frame adds only the difference.
	 */
	private int lastScrollY;
	private float lastTouchY;
	/**
	 * touching holds off settling while a finger is down.
	 */
	private boolean touching;
	private boolean scrolling;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		// Each row is twice the text size, and the measured height is five rows.
		itemHeight = (int) (textSize * 2);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// When the list shrinks, the current item moves onto the new last one so it stays valid.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Clamps to 0..count-1 and drops any partial scroll. Listeners are told only if the index
		// really changes. An adapter must be set first.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		offset = 0;
		if (index != currentItem) {
			changeTo(index);
		}
		invalidate();
	}

	/** Makes item the current one and tells the OnWheelChangedListeners. */
	private void changeTo(int item) {
		int old = currentItem;
		currentItem = item;
		// currentItem is stored before the listeners run, so getCurrentItem already returns the
		// new value inside them.
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, item);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width allows one character more than the longest item, each counted as textSize wide;
		// with no adapter a length of 2 is assumed. Example: longest "2025年" (length 5) at
		// textSize 36 px gives 216 px plus padding.
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		int width = (int) (textSize * (length + 1)) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		// The two lines frame the middle row, which is one itemHeight tall.
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		// i runs from -3 to 3: the five visible rows plus one beyond each edge, which slides into
		// view while offset is non-zero.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Rows move up as offset grows. textSize / 3 lowers the baseline so the text sits near
			// the middle of its row.
			float y = center + i * itemHeight - offset + textSize / 3;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// A touch stops any fling or settle in progress.
			scroller.forceFinished(true);
			touching = true;
			lastTouchY = event.getY();
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive delta, which moves toward the next items.
			scrollBy((int) (lastTouchY - event.getY()));
			lastTouchY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocityTracker.computeCurrentVelocity(1000);
			lastScrollY = 0;
			// computeCurrentVelocity(1000) gives pixels per second. The sign is flipped to match
			// scrollBy's direction. The Scroller starts at 0 with near-unbounded limits, since
			// scrollBy itself stops at the ends.
			scroller.fling(0, 0, 0, (int) -velocityTracker.getYVelocity(), 0, 0,
					-Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			// The tracker is recycled after each gesture and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// While a fling or settle runs, the step since the last frame is applied and another frame
		// is requested.
		if (scroller.computeScrollOffset()) {
			scrollBy(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			postInvalidate();
		} else if (scrolling && !touching) {
			if (offset != 0) {
				// Settles on the nearer item.
				int distance = -offset;
				// Example with itemHeight 72: offset 30 scrolls back by -30. Offset 50 is past
				// half and goes on 22 to the next item. Offset -50 goes -22 to the previous one.
				if (Math.abs(offset) > itemHeight / 2) {
					distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
				}
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, distance, 200);
				postInvalidate();
			} else {
				// Reached only when a settle has ended exactly on an item, so the finished
				// callback fires once per scroll.
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
		}
	}

	private void startScrolling() {
		// Repeated touches during one scroll fire the started callback only once.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Moves the wheel by delta pixels, passing to other items as it goes; it stops at both ends. */
	private void scrollBy(int delta) {
		offset += delta;
		// Integer division truncates toward zero, so a step happens only after a whole item height
		// in either direction. Example, itemHeight 72: offset 150 gives 2 steps and leaves 6.
		int steps = offset / itemHeight;
		if (steps != 0) {
			int item = Math.max(0, Math.min(currentItem + steps, adapter.getItemsCount() - 1));
			// Subtracts only the items actually moved. When clamped at an end, the rest of the
			// offset stays and is zeroed below.
			offset -= (item - currentItem) * itemHeight;
			if (item != currentItem) {
				changeTo(item);
			}
		}
		// Nothing scrolls above the first item or below the last, and any fling is stopped there.
		if ((currentItem == 0 && offset < 0) || (currentItem == adapter.getItemsCount() - 1 && offset > 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
	}
}
