/*
 * Static, mutable values shared across the app. lcdWidth and lcdHeight stay 0 until
 * MainTabActivity.onCreate sets them.
 */
package com.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局常量: 接口地址, 网页登录的cookies, 屏幕尺寸
 */
public class Constant {

	public static String root_url = "http://www.bridal-site.example";

	public static Map<String, String> cookieMap = new HashMap<String, String>();

	public static int lcdWidth;
	public static int lcdHeight;
}
