/*
 * Holds the status code and message that every reply carries. Reply classes extend it with their
 * own content field, and callers check the code before they read that content.
 */
package me.velsalix.android.entity;

import java.io.Serializable;

/**
 * Every server reply: {"message_code":"1"|…, "message":"…"}; subclasses add "content".
 */
public class BaseEntity implements Serializable {
	/**
	 * The code is kept as a String and callers compare it with "1". Any other value is treated as
	 * a failure, and its text is in message.
	 */
	private String message_code;
	private String message;

	public String getMessage_code() {
		return message_code;
	}

	public void setMessage_code(String message_code) {
		this.message_code = message_code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "BaseEntity [message_code=" + message_code + ", message=" + message + "]";
	}
}
