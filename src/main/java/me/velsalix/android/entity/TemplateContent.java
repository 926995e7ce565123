/*
 * Holds one template's values as plain strings: an id, a thumb, download, show and share links, a
 * scene name, a file size and a new flag. It is a bare bean without logic or validation.
 */
package me.velsalix.android.entity;

/**
 * @类名： TemplateContent
 */
public class TemplateContent {

	private String share_url;
	/**
	 * file_size is text, so any size arithmetic needs parsing first and must cope with null.
	 */
	private String file_size;
	private String id;
	private String thumb;
	private String download_url;
	private String scenename_varchar;
	/**
	 * is_new is also a String rather than a boolean, so its meaning depends on the value stored.
	 */
	private String is_new;
	private String show_url;

	/**
	 * Ends with Object's toString, which is the class name and hash code, because the class
	 * extends nothing else.
	 */
	@Override
	public String toString() {
		return "TemplateContent [id=" + id + ", thumb=" + thumb
				+ ", download_url=" + download_url + ", scenename_varchar="
				+ scenename_varchar + ", is_new=" + is_new + ", show_url="
				+ show_url + ", file_size=" + file_size + ", share_url="
				+ share_url + ", toString()=" + super.toString() + "]";
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getShow_url() {
		return show_url;
	}

	public void setShow_url(String show_url) {
		this.show_url = show_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getScenename_varchar() {
		return scenename_varchar;
	}

	public void setScenename_varchar(String scenename_varchar) {
		this.scenename_varchar = scenename_varchar;
	}

	public String getIs_new() {
		return is_new;
	}

	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}
}
