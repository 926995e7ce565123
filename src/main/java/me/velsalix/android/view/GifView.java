/*
 * Animates a raw GIF resource by redrawing continuously. setMovieResource decodes it. onDraw picks
 * the frame from the time since the first draw and scales it to fill the view, ignoring aspect
 * ratio. If Movie can't decode the resource, it is drawn as a still bitmap instead.
 */
package me.velsalix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 资源的 View（android.graphics.Movie），缩放到 View 的大小；解不出动画时画它的静图。
 */
public class GifView extends View {

	private Movie movie;
	private Bitmap still;
	private long start;

	public GifView(Context context) {
		super(context);
		// Movie 只能画在软件画布上
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		movie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The still is decoded only when Movie failed. start 0 makes the next draw restart the
		// animation.
		still = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
		start = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			if (still != null) {
				canvas.drawBitmap(still, null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		// A zero duration (one frame) would divide by zero, so 1000 ms is used. Example: duration
		// 800 with 2000 ms elapsed shows time 400.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		canvas.save();
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Requests the next frame at once, so the view keeps redrawing for as long as it is shown.
		invalidate();
	}
}
