/*
 * Wraps the published-scene reply: the status fields plus a list of UserContent works.
 */
package me.velsalix.android.entity;

import java.util.List;

/**
 * Reply of s=Scene/get_my_scene: the user's published scenes.
 */
public class User extends BaseEntity {
	private List<UserContent> content;

	public List<UserContent> getContent() {
		return content;
	}

	public void setContent(List<UserContent> content) {
		this.content = content;
	}
}
