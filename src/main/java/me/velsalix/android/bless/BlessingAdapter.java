/*
 * Supplies list rows for a blessing screen from a list of BlessContent entries. Each getView call
 * inflates a fresh item_bless row and fills it with a name, content text, a dinner marker, a strip
 * of GIFs picked by index and a portrait. It then sizes a thin vertical line to the row's measured
 * height. Whether choice marks appear is read from the first entry's selected flag for the whole
 * list. Tapping a row's top area flips that entry's choice, passes the full list to the activity's
 * getChoice and redraws, while row 0 is treated as a header with the logo and no choice mark.
 */
package me.velsalix.android.bless;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivio.util.log.CLog;
import com.tencent.mm.sdk.platformtools.Log;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.entity.BlessContent;
import me.velsalix.android.util.imageview.ImgLoader;
import me.velsalix.android.view.CircleImageView;
import me.velsalix.android.view.GifView;

class BlessingAdapter extends BaseAdapter {
	/**
	 * Backing list, read on every getView and changed by the click handler; setBlessList replaces
	 * it as a whole.
	 */
	private List<BlessContent> blessList;
	/**
	 * Used as the context for inflating rows, building GifView and ImgLoader, and as the receiver
	 * of getChoice after each toggle.
	 */
	private BlessingActivity context;

	public BlessingAdapter(BlessingActivity context,
			List<BlessContent> blessList) {
		this.context = context;
		this.blessList = blessList;
	}

	@Override
	public int getCount() {
		return blessList.size();
	}

	@Override
	public Object getItem(int position) {
		return blessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the slot, not the entry, when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and a new row are built on each call and convertView is not read, so the
		// holder captured by the click listener always belongs to the returned row.
		final ViewHolder viewHolder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_bless,
				null);
		viewHolder.rl_parent = (AutoRelativeLayout) view
				.findViewById(R.id.rl_parent);

		viewHolder.iv_portrait = (CircleImageView) view
				.findViewById(R.id.iv_portrait);
		viewHolder.iv_choice = (ImageView) view.findViewById(R.id.iv_choice);
		viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		viewHolder.tv_name.setText(blessList.get(position).getNickname());
		viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		viewHolder.tv_content.setText(blessList.get(position).getContent());
		viewHolder.iv_dinner = (ImageView) view.findViewById(R.id.iv_dinner);

		// is_join is compared by calling equals on the stored value, so it must be non-null; only
		// the exact string "1" shows the dinner icon.
		if (blessList.get(position).getIs_join().equals("1")) {
			viewHolder.iv_dinner.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_dinner.setVisibility(View.GONE);
		}
		viewHolder.ln_img = (LinearLayout) view.findViewById(R.id.ln_img);
		// Each image entry is a decimal string used as an index into the holder's gif table, so it
		// must parse to 0..10. Tile size scales 180 by screen size with integer division after the
		// multiply, e.g. Width 720 gives 180*720/1280 = 101 and Height 1280 gives 180*1280/1920 =
		// 120.
		for (int i = 0; i < blessList.get(position).getImg().size(); i++) {

			int width = 180 * MyApplication.Width / 1280;
			int height = 180 * MyApplication.Height / 1920;
			LinearLayout.LayoutParams hint_page_params = new LinearLayout.LayoutParams(width, height);
			hint_page_params.setMargins(0, 0, 20, 0);
			GifView gif = new GifView(context);
			int location = Integer.parseInt(blessList.get(position).getImg()
					.get(i));
			Log.d("location::", location + "ff");
			gif.setMovieResource(viewHolder.gif[location]);
			gif.setLayoutParams(hint_page_params);
			viewHolder.ln_img.addView(gif);
		}

