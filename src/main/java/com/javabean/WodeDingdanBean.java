/*
 * Immutable holder of six order strings set once by the constructor, with getters for titlename,
 * statu, imgUrl, time and price. Nothing converts or checks the values, so the price stays text
 * exactly as given.
 */
package com.javabean;

/**
 * 我的订单的一行
 */
public class WodeDingdanBean {

	private String titlename;
	private String statu;
	private String imgUrl;
	private String time;
	private String price;
	private String pay;

	public WodeDingdanBean(String titlename, String statu, String imgUrl, String time, String price, String pay) {
		this.titlename = titlename;
		this.statu = statu;
		this.imgUrl = imgUrl;
		this.time = time;
		this.price = price;
		this.pay = pay;
	}

	public String getTitlename() {
		return titlename;
	}

	public String getStatu() {
		return statu;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}
}
