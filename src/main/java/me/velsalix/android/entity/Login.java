/*
 * Wraps one LoginContent object next to the BaseEntity fields, and toString prints the content
 * first and then the BaseEntity text.
 */
package me.velsalix.android.entity;

/**
 * @类名： Login
 */
public class Login extends BaseEntity {

	private LoginContent content;

	@Override
	public String toString() {
		return "Login [content=" + content + ", toString()=" + super.toString() + "]";
	}

	public LoginContent getContent() {
		return content;
	}

	public void setContent(LoginContent content) {
		this.content = content;
	}
}
