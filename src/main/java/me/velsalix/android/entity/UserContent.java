/*
 * Describes one work of the user: its name, addresses, thumbnails, counters and local file path.
 * It also has a choice flag, which is UI state rather than reply data.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * One work of the user: a published scene from the server, or a local draft (Help.getFileList).
 * choice is the tick in edit mode.
 */
public class UserContent {
	/**
	 * id and the hit and comment counts are all Strings, so any arithmetic on them must parse them
	 * first.
	 */
	private String id;
	private String scenename;
	private String show_url;
	private String share_url;
	private String time_sign;
	/**
	 * thumb is a list, so one work can carry several thumbnail strings.
	 */
	private List<String> thumb;
	private String file_path;
	private String hit_count;
	private String comment_count;
	/**
	 * choice defaults to false and is set only through setChoice, never by the reply.
	 */
	private boolean choice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScenename() {
		return scenename;
	}

	public void setScenename(String scenename) {
		this.scenename = scenename;
	}

	public String getShow_url() {
		return show_url;
	}

	public void setShow_url(String show_url) {
		this.show_url = show_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getTime_sign() {
		return time_sign;
	}

	public void setTime_sign(String time_sign) {
		this.time_sign = time_sign;
	}

	public List<String> getThumb() {
		return thumb;
	}

	public void setThumb(List<String> thumb) {
		this.thumb = thumb;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getHit_count() {
		return hit_count;
	}

	public void setHit_count(String hit_count) {
		this.hit_count = hit_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}
}
