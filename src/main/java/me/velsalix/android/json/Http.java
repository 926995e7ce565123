/*
 * Holds base URLs: the app API, which ends in '?' so a query can follow, and two WeChat sns
 * prefixes.
 */
package me.velsalix.android.json;

/**
 * 接口地址的管理
 */
public class Http {
    /**
     * 接口
     */
    public static String http="http://api.app.example/api.php?";

    /** 微信接口 */
    public static String WXHttp = "https://api.weixin.qq.com/sns/oauth2/";

    public static String WXHttp1 = "https://api.weixin.qq.com/sns/";
}
