/*
 * Wraps the single code field of a verification reply.
 */
package me.velsalix.android.entity;

/**
 * Content of s=User/get_verify; the server keeps the verification code, so its replies carry none.
 */
public class Code {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "Code [code=" + code + "]";
	}
}
