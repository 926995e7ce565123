/*
 * Holds the address of a scene's background music track.
 */
package me.velsalix.android.model.template;

/**
 * The background music of a scene (Image.bgAudio).
 */
public class Audio {
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Audio [url=" + url + "]";
	}
}
