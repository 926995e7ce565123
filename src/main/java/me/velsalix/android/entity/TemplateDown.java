/*
 * Wraps the downloadable-template reply: the shared status fields plus a list of TemplateContent
 * entries.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * Reply of s=Scene/get_tpl: the templates that can be downloaded.
 */
public class TemplateDown extends BaseEntity {
	private List<TemplateContent> content;

	public List<TemplateContent> getContent() {
		return content;
	}

	public void setContent(List<TemplateContent> content) {
		this.content = content;
	}
}
