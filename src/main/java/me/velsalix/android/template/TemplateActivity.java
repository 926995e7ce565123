/*
 * Runs a screen for editing a multi-page template stored as JSON under the SD path "Me/<path>/". A
 * horizontal strip shows one thumbnail tile per page, followed by an add tile. On that strip the
 * user switches pages by tapping, reorders pages with a long-press drag, deletes the current page,
 * or appends a page taken from the downloaded copy of the same template. The centre container
 * `relative` is rebuilt by initTemplate for the page at positionCurrent, with editable images that
 * can be panned, pinch-zoomed and rotated and text blocks filled from the "Wedding" preferences.
 * Every edit is written back into the Template's Element objects, which saveTemplate renumbers and
 * serialises with Gson together with the tile bitmaps. listImg and template.getList() share
 * indices, and listImg is kept exactly one entry longer for the add tile.
 */
package me.velsalix.android.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivivio.util.log.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.velsalix.android.AppManager;
import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.model.SpanStyle;
import me.velsalix.android.model.TextStyle;
import me.velsalix.android.model.template.Element;
import me.velsalix.android.model.template.Page;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.util.BitmapUtil;
import me.velsalix.android.util.ChangeDialog;
import me.velsalix.android.util.ChangeDialog.MakeSureDeleteListener;
import me.velsalix.android.util.FileUtil;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.ProgressDialogUtils;
import me.velsalix.android.util.PullParser;
import me.velsalix.android.util.Util;
import me.velsalix.android.view.DashedLine;

public class TemplateActivity extends Activity implements OnClickListener {

	private Button btn_next;

	ImageView image;

	private ImageView iv_left;

	private TextView tv_title;

	/**
	 * mDialog holds whichever confirm dialog is showing, so its own listener can dismiss it.
	 * mProgressDialog is the progress dialog shown while the Next button saves.
	 */
	private AlertDialog mDialog, mProgressDialog;

	private RelativeLayout reLeft = null;

	private RelativeLayout reRight = null;

	private HorizontalScrollView scrollView = null;

	private LinearLayout myLinearLayout = null;

	private Vibrator mVibrator;

	/**
	 * One ViewHolder per page, in the same order as template.getList(), plus the add tile as the
	 * last entry. Swaps, removals and insertions are applied to both lists together so the indices
	 * stay aligned.
	 */
	private ArrayList<ViewHolder> listImg = null;

	// 两点的距离
	float oldDist;
	/**
	 * Gesture modes for imageListener. DRAG is one finger panning, ZOOM is two fingers scaling and
	 * rotating, and NONE means no gesture is in progress.
	 */
	static final int NONE = 0;
	static final int DRAG = 100;
	// 缩放
	static final int ZOOM = 200;
	// 初始化状态
	int mode = NONE;
	/**
	 * Set when a tap schedules a page switch, and cleared only at the end of initTemplate. Taps on
	 * other tiles are ignored until the new page has been built.
	 */
	boolean isBusy = false; // 判断是否正在异步加载图片
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * matrix is the live transform of the touched image. savedMatrix is its snapshot at the start
	 * of a gesture, so each MOVE event is computed from that snapshot instead of adding onto the
	 * previous move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * State of the thumbnail strip's touch handler. downTime is set to Long.MAX_VALUE to cancel a
	 * pending long press. state switches from SCROLL_MOVE to SCROLL_DRAG once a drag begins.
	 */
	private int scrollX = 0;
	private float downX = 0, downY = 0, moveX = 0, upX = 0, upY = 0;
	private long downTime = 0, pressTime = 0;
	private int SCROLL_MOVE = 1;
	private int SCROLL_DRAG = 2;
	private int state = SCROLL_MOVE;
	/**
	 * positionCurrent is the index of the page shown in `relative`. positionDown is the tile under
	 * the finger at ACTION_DOWN, and it follows the finger during a drag. positionMove is the tile
	 * under the finger on the latest move.
	 */
	private int positionCurrent = 0, positionDown = 0, positionMove = 0;

	private RelativeLayout main = null;

	private Page page = null;

	private Template template = null;

	private ArrayList<String> picList = new ArrayList<String>();

	private String path = "";;

	private boolean isFromDraft = false;

	// multiple720 serves every screen width other than 1080.
	float multiple1080 = 1, multiple720 = 1, multiple1800 = 1;

	/**
	 * Read from the launching intent. When it is false, choosing not to save in the back dialog
	 * deletes the whole Me/<path> folder.
	 */
	boolean isDraft = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initView must bind main, scrollView and myLinearLayout before
		// initTemplate and initBottomView use them. initWeddingInfo must run after the template
		// loads and before the first initTemplate, so the first page already shows the filled-in
		// wedding text.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template);
		AppManager.getAppManager().addActivity(TemplateActivity.this);
		CLog.e(TemplateActivity.this,
				"template----------------------> onCreate!!!");
		picList = getIntent().getStringArrayListExtra("picList");
		path = getIntent().getStringExtra("templatePath");
		initView();

		isDraft = getIntent().getBooleanExtra("isDraft", false);

		// getMeTemplate returns null on any read or parse error.
		template = getMeTemplate(path);
		initWeddingInfo();

		initTemplate(positionCurrent);
		initBottomView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CLog.e(this, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		CLog.e(this, "onResume");
	}

