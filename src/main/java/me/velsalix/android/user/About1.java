/*
 * Fragment that inflates the about_top layout, fades its four text views and the phone row in one
 * after another, and turns taps on the fourth text view and the phone row into outgoing intents.
 * onCreateView sets the status bar through Help. It then calls init, which binds the views,
 * registers the fragment as their click listener and starts the staggered fades. onClick picks the
 * intent from the tapped view's id.
 */
package me.velsalix.android.user;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import me.velsalix.android.R;
import me.velsalix.android.util.Help;

public class About1 extends Fragment implements View.OnClickListener {

	private TextView tv_content1, tv_content2, tv_content3, tv_content4;
	private View ll_phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_top, container, false);
		Help.setStatusBar(getActivity());
		init(view);
		return view;
	}

	private void init(View view) {
		tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
		tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
		tv_content3 = (TextView) view.findViewById(R.id.tv_content3);
		tv_content4 = (TextView) view.findViewById(R.id.tv_content4);
		tv_content4.setOnClickListener(this);
		ll_phone = view.findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(this);

		// Start offsets rise by 1000 ms while each fade lasts 2000 ms, so the fades overlap:
		// tv_content1 runs from 1000 to 3000 ms, tv_content2 from 2000 to 4000 ms, and ll_phone
		// finishes at 7000 ms.
		startAnimation(tv_content1, 1000);
		startAnimation(tv_content2, 2000);
		startAnimation(tv_content3, 3000);
		startAnimation(tv_content4, 4000);
		startAnimation(ll_phone, 5000);	
		
	}

	/**
	 * Fades the view from fully transparent to opaque over 2000 ms after waiting time
	 * milliseconds; the decelerate interpolator puts most of the change early in the fade.
	 */
	private void startAnimation(View tv, int time) {
		Animation myAnimation_Alpha = new AlphaAnimation(0f, 1.0f);
		myAnimation_Alpha.setDuration(2000);
		myAnimation_Alpha.setInterpolator(new DecelerateInterpolator());
		myAnimation_Alpha.setStartOffset(time);
		tv.startAnimation(myAnimation_Alpha);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_content4:
			// ACTION_VIEW hands the web address to whichever app handles such links; startActivity
			// throws ActivityNotFoundException if no app does.
			Uri uri = Uri.parse("http://www.company.example");
			Intent toHttp = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(toHttp);
			break;

		case R.id.ll_phone:
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			Intent tophone = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:00000000000"));
			startActivity(tophone);
			break;
		}
	}
}
