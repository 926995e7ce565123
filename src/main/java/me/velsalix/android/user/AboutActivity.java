/*
 * Activity that hosts the two about pages in the Container view and switches between them when the
 * user taps the bouncing arrow or swipes up. onCreate makes the system bars translucent on KitKat
 * and later, binds the back and arrow buttons, then adds About1 as the first page. Every switch
 * goes through setAbout. It reads the fragment currently in Container and replaces it with the
 * other page on the back stack, so the back key steps through earlier pages before leaving.
 */
package me.velsalix.android.user;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import me.velsalix.android.BaseActivity;
import me.velsalix.android.R;
import me.velsalix.android.util.Help;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back, iv_sure;
	private Animation animation1, animation2;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Pixel coordinates of the last touch down and up; onTouchEvent compares them when the finger
	 * lifts.
	 */
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;
	/**
	 * This tracks which page is shown: false means About1 and true means About2. setAbout takes
	 * it from the shown fragment (back may have popped a page) and flips it.
	 */
	private boolean isChoice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent flags let the layout draw under the status and navigation bars; they
		// exist only from API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_about);
		Help.setStatusBar(this);
		init();
		setFragment();
	}

	// Touch Screen
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();

		}
		// Example: down at y=500 and up at y=350 gives y1 - y2 = 150, which is not below 100, and
		// y2 - y1 = -150, which is at most 100, so setAbout runs; lifting at y=450 (difference 50)
		// does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// upward swipe of at least 100 px switches the page
			if (!(y1 - y2 < 100) && y2 - y1 <= 100) {
				setAbout();
			}
		}
		// The event is still passed to the base class after the swipe check.
		return super.onTouchEvent(event);
	}

	// About1 给公司页面，第一次进入
	private void setFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		About1 fragment = new About1();
		// The first page is added with no back-stack entry, so pressing back while it shows
		// finishes the activity.
		fragmentTransaction.add(R.id.Container, fragment);
		fragmentTransaction.commit();
	}

	private void init() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		iv_sure = (ImageView) findViewById(R.id.iv_sure);
		iv_sure.setOnClickListener(this);

		startAnimation(iv_sure);

	}

	// 上箭头移动
	private void startAnimation(View tv) {
		// Moves the arrow from 40 px below its place to 40 px above over 3000 ms and restarts from
		// the bottom endlessly, since the default repeat mode is restart.
		animation2 = new TranslateAnimation(0, 0, 40, -40);
		animation2.setDuration(3000);
		animation2.setRepeatCount(Animation.INFINITE);
		tv.startAnimation(animation2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.iv_sure:
			setAbout();
			break;
		
		}
	}

	private void setAbout() {
		isChoice = getFragmentManager().findFragmentById(R.id.Container) instanceof About2;
		if (isChoice) {
			isChoice = false;
			About1 about1 = new About1();
			replaceFragment(about1);
		} else {
			isChoice = true;
			About2 about2 = new About2();
			replaceFragment(about2);
		}
	}

	private void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Only enter and exit animations are given, so popping back to a previous page runs no
		// custom animation.
		fragmentTransaction.setCustomAnimations(
				R.animator.fragment_slide_left_enter,
				R.animator.fragment_slide_right_exit);
		fragmentTransaction.replace(R.id.Container, fragment);
		// Each switch pushes one entry, so the back stack grows by one per tap or swipe.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
