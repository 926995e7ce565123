/*
 * A ListView with a pull-down-to-refresh header and a load-more trigger at the bottom. Touch
 * events drive a small state machine (normal, pull, release, loading) that reveals the header by
 * changing its top padding, and a release past the header's height calls the refresh listener
 * until onRefreshComplete hides the header again. The scroll listener records the first visible
 * position, and touch tracking only starts when that position is 0. When scrolling stops exactly
 * at the end and load-more is enabled, it shows a progress dialog and calls the load-more
 * listener; onLoadMoreComplete removes that dialog.
 */
package me.velsalix.android.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import me.velsalix.android.R;
import me.velsalix.android.util.ProgressDialogUtils;

public class RefreshListView extends ListView {

	private static final String TAG = "RefreshListView";
	/**
	 * Installed on this list in init; it is the only thing that keeps mFirstItemIndex current, so
	 * another setOnScrollListener call would replace it and stop pull tracking.
	 */
	private OnScrollListener listener;

	/**
	 * Handle returned by ProgressDialogUtils when loading more; it is passed back on the next show
	 * and to removeProgressDialog.
	 */
	private AlertDialog mProgressDialog;

	// 刷新列表监听
	private IOnRefreshListener mOnRefreshListener;

	// 下拉刷新头布置文件
	private View mHeadView;
	/**
	 * Only iv_heart and iv_circle are assigned in this class; the others are never set.
	 */
	private ImageView iv_heart, iv_heart_1, iv_heart_2;
	private ImageView iv_circle, iv_circle_2;
	private LinearLayout mHeadViewParent;


	// 下拉刷新头布置文件高度和宽度
	private int mHeadContentHeight;
	/**
	 * Stored for symmetry only; all padding arithmetic uses the height.
	 */
	private int mHeadContentWidth;


	// 判断是否为开始触屏
	private boolean mIsRecord = false;

	// 移动距离比例系数
	private static final int RATIO = 2;

	// 下拉刷新状态

	private int mViewState = IListViewState.LVS_NORMAL;



	// 开始触屏移动Y轴坐标
	private int mStartY = 0;

	// 列表头个item
	private int mFirstItemIndex = -1;

	// 当不能下拉刷新时移动Y轴坐标
	private int mMoveY = 0;

	// 下拉还是推动
	private boolean mBack = false;


	// 上拉加载更多
	private IOnLoadMoreListener mLoadMoreListener;


	// 是否可以上拉加载
	private boolean isCanLoadMore = false;

	// 上拉加载更多状态

	private int mLoadMoreState = ILoadMoreViewState.LMVS_NORMAL;

