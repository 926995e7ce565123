/*
 * Data holder for an image source, a last page id, an ad-hiding flag, a membership flag and a
 * background Audio. All fields except bgAudio are strings, so flags are compared as text such as
 * "1" or "0", not as booleans.
 */
package me.velsalix.android.model.template;

public class Image {
	String imgSrc;
	String lastPageId;
	String hideEqAd;
	String isAdvancedUser;//1表示会员，0表示非会员

	Audio bgAudio;
	public String getImgSrc() {
		return imgSrc;
	}
	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}
	public String getLastPageId() {
		return lastPageId;
	}
	public void setLastPageId(String lastPageId) {
		this.lastPageId = lastPageId;
	}
	public String getHideEqAd() {
		return hideEqAd;
	}
	public void setHideEqAd(String hideEqAd) {
		this.hideEqAd = hideEqAd;
	}
	public String getIsAdvancedUser() {
		return isAdvancedUser;
	}
	public void setIsAdvancedUser(String isAdvancedUser) {
		this.isAdvancedUser = isAdvancedUser;
	}
	public Audio getBgAudio() {
		return bgAudio;
	}
	public void setBgAudio(Audio bgAudio) {
		this.bgAudio = bgAudio;
	}
	/**
	 * bgAudio is printed through its own toString, and a null field shows as "null".
	 */
	@Override
	public String toString() {
		return "Image [imgSrc=" + imgSrc + ", lastPageId=" + lastPageId
				+ ", hideEqAd=" + hideEqAd + ", isAdvancedUser="
				+ isAdvancedUser + ", bgAudio=" + bgAudio + "]";
	}
	
	
}
