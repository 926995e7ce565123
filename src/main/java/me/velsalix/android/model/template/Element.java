/*
 * Groups one page element's frame, image settings and HTML text under its id. The parts are
 * independent, and any of them stays null when the template omits it, so readers check each one
 * before use.
 */
package me.velsalix.android.model.template;

/**
 * One element of a page: position (css), image (properties) and HTML text (content).
 */
public class Element {
	String id;
	Css css;
	Properties properties;
	String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Css getCss() {
		return css;
	}

	public void setCss(Css css) {
		this.css = css;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
