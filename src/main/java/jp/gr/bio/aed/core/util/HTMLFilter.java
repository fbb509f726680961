/*
 * Static helpers that prepare text for HTML pages and script string literals. They escape markup
 * and quotes, turn line breaks into <br>, spaces or escape sequences, and trim full-width spaces
 * as well as ASCII whitespace. Every replacement goes through one shared StringModifer, in a fixed
 * order where later steps rely on earlier ones.
 */
package jp.gr.bio.aed.core.util;

import java.io.File;

public class HTMLFilter {
	private static final StringModifer sm = new StringModifer();
	private static final String sep = File.separator;
	private static final String line_sep = System.getProperty("line.separator");
	/**
	 * Paired by index with mod_after: the entry at i is replaced by mod_after's entry at i, so
	 * both arrays must keep the same length and order.
	 */
	private static final String[] mod_before = { "\"", "</html>", "</body>", "<html>", "<body>" };
	private static final String[] mod_after = { "\\\"", "&lt;/html&gt;", "&lt;/body&gt;", "&lt;html&gt;", "&lt;body&gt;" };

	public static String beforeHTML(String s) {
		return beforeHTML(s, 0);
	}

	// 0=line breaks to <br> / 1=nowrap type / 2=escape tags, line breaks to <br> / 3=escaped line breaks
	public static String beforeHTML(String s, int mode) {
		if (s == null) {
			return null;
		}
		// Trimming runs before any replacement, so leading or trailing breaks are dropped rather
		// than turned into <br>.
		String tmp = HTMLFilter.trim(s);
		for (int i = 0; i < mod_before.length; i++) {
			tmp = sm.substitute(tmp, mod_before[i], mod_after[i]);
		}
		if (mode == 0) {
			// CRLF and LFCR pairs are replaced before lone CR and LF, so each pair becomes one
			// <br>, not two.
			tmp = sm.substitute(tmp, "\r\n", "<br>");
			tmp = sm.substitute(tmp, "\n\r", "<br>");
			tmp = sm.substitute(tmp, line_sep, "<br>");
			tmp = sm.substitute(tmp, "\r", "<br>");
			tmp = sm.substitute(tmp, "\n", "<br>");
		}
		if (mode == 1) {
			tmp = sm.substitute(tmp, "\r\n", " ");
			tmp = sm.substitute(tmp, "\n\r", " ");
			tmp = sm.substitute(tmp, line_sep, " ");
			tmp = sm.substitute(tmp, "\r", " ");
			tmp = sm.substitute(tmp, "\n", " ");
		}
		if (mode == 2) {
			// Angle brackets are escaped before the <br> tags are inserted, so the inserted tags
			// stay markup while tags in the input show as text.
			tmp = sm.substitute(tmp, "<", "&lt;");
			tmp = sm.substitute(tmp, ">", "&gt;");
			tmp = sm.substitute(tmp, "\r\n", "<br>");
			tmp = sm.substitute(tmp, "\n\r", "<br>");
			tmp = sm.substitute(tmp, line_sep, "<br>");
			tmp = sm.substitute(tmp, "\r", "<br>");
			tmp = sm.substitute(tmp, "\n", "<br>");
		}
		if (mode == 3) {
			// Writes backslash escape sequences instead of control characters, so a CRLF becomes
			// the four characters \r\n and the text stays on one line.
			tmp = sm.substitute(tmp, "\r\n", "\\r\\n");
			tmp = sm.substitute(tmp, "\n\r", "\\n\\r");
			tmp = sm.substitute(tmp, line_sep, "\\r\\n");
			tmp = sm.substitute(tmp, "\r", "\\r");
			tmp = sm.substitute(tmp, "\n", "\\n");
		}
		return tmp;
	}

	public static String filter(String str) {
		// The ampersand goes first; doing it later would turn "&lt;" into "&amp;lt;".
		String tmp = sm.substitute(str, "&", "&amp;");
		tmp = sm.substitute(tmp, "\"", "&quot;");
		tmp = sm.substitute(tmp, "<", "&lt;");
		tmp = sm.substitute(tmp, ">", "&gt;");
		return tmp;
	}

	public static String filterLineBreak(String str) {
		return filterLineBreak(str, "<br>");
	}

	public static String filterLineBreak(String str, String change) {
		String tmp = sm.substitute(str, "\r\n", change);
		tmp = sm.substitute(tmp, "\n\r", change);
		tmp = sm.substitute(tmp, line_sep, change);
		tmp = sm.substitute(tmp, "\r", change);
		tmp = sm.substitute(tmp, "\n", change);
		return tmp;
	}

	// javascript用
	public static String filterJavaScript(String str) {
		// Backslashes are doubled first; the other order would also double the backslash just put
		// in front of each quote.
		String tmp = sm.substitute(str, "\\", "\\\\");
		tmp = sm.substitute(tmp, "'", "\\'");
		return tmp;
	}

	public static String filterScript(String str) { // for escape quote charactor
		String tmp = sm.substitute(str, "\\", "\\\\");
		tmp = sm.substitute(tmp, "\"", "\\\"");
		return tmp;
	}

	// 全角スペース対応のtrim
	public static String trim(String s) {
		// String.trim removes only characters up to U+0020, so the full-width space U+3000 is
		// stripped separately from each end.
		String t = s.trim();
		while (t.startsWith("　")) {
			t = t.substring(1, t.length());
		}
		while (t.endsWith("　")) {
			t = t.substring(0, t.length() - 1);
		}
		return t;
	}
}
