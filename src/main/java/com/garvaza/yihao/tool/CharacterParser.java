/*
 * Converts Chinese text to lowercase, toneless pinyin with pinyin4j, one character at a time, and
 * keeps other characters unchanged. One shared instance holds the output format and a small table
 * of fixed readings that is checked before the library. getSpelling joins the full readings.
 * getSpellingFilter uses the same per-character lookup and also builds the string of initials.
 */
package com.garvaza.yihao.tool;

import com.garvaza.yihao.model.CommonModel;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音（小写、不带声调），其他字符原样保留
 */
public class CharacterParser {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format;
	/** 多音字在地名中的读音（长沙、重庆、厦门），拼音库默认给的是另一读音 */
	private Map<Character, String> placeReadings = new HashMap<Character, String>();

	private CharacterParser() {
		placeReadings.put('长', "chang");
		placeReadings.put('重', "chong");
		placeReadings.put('厦', "xia");
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as "v", so 绿 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 一个字的拼音（多音字取地名读音或第一个读音），不是汉字时返回null
	 */
	private String toPinyin(char c) {
		// The table is checked before the library, so these characters get the listed reading
		// wherever they appear, not only in place names.
		if (placeReadings.containsKey(c)) {
			return placeReadings.get(c);
		}
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				// For a character with several readings, the first one the library returns is
				// used.
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// After a format exception the method returns null, and callers then keep the
			// character unchanged.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 整段文字的拼音，如“南京市”得到“nanjingshi”
	 */
	public String getSpelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String pinyin = toPinyin(chs.charAt(i));
			// Characters without a reading are kept as they are, so "A市" gives "Ashi", and the
			// letter keeps its case.
			buffer.append(pinyin != null ? pinyin : String.valueOf(chs.charAt(i)));
		}
		return buffer.toString();
	}

	/**
	 * 用于筛选的两种拼法：ret为全拼（“nanjingshi”），ret2为首字母（“njs”）
	 */
	public CommonModel getSpellingFilter(String chs) {
		StringBuilder all = new StringBuilder();
		StringBuilder first = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			String pinyin = toPinyin(chs.charAt(i));
			if (pinyin != null) {
				all.append(pinyin);
				// The initial is only the first letter of the reading, so "chong" gives "c", not
				// "ch".
				first.append(pinyin.charAt(0));
			} else {
				all.append(chs.charAt(i));
				first.append(chs.charAt(i));
			}
		}
		CommonModel model = new CommonModel();
		// success is always true here. A null chs throws before this point, at chs.length().
		model.setSuccess(true);
		model.setRet(all.toString());
		model.setRet2(first.toString());
		return model;
	}
}
