/*
 * Immutable title and url pair; FocusImgView makes one for each non-null title and its adapter
 * shows them.
 */
package com.quaralia.mobileframe.wmh.widget.focus;

/**
 * 焦点图的一项：标题与图片地址
 */
public class FocusImgInfo {
	private String title;
	private String url;

	public FocusImgInfo(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
