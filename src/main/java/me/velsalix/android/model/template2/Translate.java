/*
 * Holds the timing of one translate animation and its X/Y start and end values as floats, with
 * accessors and a toString listing all six fields.
 */
package me.velsalix.android.model.template2;

/**
 * json中TranslateX，TranslateY解析后映射java模型
 *
 */
public class Translate {

	float duration;
	float delay;
	/**
	 * Each axis has a From and To pair. A field never set stays at the float default 0. For
	 * example, setting only translateXTo to 50 leaves translateXFrom at 0, and both Y values at 0.
	 */
	float translateXFrom;
	float translateXTo;
	float translateYFrom;
	float translateYTo;

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public float getDelay() {
		return delay;
	}

	public void setDelay(float delay) {
		this.delay = delay;
	}

	public float getTranslateXFrom() {
		return translateXFrom;
	}

	public void setTranslateXFrom(float translateXFrom) {
		this.translateXFrom = translateXFrom;
	}

	public float getTranslateXTo() {
		return translateXTo;
	}

	public void setTranslateXTo(float translateXTo) {
		this.translateXTo = translateXTo;
	}

	public float getTranslateYFrom() {
		return translateYFrom;
	}

	public void setTranslateYFrom(float translateYFrom) {
		this.translateYFrom = translateYFrom;
	}

	public float getTranslateYTo() {
		return translateYTo;
	}

	public void setTranslateYTo(float translateYTo) {
		this.translateYTo = translateYTo;
	}

	/**
	 * Prints every field in declaration order, so it shows unset values as 0.0.
	 */
	@Override
	public String toString() {
		return "Translate [duration=" + duration + ", delay=" + delay
				+ ", translateXFrom=" + translateXFrom + ", translateXTo="
				+ translateXTo + ", translateYFrom=" + translateYFrom
				+ ", translateYTo=" + translateYTo + "]";
	}

}
