package com.garvaza.yihao.tool;

import static org.junit.Assert.assertEquals;

import com.garvaza.yihao.model.CommonModel;
import com.garvaza.yihao.model.SortModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The city picker's letters and order: SplashActivity takes the first letter of getSelling as the
 * sort letter ("#" when it is no letter), PopRight sorts with PinyinComparator and filters by
 * getSellingFilter's full pinyin and initials.
 */
public class CityLettersTest {

	private final CharacterParser parser = CharacterParser.getInstance();

	/** SplashActivity.setSortLetters' rule. */
	private SortModel city(String name) {
		SortModel model = new SortModel();
		model.setName(name);
		String first = parser.getSelling(name).substring(0, 1).toUpperCase();
		model.setSortLetters(first.matches("[A-Z]") ? first : "#");
		return model;
	}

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
	public void citiesSortByFirstLetterWithHashLast() {
		List<SortModel> list = new ArrayList<SortModel>();
		list.add(city("3号城"));
		list.add(city("上海市"));
		list.add(city("南京市"));
		list.add(city("鞍山市"));
		list.add(city("北京市"));
		list.add(city("无锡市"));
		list.add(city("南通市"));
		list.add(city("厦门市"));
		list.add(city("长沙市"));

		Collections.sort(list, new PinyinComparator());

		String[] names = new String[list.size()];
		String letters = "";
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).getName();
			letters += list.get(i).getSortLetters();
		}
		assertEquals("ABCNNSWX#", letters);
		// Same letter keeps the order of city2.json (the sort is stable).
		assertEquals("长沙市", names[2]);
		assertEquals("南京市", names[3]);
		assertEquals("南通市", names[4]);
		assertEquals("厦门市", names[7]);
		assertEquals("3号城", names[8]);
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
