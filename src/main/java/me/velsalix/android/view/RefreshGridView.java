/*
 * A GridView that adds pull-to-refresh and load-more behavior. A header view is inflated and
 * measured, then hidden by a negative top padding equal to its height, and the padding is changed
 * as the finger drags. onScroll stores the first visible item, and touch tracking begins only when
 * that index is 0. The move handler runs a state machine through normal, pull, release and
 * loading; releasing in the release state calls the refresh listener, and onRefreshComplete must
 * then be called to leave loading. Separately, an idle scroll that ends on the last item shows a
 * progress dialog and calls the load-more listener, and onLoadMoreComplete removes that dialog.
 */
package me.velsalix.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import me.velsalix.android.R;
import me.velsalix.android.util.ProgressDialogUtils;

public class RefreshGridView extends GridView {
	private static final String TAG = "RefreshListView";

	private ImageView iv_heart, iv_circle;
	private ImageView iv_heart_2, iv_circle_2;
	private ImageView iv_heart_1;
	/**
	 * Finger travel is divided by this value, so the header moves half as far as the finger.
	 */
	private static final int RATIO = 2;

	private View mHeadView;

	private boolean mIsRecord = false;

	/**
	 * Measured header height. It is both the hidden offset and the pull distance at which
	 * release-to-refresh begins.
	 */
	private int mHeadContentHeight;
	private int mStartY = 0;
	/**
	 * Starts at -1, so a pull can begin only after onScroll has reported that item 0 is at the
	 * top.
	 */
	private int mFirstItemIndex = -1;

	private IOnRefreshListener mOnRefreshListener;

	private int mMoveY = 0;

	private int mViewState = IListViewState.LVS_NORMAL;

	private boolean mBack = false;

	private int mHeadContentWidth;

