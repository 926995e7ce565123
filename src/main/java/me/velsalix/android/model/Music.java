/*
 * Describes one background track by its id, type, source address and name.
 */
package me.velsalix.android.model;

/**
 * One background track (s=Message/get_mp3). type: 1 recommend, 2 romantic, 3 lively, 4 simple.
 */
public class Music {
	int id;
	/**
	 * type is the category number used to group tracks; this class does not check its range.
	 */
	int type;
	String src;
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Music [id=" + id + ", type=" + type + ", src=" + src + ", name=" + name + "]";
	}
}
