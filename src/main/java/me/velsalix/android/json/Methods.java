/*
 * Holds the path and query fragments that name each server action. The s= values complete a query
 * when appended to Http.http, which ends in '?', the same way getInterfaceInfo and post build http
 * + method. WXACCESS and WXUSERINFO carry no s= and are plain path segments.
 */
package me.velsalix.android.json;

/**
 * 接口：地址的管理
 */

public class Methods {
	//登录注册
	/** 验证码 */
	public static String VERIFY = "s=User/get_verify";
	/** 注册 */
	public static String REGUSTER = "s=User/register";
	/** 重置 */
	public static String FORGET_PASSWORD = "s=User/forget_password";
	/** 登录 */
	public static String LOGIN = "s=User/login";

	//我的界面
	/** 我的请求界面 */
	public static String USER = "s=Scene/get_my_scene";
	/** 我的删除简迅 */
	public static String USER_DELETE = "s=Scene/delete_scene";

	//发现界面
	/** 焦点图片 */
	public static String FIND_FOCUS = "s=Ad/get_ad";
	/** 发现界面 */
	public static String FIND = "s=scene/find_scene";

	//发送界面
	/** 发送 */
	public static String SEND = "s=scene/save_options";
	/** 祝福语列表 */
	public static String BLESS = "s=Message/get_message";
	/** 祝福语删除 */
	public static String BLESS_DELETE = "s=message/delete_message";

	//设置
	/** 版本 */
	public static String VERSION = "s=User/get_version";
	/** 反馈界面 */
	public static String FEEDBACK = "s=Ad/feedback";
	/** 模板下载接口 */
	public static String TEMPLATE_DOWN = "s=Scene/get_tpl";


	/** 打开简迅 */
	public static String OPEN_VELSALIX = "s=scene/be_show/";
	/** 上传接口 */
	public static String UPLOAD = "s=Scene/upload_scene";

	/** 微信登录验证码的用户接口 */
	public static String WXACCESS = "access_token";
	/**
	 * Ends with '?' so query parameters can be appended directly.
	 */
	public static String WXUSERINFO = "userinfo?";

	/**
	 * Like BLESS, it targets the Message controller.
	 */
	public static String MUSIC = "s=Message/get_mp3";
}
