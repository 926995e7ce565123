/*
 * Shows a list whose row 0 is a horizontal strip of focus images and whose later rows each show
 * two FindContent entries side by side. getCount pairs the list into rows, and getView turns a row
 * index into a left and a right list index. A praise tap stores the item's index in choice and
 * calls getFindResult, whose network callback posts a message to handler; handler then flips
 * is_like, adjusts like_count and refreshes. Image taps raise the view count locally and open a
 * web page, while share taps call back into FindActivity.showMenu.
 */
package me.velsalix.android.find;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.Base;
import me.velsalix.android.entity.FindContent;
import me.velsalix.android.entity.FindFocus;
import me.velsalix.android.entity.FindFocusContent;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Interfaces;
import me.velsalix.android.json.Methods;
import me.velsalix.android.util.imageview.ImgLoader;
import me.velsalix.android.view.RoundCornerImageView;

public class FindGridAdapter extends BaseAdapter {

	/**
	 * Typed as FindActivity rather than Context because the share listeners call its showMenu.
	 */
	private FindActivity context;
	private List<FindContent> findList;
	private FindFocus findFocus;
	private String result;
	private String token;
	/**
	 * Index in findList of the item whose praise area was last tapped; set by the click listeners
	 * and reset from msg.arg1 in handler before the update is applied.
	 */
	private int choice = 0;
	
	/**
	 * Last parsed server reply; written by the network callback and read by handler when message 1
	 * arrives, so each reply overwrites the previous one.
	 */
	private Base base;

	public FindGridAdapter(FindActivity context, List<FindContent> findList,
			FindFocus findFocus) {
		super();
		this.context = context;
		this.findList = findList;
		this.findFocus = findFocus;

	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for the view to pick
	 * up the new list.
	 */
	public void setlist(List<FindContent> findList) {
		this.findList = findList;
	}

	@Override
	public int getCount() {
		int mCount;
		// Rows of two, rounded up, plus one for the focus strip: 5 items give 5/2+1 = 3 rows, so 4
		// in all; an empty list gives 1, the strip alone.
		if (findList.size() % 2 == 0) {
			mCount = findList.size() / 2;
		} else {
			mCount = findList.size() / 2 + 1;
		}
		return mCount + 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes findList by the raw adapter position, without the header offset and pairing that
		// getView applies.
		return findList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private ProgressDialog mProgressDialog;
	

	// 看点点赞
	private void getFindResult(String tplid,String type) {
		// Read fresh on each request; an empty string is sent if no token was stored.
		token = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.getString("token", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("tplid", tplid);
		map.put("type", type);
		// Copies choice at send time, so a later tap that changes choice cannot redirect this
		// reply to another item.
		final int item = choice;
		Interfaces.getInterfaceInfo(Http.http, Methods.SEND, map,
				new Interfaces.HttpCallBackListener() {

					@Override
					public void onFinish(String back) {
						result = back;
						base = Gsons.getBase(result);
						// The parsed reply goes through the handler so that the list and
						// notifyDataSetChanged run on the thread that created the adapter, not the
						// callback's thread. arg1 is the item this request is for.
						handler.obtainMessage(1, item, 0).sendToTarget();
					}

					@Override
					public void onError(Exception e) {

					}
				});
	}

	private LinearLayout ln_img;

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * adapter, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A message_code of "1" applies the like change; any other code only shows the
				// server's message as a toast, and the item is left unchanged.
				String message_code = base.getMessage_code();
				String message = base.getMessage();
				if (message_code.equals("1")) {
					int number;
					choice = msg.arg1;
					// The update goes to the item at choice, the index recorded when its praise
					// area was tapped. An is_like of "0" becomes "1" with one more like, and
					// anything else becomes "0" with one fewer. For example, a count of "12" with
					// is_like "0" becomes "13" and "1". like_count must hold a decimal integer or
					// parseInt throws.
					if (findList.get(choice).getIs_like()
							.equals("0")) {
						number = Integer.parseInt(findList.get(choice)
								.getLike_count()) + 1;
						findList.get(choice).setIs_like("1");
					} else {
						number = Integer.parseInt(findList.get(choice)
								.getLike_count()) - 1;
						findList.get(choice).setIs_like("0");
					}
					findList.get(choice).setLike_count(
							new StringBuilder(String.valueOf(number))
									.toString());
					notifyDataSetChanged();
				} else {
					MyApplication.toastMsg(message);
				}
				break;
			default:
				break;
			}
		};
	};

