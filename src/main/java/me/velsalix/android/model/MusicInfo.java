/*
 * Wraps the track-list reply: the status fields plus a list of Music entries.
 */
package me.velsalix.android.model;

import java.util.List;
import me.velsalix.android.entity.BaseEntity;

/**
 * Reply of s=Message/get_mp3.
 */
public class MusicInfo extends BaseEntity {
	List<Music> content;

	public List<Music> getContent() {
		return content;
	}

	public void setContent(List<Music> content) {
		this.content = content;
	}
}
