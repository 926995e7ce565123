/*
 * Ties a page number, kept as text, to its thumbnail and the ordered list of elements drawn on it.
 * The list is held by reference and is null until it is set.
 */
package me.velsalix.android.model.template;

import java.util.List;

/**
 * One page of a template: its number, thumbnail (properties) and elements.
 */
public class Page {
	String num;
	Thumb properties;
	List<Element> elements;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public Thumb getProperties() {
		return properties;
	}

	public void setProperties(Thumb properties) {
		this.properties = properties;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}
}
