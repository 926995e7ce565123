/*
 * Pairs one span's style attribute with the span's text.
 */
package me.velsalix.android.model;

/**
 * One <span> of a text element: its style attribute and its text.
 */
public class SpanStyle {
	/**
	 * style is kept as the raw attribute string and is not parsed here.
	 */
	String style;
	String span;

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getSpan() {
		return span;
	}

	public void setSpan(String span) {
		this.span = span;
	}

	@Override
	public String toString() {
		return "SpanStyle [style=" + style + ", span=" + span + "]";
	}
}
