package me.velsalix.android.find;

/**
 * 发现页焦点图（广告）链接的网页（String extra "url"），与 FindListWebView 相同。
 */
public class FindFocusWebView extends FindListWebView {
}
