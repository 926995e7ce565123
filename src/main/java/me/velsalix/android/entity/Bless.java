/*
 * Wraps a list of BlessContent items alongside whatever BaseEntity carries.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * @类名： Bless
 */
public class Bless extends BaseEntity {

	/**
	 * Stays null until setContent is called, and getContent returns the same list reference that
	 * was set.
	 */
	private List<BlessContent> content;

	@Override
	public String toString() {
		return "Bless [toString()=" + super.toString() + "]";
	}

	public List<BlessContent> getContent() {
		return content;
	}

	public void setContent(List<BlessContent> content) {
		this.content = content;
	}

}
