/*
 * Groups the gallery images of one album under the album's name.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * One gallery album: its name, image count and images.
 */
public class PhotoUpImageBucket {
	private String bucketName;
	/**
	 * count is stored on its own rather than derived from imageList, so whoever fills the bucket
	 * must keep the two in step.
	 */
	private int count;
	private List<PhotoUpImageItem> imageList;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<PhotoUpImageItem> getImageList() {
		return imageList;
	}

	public void setImageList(List<PhotoUpImageItem> imageList) {
		this.imageList = imageList;
	}
}
