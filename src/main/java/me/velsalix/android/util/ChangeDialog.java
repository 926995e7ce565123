/*
 * Builds and shows a two-button confirmation dialog from the dialog_sure layout, filling in its
 * title and message and passing confirm and cancel taps to a MakeSureDeleteListener. getInstance
 * stores its arguments in static fields, creates and shows an AlertDialog, swaps in the custom
 * layout, and returns the dialog already visible.
 */
package me.velsalix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.velsalix.android.R;

public class ChangeDialog {

	private static Activity mActivity;
	private static MakeSureDeleteListener mListener;
	private static String mtitle;
	private static String mcontent;

	public static AlertDialog getInstance(Activity activity, MakeSureDeleteListener listener, String title, String content) {
		mActivity = activity;
		mListener = listener;
		mtitle = title;
		mcontent = content;
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				mActivity).inflate(R.layout.dialog_sure, null);
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		// show() runs before setContentView so the dialog has already built its own content, and
		// the custom layout then replaces it rather than being overwritten.
		dlg.show();
		Window window = dlg.getWindow();

		window.setContentView(layout);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
		tv_title.setText(mtitle);

		TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
		tv_content.setText(content);

		Button sure = (Button) layout.findViewById(R.id.btn_sure);
		// Neither handler dismisses the dialog; that is left to the listener or to whoever holds
		// the returned dialog.
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.confirm();
			}
		});

		Button cancle = (Button) layout.findViewById(R.id.btn_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.cancel();

			}
		});
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		return dlg;

	}

	public interface MakeSureDeleteListener {
		public void confirm();
		
		public void cancel();
	}

}
