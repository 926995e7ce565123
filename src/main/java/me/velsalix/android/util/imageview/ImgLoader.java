/*
 * Wraps the Universal Image Loader singleton. The constructor configures it once per process, and
 * DisplayImageFree builds options for each call and hands the image to the loader to fill an
 * ImageView asynchronously. Network images are cached in memory and on disk, local files only in
 * memory.
 */
package me.velsalix.android.util.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

import me.velsalix.android.util.Help;

/**
 * Shows web or gallery images through Universal Image Loader, set up once with its disk cache in
 * Pic/ under the storage root.
 */
public class ImgLoader {

	public ImgLoader(Context context) {
		// The singleton is configured only on the first construction, and later instances reuse
		// it. The application context is passed so the loader does not hold on to an activity.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.diskCache(new UnlimitedDiskCache(new File(Help.getSDPath() + "Pic/")))
					.build());
		}
	}

	/**
	 * Shows urlOrPath (a gallery file path when local, else a URL) in view, decoded for about w x h,
	 * with placeholderRes while loading and on failure.
	 */
	public void DisplayImageFree(String urlOrPath, ImageView view, int placeholderRes, float w, float h,
			boolean local) {
		// Local files are not copied into the disk cache, since they are on disk already. RGB_565
		// uses two bytes per pixel and drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes)
				.cacheInMemory(true)
				.cacheOnDisk(!local)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(local ? "file://" + urlOrPath : urlOrPath,
				new ImageViewAware(view), options, new ImageSize((int) w, (int) h), null, null);
	}
}
