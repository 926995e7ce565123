/*
 * Plain text record of three values, an ad_id, a thumb and a link_url, with getters and setters
 * and no logic.
 */
package me.velsalix.android.entity;

/**
 * @类名： FindFocusContent
 */
public class FindFocusContent{

	private String ad_id;
	private String thumb;
	private String link_url;

	/**
	 * Since the class extends Object directly, the trailing super.toString() adds the class name
	 * and hash code.
	 */
	@Override
	public String toString() {
		return "FindFocusContent [ad_id=" + ad_id + ", thumb=" + thumb + ", link_url=" + link_url + ", toString()=" + super.toString() + "]";
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	
}
