/*
 * Reads every gallery image on a worker thread, groups the images by album and delivers the albums
 * on the UI thread. Both init and setGetAlbumList must be called before execute. doInBackground
 * uses the context, and onPostExecute calls the listener without a null check.
 */
package me.velsalix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.velsalix.android.entity.PhotoUpImageBucket;
import me.velsalix.android.entity.PhotoUpImageItem;

/**
 * Reads the gallery (MediaStore images) in the background, groups it into albums and hands the
 * albums to GetAlbumList on the UI thread. Each helper runs once: getHelper() gives a new one.
 * execute(refresh): the flag is kept for callers; the gallery is always read afresh.
 */
public class PhotoUpAlbumHelper extends AsyncTask<Object, Object, Object> {

	private Context context;
	private GetAlbumList getAlbumList;

	public static PhotoUpAlbumHelper getHelper() {
		return new PhotoUpAlbumHelper();
	}

	public void init(Context context) {
		this.context = context;
	}

	public void setGetAlbumList(GetAlbumList getAlbumList) {
		this.getAlbumList = getAlbumList;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// LinkedHashMap keeps albums in the order they first appear among the sorted rows.
		Map<String, PhotoUpImageBucket> buckets = new LinkedHashMap<String, PhotoUpImageBucket>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID },
				null, null, MediaStore.Images.Media._ID + " DESC");
		// A null cursor gives an empty album list instead of an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 3 is BUCKET_ID in the projection. Grouping by id rather than by name
				// keeps two albums with the same name apart.
				PhotoUpImageBucket bucket = buckets.get(cursor.getString(3));
				if (bucket == null) {
					bucket = new PhotoUpImageBucket();
					bucket.setBucketName(cursor.getString(2));
					bucket.setImageList(new ArrayList<PhotoUpImageItem>());
					buckets.put(cursor.getString(3), bucket);
				}
				// Indexes follow the projection order: 0 is the id and 1 is the file path. Every
				// item starts unselected.
				bucket.getImageList().add(new PhotoUpImageItem(cursor.getString(0), cursor.getString(1), false));
				// The count is reset after every add, so it always equals the list size.
				bucket.setCount(bucket.getImageList().size());
			}
			cursor.close();
		}
		// The map's values are copied into a new list, so the listener receives an ordinary List
		// in album order.
		return new ArrayList<PhotoUpImageBucket>(buckets.values());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		getAlbumList.getAlbumList((List<PhotoUpImageBucket>) result);
	}

	public interface GetAlbumList {
		void getAlbumList(List<PhotoUpImageBucket> list);
	}
}
