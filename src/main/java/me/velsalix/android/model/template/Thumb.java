/*
 * Holds a single thumbnail source string, with accessors and a toString that prints it.
 */
package me.velsalix.android.model.template;

public class Thumb {
	String thumbSrc;

	public String getThumbSrc() {
		return thumbSrc;
	}

	public void setThumbSrc(String thumbSrc) {
		this.thumbSrc = thumbSrc;
	}

	@Override
	public String toString() {
		return "Thumb [thumbSrc=" + thumbSrc + "]";
	}
	
}
