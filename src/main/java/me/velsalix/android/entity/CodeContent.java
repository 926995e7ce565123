/*
 * Pairs one Code value with the BaseEntity fields, and toString prints that Code and then the
 * BaseEntity text.
 */
package me.velsalix.android.entity;

/**
 * @ClassName CodeContent
 */
public class CodeContent extends BaseEntity {

	private Code content;

	@Override
	public String toString() {
		return "CodeContent [content=" + content + ", toString()=" + super.toString() + "]";
	}

	public Code getContent() {
		return content;
	}

	public void setContent(Code content) {
		this.content = content;
	}
}
