/*
 * Adds a Content payload to the BaseEntity fields and is marked Serializable.
 */
package me.velsalix.android.model;

import java.io.Serializable;

import me.velsalix.android.entity.BaseEntity;

/**
 * 上传音频的Model
 */
public class Upload extends BaseEntity implements Serializable{
	Content content;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}
	
}
