/*
 * Same redirect as IndexPage1, but the constructor swaps in another title and page before onCreate
 * reads them.
 */
package com.garvaza.yihao.activity.index;

/**
 * 首页促销位2：用 KeMu 打开促销页面
 */
public class IndexPage2 extends IndexPage1 {

	public IndexPage2() {
		title = "促销活动二";
		page = "promo2";
	}
}