	/**
	 * Visits every element of every page whose css is_edit parses to a number above 1. For each,
	 * it puts the "Wedding" preference values into the parsed text spans and writes the
	 * re-serialised markup back into the element's content. Missing preference keys yield empty
	 * strings. Code 21 takes groom_name, 22 bride_name, 23 wedding_time, 24 wedding_time directly
	 * followed by ceremony_time, 25 wedding_location, and 26 the location plus a split
	 * detailed_location. Other codes above 1 are only parsed and saved back.
	 */
	private void initWeddingInfo() {
		for (Page page : template.getList()) {
			for (Element element : page.getElements()) {
				// 婚礼信息类型
				if (element.getCss().getIs_edit() != null
						&& Integer.parseInt(element.getCss().getIs_edit()) > 1) {
					String groomName = getSharedPreferences("Wedding",
							MODE_PRIVATE).getString("groom_name", "");
					String brideName = getSharedPreferences("Wedding",
							MODE_PRIVATE).getString("bride_name", "");
					String weddingTime = getSharedPreferences("Wedding",
							MODE_PRIVATE).getString("wedding_time", "");
					String ceremonyTime = getSharedPreferences("Wedding",
							MODE_PRIVATE).getString("ceremony_time", "");
					String weddingLocation = getSharedPreferences("Wedding",
							MODE_PRIVATE).getString("wedding_location", "");
					String detailedLocation = getSharedPreferences("Wedding",
							MODE_PRIVATE).getString("detailed_location", "");
					int type = Integer.parseInt(element.getCss().getIs_edit());
					String content = element.getContent();
					// "<br>" tags are removed before parsing, so the content saved back no longer
					// contains them.
					content = content.replace("<br>", "");
					List<TextStyle> textStyles = null;
					try {
						textStyles = PullParser.getTextStyles(content);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
					// Each case writes the first span of the first div of the relevant TextStyle,
					// so the parsed content must hold at least one TextStyle, or three for code
					// 26.
					switch (type) {
					case 21:
						textStyles.get(0).getDiv().get(0).setSpan(groomName);
						break;
					case 22:
						textStyles.get(0).getDiv().get(0).setSpan(brideName);
						break;
					case 23:
						textStyles.get(0).getDiv().get(0).setSpan(weddingTime);
						break;
					case 24:
						textStyles.get(0)
								.getDiv()
								.get(0)
								.setSpan(
										weddingTime + ceremonyTime);
						break;
					case 25:
						textStyles.get(0).getDiv().get(0)
								.setSpan(weddingLocation);
						break;
					case 26: {
						textStyles.get(0).getDiv().get(0)
								.setSpan(weddingLocation);
						// The detailed location is spread over the second and third text blocks,
						// 13 characters each. Ten characters go into block two and block three is
						// emptied. Twenty characters give 13 and 7. Thirty characters give
						// characters 0 to 12 and 13 to 25, and the last four are dropped.
						if (detailedLocation.length() < 13) {
							textStyles.get(1).getDiv().get(0)
									.setSpan(detailedLocation);
							textStyles.get(2).getDiv().get(0).setSpan("");
						} else {
							if (detailedLocation.length() < 26) {
								String firstStr = detailedLocation.substring(0,
										13);
								String secondStr = detailedLocation
										.substring(13);
								textStyles.get(1).getDiv().get(0)
										.setSpan(firstStr);
								textStyles.get(2).getDiv().get(0)
										.setSpan(secondStr);
							} else {
								String firstStr = detailedLocation.substring(0,
										13);
								String secondStr = detailedLocation.substring(
										13, 26);
								textStyles.get(1).getDiv().get(0)
										.setSpan(firstStr);
								textStyles.get(2).getDiv().get(0)
										.setSpan(secondStr);
							}
						}
					}
						break;
					}

					// replace element
					StringWriter writer = new StringWriter();
					try {
						PullParser.save(textStyles, writer);
						element.setContent(writer.toString());

					} catch (Throwable e1) {
						e1.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Walks the elements in page order. Each element whose is_edit is exactly "1" takes the next
	 * entry of picList, which is copied into the Me/<path> folder; the element's src then points
	 * at the copied file name. picList needs at least as many entries as there are such elements.
	 */
	private void replaceImages(Template template, ArrayList<String> picList,
			String path) {
		for (int j = 0, picIndex = 0; j < template.getList().size(); j++) { // j是页数
			for (int i = 0; i < template.getList().get(j).getElements().size(); i++) {
				Element element = template.getList().get(j).getElements()
						.get(i);
				if (isEdit(element)) {
					String imagePath = picList.get(picIndex);
					if (FileUtil.CopySdcardFile(imagePath,
							Help.getSDPath() + "Me/" + path
									+ Util.getImageName(imagePath))) {
						element.getProperties().setSrc(
								Util.getImageName(imagePath));
					} else {
						CLog.e(this, "replace image fail!!!");
					}
					// picIndex advances even when the copy fails, so every later editable element
					// still receives the picture at its own position in picList.
					picIndex++;
				}
			}
		}
	}

	/**
	 * Only the exact string "1" marks an editable image. Text blocks use is_edit values from 2 to
	 * 30 and go through a different branch in getImageView.
	 */
	private boolean isEdit(Element element) {
		return element.getCss() != null && element.getCss().getIs_edit() != null
				&& element.getCss().getIs_edit().equals("1");
	}

	/**
	 * Example: path "abc" reads "<SD path>Me/abc/tp_abc_json.txt".
	 */
	private Template getMeTemplate(String path) {
		Template template = null;
		String filePath = Help.getSDPath() + "Me/" + path + "/tp_" + path
				+ "_json.txt";
		try {
			File file = new File(filePath);
			FileInputStream is = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read, then decoded with
			// the platform default charset before Gson parses it.
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			template = Gsons.getTemplate(new String(b));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return template;
	}

	/**
	 * Same layout as getMeTemplate, but read from the Download folder. onActivityResult uses it to
	 * pull a fresh page from the template identified by its id.
	 */
	private Template getDownLoadTemplate(String path) {
		Template template = null;
		String filePath = Help.getSDPath() + "Download/" + path + "/tp_"
				+ path + "_json.txt";
		try {
			File file = new File(filePath);
			FileInputStream is = new FileInputStream(file);
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			template = Gsons.getTemplate(new String(b));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return template;
	}

	/**
	 * Builds the tiles first, because the touch handler reads listImg and the first tile's width.
	 */
	private void initBottomView() {
		initImage(myLinearLayout);
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tiles are taken as equal width, so the tile index is (x + scroll) / itemWidth.
				// For example, itemWidth 200, scrollX 150 and downX 330 give (330 + 150) / 200 =
				// 2, the third tile.
				scrollX = v.getScrollX();
				itemWidth = listImg.get(0).v.getWidth();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:

					CLog.v(this, "down!");
					downX = event.getX();
					downY = event.getY();
					positionDown = (int) ((downX + scrollX) / itemWidth);
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					moveX = event.getX();
					positionMove = (int) ((moveX + scrollX) / itemWidth);
					pressTime = System.currentTimeMillis() - downTime;
					// A finger that moves 6 px or more before the 500 ms are up is scrolling, so
					// this touch can no longer begin a drag.
					if (pressTime <= 500 && Math.abs(moveX - downX) >= 6)
						downTime = Long.MAX_VALUE;
					// A press held for more than 500 ms that starts moving begins a drag. The add
					// tile (last index) and the empty strip right of it can never be dragged.
					if (state == SCROLL_MOVE && pressTime > 500
							&& positionDown < listImg.size() - 1) {
						// When a drag starts, the highlight moves from the current tile to the
						// pressed one. refershLongClickView then snapshots the page still shown
						// into its old tile and loads the pressed page. The phone vibrates for 50
						// ms and every other page tile starts to wobble.
						state = SCROLL_DRAG;
						int positionFrom = positionCurrent;
						int positionTo = positionDown;
						listImg.get(positionCurrent).imgSelecteBg
								.setVisibility(View.GONE);
						listImg.get(positionCurrent).imgSelecteDel
								.setVisibility(View.GONE);
						listImg.get(positionCurrent).number
								.setTextColor(Color.rgb(255, 45, 102));
						positionCurrent = positionDown;

						listImg.get(positionCurrent).imgSelecteBg
								.setVisibility(View.VISIBLE);
						listImg.get(positionCurrent).number
								.setTextColor(Color.WHITE);
						refershLongClickView(positionFrom, positionTo);
						mVibrator.vibrate(50);
						dragAnimation(positionCurrent);
					}
					// Each time the finger crosses into a neighbouring tile, the dragged page
					// swaps one step with it, and positionDown follows so the next move compares
					// against the new slot. Moving right stops once positionCurrent is the last
					// page, listImg.size() - 2, so a page is never swapped with the add tile.
					if (state == SCROLL_DRAG) {
						if (positionMove > positionDown) {
							if (positionDown < listImg.size() - 2) {
								moveRight(positionCurrent);
								positionDown++;
								positionCurrent++;
							}
						} else if (positionMove < positionDown) {
							moveLeft(positionCurrent);
							positionDown--;
							positionCurrent--;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					upX = event.getX();
					upY = event.getY();
					pressTime = 0;
					// On release after a drag, the tile under the finger, clamped to the last
					// page, becomes current, and the centre view is rebuilt from the reordered
					// list.
					if (state == SCROLL_DRAG) {
						if (positionMove > listImg.size() - 2)
							positionMove = listImg.size() - 2;
						positionCurrent = positionMove;
						state = SCROLL_MOVE;
						refershRemoveView(); // the shown page is rebuilt under its new index
					}
					// The highlight and delete badge are shown only while at least one page tile
					// exists besides the add tile.
					if (listImg.size() > 1) {
						listImg.get(positionCurrent).imgSelecteBg
								.setVisibility(View.VISIBLE);
						listImg.get(positionCurrent).imgSelecteDel
								.setVisibility(View.VISIBLE);
					}
					// A tap is a release within 6 px of the down point on both axes, on the add
					// tile or any tile to its left.
					if (Math.abs(downX - upX) < 6
							&& Math.abs(downY - upY) < 6
							&& positionDown <= listImg.size() - 1) {
						if (positionDown == listImg.size() - 1) {
							CLog.i(this, "add!!!");
							// listImg.size() > 10 means ten pages plus the add tile, so the limit
							// is reached. Otherwise NewPageActivity is started with request code
							// 2, and onActivityResult appends the chosen page.
							if (listImg.size() > 10) {
								MyApplication.toastMsg("最多选择10张模板");
							} else {
								String templateNum = template.getObj().getId();
								Intent intent = new Intent(
										TemplateActivity.this,
										NewPageActivity.class);
								intent.putExtra("templateNum", templateNum);
								startActivityForResult(intent, 2);
							}
						} else {
							// A tap on the tile that is already current deletes only when it lands
							// in that tile's top-right badge area: more than 100 px from the
							// tile's left edge and less than 50 px from the top. For example,
							// itemWidth 200, positionDown 1 and scrollX 0 need downX > 300.
							if (positionCurrent == positionDown) {
								if (downX > itemWidth * positionDown + 100
										- scrollX
										&& downY < 50
										&& listImg.size() > 1)
									showDeleteDialog();
							} else {
								// A tap on a different tile switches pages. refershView snapshots
								// the outgoing page, and positionCurrent is updated before the
								// posted rebuild runs.
								if (!isBusy) {
									isBusy = true;
									refershView(positionCurrent, positionDown);
									positionCurrent = positionDown;
								}

							}

						}
					}
					for (ViewHolder viewHolder : listImg) {
						viewHolder.image.clearAnimation();
					}
					break;
				}
				// Returning true while dragging consumes the event, so the HorizontalScrollView
				// does not scroll under the dragged tile. Otherwise the scroll view handles the
				// touch as usual.
				return state == SCROLL_DRAG ? true : false;
			}

		});
	}

	/**
	 * Moves the highlight at once, then on the next main-loop turn does the heavy work. It renders
	 * the current `relative` into a bitmap for the positionFrom tile and recycles the tile's old
	 * bitmap. It then drops the edit records and builds page positionTo. The snapshot size is
	 * 324×520 times the screen's multiple: at width 720, multiple720 = 569.28 / 324 ≈ 1.757, which
	 * gives 569×913 before BitmapUtil.comp shrinks it.
	 */
	private void refershView(final int positionFrom, final int positionTo) {
		listImg.get(positionFrom).imgSelecteBg.setVisibility(View.GONE);
		listImg.get(positionFrom).imgSelecteDel.setVisibility(View.GONE);
		listImg.get(positionFrom).number.setTextColor(Color.rgb(255, 45, 102));
		listImg.get(positionTo).imgSelecteBg.setVisibility(View.VISIBLE);
		listImg.get(positionTo).imgSelecteDel.setVisibility(View.VISIBLE);
		listImg.get(positionTo).number.setTextColor(Color.WHITE);
		handler.postDelayed(new Runnable() {
			public void run() {
				Bitmap bmNew = null;
				if (MyApplication.Width == 1080) {
					if (MyApplication.Height == 1800) {
						bmNew = BitmapUtil.viewToBitmap(relative,
								(int) (324 * multiple1800),
								(int) (520 * multiple1800));
					} else {
						bmNew = BitmapUtil.viewToBitmap(relative,
								(int) (324 * multiple1080),
								(int) (520 * multiple1080));
					}
				} else {
					bmNew = BitmapUtil.viewToBitmap(relative,
							(int) (324 * multiple720),
							(int) (520 * multiple720));
				}
				// The full-size render is replaced by the compressed copy, which is the one kept
				// in the tile and later saved as the page thumbnail by saveTemplate.
				bmNew = BitmapUtil.comp(bmNew, 200, 120);
				if (listImg.get(positionFrom).bitmap != null
						&& !listImg.get(positionFrom).bitmap.isRecycled()) {
					listImg.get(positionFrom).bitmap.recycle();
					listImg.get(positionFrom).bitmap = null;
				}
				listImg.get(positionFrom).bitmap = bmNew;
				listImg.get(positionFrom).image
						.setImageBitmap(listImg.get(positionFrom).bitmap);
				listImg.get(positionFrom).image.invalidate();
				if (editImageViewList != null) {
					for (EditImage editImage : editImageViewList) {
						editImage.setImage(null);
						editImage.setView(null);
					}
					editImageViewList.clear();
					editImageViewList = null;
				}
				relative.removeAllViews();
				relative = null;
				System.gc();
				initTemplate(positionTo);

			}
		}, 0);
	}

	/**
	 * Synchronous variant used when a drag begins. It renders the shown page into the positionFrom
	 * tile, then rebuilds the page at positionCurrent, which the caller has already set to
	 * positionTo. The positionTo argument is not read here.
	 */
	private void refershLongClickView(final int positionFrom,
			final int positionTo) {
		Bitmap bmNew = null;
		if (MyApplication.Width == 1080) {
			if (MyApplication.Height == 1800) {
				bmNew = BitmapUtil.viewToBitmap(relative,
						(int) (324 * multiple1800), (int) (520 * multiple1800));
			} else {
				bmNew = BitmapUtil.viewToBitmap(relative,
						(int) (324 * multiple1080), (int) (520 * multiple1080));
			}
		} else {
			bmNew = BitmapUtil.viewToBitmap(relative,
					(int) (324 * multiple720), (int) (520 * multiple720));
		}
		bmNew = BitmapUtil.comp(bmNew, 200, 120);
		if (listImg.get(positionFrom).bitmap != null
				&& !listImg.get(positionFrom).bitmap.isRecycled()) {
			listImg.get(positionFrom).bitmap.recycle();
			listImg.get(positionFrom).bitmap = null;
		}
		listImg.get(positionFrom).bitmap = bmNew;
		listImg.get(positionFrom).image
				.setImageBitmap(listImg.get(positionFrom).bitmap);
		listImg.get(positionFrom).image.invalidate();
		long time2 = System.currentTimeMillis();
		relative.removeAllViews();
		System.gc();
		initTemplate(positionCurrent);
	}

	/**
	 * Posted rebuild of the page at positionCurrent, used after a drag ends and after a deletion,
	 * once those handlers have settled the index.
	 */
	private void refershRemoveView() {
		handler.post(new Runnable() {
			public void run() {
				relative.removeAllViews();
				System.gc();

				initTemplate(positionCurrent);

			}
		});
	}

	// 当前页编辑图片List
	private ArrayList<EditImage> editImageViewList = null;

	/**
	 * Builds the centre view for page pageId. It releases the previous page's edit records and
	 * views, and starts a fresh selecteView map. It sizes the container and records the screen
	 * multiple, then adds the element views and one hidden DashedLine selection frame per editable
	 * item before attaching the container to main. The multiple is w / 324, so a template
	 * coordinate of 324 lands at the container's full width.
	 */
	private void initTemplate(int pageId) {
		if (editImageViewList != null) {
			for (EditImage editImage : editImageViewList) {
				editImage.setImage(null);
				editImage.setView(null);
			}
			editImageViewList.clear();
			editImageViewList = null;
		}
		if (relative != null) {
			relative.removeAllViews();
		}
		relative = null;
		if (editImageViewList != null) {
			for (EditImage editImage : editImageViewList) {
				editImage.setImage(null);
				editImage.setView(null);
			}
			editImageViewList.clear();
			editImageViewList = null;
		}
		if (selecteView != null) {
			selecteView.clear();
			selecteView = null;
		}
		relative = null;
		selecteView = new HashMap<View, View>();
		relative = new RelativeLayout(this);

		editImageViewList = new ArrayList<EditImage>();

		LayoutParams params = null;
		// 设置缩放比例
		if (MyApplication.Width == 1080) {
			if (MyApplication.Height == 1800) {
				float multiple = 1.3493253f;
				float w = 593 * multiple;
				float h = w * 1.60494f;
				params = new LayoutParams((int) w, (int) h);
				multiple1800 = w / 324;
			} else {
				float multiple = 1.44f;
				float w = 593 * multiple;
				float h = w * 1.60494f;
				params = new LayoutParams((int) w, (int) h);
				multiple1080 = w / 324;
			}
		} else {
			float multiple = MyApplication.Width / 750f; // 0.96 at 720, as 1.44 at 1080
			float w = 593 * multiple;
			float h = w * 1.60494f;
			params = new LayoutParams((int) w, (int) h);
			multiple720 = w / 324;
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		relative.setLayoutParams(params);
		long time1 = System.currentTimeMillis();
		// Elements with an imgSrc are added in a first pass and all others in a second, so the
		// later elements are drawn above the image-backed ones.
		for (int i = 0; i < template.getList().get(pageId).getElements().size(); i++) {
			if (template.getList().get(pageId).getElements().get(i)
					.getProperties().getImgSrc() != null) {
				relative.addView(getImageView(template.getList().get(pageId)
						.getElements().get(i)));
			}
		}
		for (int i = 0; i < template.getList().get(pageId).getElements().size(); i++) {
			if (template.getList().get(pageId).getElements().get(i)
					.getProperties().getImgSrc() == null) {
				relative.addView(getImageView(template.getList().get(pageId)
						.getElements().get(i)));
			}
		}
		// A touch on an empty part of the page hides every selection frame. Returning true keeps
		// the touch from reaching views behind the page.
		relative.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				for (int i = 0; i < selectViewGone.size(); i++) {
					selectViewGone.get(i).setVisibility(View.GONE);
				}
				return true;
			}
		});
		// The index i given to DashedLine is the item's slot in editImageViewList. getText,
		// refershText and onActivityResult request 1 later receive it back as "position". Editable
		// images are keyed by their ImageView and text blocks by their container, which are the
		// views the two touch listeners receive.
		for (int i = 0; i < editImageViewList.size(); i++) {
			View imgSelect = new DashedLine(this, this,
					editImageViewList.get(i), pageId, i);
			imgSelect.setVisibility(View.GONE);
			if (editImageViewList.get(i).type == 1) {
				selecteView.put(editImageViewList.get(i).image, imgSelect);
			} else {
				selecteView.put(editImageViewList.get(i).view, imgSelect);
			}

			selectViewGone.add(imgSelect);
			relative.addView(imgSelect);
		}
		main.addView(relative);
		isBusy = false;
	}

	/**
	 * Every selection frame added by initTemplate. The page and text listeners hide all of them
	 * before showing the touched item's frame.
	 */
	private ArrayList<View> selectViewGone = new ArrayList<View>();

	/**
	 * On ACTION_DOWN, hides every frame and shows the frame mapped to the touched text container.
	 * Returning true makes the container receive the rest of the gesture.
	 */
	View.OnTouchListener textListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View selectView = selecteView.get(v);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < selectViewGone.size(); i++) {
					selectViewGone.get(i).setVisibility(View.GONE);
				}
				selectView.setVisibility(View.VISIBLE);
				break;
			}
			return true;
		}
	};