		viewHolder.rl_content = (View) view.findViewById(R.id.rl_content);
		// The content block is measured with unconstrained specs; its measured height is only
		// logged.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		viewHolder.rl_content.measure(w, h);
		int height = viewHolder.rl_content.getMeasuredHeight();
		int width = viewHolder.rl_content.getMeasuredWidth();
		Log.e("height::", height + "ggg");
		// Null or empty content hides the whole content block instead of showing an empty one.
		if (TextUtils.isEmpty(blessList.get(position).getContent())) {
			viewHolder.rl_content.setVisibility(View.GONE);
		}
		viewHolder.rl_top = view.findViewById(R.id.rl_top);
		// Flips this entry's choice and its icon, then hands the whole list to the activity;
		// notifyDataSetChanged rebuilds every row, so the icon is redrawn from isChoice by the
		// block below.
		viewHolder.rl_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (blessList.get(position).isChoice()) {
					viewHolder.iv_choice
							.setImageResource(R.drawable.ic_bless_choice_no);
					
					blessList.get(position).setChoice(false);
				} else {
					
					viewHolder.iv_choice
							.setImageResource(R.drawable.ic_bless_choice_yes);
					blessList.get(position).setChoice(true);
				}
				context.getChoice(blessList);
				notifyDataSetChanged();
			}

		});

		// Selection mode is one switch for the whole list, read from entry 0, so the list must not
		// be empty whenever a row is built.
		if (blessList.get(0).isSelected()) {
			Log.e("true::", blessList.get(0).isSelected() + "fff");
			viewHolder.iv_choice.setVisibility(View.VISIBLE);

			if (blessList.get(position).isChoice()) {
				
				viewHolder.iv_choice
						.setImageResource(R.drawable.ic_bless_choice_yes);
			} else {
				
				viewHolder.iv_choice
						.setImageResource(R.drawable.ic_bless_choice_no);
			}
		} else {
			Log.e("false::", blessList.get(0).isSelected() + "fff");
			viewHolder.iv_choice.setVisibility(View.GONE);

		}
		// Row 0 always shows the logo and hides the choice mark, overriding the visibility set
		// above; other rows load user_face at 90x90 with ic_bless_portrait as the placeholder.
		if (position == 0) {
			viewHolder.iv_portrait.setImageResource(R.drawable.logo);
			viewHolder.iv_choice.setVisibility(View.GONE);
		} else {
			ImgLoader imageLoader = new ImgLoader(context);
			imageLoader.DisplayImageFree(blessList.get(position)
					.getUser_face(), viewHolder.iv_portrait,
					R.drawable.ic_bless_portrait, 90, 90, false);
		}
		viewHolder.iv_line = (ImageView) view.findViewById(R.id.iv_line);
		// measure(0, 0) passes UNSPECIFIED specs of size 0, which fills in the measured sizes of
		// rl_parent read below; getHeight still reports 0 because the row has not been laid out
		// yet.
		view.measure(0, 0);
		float mHeight=(float) view.getMeasuredHeight()/1280*MyApplication.Height;
		// Design units are scaled by screen height, e.g. Height 1280 gives a top margin of 18.
		float mMarginTop=18/1280f*MyApplication.Height;
		float mMarginLeft=0.16944444F*MyApplication.Width;
		CLog.e("BlessingAdapter", MyApplication.Height+":"+MyApplication.Width);
		CLog.e("BlessingAdapter", view.getMeasuredHeight()+":"+view.getMeasuredWidth());
		CLog.e("BlessingAdapter", mHeight+":"+mMarginTop+":"+mMarginLeft);
		CLog.e("RelativeLayout", "R: "+viewHolder.rl_parent.getHeight()+":"+viewHolder.rl_parent.getWidth());
		CLog.e("RelativeLayout", "R: "+viewHolder.rl_parent.getMeasuredHeight()+":"+viewHolder.rl_parent.getMeasuredWidth());
		AutoRelativeLayout.LayoutParams lp;
		// The line is 1 px wide and as tall as the measured row, 60 px shorter for row 0; its left
		// margin is a fixed fraction of screen width.
		if(position==0){
			lp = new AutoRelativeLayout.LayoutParams(
					1, viewHolder.rl_parent.getMeasuredHeight()-60);
			lp.setMargins((int) mMarginLeft, 0, 0, 0);
			viewHolder.iv_line.setLayoutParams(lp);
		}else{
			lp = new AutoRelativeLayout.LayoutParams(
					1, viewHolder.rl_parent.getMeasuredHeight());
			lp.setMargins((int) mMarginLeft, 0, 0, 0);
			viewHolder.iv_line.setLayoutParams(lp);
		}

		return view;

	}

	/**
	 * Holds the row's views for the click listener, plus the table mapping image indexes to GIF
	 * drawables.
	 */
	class ViewHolder {
		AutoRelativeLayout rl_parent;
		CircleImageView iv_portrait;
		ImageView iv_choice;
		View rl_top;
		TextView tv_name;
		TextView tv_content;
		ImageView iv_dinner;
		LinearLayout ln_img;
		View rl_content;
		View vw_top;
		ImageView iv_line;
		int[] gif = new int[] { R.drawable.gif01, R.drawable.gif02,
				R.drawable.gif03, R.drawable.gif04, R.drawable.gif05,
				R.drawable.gif06, R.drawable.gif07, R.drawable.gif08,
				R.drawable.gif09, R.drawable.gif10, R.drawable.gif10, };

	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for rows to show the new
	 * list.
	 */
	public void setBlessList(List<BlessContent> list) {
		this.blessList = list;
	}
}
