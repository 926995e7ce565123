/*
 * Shows a custom loading dialog whose three images pulse in endless loops. The single shared
 * instance keeps the three ImageViews of the most recently shown dialog. showProgressDialog
 * creates or reuses the dialog, loads the dialog_loading layout, finds the views and starts one
 * animation on each. removeProgressDialog dismisses the dialog, clears those animations and drops
 * the view references; since each show replaces the stored views, remove only clears the latest
 * dialog's animations.
 */
package me.velsalix.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import me.velsalix.android.R;

/**
 * 自定义loading
 * 
 */
public class ProgressDialogUtils {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ProgressDialogUtils progressDialogUtils;

	private ImageView iv_circle_1;
	private ImageView iv_heart_1;
	private ImageView iv_heart_2;

	private ProgressDialogUtils() {

	}

	public static ProgressDialogUtils getInstance() {
		if (progressDialogUtils == null) {
			progressDialogUtils = new ProgressDialogUtils();
		}
		return progressDialogUtils;
	}

	public AlertDialog showProgressDialog(AlertDialog mProgressDialog,
			Context context) {

		// A null argument gets a new ProgressDialog; the caller keeps the returned dialog and
		// passes it back here or to removeProgressDialog.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
		// show() comes before setContentView so the dialog's own layout is already built and the
		// loading layout replaces it; the isShowing check avoids showing it twice.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mProgressDialog.setContentView(R.layout.dialog_loading);

		iv_circle_1 = (ImageView) mProgressDialog.findViewById(R.id.iv_circle);
		iv_heart_1 = (ImageView) mProgressDialog.findViewById(R.id.iv_heart);
		iv_heart_2 = (ImageView) mProgressDialog.findViewById(R.id.iv_heart2);

		startAnimation1();
		startAnimation2();
		startAnimation3();

		return mProgressDialog;
	}

	/**
	 * Alpha runs from 0 to 0.3 through a tent-shaped interpolator. The fraction rises to 0.3 at
	 * mid-cycle and falls back to 0, so alpha peaks at 0.09. Scale grows linearly from 0.2 to 0.35
	 * about the view centre, restarting every 2 s.
	 */
	private void startAnimation1() {
		iv_heart_1.setVisibility(View.VISIBLE);

		Animation myAnimation_Alpha = new AlphaAnimation(0.0f, 0.3f);
		myAnimation_Alpha.setDuration(2000);
		myAnimation_Alpha.setRepeatCount(Animation.INFINITE);
		myAnimation_Alpha.setInterpolator(new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				if (input < 0.5) {
					return (float) (input * 0.6);
				} else {
					return (float) (-0.6 * input + 0.6);
				}
			}
		});

		Animation scaleAnimation = new ScaleAnimation(0.2f, 0.35f, 0.2f,
				0.35f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setDuration(2000);

		AnimationSet set = new AnimationSet(false);
		set.setRepeatMode(Animation.RESTART);
		set.addAnimation(scaleAnimation);
		set.addAnimation(myAnimation_Alpha);
		iv_heart_1.startAnimation(set);
	}

	private void startAnimation2() {
		iv_heart_2.setVisibility(View.VISIBLE);
		// Start and end scale are both 0.4, so whatever the interpolator returns, the view stays
		// fixed at 0.4 size.
		Animation myAnimation_Scale = new ScaleAnimation(0.4f, 0.4f, 0.4f,
				(float) 0.4, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		myAnimation_Scale.setDuration(2000);
		myAnimation_Scale.setRepeatCount(Animation.INFINITE);
		myAnimation_Scale.setInterpolator(new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				return (float) (0.4);
			}
		});

		Animation myAnimation_Alpha1 = new AlphaAnimation(0.05f, 0.04f);
		myAnimation_Alpha1.setDuration(2000);
		myAnimation_Alpha1.setRepeatCount(Animation.INFINITE);
		// The fraction goes 0.05, 0.04, 0.05 over a cycle, so alpha = 0.05 - 0.01 × fraction stays
		// near 0.0495.
		myAnimation_Alpha1.setInterpolator(new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				if (input < 0.5) {
					return (float) (-0.02 * input + 0.05);
				} else {
					return (float) (0.02 * input + 0.03);
				}
			}
		});

		AnimationSet set = new AnimationSet(false);
		set.setRepeatMode(Animation.RESTART);
		set.addAnimation(myAnimation_Scale);
		set.addAnimation(myAnimation_Alpha1);
		set.setRepeatCount(Animation.INFINITE);

		iv_heart_2.startAnimation(set);
	}

	private void startAnimation3() {
		iv_circle_1.setVisibility(View.VISIBLE);
		Animation myAnimation_Scale1 = new ScaleAnimation(0.4f, 0.5f, 0.4f,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		myAnimation_Scale1.setDuration(2000);
		myAnimation_Scale1.setRepeatCount(Animation.INFINITE);
		// The fraction goes from 0.4 to 0.5 and back, so scale = 0.4 + 0.1 × fraction moves
		// between 0.44 and 0.45.
		myAnimation_Scale1.setInterpolator(new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				if (input < 0.5) {
					return (float) (0.2 * input + 0.4);
				} else {
					return (float) (-0.2 * input + 0.6);
				}
			}
		});

		Animation myAnimation_Alpha1 = new AlphaAnimation(0.12f, 0.05f);
		myAnimation_Alpha1.setDuration(2000);
		myAnimation_Alpha1.setRepeatCount(Animation.INFINITE);
		// The fraction goes from 0.12 to 0.05 and back, so alpha = 0.12 - 0.07 × fraction runs
		// from about 0.112 to 0.117.
		myAnimation_Alpha1.setInterpolator(new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				if (input < 0.5) {
					return (float) (-0.14 * input + 0.12);
				} else {
					return (float) (0.14 * input - 0.02);
				}
			}
		});

		AnimationSet set = new AnimationSet(false);
		set.setRepeatMode(Animation.RESTART);
		set.addAnimation(myAnimation_Scale1);
		set.addAnimation(myAnimation_Alpha1);
		set.setRepeatCount(Animation.INFINITE);

		iv_circle_1.startAnimation(set);
	}

	/**
	 * 关闭进度条
	 */

	public void removeProgressDialog(AlertDialog mProgressDialog) {
		// A null dialog changes nothing, leaving the stored views and their animations in place.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			if (iv_circle_1 != null) {
				iv_circle_1.clearAnimation();
				iv_circle_1 = null;
			}

			if (iv_heart_1 != null) {
				iv_heart_1.clearAnimation();
				iv_heart_1 = null;
			}

			if (iv_heart_2 != null) {
				iv_heart_2.clearAnimation();
				iv_heart_2 = null;
			}
		}
	}

}
