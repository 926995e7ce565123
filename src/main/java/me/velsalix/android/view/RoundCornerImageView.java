/*
 * Clips the ImageView's drawing to a rounded rectangle over the padded content area, rebuilt on
 * every draw.
 */
package me.velsalix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 圆角图片（发现页焦点图）：内容区裁成 8dp 圆角矩形。
 */
public class RoundCornerImageView extends ImageView {

	private Path path = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundCornerImageView(Context context) {
		super(context);
		// 8 dp in pixels: density 3 gives a 24 px radius.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save/restore keeps the clip from affecting drawing after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
