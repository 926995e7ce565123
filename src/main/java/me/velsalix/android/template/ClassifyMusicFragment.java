/*
 * Shows one category of tracks and turns a tap into a preview and a selection stored on the shared
 * MusicSelectActivity. The activity owns the single MediaPlayer and the selected id. Every
 * fragment therefore stops the same player and, after refershAllView, redraws its ticks against
 * the same id. Subclasses change only getRowCount and getMusic, and both the adapter and the tap
 * handler go through those two methods, so extra rows stay consistent everywhere.
 */
package me.velsalix.android.template;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import me.velsalix.android.R;
import me.velsalix.android.model.Music;

/**
 * 选音乐的一个分类页：曲目列表，点一首就试听并选中（MusicSelectActivity 记住选中的 id，所有页都打勾）。
 */
public class ClassifyMusicFragment extends Fragment {

	protected Context context;
	protected MusicSelectActivity activity;
	protected List<Music> musics;
	private BaseAdapter adapter;

	public ClassifyMusicFragment(Context context, List<Music> musics,
			MusicSelectActivity activity) {
		this.context = context;
		this.musics = musics;
		this.activity = activity;
	}

	/** 列表换新或选中变化时调用；界面还没建好时只记下列表 */
	public void refershView(List<Music> musics) {
		this.musics = musics;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		ListView lv_music = (ListView) view.findViewById(R.id.lv_music);
		adapter = new MusicAdapter();
		lv_music.setAdapter(adapter);
		lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position goes through getMusic, so a subclass's shifted rows map to the
				// right track, or to null for its extra row.
				select(getMusic(position));
			}
		});
		return view;
	}

	/** 行数 */
	protected int getRowCount() {
		return musics.size();
	}

	/** 某行的曲目，null 表示“不用音乐” */
	protected Music getMusic(int position) {
		return musics.get(position);
	}

	/** 停掉正在放的，记下选择，放新选的曲目（null：不用音乐） */
	private void select(Music music) {
		MediaPlayer player = activity.getPlayer();
		if (player != null) {
			// The old player is released first, so two previews never play at once. Clearing the
			// field then keeps other pages from touching a released player.
			player.release();
			activity.setPlayer(null);
		}
		if (music == null) {
			// Id 0 stands for "no music", which matches the tick test in getView.
			activity.setSelectId(0);
		} else {
			activity.setSelectId(music.getId());
			player = new MediaPlayer();
			try {
				player.setDataSource(music.getSrc());
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				// Asynchronous preparation keeps loading the source off the UI thread; playback
				// starts only when onPrepared fires.
				player.prepareAsync();
				// The player is stored only after setup succeeds, so after a failure the activity
				// holds no player.
				activity.setPlayer(player);
			} catch (IOException e) {
				e.printStackTrace();
				// A source that fails is released here. The selected id set above is kept, even
				// though nothing plays.
				player.release();
			}
		}
		// Redraws every category page, so only the new choice shows a tick.
		activity.refershAllView();
	}

	private class MusicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getRowCount();
		}

		@Override
		public Object getItem(int position) {
			return getMusic(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
			}
			// Rows are recycled, so every field, including the tick visibility, is set again on
			// each call.
			Music music = getMusic(position);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (music == null) {
				tv_name.setText(R.string.scr_no_music);
			} else {
				tv_name.setText(music.getName());
			}
			// A null row compares as 0, so the "no music" row is ticked exactly when selectId is
			// 0.
			int id = music == null ? 0 : music.getId();
			view.findViewById(R.id.iv_check).setVisibility(
					id == activity.getSelectId() ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
	}
}
