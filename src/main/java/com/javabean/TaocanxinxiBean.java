/*
 * Immutable three-string holder set by its constructor. Only wenben and jiage are readable through
 * getters, and no method changes a field afterwards.
 */
package com.javabean;

/**
 * 套餐详情的一组: 图标, 文本和价格
 */
public class TaocanxinxiBean {

	private String tubiao;
	private String wenben;
	private String jiage;

	public TaocanxinxiBean(String tubiao, String wenben, String jiage) {
		this.tubiao = tubiao;
		this.wenben = wenben;
		this.jiage = jiage;
	}

	public String getWenben() {
		return wenben;
	}

	public String getJiage() {
		return jiage;
	}
}
