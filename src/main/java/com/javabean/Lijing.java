/*
 * Immutable holder whose constructor sets all five strings. Getters expose mymoney, mytxt, mybtn1
 * and mybtn2, and nothing changes any value after construction.
 */
package com.javabean;

/**
 * 礼金任务列表的一行
 */
public class Lijing {

	private String myimg;
	private String mymoney;
	private String mytxt;
	private String mybtn1;
	private String mybtn2;

	public Lijing(String myimg, String mymoney, String mytxt, String mybtn1, String mybtn2) {
		this.myimg = myimg;
		this.mymoney = mymoney;
		this.mytxt = mytxt;
		this.mybtn1 = mybtn1;
		this.mybtn2 = mybtn2;
	}

	public String getMymoney() {
		return mymoney;
	}

	public String getMytxt() {
		return mytxt;
	}

	public String getMybtn1() {
		return mybtn1;
	}

	public String getMybtn2() {
		return mybtn2;
	}
}
