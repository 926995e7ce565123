/*
 * Holds one entry's values as plain strings: ids, image and URL links, a scene name and counters.
 * It is a bare bean with no logic, so every field is null until its setter runs and nothing is
 * validated or converted.
 */
package me.velsalix.android.entity;

/**
 * @ClassName FindContent
 */
public class FindContent {

	private String share_url;
	private String scenename;
	private String sceneid_bigint;
	private String id;
	private String img;
	/**
	 * Counters such as like_count, comment_count and hitcount_int are stored as text, so a caller
	 * that needs a number must parse them and handle null or non-numeric values.
	 */
	private String like_count;
	private String headimg;
	private String transpond;
	private String comment_count;

	/**
	 * The is_like flag is also kept as a String, so its true and false forms depend on whatever
	 * value the setter received.
	 */
	private String is_like;
	private String hitcount_int;

	private String show_url;

	/**
	 * Lists the fields in its own order rather than declaration order. Because the class has no
	 * superclass of its own, it ends with Object's toString, which gives the class name and hash
	 * code.
	 */
	@Override
	public String toString() {
		return "FindContent [img=" + img + ", like_count=" + like_count
				+ ", headimg=" + headimg + ", transpond=" + transpond
				+ ", comment_count=" + comment_count + ", hitcount_int="
				+ hitcount_int + ", sceneid_bigint=" + sceneid_bigint
				+ ", is_like=" + is_like + ", show_url=" + show_url + ", id="
				+ id + ", share_url=" + share_url + ", scenename=" + scenename
				+ ", toString()=" + super.toString() + "]";
	}

	public String getScenename() {
		return scenename;
	}

	public void setScenename(String scenename) {
		this.scenename = scenename;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getTranspond() {
		return transpond;
	}

	public void setTranspond(String transpond) {
		this.transpond = transpond;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getHitcount_int() {
		return hitcount_int;
	}

	public void setHitcount_int(String hitcount_int) {
		this.hitcount_int = hitcount_int;
	}

	public String getSceneid_bigint() {
		return sceneid_bigint;
	}

	public void setSceneid_bigint(String sceneid_bigint) {
		this.sceneid_bigint = sceneid_bigint;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getShow_url() {
		return show_url;
	}

	public void setShow_url(String show_url) {
		this.show_url = show_url;
	}

}
