/*
 * Holds a list of FindFocusContent entries beside the BaseEntity fields, and the list is kept by
 * reference and is null until set.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * @类名： FindFocus
 */
public class FindFocus extends BaseEntity {

	private List<FindFocusContent> content;

	@Override
	public String toString() {
		return "FindFocus [content=" + content + ", toString()="
				+ super.toString() + "]";
	}

	public List<FindFocusContent> getContent() {
		return content;
	}

	public void setContent(List<FindFocusContent> content) {
		this.content = content;
	}

}
