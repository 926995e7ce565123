/*
 * Holds one element's frame and edit kind exactly as the template text gives them, with no parsing
 * or checks. Every value stays a string, so any caller doing layout maths must parse it and strip
 * a trailing "px" first. A key missing from the template leaves its field null.
 */
package me.velsalix.android.model.template;

/**
 * Element "css". is_edit: null = static image, "1" replaceable photo, "2".."30" text; width/height
 * are plain numbers, top/left may end in "px".
 */
public class Css {
	/**
	 * Kept as text, so callers compare it with equals and must guard against null, which marks a
	 * static image.
	 */
	String is_edit;
	String top;
	String left;
	String width;
	String height;

	public String getIs_edit() {
		return is_edit;
	}

	public void setIs_edit(String is_edit) {
		this.is_edit = is_edit;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
