/*
 * Spinner adapter for a fixed String array, using the platform's standard spinner layouts for both
 * closed and dropped-down rows.
 */
package me.velsalix.android.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 反馈类型下拉框的适配器：一行一个字符串。
 */
public class TestArrayAdapter extends ArrayAdapter<String> {

	public TestArrayAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
