/*
 * Numeric ids plus an array of Page content, with no accessors.
 */
package me.velsalix.android.model.template2;

/***
 * 简巽无刷新模板
 */
public class Template {
	int id;
	int templateId;
	Page[] pages;	//模板内容
	
	
}
