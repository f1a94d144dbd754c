/*
 * Holds a title, subtitle and icon resource id, all three set by the constructor.
 */
package com.QUAVIVIA.vo;

public class NavigationItemVO {

	public String title;
	public String subTitle;
	public int icon;

	public NavigationItemVO(String mTitle, String mSubtitle,
			int resImgIdForIcon) {
		title = mTitle;
		subTitle = mSubtitle;
		icon = resImgIdForIcon;
	}
}
