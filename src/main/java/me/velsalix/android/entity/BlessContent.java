/*
 * Holds one blessing from the list reply plus two UI flags that never come from the server. choice
 * is the row's tick. selected is set by BlessingActivity only on row 0, to tell the adapter
 * whether edit mode is on.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * One blessing a guest left (s=Message/get_message). choice is the tick; selected on the first
 * entry switches the list into edit mode.
 */
public class BlessContent {
	/**
	 * id is the value sent as the "id" parameter when this blessing is deleted.
	 */
	private String id;
	private String nickname;
	private String content;
	private String is_join;
	private List<String> img;
	private String user_face;
	private boolean choice;
	/**
	 * Both flags default to false, and setEdit resets choice on every row whenever edit mode is
	 * toggled.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIs_join() {
		return is_join;
	}

	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}

	public List<String> getImg() {
		return img;
	}

	public void setImg(List<String> img) {
		this.img = img;
	}

	public String getUser_face() {
		return user_face;
	}

	public void setUser_face(String user_face) {
		this.user_face = user_face;
	}

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
