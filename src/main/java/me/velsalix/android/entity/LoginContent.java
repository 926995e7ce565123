/*
 * Carries the account fields from a login reply: display name, head image, token, user id and a
 * further image string. It holds data only and has no logic. toString prints every field, the
 * token included.
 */
package me.velsalix.android.entity;

/**
 * Content of s=User/login.
 */
public class LoginContent {
	private String uname;
	private String headimg;
	private String token;
	private String user_id;
	private String img;

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	@Override
	public String toString() {
		return "LoginContent [uname=" + uname + ", headimg=" + headimg + ", token=" + token + ", user_id=" + user_id + ", img=" + img + "]";
	}
}
