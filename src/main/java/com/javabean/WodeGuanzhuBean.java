/*
 * Immutable holder of four strings set once by the constructor, each returned unchanged by its
 * getter. Values are kept as given, without parsing or null checks.
 */
package com.javabean;

/**
 * 我关注的统筹师的一行
 */
public class WodeGuanzhuBean {

	private String touxiang;
	private String name;
	private String dianping;
	private String guanzhu;

	public WodeGuanzhuBean(String touxiang, String name, String dianping, String guanzhu) {
		this.touxiang = touxiang;
		this.name = name;
		this.dianping = dianping;
		this.guanzhu = guanzhu;
	}

	public String getTouxiang() {
		return touxiang;
	}

	public String getName() {
		return name;
	}

	public String getDianping() {
		return dianping;
	}

	public String getGuanzhu() {
		return guanzhu;
	}
}
