/*
 * Wraps one VersionContent object next to the BaseEntity fields, held by reference and null until
 * setContent runs.
 */
package me.velsalix.android.entity;

/**
 * @类名： Version
 */
public class Version extends BaseEntity {

	private VersionContent content;

	@Override
	public String toString() {
		return "Version [content=" + content + ", toString()="
				+ super.toString() + "]";
	}

	public VersionContent getContent() {
		return content;
	}

	public void setContent(VersionContent content) {
		this.content = content;
	}
}
