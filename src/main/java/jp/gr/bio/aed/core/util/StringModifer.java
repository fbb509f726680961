package jp.gr.bio.aed.core.util;

import java.util.ArrayList;

public class StringModifer {

	/**
	 * Pads to two digits, e.g. 3 gives "03" and 12 gives "12".
	 */
	public String xx(int i) {
		return (i < 10 ? "0" : "") + i;
	}

	/**
	 * Splits on the literal delimiter and keeps empty fields, so "a,,b" gives {"a", "", "b"}. A
	 * null string gives null.
	 */
	public String[] parse(String str, String delimiter) {
		if (str == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		int index;
		while (delimiter.length() > 0 && (index = str.indexOf(delimiter, start)) != -1) {
			list.add(str.substring(start, index));
			start = index + delimiter.length();
		}
		list.add(str.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Replaces every literal occurrence of before with after. A null string stays null, and an
	 * empty before changes nothing.
	 */
	public String substitute(String str, String before, String after) {
		if (str == null || before == null || before.length() == 0) {
			return str;
		}
		return str.replace(before, after);
	}
}