	// dip转pix
	public static int dip2px(Context ctx, float num) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 3.0 gives
		// 30.5, which becomes 30.
		return (int) (num * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	// pix转dip
	public static int px2dip(Context ctx, float num) {
		// Same rounding in reverse: 31 px at density 3.0 gives 10.33 + 0.5, which becomes 10.
		return (int) (num / ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		int position_right;
		int position_left;

		// The strip is inflated fresh on each call and convertView is ignored, so images are never
		// added a second time to a recycled strip.
		if (position == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_find_horizontal, null);
			Log.i("position:::", "0000000000");
			ln_img = (LinearLayout) convertView.findViewById(R.id.ln_img);
			for (int i = 0; i < findFocus.getContent().size(); i++) {
				// A final copy of i, so each click listener opens the link of its own image.
				final int number = i;
				RoundCornerImageView iv;
				iv = new RoundCornerImageView(context);
				Picasso.with(context).load(findFocus.getContent().get(i).getThumb())
						.placeholder(R.drawable.ic_find_focus).into(iv);
				// Sizes scale from a 1280x1920 reference with integer division: a Width of 1080
				// gives 1080*450/1280 = 379, and a Height of 1920 gives 288.
				int width = MyApplication.Width * 450 / 1280;
				int height = MyApplication.Height * 288 / 1920;
				Log.e("width+height", MyApplication.Width+ "::"+height);
				iv.setLayoutParams(new ActionBar.LayoutParams(width, height));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setPadding(0, 30, 20, 0);

				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								FindFocusWebView.class);
						intent.putExtra("url", findFocus.getContent()
								.get(number).getLink_url());
						context.startActivity(intent);
					}
				});

