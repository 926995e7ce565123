/*
 * Holds a style string and a list of SpanStyle entries. div starts as an empty list, so getDiv
 * returns null only after setDiv(null).
 */
package me.velsalix.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本框样式集合
 *
 */
public class TextStyle {
	String style;
	List<SpanStyle> div=new ArrayList<SpanStyle>();
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public List<SpanStyle> getDiv() {
		return div;
	}
	public void setDiv(List<SpanStyle> div) {
		this.div = div;
	}
	
	@Override
	public String toString() {
		return "TextStyle [style=" + style + ", div=" + div + "]";
	}
	
}
