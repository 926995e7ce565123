/*
 * ImageView that clips its normal drawing to a circular path, rebuilt on every draw from the
 * padded bounds.
 */
package me.velsalix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成内容区内最大的圆。
 */
public class CircleImageView extends ImageView {

	private Path path = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// Rebuilt every draw, so size and padding changes apply. Example: 100 x 80 with no padding
		// gives centre (50, 40) and radius 40.
		path.reset();
		path.addCircle((left + right) / 2, (top + bottom) / 2,
				Math.min(right - left, bottom - top) / 2, Path.Direction.CW);
		// save/restore confines the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
