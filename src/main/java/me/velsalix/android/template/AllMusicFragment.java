/*
 * Adds a leading "no music" row to the base list by shifting every track index by one.
 */
package me.velsalix.android.template;

import android.content.Context;

import java.util.List;

import me.velsalix.android.model.Music;

/**
 * 选音乐的“全部”页：第一行是“不使用音乐”（selectId 0，停止试听），后面是全部曲目。
 */
public class AllMusicFragment extends ClassifyMusicFragment {

	public AllMusicFragment(Context context, List<Music> musics,
			MusicSelectActivity activity) {
		super(context, musics, activity);
	}

	@Override
	protected int getRowCount() {
		// One extra row: 5 tracks give 6 rows.
		return musics.size() + 1;
	}

	@Override
	protected Music getMusic(int position) {
		// Row 0 maps to null; row 3 returns musics.get(2).
		return position == 0 ? null : musics.get(position - 1);
	}
}
