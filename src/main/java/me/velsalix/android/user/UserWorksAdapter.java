/*
 * Lists the user's published works, one row per item, and handles deletion through a server call.
 * Tapping the more icon toggles a per-item edit panel. The panel's state lives on the item, so it
 * survives scrolling, and tapping the row body closes it. Deleting asks for confirmation, records
 * the item in deleting and sends the request. When the reply reports success, the Handler removes
 * whatever item deleting holds at that moment and refreshes the list.
 */
package me.velsalix.android.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Base;
import me.velsalix.android.entity.UserContent;
import me.velsalix.android.find.FindListWebView;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.ChangeDialog;
import me.velsalix.android.util.Help;
import me.velsalix.android.util.imageview.ImgLoader;

/**
 * 我的作品（已发布的请柬）列表：缩略图来自服务器，显示浏览数和祝福数；编辑面板里可删除作品
 * （Scene/delete_scene）或打开作品网页。
 */
public class UserWorksAdapter extends BaseAdapter {

	private UserActivity context;
	private List<UserContent> userList;
	private AlertDialog mDialog;
	/**
	 * Parsed reply of the latest delete. The callback sets it before posting to the Handler.
	 */
	private Base base;
	/** 正在删除的作品 */
	private UserContent deleting;

	/**
	 * Bound to the looper of the thread that creates this adapter. List removal and
	 * notifyDataSetChanged happen on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (base.getMessage_code().equals("1")) {
				// The item is removed by object, not by position, so rows that moved since the tap
				// do not matter.
				userList.remove(deleting);
				MyApplication.toastMsg("删除成功!");
				notifyDataSetChanged();
				// Once the last work is gone, the activity switches to its empty view.
				if (userList.size() == 0) {
					context.showEmpty();
				}
			} else {
				MyApplication.toastMsg(base.getMessage());
			}
		}
	};

	public UserWorksAdapter(UserActivity context, List<UserContent> userList) {
		this.context = context;
		this.userList = userList;
	}

	/** 换成新的列表（不刷新） */
	public void setUserList(List<UserContent> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated every time and convertView is ignored. The thumbnail strip
		// therefore starts empty, and added images never pile up across binds.
		View view = LayoutInflater.from(context).inflate(R.layout.item_user, null);
		final UserContent content = userList.get(position);
		ImgLoader imageLoader = new ImgLoader(context);

		// 第一张缩略图放大显示，其余排在 ln_img 里
		List<String> thumb = content.getThumb();
		LinearLayout ln_img = (LinearLayout) view.findViewById(R.id.ln_img);
		// Sizes scale from a 1280 by 1920 design to the real screen. On a 1080 by 1920 screen,
		// width = 1080*250/1280 = 210 and height = 1920*336/1920 = 336; integer division drops the
		// fraction.
		int width = MyApplication.Width * 250 / 1280;
		int height = MyApplication.Height * 336 / 1920;
		// With three thumbnails, index 0 fills iv_h5, and indices 1 and 2 are added to the strip.
		for (int i = 0; i < thumb.size(); i++) {
			if (i == 0) {
				imageLoader.DisplayImageFree(thumb.get(0), (ImageView) view.findViewById(R.id.iv_h5),
						R.drawable.ic_bless_gif, 320.0F, 486.0F, false);
				continue;
			}
			ImageView image = new ImageView(context);
			image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Padding is in raw pixels and sits inside the fixed width and height, so it shrinks
			// the visible image.
			image.setPadding(0, 20, 20, 0);
			imageLoader.DisplayImageFree(thumb.get(i), image, R.drawable.ic_bless_gif, width, height, false);
			ln_img.addView(image);
		}

		view.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_browse_number)).setText(content.getHit_count() + "人看过");
		((TextView) view.findViewById(R.id.tv_blessing_number)).setText(content.getComment_count() + "祝福");
		// TextUtils.isEmpty covers both null and "". In either case the date views keep their
		// layout text.
		if (!TextUtils.isEmpty(content.getTime_sign())) {
			((TextView) view.findViewById(R.id.tv_day)).setText(Help.stampDay(content.getTime_sign()));
			((TextView) view.findViewById(R.id.tv_month)).setText(Help.stampMonth(content.getTime_sign()) + "月");
		}

		final View ll_edit = view.findViewById(R.id.ll_edit);
		// The panel's visibility is read from the item on each bind, so an open panel stays open
		// after scrolling.
		ll_edit.setVisibility(content.isChoice() ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag on the item is toggled first and then mirrored to the view, so both
				// always agree.
				content.setChoice(!content.isChoice());
				ll_edit.setVisibility(content.isChoice() ? View.VISIBLE : View.GONE);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap on the row body closes the panel and clears the flag.
				content.setChoice(false);
				ll_edit.setVisibility(View.GONE);
			}
		});
		view.findViewById(R.id.rl_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is kept in a field so the confirm and cancel callbacks can dismiss
				// it; only the most recent dialog is reachable this way.
				mDialog = ChangeDialog.getInstance(context, new ChangeDialog.MakeSureDeleteListener() {
					@Override
					public void confirm() {
						mDialog.dismiss();
						delete(content);
					}

					@Override
					public void cancel() {
						mDialog.dismiss();
					}
				}, "删除作品", "确认删除该作品");
			}
		});
		view.findViewById(R.id.rl_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the work's public page in the in-app web view.
				Intent intent = new Intent(context, FindListWebView.class);
				intent.putExtra("url", content.getShow_url());
				context.startActivity(intent);
			}
		});
		return view;
	}

	private void delete(UserContent content) {
		// The item is recorded before the request, so the Handler knows which row to drop when the
		// reply arrives.
		deleting = content;
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("token", ""));
		// The server identifies the work by this id together with the signed-in user's token.
		map.put("id", content.getId());
		Interfaces.getInterfaceInfo(Http.http, Methods.USER_DELETE, map, new Interfaces.HttpCallBackListener() {
			@Override
			public void onFinish(String back) {
				// The parsed reply goes into base before the post, so the Handler reads this
				// reply.
				base = Gsons.getBase(back);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onError(Exception e) {

			}
		});
	}
}
