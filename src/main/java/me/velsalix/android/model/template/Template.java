/*
 * Root of a parsed template: the scene settings and the pages in order, both stored by reference
 * with no copying.
 */
package me.velsalix.android.model.template;

import java.util.List;

/**
 * A template file tp_<id>_json.txt: the scene settings and its pages.
 */
public class Template {
	Obj obj;
	List<Page> list;

	public Obj getObj() {
		return obj;
	}

	public void setObj(Obj obj) {
		this.obj = obj;
	}

	public List<Page> getList() {
		return list;
	}

	public void setList(List<Page> list) {
		this.list = list;
	}
}