	public RefreshListView(Context context) {
		super(context);
		Log.d(TAG, "RefreshListView");
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "RefreshListView2");
		init(context);
	}

	// 对列表设置刷新事件
	public void setOnRefreshListener(IOnRefreshListener refreshListener) {
		mOnRefreshListener = refreshListener;
	}

	private void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.OnRefresh();
		}
	}

	// 获取完数据
	public void onRefreshComplete() {
		// A negative top padding equal to the measured height pushes the header fully above the
		// list, e.g. height 120 gives top padding -120; the bottom padding of 10 is kept in every
		// state.
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 10);
		// 设置当前状态
		switchViewState(IListViewState.LVS_NORMAL);
	}

	/**
	 * The header is added first, so it sits at position 0 and mFirstItemIndex == 0 means the
	 * header row is the top item.
	 */
	private void init(final Context context) {
		initHeadView(context);
	

		listener = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (isCanLoadMore) {
						// Fires only when the last adapter position is visible and its bottom
						// equals the list height, e.g. 20 items with first visible 14 and last 19
						// checks child 5.
						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& view.getChildAt(view
										.getLastVisiblePosition()
										- view.getFirstVisiblePosition())
										.getBottom() == view
										.getHeight()) {
							// The dialog needs the constructor's context, which is why init takes
							// it as final.
							mProgressDialog = ProgressDialogUtils.getInstance()
									.showProgressDialog(mProgressDialog, context);
							mLoadMoreListener.OnLoadMore();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				RefreshListView.this.mFirstItemIndex = firstVisibleItem;
		
			}
		};
		setOnScrollListener(listener);
	}

	// 是否可以上拉加载
	public void setIfCanLoadMore(boolean b) {
		isCanLoadMore = b;
	}

	public void setColor(int color) {
		if (mHeadViewParent != null) {
			mHeadViewParent.setBackgroundColor(color);
		}
	}

	// 对头部Layout初始化
	private void initHeadView(Context context) {
		Log.d(TAG, "initHeadView");
		// Inflated with no parent, so the view has no layout params and measureView uses its
		// fallback.
		mHeadView = LayoutInflater.from(context).inflate(
				R.layout.layout_header, null);
		mHeadViewParent = (LinearLayout) mHeadView
				.findViewById(R.id.ll_layout_header_parent);
		iv_heart = (ImageView) mHeadView.findViewById(R.id.iv_heart);
		iv_circle = (ImageView) mHeadView.findViewById(R.id.iv_circle);
		startAnimation1();
		startAnimation2();

		// Measured by hand before any layout so the height is known in time to hide the header.
		measureView(mHeadView);

		mHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadContentWidth = mHeadView.getMeasuredWidth();
		mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 10);
		mHeadView.invalidate();
		// Passing false makes the header row not selectable.
		addHeaderView(mHeadView, null, false);

	}

	// 对Layout进行meature操作
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// With the fallback the height is an exact 200 px; only a non-positive height falls
			// through to an unspecified measure.
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 200);
		}
		// A zero parent spec is UNSPECIFIED, so the width is left unconstrained.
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

	// 监听用户的触屏事件

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking runs only when a refresh listener is set; the event always reaches super
		// so normal scrolling keeps working.
		if (mOnRefreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				doActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				doActionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				doActionUp(event);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void doActionDown(MotionEvent event) {
		// The start Y is taken once per gesture and only when the header row is the top item.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
	}

	private void doActionMove(MotionEvent event) {
		mMoveY = (int) event.getY();
		// Repeated here so a gesture that began lower in the list starts tracking once it scrolls
		// to the top.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}

		if (mIsRecord && mViewState != IListViewState.LVS_LOADING) {
			// Finger travel is halved, e.g. a 300 px drag gives pullY 150; with a 120 px header
			// the top padding becomes 30 and the state moves to release.
			int pullY = (mMoveY - mStartY) / RATIO;
			switch (mViewState) {

			case IListViewState.LVS_NORMAL:
				if (pullY > 0) {
					mHeadView.setPadding(0, pullY - mHeadContentHeight, 0, 10);
					switchViewState(IListViewState.LVS_PULL_REFRESH);
				}
				break;
			case IListViewState.LVS_PULL_REFRESH:
				// Keeps the list pinned at the top while the header padding grows.
				setSelection(0);
				mHeadView.setPadding(0, pullY - mHeadContentHeight, 0, 10);
				if (pullY < 0) {
					switchViewState(IListViewState.LVS_NORMAL);
				} else if (pullY > mHeadContentHeight) {
					switchViewState(IListViewState.LVS_RELEASE_REFRESH);
				}
				break;
			case IListViewState.LVS_RELEASE_REFRESH:
				setSelection(0);
				mHeadView.setPadding(0, pullY - mHeadContentHeight, 0, 10);
				if (pullY >= 0 && pullY <= mHeadContentHeight) {
					mBack = true;
					switchViewState(IListViewState.LVS_PULL_REFRESH);
				} else if (pullY < 0) {
					switchViewState(IListViewState.LVS_NORMAL);
				}
				break;

			}

		}

	}

	/**
	 * Only the release state starts a refresh; zero top padding shows the whole header while
	 * loading.
	 */
	private void doActionUp(MotionEvent event) {
		mIsRecord = false;
		mBack = false;
		// In the loading state the header stays visible until onRefreshComplete.
		if (mViewState != IListViewState.LVS_LOADING) {
			switch (mViewState) {
			case IListViewState.LVS_NORMAL:
				break;
			case IListViewState.LVS_PULL_REFRESH:
				mHeadView.setPadding(0, -1 * mHeadContentHeight, 0, 10);
				switchViewState(IListViewState.LVS_NORMAL);
				break;
			case IListViewState.LVS_RELEASE_REFRESH:
				mHeadView.setPadding(0, 0, 0, 10);
				switchViewState(IListViewState.LVS_LOADING);
				onRefresh();
				break;

			}
		}
	}

	/**
	 * Unknown values return before the state field is written; entering the pull state clears
	 * mBack, including the true set just before it in doActionMove.
	 */
	private void switchViewState(int nCurViewState) {
		switch (nCurViewState) {
		case IListViewState.LVS_NORMAL:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_NORMAL");
			break;

		case IListViewState.LVS_PULL_REFRESH:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_PULL_REFRESH");

			if (mBack) {
				mBack = !mBack;
			}
			break;

		case IListViewState.LVS_RELEASE_REFRESH:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_RELEASE_REFRESH");
			break;

		case IListViewState.LVS_LOADING:
			Log.e("!!!!!!!!!!!", "convert to IListViewState.LVS_LOADING");
			break;

		default:
			// 未知状态不切换
			return;
		}
		mViewState = nCurViewState;
	}

	private void startAnimation1() {

		// Equal start and end alpha holds the heart at half opacity, repeating every 2 s.
		Animation myAnimation_Alpha = new AlphaAnimation(0.5f, 0.5f);
		myAnimation_Alpha.setDuration(2000);
		myAnimation_Alpha.setRepeatCount(Animation.INFINITE);

		AnimationSet mAnimationSet = new AnimationSet(false);

		mAnimationSet.addAnimation(myAnimation_Alpha);

		iv_heart.startAnimation(mAnimationSet);

	}

	private void startAnimation2() {

		Animation myAnimation_Alpha1 = new AlphaAnimation(0.5f, 0.5f);

		// One full turn about the image centre every 700 ms at constant speed, restarting forever,
		// while the paired alpha holds half opacity.
		Animation animation = new RotateAnimation(0.0f, 359.0f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(700);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);

		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.addAnimation(myAnimation_Alpha1);
		mAnimationSet.addAnimation(animation);

		iv_circle.startAnimation(mAnimationSet);

	}



	// 设置listView下拉刷新接口事件
	public interface IOnRefreshListener {
		public void OnRefresh();
	}

	// 设置加载更多事件
	public interface IOnLoadMoreListener {
		public void OnLoadMore();
	}

	// 设置加载更多事件
	public void setOnLoadMoreListener(IOnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
	}

	// 通知加载更多完毕
	public void onLoadMoreComplete() {
		// Uses the same handle stored when the load-more dialog was shown.
		ProgressDialogUtils.getInstance().removeProgressDialog(mProgressDialog);
	}



	/**
	 * ListView状态
	 */
	public interface IListViewState {
		// 正常状态
		public static final int LVS_NORMAL = 0;
		// 下拉刷新状态
		public static final int LVS_PULL_REFRESH = 1;
		// 释放刷新状态
		public static final int LVS_RELEASE_REFRESH = 2;
		// 加载状态
		public static final int LVS_LOADING = 3;

	}

	/**
	 * 加载更多状态
	 */
	public interface ILoadMoreViewState {
		public static final int LMVS_NORMAL = 0;
		public static final int LMVS_LOADING = 1;
		public static final int LMVS_OVER = 2;

	}

}
