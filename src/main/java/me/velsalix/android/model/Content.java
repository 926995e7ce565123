/*
 * Holds the two addresses from an upload reply: url and share_url.
 */
package me.velsalix.android.model;

import java.io.Serializable;

/**
 * Content of the upload reply: the page made from the upload and its share address.
 */
public class Content implements Serializable {
	/**
	 * The fields are package-private, so classes in this package can set them without the setters.
	 */
	String url;
	String share_url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	@Override
	public String toString() {
		return "Content [url=" + url + ", share_url=" + share_url + "]";
	}
}
