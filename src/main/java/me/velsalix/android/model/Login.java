package me.velsalix.android.model;

/**
 * 登陆返回的数据
 *
 */
public class Login {
}