	/**
	 * Pans, pinch-zooms and rotates an editable image, then writes the result into the matching
	 * element. The element is found through the id of the EditImage whose image is the touched
	 * view. During a pinch, scale is the ratio of finger distances: fingers moving from 100 px to
	 * 150 px apart give 1.5. Rotation is the change in the angle of the line between the fingers,
	 * applied around their midpoint. After every event the matrix is put on the view and saved to
	 * the element, whatever the event type.
	 */
	View.OnTouchListener imageListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			String id = "";
			int width = 0, height = 0;
			for (int i = 0; i < editImageViewList.size(); i++) {
				if (editImageViewList.get(i).getImage() != null
						&& editImageViewList.get(i).getImage().equals(v)) {
					id = editImageViewList.get(i).getId();
					height = editImageViewList.get(i).getH();
					width = editImageViewList.get(i).getW();
				}
			}
			View selectView = selecteView.get(v);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.i("onTouch", "ACTION_DOWN!");
				// Starting from the view's current matrix means a new drag continues from wherever
				// the previous gesture left the image.
				matrix.set(view.getImageMatrix());
				savedMatrix.set(matrix);
				startPoint.set(event.getX(), event.getY());// 记录ImageView当前的移动位置
				mode = DRAG;
				for (int i = 0; i < selectViewGone.size(); i++) {
					selectViewGone.get(i).setVisibility(View.GONE);
				}
				selectView.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// The second finger switches to ZOOM only when it is more than 10 px from the
				// first, which keeps the scale ratio away from a near-zero divisor.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(midPoint, event);
					oldRotate = rotate(event, midPoint);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					// 得到沿x轴，y轴方向移动的距离
					matrix.postTranslate(event.getX() - startPoint.x, event.getY()
							- startPoint.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					float newRotate = rotate(event, midPoint);
					Log.i("onTouch", oldRotate + "     " + newRotate + "    "
							+ (oldRotate - newRotate));
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						float scale = newDist / oldDist; // 得到缩放倍数
						float rotate = oldRotate - newRotate;
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						matrix.postRotate(rotate, midPoint.x, midPoint.y);
					}
				}
				break;
			}
			view.setImageMatrix(matrix);

			float[] matrixValues = new float[9];
			matrix.getValues(matrixValues);

			// The stored scale is the length of the rotated x axis, sqrt(m0² + m3²), and asin(m3 /
			// scale) is widened to 0–360 by getRotate. The angle is kept to five decimals:
			// 30.1234567 is saved as "30.12346". Scale and offsets are stored in template units
			// through setImageStyle, and the raw matrix is stored as well.
			for (Element element : template.getList().get(positionCurrent)
					.getElements()) {
				if (element.getId().equals(id)) {
					float scale = (float) Math.sqrt(Math.pow(matrixValues[0], 2)
							+ Math.pow(matrixValues[3], 2));
					float rotate = (float) Math.toDegrees(Math.asin(matrixValues[3]
							/ scale));
					rotate = getRotate(matrixValues, scale, rotate);
					element.getProperties().getImgStyle()
							.setRotate(Math.round(rotate * 100000) / 100000f + "");
					if (MyApplication.Width == 1080) {
						if (MyApplication.Height == 1800) {
							setImageStyle(element, scale, multiple1800,
									matrixValues);
						} else {
							setImageStyle(element, scale, multiple1080,
									matrixValues);
						}
					} else {
						setImageStyle(element, scale, multiple720, matrixValues);
					}
					element.getProperties().getImgStyle().setMatrix(matrixValues);
				}
			}
			return true;
		}
	};

	/**
	 * Builds the view for one element. Its image file is named by imgSrc or else src, ignoring the
	 * literal "null". The transform is the stored matrix, or the identity when none is stored. The
	 * CSS top and left, with "px" removed, plus width and height give the placement. is_edit 99
	 * yields a bare ImageView; 2 to 30 yields a text block; anything else yields an ImageView
	 * showing the bitmap. Only images with is_edit "1" become editable. Each editable item is
	 * appended to editImageViewList.
	 */
	public View getImageView(Element element) {
		imageBitmap = null;
		String imagePath = "";
		if (element.getProperties() != null
				&& element.getProperties().getImgSrc() != null
				&& !element.getProperties().getImgSrc().equals("null")) {
			imagePath = Util.getImageName(element.getProperties().getImgSrc());
		} else if (element.getProperties() != null
				&& element.getProperties().getSrc() != null
				&& !element.getProperties().getSrc().equals("null")) {
			imagePath = Util.getImageName(element.getProperties().getSrc());
		}
		String top = "0";
		String left = "0";
		float marginTop = 0, marginLeft = 0;
		int width = 0, height = 0;
		float[] matrixValues;
		if (element.getProperties().getImgStyle() != null
				&& element.getProperties().getImgStyle().getMatrix() != null) {

			matrixValues = element.getProperties().getImgStyle().getMatrix();
			CLog.e(this,
					"not null-------------" + matrixValues[0] + ","
							+ matrixValues[1] + "," + matrixValues[2] + ","
							+ matrixValues[3] + "," + matrixValues[4] + ","
							+ matrixValues[5] + "," + matrixValues[6] + ","
							+ matrixValues[7] + "," + matrixValues[8] + ",");

		} else {
			matrixValues = new float[9];
			matrixValues[0] = 1;
			matrixValues[1] = 0;
			matrixValues[2] = 0;
			matrixValues[3] = 0;
			matrixValues[4] = 1;
			matrixValues[5] = 0;
			matrixValues[6] = 0;
			matrixValues[7] = 0;
			matrixValues[8] = 1;
			CLog.e(this, "-------null------");
		}
		// When the element has no css, position and size stay 0. When it has one, top and left
		// default to "0" if absent.
		if (element.getCss() != null) {
			if (element.getCss().getTop() != null) {
				top = element.getCss().getTop().replace("px", "");
			}
			if (element.getCss().getLeft() != null) {
				left = element.getCss().getLeft().replace("px", "");
			}
			marginTop = Float.parseFloat(top);
			marginLeft = Float.parseFloat(left);
			if (element.getCss().getWidth() != null) {
				width = (int) Float.parseFloat(element.getCss().getWidth());
			}
			if (element.getCss().getHeight() != null) {
				height = (int) Float.parseFloat(element.getCss().getHeight());
			}
		}
		// The offsets of 17 on top and 2 on left are added in template units before scaling. For
		// example, top "10px" at multiple 1.757 gives (10 + 17) × 1.757 ≈ 47.4 px.
		float multiple = 1.0f;
		if (MyApplication.Width == 1080) {
			if (MyApplication.Height == 1800) {
				multiple = multiple1800;
				marginTop += 17;
				marginLeft += 2;
				marginTop *= multiple;
				marginLeft *= multiple;
				width *= multiple;
				height *= multiple;
			} else {
				multiple = multiple1080;
				marginTop += 17;
				marginLeft += 2;
				marginTop *= multiple;
				marginLeft *= multiple;
				width *= multiple;
				height *= multiple;
			}
		} else {
			multiple = multiple720;

			marginTop += 17;
			marginLeft += 2;
			marginTop *= multiple;
			marginLeft *= multiple;
			width *= multiple;
			height *= multiple;
		}
		// Offsets are clamped at zero, so an element placed partly above or left of the page
		// starts at its edge.
		if (marginTop < 0)
			marginTop = 0;
		if (marginLeft < 0)
			marginLeft = 0;
		imagePath = FileUtil.getSplitFileName(imagePath);
		try {
			imageBitmap = BitmapUtil.getBitmapFromByteArray(new File(Help.getSDPath()
					+ "Me/" + path + imagePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Elements with an imgSrc take their size from the bitmap's own pixels, replacing the
		// scaled CSS size. Elements without one keep the CSS size.
		if (element.getProperties().getImgSrc() == null
				|| element.getProperties().getImgSrc().equals("null")) {

		} else {
			width = imageBitmap.getWidth();
			height = imageBitmap.getHeight();
		}
		View view;
		if (element.getCss().getIs_edit() != null
				&& Integer.parseInt(element.getCss().getIs_edit()) == 99) {
			view = new ImageView(this);
		} else if (element.getCss().getIs_edit() != null
				&& Integer.parseInt(element.getCss().getIs_edit()) > 1
				&& Integer.parseInt(element.getCss().getIs_edit()) <= 30) {
			// Same preference values and codes as initWeddingInfo, applied here to the parsed copy
			// shown on screen.
			String groomName = getSharedPreferences("Wedding", MODE_PRIVATE)
					.getString("groom_name", "");
			String brideName = getSharedPreferences("Wedding", MODE_PRIVATE)
					.getString("bride_name", "");
			String weddingTime = getSharedPreferences("Wedding", MODE_PRIVATE)
					.getString("wedding_time", "");
			String ceremonyTime = getSharedPreferences("Wedding", MODE_PRIVATE)
					.getString("ceremony_time", "");
			String weddingLocation = getSharedPreferences("Wedding",
					MODE_PRIVATE).getString("wedding_location", "");
			String detailedLocation = getSharedPreferences("Wedding",
					MODE_PRIVATE).getString("detailed_location", "");
			int type = Integer.parseInt(element.getCss().getIs_edit());
			RelativeLayout layout = new RelativeLayout(this);
			view = layout;
			LayoutParams params = new LayoutParams(width, height);
			layout.setLayoutParams(params);
			layout.setX(marginLeft);
			layout.setY(marginTop);
			// The inner layout insets the text by 20 px left and right and 5 px top and bottom
			// inside the element's box.
			RelativeLayout reLayoutRule = new RelativeLayout(this);
			LayoutParams paramsRule = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			paramsRule.setMargins(20, 5, 20, 5);
			reLayoutRule.setLayoutParams(paramsRule);
			layout.addView(reLayoutRule);
			String content = element.getContent();
			content = content.replace("<br>", "");
			CLog.e(this, "content:" + content);
			List<TextStyle> textStyles = null;
			try {
				textStyles = PullParser.getTextStyles(content);
				CLog.e(this, "textStyles:" + textStyles.toString());
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			EditImage editImage = new EditImage();
			layout.setOnTouchListener(textListener);
			editImage.height = height;
			editImage.width = width;
			editImage.y = marginTop;
			editImage.x = marginLeft;
			editImage.id = element.getId();
			editImage.view = view;
			View contentView;
			// Codes 2 and 30 show the parsed text as it stands, and 21 to 26 first fill it from
			// the preferences. Any other code between 3 and 29 adds no content view, but is still
			// recorded in editImageViewList.
			switch (type) {
			case 2:
				editImage.type = 2;
				contentView = drawText(textStyles, 2);
				reLayoutRule.addView(contentView);
				break;
			case 21:
				editImage.type = 21;
				textStyles.get(0).getDiv().get(0).setSpan(groomName);
				contentView = drawText(textStyles, 21);
				reLayoutRule.addView(contentView);
				break;
			case 22:
				editImage.type = 22;
				textStyles.get(0).getDiv().get(0).setSpan(brideName);
				contentView = drawText(textStyles, 22);
				reLayoutRule.addView(contentView);
				break;
			case 23:
				editImage.type = 23;
				textStyles.get(0).getDiv().get(0).setSpan(weddingTime);
				contentView = drawText(textStyles, 23);
				reLayoutRule.addView(contentView);
				break;
			case 24:
				editImage.type = 24;
				textStyles.get(0).getDiv().get(0)
						.setSpan(weddingTime + ceremonyTime);
				contentView = drawText(textStyles, 24);
				reLayoutRule.addView(contentView);
				break;
			case 25:
				editImage.type = 25;
				textStyles.get(0).getDiv().get(0).setSpan(weddingLocation);
				contentView = drawText(textStyles, 25);
				reLayoutRule.addView(contentView);
				break;
			case 26: {
				editImage.type = 26;
				textStyles.get(0).getDiv().get(0).setSpan(weddingLocation);
				if (detailedLocation.length() < 13) {
					textStyles.get(1).getDiv().get(0).setSpan(detailedLocation);
					textStyles.get(2).getDiv().get(0).setSpan("");
				} else {
					if (detailedLocation.length() < 26) {
						String firstStr = detailedLocation.substring(0, 13);
						String secondStr = detailedLocation.substring(13);
						textStyles.get(1).getDiv().get(0).setSpan(firstStr);
						textStyles.get(2).getDiv().get(0).setSpan(secondStr);
					} else {
						String firstStr = detailedLocation.substring(0, 13);
						String secondStr = detailedLocation.substring(13, 26);
						textStyles.get(1).getDiv().get(0).setSpan(firstStr);
						textStyles.get(2).getDiv().get(0).setSpan(secondStr);
					}
				}
				contentView = drawText(textStyles, 26);
				reLayoutRule.addView(contentView);
			}
				break;
			case 30:
				editImage.type = 30;
				contentView = drawText(textStyles, 30);
				reLayoutRule.addView(contentView);
				break;
			}

			editImageViewList.add(editImage);

			// replace element
			StringWriter writer = new StringWriter();
			try {
				PullParser.save(textStyles, writer);
				element.setContent(writer.toString());

			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			ImageView image = new ImageView(this);
			image.setImageBitmap(imageBitmap);
			image.setLayoutParams(params);
			image.setX(marginLeft);
			image.setY(marginTop);
			Matrix matrix = new Matrix();
			matrix.setValues(matrixValues);
			// For an editable image, the rotation, scale and offsets are computed from the loaded
			// matrix and written into the element, so its style matches the matrix even if the
			// user never touches the image. The image is drawn through its matrix
			// (ScaleType.MATRIX) and gets imageListener.
			if (isEdit(element)) {
				float scale = (float) Math.sqrt(Math.pow(matrixValues[0], 2)
						+ Math.pow(matrixValues[3], 2));
				float rotate = (float) Math
						.toDegrees(Math.asin(matrixValues[3] / scale));
				CLog.e(this, "rotate:" + rotate);
				rotate = getRotate(matrixValues, scale, rotate);
				element.getProperties().getImgStyle()
						.setRotate(Math.round(rotate * 100000) / 100000f + "");
				if (isEdit(element)) {
					if (MyApplication.Width == 1080) {
						if (MyApplication.Height == 1800) {
							setImageStyle(element, scale, multiple1800,
									matrixValues);
						} else {
							setImageStyle(element, scale, multiple1080,
									matrixValues);
						}
					} else {
						setImageStyle(element, scale, multiple720, matrixValues);
					}
				}
				EditImage editImage = new EditImage();
				image.setScaleType(ScaleType.MATRIX);
				image.setImageMatrix(matrix);
				image.invalidate();
				image.setOnTouchListener(imageListener);
				// width and height are the on-screen box, while w and h are the bitmap's pixel
				// size.
				editImage.height = height;
				editImage.width = width;
				editImage.y = marginTop;
				editImage.x = marginLeft;
				editImage.h = imageBitmap.getHeight();
				editImage.w = imageBitmap.getWidth();
				editImage.image = image;
				editImage.id = element.getId();
				editImage.type = 1;
				editImageViewList.add(editImage);
			}
			view = image;
		}
		return view;
	}

	/**
	 * Returns 1 to 4 from how many screen widths fit into width. With screen width 720, a width of
	 * 2000 exceeds 1440 but not 2880, so it returns 3. A width of 720 or less returns 1.
	 */
	private int getBei(int width) {
		int bei = 1;
		if (width > MyApplication.Width * 4) {
			bei = 4;
		} else if (width > MyApplication.Width * 2) {
			bei = 3;
		} else if (width > MyApplication.Width) {
			bei = 2;
		} else if (width > MyApplication.Width / 2) {

		}
		return bei;
	}

	/**
	 * Joins the text of every span of the element whose id matches, ignoring case, the EditImage
	 * at `position`. Because `position` indexes the current editImageViewList, pageId must be the
	 * page currently built.
	 */
	public String getText(int pageId, int position) {
		String str = "";
		for (Element element : template.getList().get(pageId).getElements()) {
			if (element.getId().equalsIgnoreCase(
					editImageViewList.get(position).id)) {
				String content = element.getContent();
				List<TextStyle> textStyles = null;
				try {
					textStyles = PullParser.getTextStyles(content);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				for (TextStyle textStyle : textStyles) {
					for (SpanStyle spanStyle : textStyle.getDiv()) {
						str += spanStyle.getSpan();
					}
				}
			}
		}
		return str;
	}

	/**
	 * Writes new text into the matched element, then rebuilds the page at positionCurrent. Type 30
	 * puts up to 63 characters in the first block and the rest in the second. Other types use
	 * 13-character blocks and keep at most 26 characters: 30 characters give characters 0 to 12
	 * and 13 to 25. The second block is written only when the content has one.
	 */
	public void refershText(String str, int pageId, int position, int type) {
		for (Element element : template.getList().get(pageId).getElements()) {
			if (element.getId().equalsIgnoreCase(
					editImageViewList.get(position).id)) {
				String content = element.getContent();
				List<TextStyle> textStyles = null;
				try {
					textStyles = PullParser.getTextStyles(content);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				if (type == 30) {
					if (str.length() < 63) {
						textStyles.get(0).getDiv().get(0).setSpan(str);
						if (textStyles.size() > 1)
							textStyles.get(1).getDiv().get(0).setSpan("");
					} else {
						String firstStr = str.substring(0, 63);
						String secondStr = str.substring(63);
						textStyles.get(0).getDiv().get(0).setSpan(firstStr);
						if (textStyles.size() > 1)
							textStyles.get(1).getDiv().get(0).setSpan(secondStr);
					}
				} else {
					if (str.length() < 13) {
						textStyles.get(0).getDiv().get(0).setSpan(str);
						if (textStyles.size() > 1)
							textStyles.get(1).getDiv().get(0).setSpan("");
					} else {
						if (str.length() < 26) {
							String firstStr = str.substring(0, 13);
							String secondStr = str.substring(13);
							textStyles.get(0).getDiv().get(0).setSpan(firstStr);
							if (textStyles.size() > 1)
								textStyles.get(1).getDiv().get(0)
										.setSpan(secondStr);
						} else {
							String firstStr = str.substring(0, 13);
							String secondStr = str.substring(13, 26);
							textStyles.get(0).getDiv().get(0).setSpan(firstStr);
							if (textStyles.size() > 1)
								textStyles.get(1).getDiv().get(0)
										.setSpan(secondStr);
						}
					}
				}
				StringWriter writer = new StringWriter();
				try {
					PullParser.save(textStyles, writer);
					element.setContent(writer.toString());
				} catch (Throwable e1) {
					e1.printStackTrace();
				}

			}
		}
		// The old edit records and views are released before the rebuild, since initTemplate
		// creates new ones indexed the same way.
		if (editImageViewList != null) {
			for (EditImage editImage : editImageViewList) {
				editImage.setImage(null);
				editImage.setView(null);
			}
			editImageViewList.clear();
			editImageViewList = null;
		}
		relative.removeAllViews();
		relative = null;
		initTemplate(positionCurrent);
	}

	/**
	 * Builds a vertical column with one horizontal row per TextStyle and one TextView per span.
	 * Each row's gravity comes from its text-align. Each span's size and colour come from its
	 * inline style. Type 30 indents every span with eight leading spaces.
	 */
	private View drawText(List<TextStyle> textStyles, int type) {
		LinearLayout linearLayoutF = new LinearLayout(this);
		LinearLayout.LayoutParams paramsF = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutF.setOrientation(LinearLayout.VERTICAL);
		linearLayoutF.setLayoutParams(paramsF);
		linearLayoutF.setGravity(Gravity.CENTER_VERTICAL);

		for (TextStyle textStyle : textStyles) {
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;

			params.gravity = textStyleToGravity(textStyle);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setLayoutParams(params);
			for (SpanStyle spanStyle : textStyle.getDiv()) {
				TextView textView = new TextView(this);
				ViewGroup.LayoutParams paramsTextView = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(paramsTextView);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				if (type == 30) {
					textView.setText("        " + spanStyle.getSpan());
				} else {
					textView.setText(spanStyle.getSpan());
				}
				textView.setTextSize(spanStyleToFontHeight(spanStyle));
				textView.setTextColor(spanStyleToColor(spanStyle));
				linearLayout.addView(textView);
			}
			linearLayoutF.addView(linearLayout);
		}
		return linearLayoutF;
	}

	/**
	 * Compares the whole style string, so only "text-align: center;", "text-align: right;" or
	 * "text-align: left;" match, ignoring case. "text-align:center;" or a style with any other
	 * property gives NO_GRAVITY.
	 */
	private int textStyleToGravity(TextStyle textStyle) {
		int value = Gravity.NO_GRAVITY;
		if (textStyle == null || textStyle.getStyle() == null) {
			CLog.e(this, "text-align: NO_GRAVITY");
			return value;
		}
		String str = textStyle.getStyle();
		if (str.equalsIgnoreCase("text-align: center;")) {
			CLog.e(this, "text-align: center");
			value = Gravity.CENTER;
		} else if (str.equalsIgnoreCase("text-align: right;")) {
			CLog.e(this, "text-align: right");
			value = Gravity.RIGHT;
		} else if (str.equalsIgnoreCase("text-align: left;")) {
			CLog.e(this, "text-align: left");
			value = Gravity.LEFT;
		} else {
			CLog.e(this, "text-align: NO_GRAVITY");
		}
		return value;
	}

	/**
	 * Looks for a style segment starting with " lin", so line-height is found only after a
	 * preceding property and its "; ". For example, "color: rgb(0,0,0); line-height: 20px" gives
	 * 20. "inherit" gives -2 and a missing line-height gives -1.
	 */
	private int spanStyleToLineHeight(SpanStyle spanStyle) {
		String[] array = spanStyle.getStyle().split(";");
		int lineHeight = -1;
		for (String str : array) {
			if (str.substring(0, 4).equals(" lin")) {
				String[] arrayLineHeight = str.split(":");
				arrayLineHeight[1] = arrayLineHeight[1].replace("px", "");
				arrayLineHeight[1] = arrayLineHeight[1].replace(" ", "");
				if (arrayLineHeight[1].equalsIgnoreCase("inherit")) {
					lineHeight = -2;
				} else
					lineHeight = Integer.parseInt(arrayLineHeight[1]);
				CLog.e(this, "lineHeight:" + lineHeight);
				return lineHeight;
			}
		}
		CLog.e(this, "lineHeight:" + lineHeight);
		return lineHeight;
	}

	/**
	 * Reads the segment starting with " fon" and strips "px" and spaces. " font-size: 16px" gives
	 * 16, or 14 on screens 720 or 800 wide. It returns -1 when no font size is found. drawText
	 * passes the value to TextView.setTextSize, which treats it as scaled pixels.
	 */
	private int spanStyleToFontHeight(SpanStyle spanStyle) {
		String[] array = spanStyle.getStyle().split(";");
		int fontHeight = -1;
		for (String str : array) {
			if (str.substring(0, 4).equals(" fon")) {
				String[] arrayFontSize = str.split(":");
				arrayFontSize[1] = arrayFontSize[1].replace("px", "");
				arrayFontSize[1] = arrayFontSize[1].replace(" ", "");
				fontHeight = Integer.parseInt(arrayFontSize[1]);
				if (MyApplication.Width == 720 || MyApplication.Width == 800)
					fontHeight -= 2;
				CLog.e(this, "FontHeight:" + fontHeight);
				return fontHeight;
			}
		}
		CLog.e(this, "FontHeight:" + fontHeight);
		return fontHeight;
	}

	/**
	 * Strips "rgb", every letter "a", the parentheses and the spaces from the colour value, then
	 * uses only the first three numbers. "color: rgba(255, 0, 0, 0.5)" becomes "255,0,0,0.5" and
	 * yields opaque red, so alpha is dropped. Black is returned when no colour segment is found.
	 */
	private int spanStyleToColor(SpanStyle spanStyle) {
		String[] array = spanStyle.getStyle().split(";");
		int color = Color.BLACK;
		for (String str : array) {
			if (str.substring(0, 4).equals("colo")
					|| str.substring(0, 4).equals(" col")) {
				String[] arrayColor = str.split(":");
				arrayColor[1] = arrayColor[1].replace("rgb", "");
				arrayColor[1] = arrayColor[1].replace("a", "");
				arrayColor[1] = arrayColor[1].replace("(", "");
				arrayColor[1] = arrayColor[1].replace(")", "");
				arrayColor[1] = arrayColor[1].replace(" ", "");
				String[] strs = arrayColor[1].split(",");
				CLog.e(this, strs[0] + "," + strs[1] + "," + strs[2]);
				color = Color.rgb(Integer.parseInt(strs[0]),
						Integer.parseInt(strs[1]), Integer.parseInt(strs[2]));
				CLog.e(this, "Color:" + color);
				return color;
			}
		}
		CLog.e(this, "Color:" + color);
		return color;
	}

	/**
	 * Decodes a file through its descriptor with purgeable, undithered options and a 12 KB
	 * temporary decode buffer. It returns null when the file cannot be opened or decoding fails,
	 * and the stream is closed in either case.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		File file = new File(pathString);
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false; /*
									 * Disable Dithering mode
									 */
		bfOptions.inPurgeable = true; /*
									 * 使bitmap在申请内存的情况下内存不足时能够收回被占用得内存，但是 Bitmap
									 * 需要再次使用的时候，必须判断 isRecycled()方法。如果没有被回收器回收则可以使用，否则需要主动加载
									 */
		bfOptions.inTempStorage = new byte[12 * 1024];
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (fs != null) {
			try {
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
						bfOptions);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Converts on-screen values back into template units by dividing by the screen multiple. m5 is
	 * the vertical and m2 the horizontal translation of an Android matrix. A horizontal offset of
	 * 175.7 px at multiple 1.757 is stored as 100.
	 */
	private void setImageStyle(Element element, float scale, float muliple,
			float[] matrixValues) {
		element.getProperties()
				.getImgStyle()
				.setScale(
						getImageScale(scale, muliple) + "");
		element.getProperties()
				.getImgStyle()
				.setMarginTop(
						getImageMarginTop(matrixValues[5], muliple) + "");
		element.getProperties()
				.getImgStyle()
				.setMarginLeft(
						getImageMarginLeft(matrixValues[2], muliple)
								+ "");
	}

	/**
	 * asin only yields −90 to 90, so the signs of m0 (scale·cos), m1 (−scale·sin) and m3
	 * (scale·sin) pick the quadrant. At 120°, asin gives 60 and the result is 180 − 60 = 120. At
	 * 210°, asin gives −30 and the result is 210. At 300°, asin gives −60 and adding 360 gives
	 * 300. Exact axis cases are set to 90, 180 and 270. Values falling in no branch keep the asin
	 * result.
	 */
	private float getRotate(float[] matrixValues, float scale, float rotate) {
		if (matrixValues[0] > 0 && matrixValues[3] > 0) {

		} else if (matrixValues[0] == 0 && matrixValues[3] == scale) {
			rotate = 90;
		} else if (matrixValues[0] < 0 && matrixValues[1] < 0
				&& matrixValues[3] > 0) {
			rotate = 180 - rotate;
		} else if (matrixValues[0] == -scale && matrixValues[1] == 0) {
			rotate = 180;
		} else if (matrixValues[0] < 0 && matrixValues[3] < 0
				&& matrixValues[1] > 0) {
			rotate = 180 - rotate;

		} else if (matrixValues[0] == 0 && matrixValues[3] == -scale) {
			rotate = 270;
		} else if (matrixValues[0] > 0 && matrixValues[1] > 0
				&& matrixValues[3] < 0) {
			rotate += 360;
		} else if (matrixValues[0] == 0 && matrixValues[3] == 0) {
			rotate = 0;
		}
		return rotate;
	}

	private float getImageScale(float scale, float muliple) {
		return scale / muliple;
	}

	private float getImageMarginTop(float top, float muliple) {
		return top / muliple;
	}

	private float getImageMarginLeft(float left, float muliple) {
		return left / muliple;
	}

	/**
	 * Binds the layout views and click handlers. onCreate calls it before anything that uses main,
	 * scrollView or myLinearLayout.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.make_template);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		main = (RelativeLayout) findViewById(R.id.main);
		reLeft = (RelativeLayout) findViewById(R.id.re_left);
		reRight = (RelativeLayout) findViewById(R.id.re_right);
		reLeft.setOnClickListener(this);
		reRight.setOnClickListener(this);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_list);
		myLinearLayout = (LinearLayout) findViewById(R.id.lin_listview);
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}

	/**
	 * Confirm saves and closes. Cancel closes without saving, and for a template not opened as a
	 * draft it first deletes its whole Me/<path> folder, so nothing is left on storage.
	 */
	private void showBackDialog() {
		mDialog = ChangeDialog.getInstance(this, new MakeSureDeleteListener() {

			@Override
			public void confirm() {
				mDialog.dismiss();
				saveTemplate();
				finish();
			}

			@Override
			public void cancel() {
				mDialog.dismiss();
				if (!isDraft) {
					File file = new File(Help.getSDPath() + "Me/" + path);
					FileUtil.delete(file);
				}
				finish();
			}
		}, "保存", "是否保存该模板！");
	}

	/**
	 * Deletes the page at positionDown, which the strip handler only allows when it equals
	 * positionCurrent. The tile, its view and the page are removed together, and the labels of the
	 * later page tiles drop by one, leaving the add tile alone.
	 */
	private void showDeleteDialog() {
		mDialog = ChangeDialog.getInstance(this, new MakeSureDeleteListener() {

			@Override
			public void confirm() {
				mDialog.dismiss();
				listImg.remove(positionDown);
				myLinearLayout.removeViewAt(positionDown);
				template.getList().remove(positionDown);
				for (int i = positionDown; i < listImg.size() - 1; i++) {
					listImg.get(i).number.setText((Integer.parseInt(listImg
							.get(i).number.getText().toString()) - 1) + "");
				}
				// The current index is clamped to the last remaining page. With three pages,
				// deleting index 2 leaves listImg at 3 and positionCurrent becomes 1. When no page
				// is left, the index is 0 and only the page container is emptied.
				if (positionCurrent > listImg.size() - 2)
					positionCurrent = listImg.size() - 2;
				if (positionCurrent < 0)
					positionCurrent = 0;
				if (listImg.size() > 1) {
					listImg.get(positionCurrent).imgSelecteBg
							.setVisibility(View.VISIBLE);
					listImg.get(positionCurrent).imgSelecteDel
							.setVisibility(View.VISIBLE);
					listImg.get(positionCurrent).number.setTextColor(Color.WHITE);
					refershRemoveView();
				} else {
					relative.removeAllViews();
				}
			}

			@Override
			public void cancel() {
				mDialog.dismiss();

			}
		}, "删除", "是否删除当前页面！");
	}

	@Override
	public void onBackPressed() {
		showBackDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			showBackDialog();
			break;
		case R.id.btn_next:
			// The dialog show is posted first, and saveTemplate posts its removal afterwards. Both
			// run after this click handler returns, in that order, while the save itself runs
			// synchronously before MusicSelectActivity starts.
			handler.post(new Runnable() {

				@Override
				public void run() {
					mProgressDialog = ProgressDialogUtils.getInstance()
							.showProgressDialog(mProgressDialog,
									TemplateActivity.this);

				}
			});
			saveTemplate();
			Intent intent = new Intent(this, MusicSelectActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
			break;
		case R.id.re_left:
			// The arrows step one page at a time, with the same snapshot-then-rebuild path as a
			// tap on a tile.
			if (positionCurrent > 0) {
				refershView(positionCurrent, positionCurrent - 1);
				positionCurrent = positionCurrent - 1;
			} else {
				MyApplication.toastMsg("已经是第一页了！");
			}
			break;
		case R.id.re_right:
			if (positionCurrent < template.getList().size() - 1) {
				refershView(positionCurrent, positionCurrent + 1);
				positionCurrent = positionCurrent + 1;
			} else {
				MyApplication.toastMsg("已经是最后一页了！");
			}
			break;
		}
	}

	/**
	 * Numbers the pages "1" to "n" in list order. Each page's thumbSrc is rewritten under the
	 * template path, and tile i's bitmap is saved as page i's thumbnail, so the tile order must
	 * match the page order. The whole template is then written as JSON by FileUtil.writeFileToSD.
	 * Any exception is only printed.
	 */
	private void saveTemplate() {
		try {
			int pageId = 0;
			for (Page page : template.getList()) {
				page.setNum(pageId + 1 + "");
				pageId++;
			}
			Page page;
			// 保存所有缩略图
			for (int i = 0; i < template.getList().size(); i++) {
				page = template.getList().get(i);
				String thumbPath = Util.getImageName(page.getProperties()
						.getThumbSrc()).replace("/", "");
				thumbPath = path + thumbPath;
				page.getProperties().setThumbSrc("/" + thumbPath);
				thumbPath = FileUtil.getSplitFileName(thumbPath);
				BitmapUtil.saveMyBitmap(path, "/" + thumbPath,
						listImg.get(i).bitmap);

			}
			Gson gson = new Gson();
			String json = gson.toJson(template);
			if (!FileUtil.writeFileToSD(path, json)) {
				CLog.e(this, "写出json文件失败！！！");
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					ProgressDialogUtils.getInstance().removeProgressDialog(
							mProgressDialog);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps page `position` with the one to its right, in both the tile bitmaps and the page list.
	 * The two tiles slide past each other and show their swapped bitmaps once the animation ends.
	 * The wobble then restarts, leaving out the dragged page's new slot.
	 */
	private void moveRight(int position) {
		Bitmap tempBm = listImg.get(position).bitmap;
		listImg.get(position).bitmap = listImg.get(position + 1).bitmap;
		listImg.get(position + 1).bitmap = tempBm;
		Page page01 = template.getList().get(position);
		Page page02 = template.getList().get(position + 1);
		// Removing at the same index twice takes out both pages, and each add at `position` pushes
		// the previous one right. [A, B, C] with position 0 becomes [C], then [A, C], then [B, A,
		// C].
		template.getList().remove(position);
		template.getList().remove(position);
		template.getList().add(position, page01);
		template.getList().add(position, page02);

		for (ViewHolder viewHolder : listImg) {
			viewHolder.image.clearAnimation();
		}
		listImg.get(position).v.startAnimation(moveRightAnimation(position,
				true));
		listImg.get(position + 1).v.startAnimation(moveLeftAnimation(
				position + 1, false));
		dragAnimation(position + 1);
	}

	/**
	 * Mirror of moveRight: swaps page `position` with the one to its left, and the dragged page
	 * ends at position − 1.
	 */
	private void moveLeft(int position) {
		Bitmap tempBm = listImg.get(position).bitmap;
		listImg.get(position).bitmap = listImg.get(position - 1).bitmap;
		listImg.get(position - 1).bitmap = tempBm;
		Page page01 = template.getList().get(position - 1);
		Page page02 = template.getList().get(position);
		template.getList().remove(position - 1);
		template.getList().remove(position - 1);
		template.getList().add(position - 1, page01);
		template.getList().add(position - 1, page02);

		for (ViewHolder viewHolder : listImg) {
			viewHolder.image.clearAnimation();
		}
		listImg.get(position - 1).v.startAnimation(moveRightAnimation(
				position - 1, false));
		listImg.get(position).v.startAnimation(moveLeftAnimation(position, true));

		dragAnimation(position - 1);
	}

	/**
	 * Creates one numbered tile per page, labels 1 to n, followed by the add tile. Tile 0 starts
	 * highlighted to match the initial positionCurrent of 0.
	 */
	private void initImage(LinearLayout lin) {
		listImg = new ArrayList<ViewHolder>();
		for (int i = 0; i <= template.getList().size(); i++) {
			ViewHolder viewHolder = null;
			if (i != template.getList().size()) {
				Page page = template.getList().get(i);
				String path = page.getProperties().getThumbSrc();
				path = FileUtil.getSplitFileName(Util.getImageName(path));
				CLog.e(this, "path:" + path);
				viewHolder = getViewHolder(path, (i + 1) + "");
			} else {
				viewHolder = getAddView();
			}
			if (i == 0) {
				viewHolder.imgSelecteBg.setVisibility(View.VISIBLE);
				viewHolder.imgSelecteDel.setVisibility(View.VISIBLE);
				viewHolder.number.setTextColor(Color.WHITE);
			}
			lin.addView(viewHolder.v);
			listImg.add(viewHolder);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 replaces an editable image. The picked file is copied into the template
			// folder and the element's src renamed to it. The copy is then re-read, compressed to
			// 60% of the screen size and saved again under its file name. The on-screen image and
			// the stored style are reset. The local `path` is the picked file, while this.path is
			// the template folder.
			case 1: {
				int position = data.getIntExtra("position", 0);
				int pageId = data.getIntExtra("pageId", 0);
				String path = data.getStringExtra("path");
				List<Element> elements = new ArrayList<Element>();
				for (Element e : template.getList().get(pageId).getElements()) {
					if (e.getId().equalsIgnoreCase(editImageViewList.get(position).id)) {
						elements.add(e);
					}
				}

				if (FileUtil.CopySdcardFile(path, Help.getSDPath()
						+ "Me/" + this.path + Util.getImageName(Util.getImageName(path)))) {
					File fileOld = new File(Help.getSDPath() + "Me/" + path
							+ Util.getImageName(elements.get(0)
									.getProperties().getSrc()));
					elements.get(0).getProperties()
							.setSrc(Util.getImageName(path));
				} else {
					CLog.e(this, "replace image fail!!!");
				}
				Bitmap imageBitmap = BitmapUtil.getDiskBitmap(Help.getSDPath()
						+ "Me/" + this.path + Util.getImageName(path));
				imageBitmap = BitmapUtil.comp(imageBitmap, MyApplication.Height * 0.6F, MyApplication.Width * 0.6F);
				File fileOld = new File(Help.getSDPath() + "Me/" + this.path
						+ Util.getImageName(path));
				fileOld.delete();
				String name = Util.getImageName(path);
				if (name.length() > 4)
					name = FileUtil.getSplitFileName(name);
				BitmapUtil.saveMyBitmap(this.path, name, imageBitmap);
				editImageViewList.get(position).getImage()
						.setImageBitmap(imageBitmap);
				// An identity matrix resets any earlier pan, zoom or rotation for the replaced
				// image, on screen and in the element, as imageListener writes them.
				Matrix matrix = new Matrix();
				editImageViewList.get(position).getImage()
						.setImageMatrix(matrix);
				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);
				elements.get(0).getProperties().getImgStyle().setRotate("0.0");
				// Stored with scale 1, so the element's scale becomes 1 / multiple. At width 720
				// that is 1 / 1.757 ≈ 0.569, and both offsets are 0.
				setImageStyle(elements.get(0), 1, MyApplication.Width != 1080 ? multiple720
						: MyApplication.Height == 1800 ? multiple1800 : multiple1080, matrixValues);
				elements.get(0).getProperties().getImgStyle().setMatrix(matrixValues);
			}
				break;
			case 2: {
				// Request 2 appends page pageId from the downloaded template. The add tile is
				// taken off first, so the new page tile lands before it and the add tile is
				// re-added at the end. With three pages, the new page gets index 3 =
				// listImg.size() − 2 and becomes current.
				int pageId = data.getIntExtra("pageId", 0);
				listImg.remove(listImg.size() - 1);
				// listImg has already shrunk here, so its size equals the old index of the add
				// tile's view.
				myLinearLayout.removeViewAt(listImg.size());
				Template temp = getDownLoadTemplate(template.getObj().getId());
				Page newPage = temp.getList().get(pageId);
				template.getList().add(newPage);
				ViewHolder viewHolder = addViewHolder(Util.getImageName(newPage
						.getProperties().getThumbSrc()), template.getList()
						.size() + "");
				ViewHolder addView = getAddView();
				myLinearLayout.addView(viewHolder.v);
				listImg.add(viewHolder);
				myLinearLayout.addView(addView.v);
				listImg.add(addView);
				refershView(positionCurrent, listImg.size() - 2);
				positionCurrent = listImg.size() - 2;
			}
				break;
			case 3:
				// Request 3 refills the wedding text from the preferences and rebuilds the current
				// page.
				initWeddingInfo();
				initTemplate(positionCurrent);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates a tile and shows the thumbnail from "Me/<template path>" plus the given file name,
	 * compressed the same way as page snapshots. A missing file leaves the tile blank and is only
	 * logged.
	 */
	private ViewHolder getViewHolder(String path, String position) {
		ViewHolder viewHolder = new ViewHolder();
		View itemView = LayoutInflater.from(this).inflate(R.layout.item, null);
		viewHolder.v = itemView;
		viewHolder.image = (ImageView) itemView.findViewById(R.id.img);
		viewHolder.number = (TextView) itemView.findViewById(R.id.text);
		viewHolder.imgSelecteBg = (ImageView) itemView.findViewById(R.id.img_selecte_bg);
		viewHolder.imgSelecteDel = (ImageView) itemView.findViewById(R.id.img_selecte_del);
		Bitmap bm = null;
		try {
			bm = BitmapUtil.getBitmapFromByteArray(new File(Help.getSDPath()
					+ "Me/" + this.path + path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bm != null) {
			viewHolder.bitmap = BitmapUtil.comp(bm, 200, 120);
			viewHolder.image.setImageBitmap(viewHolder.bitmap);
		} else {
			CLog.e(this, "bm == null!");
		}
		viewHolder.number.setText(position);
		return viewHolder;
	}

	/**
	 * Like getViewHolder, but the thumbnail is read from the Download folder of the template's id.
	 * Names longer than four characters pass through FileUtil.getSplitFileName first.
	 */
	private ViewHolder addViewHolder(String path, String position) {
		ViewHolder viewHolder = new ViewHolder();
		View itemView = LayoutInflater.from(this).inflate(R.layout.item, null);
		viewHolder.v = itemView;
		viewHolder.image = (ImageView) itemView.findViewById(R.id.img);
		viewHolder.number = (TextView) itemView.findViewById(R.id.text);
		viewHolder.imgSelecteBg = (ImageView) itemView.findViewById(R.id.img_selecte_bg);
		viewHolder.imgSelecteDel = (ImageView) itemView.findViewById(R.id.img_selecte_del);
		if (path.length() > 4)
			path = FileUtil.getSplitFileName(path);
		Bitmap bm = null;
		try {
			bm = BitmapUtil.getBitmapFromByteArray(new File(Help.getSDPath()
					+ "Download/" + template.getObj().getId() + path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bm != null) {
			viewHolder.bitmap = BitmapUtil.comp(bm, 200, 120);
			viewHolder.image.setImageBitmap(viewHolder.bitmap);
		} else {
			CLog.e(this, "bm == null!");
		}
		viewHolder.number.setText(position);
		return viewHolder;
	}

	/**
	 * The add tile has the add icon and an empty label. It always sits last in listImg and in the
	 * strip.
	 */
	private ViewHolder getAddView() {
		ViewHolder viewHolder = new ViewHolder();
		View itemView = LayoutInflater.from(this).inflate(R.layout.item, null);
		viewHolder.v = itemView;
		viewHolder.image = (ImageView) itemView.findViewById(R.id.img);
		viewHolder.number = (TextView) itemView.findViewById(R.id.text);
		viewHolder.imgSelecteBg = (ImageView) itemView.findViewById(R.id.img_selecte_bg);
		viewHolder.imgSelecteDel = (ImageView) itemView.findViewById(R.id.img_selecte_del);
		viewHolder.bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_template_add);
		viewHolder.image.setImageBitmap(viewHolder.bitmap);
		viewHolder.number.setText("");
		return viewHolder;
	}

	/**
	 * One strip tile. bitmap is the tile's current thumbnail: it is swapped during drags, replaced
	 * and recycled by the refersh methods, and written out by saveTemplate.
	 */
	class ViewHolder {
		View v;

		Bitmap bitmap;

		ImageView image;

		ImageView imgSelecteBg, imgSelecteDel;

		TextView number;

		String strPosition;
	}

	/**
	 * Created with the activity on the main thread, so its posted runnables run on the UI thread
	 * after the current event finishes.
	 */
	private Handler handler = new Handler();

	/**
	 * Width of the first tile, refreshed on every strip touch and used to turn touch x into a tile
	 * index.
	 */
	private int itemWidth = 0;

	/**
	 * Swings every page tile except `position` and the add tile between −6° and +6° around its
	 * centre, 100 ms each way, until a release clears it. One Animation instance is shared by all
	 * the wobbling tiles.
	 */
	private void dragAnimation(int position) {
		RotateAnimation animation = new RotateAnimation(-6, +6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
		animation.setDuration(100);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
		for (int i = 0; i < listImg.size(); i++) {
			if (i != position && i != (listImg.size() - 1)) {
				listImg.get(i).image.clearAnimation();
				listImg.get(i).image.startAnimation(animation);
			}
		}
	}

	/**
	 * Slides a tile one tile width to the left in 100 ms. No fill is kept, so the tile returns to
	 * its slot when the animation ends, and the posted runnable then shows the tile's swapped
	 * bitmap. isFrom true gives it unselected styling, false gives it the highlight; the delete
	 * badge reappears only on release.
	 */
	private TranslateAnimation moveLeftAnimation(final int position,
			final boolean isFrom) {
		final ViewHolder curHolder = listImg.get(position);// 在开始方，以布局的左上角为坐标原点
		float duration = 0.1f;
		float delay = 0;
		float fromX = 0;
		float toX = -curHolder.v.getWidth();
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		if (animation != null) {
			animation.setDuration((long) (duration * 1000)); // 设置动画播放时间
			animation.setStartOffset((long) (delay * 1000)); // 设置动画开始时间（delay）
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							curHolder.image.setImageBitmap(curHolder.bitmap);
							if (isFrom) {
								curHolder.imgSelecteBg.setVisibility(View.GONE);
								curHolder.imgSelecteDel.setVisibility(View.GONE);
								curHolder.number.setTextColor(Color.rgb(255, 45, 102));
							} else {
								curHolder.imgSelecteBg
										.setVisibility(View.VISIBLE);
								curHolder.number.setTextColor(Color.WHITE);
							}
							curHolder.image.invalidate();
						}
					});

				}
			});
		}
		return animation;
	}

	/**
	 * Rightward twin of moveLeftAnimation, moving the tile one width to the right before restoring
	 * it with its swapped bitmap and styling.
	 */
	private TranslateAnimation moveRightAnimation(final int position,
			final boolean isFrom) {
		final ViewHolder curHolder = listImg.get(position);// 在开始方，以布局的左上角为坐标原点
		float duration = 0.1f;
		float delay = 0;
		float fromX = 0;
		float toX = curHolder.v.getWidth();
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		if (animation != null) {
			animation.setDuration((long) (duration * 1000)); // 设置动画播放时间
			animation.setStartOffset((long) (delay * 1000)); // 设置动画开始时间（delay）
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							curHolder.image.setImageBitmap(curHolder.bitmap);
							curHolder.image.invalidate();
							if (isFrom) {
								curHolder.imgSelecteBg.setVisibility(View.GONE);
								curHolder.imgSelecteDel.setVisibility(View.GONE);
								curHolder.number.setTextColor(Color.rgb(255, 45, 102));
							} else {
								curHolder.imgSelecteBg
										.setVisibility(View.VISIBLE);
								curHolder.number.setTextColor(Color.WHITE);
							}
						}
					});

				}
			});
		}

		return animation;
	}

	/**
	 * Distance between the first two pointers. Fingers at (0, 0) and (30, 40) are 50 px apart.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// 两点的距离
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Angle of the two-finger line when ZOOM began. Each MOVE event rotates by its difference from
	 * the current angle.
	 */
	float oldRotate;

	/**
	 * Angle in whole degrees of the line from pointer 0 to pointer 1, counter-clockwise on screen
	 * in 0 to 360 with y pointing down. Delta (10, −10) gives 45, (−10, −10) gives 135, (−10, 10)
	 * gives 225 and (10, 10) gives 315. The point argument is not read.
	 */
	private float rotate(MotionEvent event, PointF point) {
		float delta_x = (event.getX(1) - event.getX(0));
		float delta_y = (event.getY(1) - event.getY(0));
		float length = (float) Math.sqrt(delta_x * delta_x + delta_y * delta_y);
		float radians = (float) Math.asin(delta_y / length);
		float degree = 0;
		if (delta_x >= 0 && delta_y < 0)
			degree = -Math.round((radians / Math.PI * 180));
		else if (delta_x < 0 && delta_y < 0)
			degree = 180 + Math.round((radians / Math.PI * 180));
		else if (delta_x < 0 && delta_y >= 0)
			degree = 180 + Math.round((radians / Math.PI * 180));
		else if (delta_x >= 0 && delta_y >= 0)
			degree = 360 - Math.round((radians / Math.PI * 180));
		return degree;

	}

	/**
	 * Stores the midpoint of the first two pointers, the pivot for pinch scaling and rotation.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onDestroy() {
		// Drops references to the page views, edit records, tiles and bitmaps. It then swaps in an
		// empty layout and requests a garbage collection, so the bitmaps can be reclaimed once the
		// activity is gone.
		super.onDestroy();
		CLog.e(this, "onDestroy!!!");
		picList = null;
		handler = null;
		if (editImageViewList != null) {
			for (EditImage editImage : editImageViewList) {
				editImage.setImage(null);
				editImage.setView(null);
			}
			editImageViewList.clear();
			editImageViewList = null;
		}
		if (relative != null) {
			relative.removeAllViews();
		}
		relative = null;
		if (editImageViewList != null) {
			for (EditImage editImage : editImageViewList) {
				editImage.setImage(null);
				editImage.setView(null);
			}
			editImageViewList.clear();
			editImageViewList = null;
		}
		if (selecteView != null) {
			selecteView.clear();
			selecteView = null;
		}
		relative = null;
		selectViewGone = null;
		imageBitmap = null;
		main.removeAllViews();
		main = null;
		thumbBitmap = null;
		for (ViewHolder viewHolder : listImg) {
			viewHolder.bitmap = null;
			viewHolder.v = null;
			viewHolder.image = null;
		}
		listImg.clear();
		listImg = null;
		myLinearLayout.removeAllViews();
		myLinearLayout = null;
		scrollView.removeAllViews();
		scrollView = null;
		setContentView(R.layout.empty_layout);
		System.gc();
	}

	/**
	 * Container of the page currently shown. initTemplate replaces it on every rebuild, and the
	 * refersh methods render it to produce thumbnails.
	 */
	RelativeLayout relative = null;

	// 可编辑视图与其选择框的映射
	private HashMap<View, View> selecteView = null;

	/**
	 * imageBitmap holds the last bitmap loaded by getImageView and is reset at the start of each
	 * call.
	 */
	private Bitmap imageBitmap = null, thumbBitmap = null;
}