	public interface IListViewState {
		int LVS_NORMAL = 0;
		int LVS_PULL_REFRESH = 1;
		int LVS_RELEASE_REFRESH = 2;
		int LVS_LOADING = 3;
	}

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	private void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.OnRefresh();
		}
	}

	public void onRefreshComplete() {
		// Hides the header again and returns to normal, which is the only way out of the loading
		// state.
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 10);
		switchViewState(IListViewState.LVS_NORMAL);
	}

	private IOnLoadMoreListener mLoadMoreListener;

	public interface ILoadMoreViewState {
		int LMVS_NORMAL = 0;
		int LMVS_LOADING = 1;
		int LMVS_OVER = 2;
	}

	private int mLoadMoreState = ILoadMoreViewState.LMVS_NORMAL;
	private AbsListView.OnScrollListener listener;
	private AlertDialog mProgressDialog;

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		ProgressDialogUtils.getInstance()
				.removeProgressDialog(mProgressDialog);
	}

	public RefreshGridView(Activity context) {
		super(context);
		Log.d(TAG, "RefreshListView");
		init(context);
	}

	public RefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "RefreshListView2");
		init(context);
	}

	private void init(Context context) {
		initHeadView(context);
		listener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Fires on every idle stop with the last item visible, once a load-more
					// listener is set.
					if (mLoadMoreListener != null && view.getLastVisiblePosition() == view.getCount() - 1) {
						mProgressDialog = ProgressDialogUtils.getInstance()
								.showProgressDialog(mProgressDialog, context);
						mLoadMoreListener.OnLoadMore();
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstItemIndex = firstVisibleItem;
			}
		};

		setOnScrollListener(listener);
	}

	private void initHeadView(Context context) {
		Log.d(TAG, "initHeadView");

		mHeadView = LayoutInflater.from(context).inflate(
				R.layout.layout_header, null);
		iv_heart = (ImageView) mHeadView.findViewById(R.id.iv_heart);
		iv_circle = (ImageView) mHeadView.findViewById(R.id.iv_circle);
		startAnimation1();
		startAnimation2();
		measureView(mHeadView);
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadContentWidth = mHeadView.getMeasuredWidth();

		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 10);
		mHeadView.invalidate();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// With no layout params, the header is assumed to be full width and 200 pixels tall.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
		}
		// The width is measured against a parent spec of 0. The height is exact when the params
		// give a positive height, and unspecified otherwise, so the header picks its own height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gestures are tracked only when a refresh listener is set, and the event is always passed
		// to super so normal scrolling keeps working.
		if (mOnRefreshListener != null) {

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				doActionDown(ev);
				break;

			case MotionEvent.ACTION_UP:
				doActionUp(ev);
				break;

			case MotionEvent.ACTION_MOVE:
				doActionMove(ev);
				break;

			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void doActionDown(MotionEvent ev) {
		// The start point is recorded only once per gesture, and only when the first item is at
		// the top.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;
		}
	}

	private void doActionMove(MotionEvent ev) {
		mMoveY = (int) ev.getY();
		// Also records the start here, so a drag that reaches the top while already moving can
		// still start a pull.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;
		}

		// Moves during loading are ignored, so the header stays fully open until
		// onRefreshComplete.
		if (mIsRecord && mViewState != IListViewState.LVS_LOADING) {
			switch (mViewState) {
			case IListViewState.LVS_NORMAL:
				// Example: header height 100 and a start at y=300. At y=520 the pull is
				// (520-300)/2 = 110, so the top padding becomes 10 and, in the pull state, 110 >
				// 100 moves the state to release.
				if ((mMoveY - mStartY) / RATIO > 0) {
					mHeadView.setPadding(0, (mMoveY - mStartY) / RATIO
							- mHeadContentHeight, 0, 10);
					switchViewState(IListViewState.LVS_PULL_REFRESH);
				}

				break;

			case IListViewState.LVS_PULL_REFRESH:
				// Keeps the grid pinned to its first item while the header is being pulled.
				setSelection(0);

				mHeadView.setPadding(0, (mMoveY - mStartY) / RATIO
						- mHeadContentHeight, 0, 10);
				if ((mMoveY - mStartY) / RATIO < 0) {
					switchViewState(IListViewState.LVS_NORMAL);
				} else if ((mMoveY - mStartY) / RATIO > mHeadContentHeight) {
					switchViewState(IListViewState.LVS_RELEASE_REFRESH);
				}
				break;

			case IListViewState.LVS_RELEASE_REFRESH:
				setSelection(0);

				mHeadView.setPadding(0, (mMoveY - mStartY) / RATIO
						- mHeadContentHeight, 0, 10);
				// Dragging back to between 0 and the header height returns to pull, and dragging
				// above the start point returns to normal.
				if ((mMoveY - mStartY) / RATIO >= 0
						&& (mMoveY - mStartY) / RATIO <= mHeadContentHeight) {
					mBack = true;
					switchViewState(IListViewState.LVS_PULL_REFRESH);
				} else if ((mMoveY - mStartY) / RATIO < 0) {
					switchViewState(IListViewState.LVS_NORMAL);
				}
				break;
			}
		}
	}

	private void doActionUp(MotionEvent ev) {
		// Clears the gesture so the next down records a new start point.
		mIsRecord = false;
		mBack = false;

		if (mViewState != IListViewState.LVS_LOADING) {
			switch (mViewState) {
			case IListViewState.LVS_NORMAL:
				break;

			case IListViewState.LVS_PULL_REFRESH:
				// A release before the threshold hides the header and cancels the pull.
				mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 10);
				switchViewState(IListViewState.LVS_NORMAL);
				break;

			case IListViewState.LVS_RELEASE_REFRESH:
				// A release past the threshold leaves the header fully shown with top padding 0,
				// enters loading and notifies the listener.
				mHeadView.setPadding(0, 0, 0, 10);
				switchViewState(IListViewState.LVS_LOADING);
				onRefresh();
				break;
			}
		}
	}

	/**
	 * Logs the change and stores the new state. An unknown value returns early and leaves the
	 * state unchanged, and entering the pull state clears the back flag.
	 */
	private void switchViewState(int state) {
		switch (state) {
		case IListViewState.LVS_NORMAL:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_NORMAL");
			break;

		case IListViewState.LVS_PULL_REFRESH:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_PULL_REFRESH");

			if (mBack) {
				mBack = false;
			}

			break;

		case IListViewState.LVS_RELEASE_REFRESH:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_RELEASE_REFRESH");
			break;

		case IListViewState.LVS_LOADING:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_LOADING");
			break;

		default:
			return;
		}
		mViewState = state;
	}

	// 心跳动画
	private void startAnimation1() {
		// Going from 0.5 to 0.5 holds the heart at half opacity; an INFINITE repeat count repeats
		// forever.
		Animation myAnimation_Alpha = new AlphaAnimation(0.5f, 0.5f);
		myAnimation_Alpha.setDuration(2000);
		myAnimation_Alpha.setRepeatCount(Animation.INFINITE);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(myAnimation_Alpha);
		iv_heart.startAnimation(set);
	}

	// 旋转动画
	private void startAnimation2() {
		Animation myAnimation_Alpha1 = new AlphaAnimation(0.5f, 0.5f);

		// Spins the circle without end around its own center, one turn every 700 ms at a steady
		// speed. Stopping at 359 rather than 360 keeps the last frame of each loop from matching
		// the first.
		Animation rotateAnimation = new RotateAnimation(0, 359,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(700);// 设置动画持续时间
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(myAnimation_Alpha1);
		set.addAnimation(rotateAnimation);
		iv_circle.startAnimation(set);
	}
}
