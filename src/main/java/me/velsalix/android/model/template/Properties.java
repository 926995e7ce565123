/*
 * Holds where an element's picture comes from and, for a replaceable photo, how it is placed.
 * Which fields are filled depends on the element's kind in Css, so readers choose the field by
 * that kind.
 */
package me.velsalix.android.model.template;

/**
 * Element "properties": imgSrc for a static image, src and imgStyle for a replaceable photo.
 */
public class Properties {
	String src;
	String imgSrc;
	ImgStyle imgStyle;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public ImgStyle getImgStyle() {
		return imgStyle;
	}

	public void setImgStyle(ImgStyle imgStyle) {
		this.imgStyle = imgStyle;
	}
}
