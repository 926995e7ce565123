/*
 * Fragment for the about_bottom layout that fades two titles, six portraits and six text rows into
 * view on a fixed timeline. It has no click handling. init binds every view and schedules each
 * fade through startAnimation, using the same 2000 ms alpha fade as the top page but with its own
 * offsets.
 */
package me.velsalix.android.user;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import me.velsalix.android.R;

public class About2 extends Fragment {

	private TextView tv_title1, tv_title2;
	private ImageView iv_portrait_01, iv_portrait_02, iv_portrait_03,
			iv_portrait_04, iv_portrait_05, iv_portrait_06;
	private View rl_tv1, rl_tv2, rl_tv3, rl_tv4, rl_tv5, rl_tv6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_bottom, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		// All fourteen ids must exist in about_bottom; a missing one gives null here and the later
		// startAnimation call on it throws.
		tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
		tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
		iv_portrait_01 = (ImageView) view.findViewById(R.id.iv_portrait_01);
		iv_portrait_02 = (ImageView) view.findViewById(R.id.iv_portrait_02);
		iv_portrait_03 = (ImageView) view.findViewById(R.id.iv_portrait_03);
		iv_portrait_04 = (ImageView) view.findViewById(R.id.iv_portrait_04);
		iv_portrait_05 = (ImageView) view.findViewById(R.id.iv_portrait_05);
		iv_portrait_06 = (ImageView) view.findViewById(R.id.iv_portrait_06);
		// The rows are only animated, so they are held as plain View and their concrete layout
		// type does not matter here.
		rl_tv1 = (View) view.findViewById(R.id.rl_tv1);
		rl_tv2 = (View) view.findViewById(R.id.rl_tv2);
		rl_tv3 = (View) view.findViewById(R.id.rl_tv3);
		rl_tv4 = (View) view.findViewById(R.id.rl_tv4);
		rl_tv5 = (View) view.findViewById(R.id.rl_tv5);
		rl_tv6 = (View) view.findViewById(R.id.rl_tv6);

		// Offsets follow reading order in 1000 ms steps: first title at 0, its portrait at 1000,
		// its row at 2000; second title at 3000, portraits two to four together at 4000 and their
		// rows at 5000; portraits five and six at 6000 and their rows at 7000, so the last fade
		// ends at 9000 ms.
		startAnimation(tv_title1, 0);
		startAnimation(iv_portrait_01, 1000);
		startAnimation(rl_tv1, 2000);
		startAnimation(tv_title2, 3000);
		startAnimation(iv_portrait_02, 4000);
		startAnimation(iv_portrait_03, 4000);
		startAnimation(iv_portrait_04, 4000);
		startAnimation(rl_tv2, 5000);
		startAnimation(rl_tv3, 5000);
		startAnimation(rl_tv4, 5000);
		startAnimation(iv_portrait_05, 6000);
		startAnimation(iv_portrait_06, 6000);
		startAnimation(rl_tv5, 7000);
		startAnimation(rl_tv6, 7000);

	}

	/**
	 * A new AlphaAnimation is built on each call because one shared object holds a single start
	 * offset, which the last call would overwrite for every view.
	 */
	private void startAnimation(View tv, int time) {
		Animation myAnimation_Alpha = new AlphaAnimation(0f, 1.0f);
		myAnimation_Alpha.setDuration(2000);
		myAnimation_Alpha.setInterpolator(new DecelerateInterpolator());
		myAnimation_Alpha.setStartOffset(time);
		tv.startAnimation(myAnimation_Alpha);
	}
}
