/*
 * Plain mutable record of one editable item's kind, id, screen frame and the views that show it.
 * The numeric fields have no setters, so callers assign the public fields directly. Nothing here
 * keeps them consistent with each other or with the views.
 */
package me.velsalix.android.template;

import android.view.View;
import android.widget.ImageView;

/**
 * An editable element on the page being edited: type 1 is a photo (image, bitmap size w x h),
 * the other types are text boxes (view); x, y, width and height are its frame on screen.
 */
public class EditImage {
	public int type;
	public String id;
	public float x, y;
	public int width, height, w, h;
	public ImageView image;
	public View view;

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}
}