				ln_img.addView(iv);
			}
			return convertView;
		} else {

			// Removes the header row, then row r shows list indices 2(r-1) and 2(r-1)+1; for
			// example, row 3 gives position 2, left 4 and right 5.
			position = position - 1;
			viewHolder = new ViewHolder();

			position_left = position * 2;
			position_right = position * 2 + 1;
			Log.i("position:::", "111111111111");
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_find, null);

			viewHolder.iv_find_ranking_1 = (ImageView) convertView
					.findViewById(R.id.iv_find_ranking_1);
			// Rank badges are set only for list indices 0, 1 and 2; other cells keep whatever
			// image the layout gives them.
			if (position_left == 0) {
				viewHolder.iv_find_ranking_1
						.setImageResource(R.drawable.ic_find_first);
			} else if (position_left == 1) {
				viewHolder.iv_find_ranking_1
						.setImageResource(R.drawable.ic_find_second);
			} else if (position_left == 2) {
				viewHolder.iv_find_ranking_1
						.setImageResource(R.drawable.ic_find_third);
			}

			viewHolder.iv_show_1 = (ImageView) convertView
					.findViewById(R.id.iv_show_1);
			viewHolder.iv_portrait_1 = (ImageView) convertView
					.findViewById(R.id.iv_portrait_1);
			viewHolder.iv_praise_1 = (ImageView) convertView
					.findViewById(R.id.iv_praise_1);
			viewHolder.rl_praise_1 = convertView
					.findViewById(R.id.rl_praise_1);
			viewHolder.rl_share_1 = convertView.findViewById(R.id.rl_share_1);
			viewHolder.tv_praise_1 = (TextView) convertView
					.findViewById(R.id.tv_praise_1);
			viewHolder.tv_comments_1 = (TextView) convertView
					.findViewById(R.id.tv_comments_1);
			viewHolder.tv_share_1 = (TextView) convertView
					.findViewById(R.id.tv_share_1);
			viewHolder.tv_look_number_1 = (TextView) convertView
					.findViewById(R.id.tv_look_number_1);

			viewHolder.rl_second = convertView.findViewById(R.id.rl_second);
			// The right cell is filled only when its index exists. When the size is odd, the last
			// row makes rl_second INVISIBLE rather than GONE, so the left cell keeps its place in
			// the layout.
			if (findList.size() - 1 >= position_right) {

				viewHolder.iv_find_ranking_2 = (ImageView) convertView
						.findViewById(R.id.iv_find_ranking_2);

				if (position_right == 0) {
					viewHolder.iv_find_ranking_2
							.setImageResource(R.drawable.ic_find_first);
				} else if (position_right == 1) {
					viewHolder.iv_find_ranking_2
							.setImageResource(R.drawable.ic_find_second);
				} else if (position_right == 2) {
					viewHolder.iv_find_ranking_2
							.setImageResource(R.drawable.ic_find_third);
				}

				viewHolder.iv_show_2 = (ImageView) convertView
						.findViewById(R.id.iv_show_2);
				viewHolder.iv_portrait_2 = (ImageView) convertView
						.findViewById(R.id.iv_portrait_2);
				viewHolder.iv_praise_2 = (ImageView) convertView
						.findViewById(R.id.iv_praise_2);
				viewHolder.rl_praise_2 = convertView
						.findViewById(R.id.rl_praise_2);
				viewHolder.rl_share_2 = convertView
						.findViewById(R.id.rl_share_2);
				viewHolder.tv_praise_2 = (TextView) convertView
						.findViewById(R.id.tv_praise_2);
				viewHolder.tv_comments_2 = (TextView) convertView
						.findViewById(R.id.tv_comments_2);
				viewHolder.tv_share_2 = (TextView) convertView
						.findViewById(R.id.tv_share_2);
				viewHolder.tv_look_number_2 = (TextView) convertView
						.findViewById(R.id.tv_look_number_2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder.rl_second.setVisibility(View.INVISIBLE);
			}

			viewHolder.tv_praise_1
					.setText(findList.get(position_left).getLike_count());
			viewHolder.tv_comments_1.setText(findList.get(position_left)
					.getComment_count());
			viewHolder.tv_share_1.setText(findList.get(position_left)
					.getTranspond());
			viewHolder.tv_look_number_1.setText(findList.get(position_left)
					.getHitcount_int());

			Picasso.with(context)
					.load(findList.get(position_left).getImg())
					.placeholder(R.drawable.ic_find_list).into(viewHolder.iv_show_1);
			
			// The portrait is loaded only for a non-empty headimg; otherwise the layout's own
			// image stays.
			if (!TextUtils
					.isEmpty(findList.get(position_left).getHeadimg())) {
				new ImgLoader(context);
				Picasso.with(context)
						.load(findList.get(position_left).getHeadimg())
						.placeholder(R.drawable.ic_find_portrait)
						.into(viewHolder.iv_portrait_1);
			}

			// Only an is_like of exactly "1" shows the filled praise icon; null or any other value
			// shows the empty one.
			if (findList != null
					&& findList.get(position_left) != null
					&& findList.get(position_left).getIs_like() != null
					&& findList.get(position_left).getIs_like().equals("1")) {
				viewHolder.iv_praise_1
						.setImageResource(R.drawable.ic_find_praise_yes);
			} else {
				viewHolder.iv_praise_1
						.setImageResource(R.drawable.ic_find_praise_no);
			}

			viewHolder.rl_praise_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// choice must be set before getFindResult, which reads it to tag the reply
					// with this item's index.
					choice = position_left;
					getFindResult(findList.get(choice).getId(),"0");
				}
			});
			viewHolder.rl_share_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.showMenu(position_left);
				}
			});

			viewHolder.iv_show_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FindListWebView.class);
					intent.putExtra("url", findList.get(position_left)
							.getShow_url());
					// The view count is raised locally and redrawn before the page opens;
					// hitcount_int must hold a decimal integer or parseInt throws.
					int number = Integer.parseInt(findList.get(position_left)
							.getHitcount_int()) + 1;
					Log.i("position::", number + "dd");
					findList.get(position_left).setHitcount_int(
							new StringBuilder(String.valueOf(number))
									.toString());
					notifyDataSetChanged();

					context.startActivity(intent);
				}
			});

			// Same bounds test as when the right cell's views were looked up; without it, those
			// view fields would be null for the last row of an odd-sized list.
			if (findList.size() - 1 >= position_right) {
				viewHolder.tv_praise_2
						.setText(findList.get(position_right).getLike_count());
				viewHolder.tv_comments_2.setText(findList.get(position_right)
						.getComment_count());
				viewHolder.tv_share_2.setText(findList.get(position_right)
						.getTranspond());
				viewHolder.tv_look_number_2.setText(findList
						.get(position_right).getHitcount_int());

				Picasso.with(context)
						.load(findList.get(position_right).getImg())
						.placeholder(R.drawable.ic_find_list)
						.into(viewHolder.iv_show_2);

				if (!TextUtils.isEmpty(findList.get(position_right).getHeadimg())) {
					Picasso.with(context)
							.load(findList.get(position_right).getHeadimg())
							.placeholder(R.drawable.ic_find_portrait)
							.into(viewHolder.iv_portrait_2);
				}

				if (findList != null
						&& findList.get(position_right) != null
						&& findList.get(position_right).getIs_like() != null
						&& findList.get(position_right).getIs_like()
								.equals("1")) {
					viewHolder.iv_praise_2
							.setImageResource(R.drawable.ic_find_praise_yes);
				} else {
					viewHolder.iv_praise_2
							.setImageResource(R.drawable.ic_find_praise_no);
				}

				viewHolder.rl_share_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						context.showMenu(position_right);
					}
				});

				viewHolder.rl_praise_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Records the right cell's list index so that the handler updates this
						// item when the reply arrives.
						choice = position_right;
						Log.e("choice::", choice + "1111");
						getFindResult(findList.get(choice).getId(),"0");

					}
				});
				viewHolder.iv_show_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								FindListWebView.class);
						intent.putExtra("url", findList.get(position_right)
								.getShow_url());
						// Same local increment as for the left cell: a count of "7" is stored as
						// "8" before FindListWebView starts.
						int number = Integer.parseInt(findList
								.get(position_right).getHitcount_int()) + 1;
						findList.get(position_right).setHitcount_int(
								new StringBuilder(String.valueOf(number))
										.toString());
						notifyDataSetChanged();
						context.startActivity(intent);
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Holds the looked-up views of one row: the fields ending in 1 belong to the left entry and
	 * those ending in 2 to the right entry, which are set only when that entry exists.
	 */
	class ViewHolder {
		private ImageView iv_portrait_1;
		private ImageView iv_model_1;
		private ImageView iv_praise_1;
		private ImageView iv_show_1;
		private View rl_praise_1;
		private View rl_share_1;
		private TextView tv_praise_1;
		private TextView tv_comments_1;
		private TextView tv_share_1;
		private ImageView iv_find_ranking_1;
		private TextView tv_look_number_1;

		private View rl_second;
		private ImageView iv_portrait_2;
		private ImageView iv_model_2;
		private ImageView iv_praise_2;
		private ImageView iv_show_2;
		private View rl_praise_2;
		private View rl_share_2;
		private TextView tv_praise_2;
		private TextView tv_comments_2;
		private TextView tv_share_2;
		private ImageView iv_find_ranking_2;
		private TextView tv_look_number_2;

	}

}
