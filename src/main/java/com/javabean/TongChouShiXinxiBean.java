package com.javabean;

/**
 * 统筹师评价列表的元素类型
 */
public class TongChouShiXinxiBean {
}
