/*
 * Builds a date-time picker dialog in code from five WheelViews and keeps the confirmed value in
 * one static Calendar, shared by all instances and formatted by getDate and getTime. show places
 * the wheels at that value and keeps the day wheel's range matched to the selected year and month
 * through a listener on both wheels. It writes the wheels back into the Calendar only when 确定 is
 * pressed. Items are indexes: the year is an offset from startYear, the month is 0-based like
 * Calendar, and the day is 0-based from the 1st.
 */
package me.velsalix.android.util.date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import me.velsalix.android.util.Help;

/**
 * A dialog that picks a date (year, month, day wheels) and a time (hour, minute wheels). The last
 * confirmed choice is kept for getDate()/getTime(); it starts at now.
 */
public class ScheduleDate extends Dialog {

	/**
	 * Static, so the choice outlives the dialog and the static getters can read it. It holds the
	 * time of class loading until the first confirm.
	 */
	private static final Calendar chosen = Calendar.getInstance();

	/**
	 * The year wheel spans last year to nine years ahead, 11 entries. A stored year outside them
	 * lands on an end because WheelView.setCurrentItem clamps.
	 */
	private final int startYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
	private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;

	/**
	 * Each call makes a new dialog; only chosen is shared.
	 */
	public static ScheduleDate getInstance(Context context) {
		return new ScheduleDate(context);
	}

	private ScheduleDate(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Shows the wheels at the last choice; dateOnly hides the hour and minute wheels. 确定 keeps
	 * the choice and calls listener.onClick(0); 取消 only closes.
	 */
	public void show(boolean dateOnly, final MyClickListener listener) {
		Context context = getContext();
		LinearLayout wheels = new LinearLayout(context);
		wheels.setGravity(Gravity.CENTER);
		yearWheel = addWheel(wheels, new NumberAdapter(startYear, startYear + 10, "%d年"),
				chosen.get(Calendar.YEAR) - startYear);
		monthWheel = addWheel(wheels, new NumberAdapter(1, 12, "%02d月"), chosen.get(Calendar.MONTH));
		// Starts with 31 days; refreshDays on the next line trims it to the stored month and
		// selects the stored day.
		dayWheel = addWheel(wheels, new NumberAdapter(1, 31, "%02d日"), 0);
		// Order matters: refreshDays reads the year and month wheels and resets the day wheel, so
		// all three must exist first.
		refreshDays(chosen.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheel = addWheel(wheels, new NumberAdapter(0, 23, "%02d时"), chosen.get(Calendar.HOUR_OF_DAY));
		minuteWheel = addWheel(wheels, new NumberAdapter(0, 59, "%02d分"), chosen.get(Calendar.MINUTE));
		// Hidden wheels still hold the stored hour and minute, so a date-only confirm leaves them
		// unchanged.
		if (dateOnly) {
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
		}
		// Runs when the year or month item changes and carries the current day index over, clamped
		// to the new month's length.
		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				refreshDays(dayWheel.getCurrentItem());
			}
		};
		// Added after the initial positions are set, so the setup fires no refresh.
		yearWheel.addChangingListener(monthChanged);
		monthWheel.addChangingListener(monthChanged);

		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button sure = new Button(context);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The month item is already 0-based like Calendar.MONTH; the day item gets + 1.
				// Seconds are not set, so they keep their old value.
				chosen.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
						dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
				dismiss();
				// The dialog is dismissed before the listener runs, and the listener always gets
				// id 0.
				listener.onClick(0);
			}
		});
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(context);
		title.setText(dateOnly ? "选择日期" : "选择日期和时间");
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 20, 0, 20);
		root.addView(title);
		root.addView(wheels);
		root.addView(buttons);
		setContentView(root);
		show();
	}

	/**
	 * setCurrentItem needs the adapter, so the adapter is set first. Every wheel gets an equal
	 * share of the width.
	 */
	private WheelView addWheel(LinearLayout parent, WheelAdapter adapter, int item) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(item);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** Gives the day wheel the days of the chosen month and keeps day (0-based) inside it. */
	private void refreshDays(int day) {
		// clear() drops the time fields so only year and month decide the maximum. Example: year
		// 2024 with month item 1 (February) gives 29 days, and a day index of 30 is clamped to 28,
		// the 29th.
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		dayWheel.setAdapter(new NumberAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日"));
		dayWheel.setCurrentItem(day);
	}

	/** The confirmed date as "yyyy年MM月dd日" (the form Help.getWeekDate reads). */
	public static String getDate() {
		// Locale.US keeps the digits ASCII; month + 1 turns Calendar's 0-based month into 1-12.
		return String.format(Locale.US, "%d年%02d月%02d日", chosen.get(Calendar.YEAR),
				chosen.get(Calendar.MONTH) + 1, chosen.get(Calendar.DAY_OF_MONTH));
	}

	/** The confirmed time with its weekday, e.g. "星期五 12:30". */
	public static String getTime() {
		// The weekday comes from Help.getWeekDate applied to getDate().
		return Help.getWeekDate(getDate()) + String.format(Locale.US, " %02d:%02d",
				chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE));
	}

	public interface MyClickListener {
		/** id 0: the choice was confirmed. */
		void onClick(int id);
	}

	/** The numbers min..max, each shown through format. */
	private static class NumberAdapter implements WheelAdapter {
		private final int min, max;
		private final String format;

		NumberAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// Example: 1..12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// Index 0 is min: with min 1 and "%02d月", index 0 is "01月".
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The last item is taken as the widest, and WheelView.onMeasure turns its length into
			// the wheel's width.
			return getItem(getItemsCount() - 1).length();
		}
	}
}
