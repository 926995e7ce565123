/*
 * Describes one gallery image by its id and path, together with a picked flag.
 */
package me.velsalix.android.entity;

/**
 * One gallery image (MediaStore id and file path) and whether it is picked.
 */
public class PhotoUpImageItem {
	private String imageId;
	private String imagePath;
	/**
	 * selected is UI state, not part of the image, and it defaults to false.
	 */
	private boolean selected;

	/**
	 * Leaves id and path null and selected false until the setters run.
	 */
	public PhotoUpImageItem() {
	}

	public PhotoUpImageItem(String imageId, String imagePath, boolean selected) {
		this.imageId = imageId;
		this.imagePath = imagePath;
		this.selected = selected;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
