/*
 * Carries a list of FindContent entries on top of BaseEntity, stored and returned as the same list
 * reference without copying.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * @类名： Find
 */
public class Find extends BaseEntity {

	private List<FindContent> content;

	@Override
	public String toString() {
		return "Find [content=" + content + ", toString()=" + super.toString() + "]";
	}

	public List<FindContent> getContent() {
		return content;
	}

	public void setContent(List<FindContent> content) {
		this.content = content;
	}
}
