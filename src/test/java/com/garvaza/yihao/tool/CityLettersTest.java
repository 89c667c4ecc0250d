package com.garvaza.yihao.tool;

import static org.junit.Assert.assertEquals;

import com.garvaza.yihao.model.CommonModel;

import org.junit.Test;

/**
 * The pinyin behind the city picker: SplashActivity takes the first letter of getSelling as the sort letter,
 * PopRight filters by getSellingFilter's full pinyin and initials.
 */
public class CityLettersTest {

	private final CharacterParser parser = CharacterParser.getInstance();

	@Test
	public void sellingIsLowerCasePinyinWithoutTones() {
		assertEquals("nanjingshi", parser.getSelling("南京市"));
		assertEquals("lvliangshi", parser.getSelling("吕梁市"));
		assertEquals("Aqu", parser.getSelling("A区"));
		// Place-name readings of characters with two readings.
		assertEquals("changsha", parser.getSelling("长沙"));
		assertEquals("chongqingshi", parser.getSelling("重庆市"));
		assertEquals("xiamenshi", parser.getSelling("厦门市"));
	}

	@Test
	public void filterGivesFullPinyinAndInitials() {
		CommonModel filter = parser.getSellingFilter("南京市");
		assertEquals("nanjingshi", filter.getRet());
		assertEquals("njs", filter.getRet2());

		filter = parser.getSellingFilter("A区");
		assertEquals("Aqu", filter.getRet());
		assertEquals("Aq", filter.getRet2());
	}
}
