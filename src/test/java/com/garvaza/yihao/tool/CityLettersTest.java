package com.garvaza.yihao.tool;

import static org.junit.Assert.assertEquals;

import com.garvaza.yihao.model.CommonModel;

import org.junit.Test;

/**
 * The pinyin behind the city picker: SplashActivity takes the first letter of getSpelling as the sort letter,
 * PopRight filters by getSpellingFilter's full pinyin and initials.
 */
public class CityLettersTest {

	private final CharacterParser parser = CharacterParser.getInstance();

	@Test
	public void spellingIsLowerCasePinyinWithoutTones() {
		assertEquals("nanjingshi", parser.getSpelling("南京市"));
		assertEquals("lvliangshi", parser.getSpelling("吕梁市"));
		assertEquals("Aqu", parser.getSpelling("A区"));
		// Place-name readings of characters with two readings.
		assertEquals("changsha", parser.getSpelling("长沙"));
		assertEquals("chongqingshi", parser.getSpelling("重庆市"));
		assertEquals("xiamenshi", parser.getSpelling("厦门市"));
	}

	@Test
	public void filterGivesFullPinyinAndInitials() {
		CommonModel filter = parser.getSpellingFilter("南京市");
		assertEquals("nanjingshi", filter.getRet());
		assertEquals("njs", filter.getRet2());

		filter = parser.getSpellingFilter("A区");
		assertEquals("Aqu", filter.getRet());
		assertEquals("Aq", filter.getRet2());
	}
}
