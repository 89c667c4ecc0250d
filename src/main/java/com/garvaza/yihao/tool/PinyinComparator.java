/*
 * Orders SortModel items by plain String comparison of their sort letters, except that every "#"
 * entry sorts after all others and ties with another "#".
 */
package com.garvaza.yihao.tool;

import com.garvaza.yihao.model.SortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序城市，“#”排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 || other2) {
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
