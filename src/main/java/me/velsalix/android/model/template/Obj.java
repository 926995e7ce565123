/*
 * Holds the scene-wide settings of a template: id, name, creator, map position, publish state,
 * thumbnail and a nested image. All values are kept as supplied, and nothing here validates or
 * converts them.
 */
package me.velsalix.android.model.template;

/**
 * Template "obj": the scene settings. isDraft "1" = published, "0"/null = draft.
 */
public class Obj {
	String id;
	String name;
	String createUser;
	/**
	 * Both coordinates are kept as text, so a caller converting them to numbers must handle null
	 * or non-numeric values.
	 */
	String longitude;
	String latitude;
	String isDraft;
	String add_page_thumb;
	Image image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIsDraft() {
		return isDraft;
	}

	public void setIsDraft(String isDraft) {
		this.isDraft = isDraft;
	}

	public String getAdd_page_thumb() {
		return add_page_thumb;
	}

	public void setAdd_page_thumb(String add_page_thumb) {
		this.add_page_thumb = add_page_thumb;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
