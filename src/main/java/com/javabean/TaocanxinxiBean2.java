/*
 * Immutable pair of strings, wenben and touxiang, fixed by the constructor and returned unchanged
 * by the two getters.
 */
package com.javabean;

/**
 * 套餐详情一组展开后的文本和图片
 */
public class TaocanxinxiBean2 {

	private String wenben;
	private String touxiang;

	public TaocanxinxiBean2(String wenben, String touxiang) {
		this.wenben = wenben;
		this.touxiang = touxiang;
	}

	public String getWenben() {
		return wenben;
	}

	public String getTouxiang() {
		return touxiang;
	}
}
