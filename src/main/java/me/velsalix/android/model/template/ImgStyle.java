/*
 * Carries the placement of a replaceable photo: rotation, scale and margins as template strings,
 * plus a float array for the on-screen transform.
 */
package me.velsalix.android.model.template;

/**
 * How a replaceable photo sits in its frame (design units) and the on-screen matrix.
 */
public class ImgStyle {
	String rotate;
	String scale;
	String marginTop;
	String marginLeft;
	/**
	 * The array is stored and returned by reference, so a change made through the getter also
	 * changes this object.
	 */
	float[] matrix;

	public String getRotate() {
		return rotate;
	}

	public void setRotate(String rotate) {
		this.rotate = rotate;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(String marginTop) {
		this.marginTop = marginTop;
	}

	public String getMarginLeft() {
		return marginLeft;
	}

	public void setMarginLeft(String marginLeft) {
		this.marginLeft = marginLeft;
	}

	public float[] getMatrix() {
		return matrix;
	}

	public void setMatrix(float[] matrix) {
		this.matrix = matrix;
	}
}
