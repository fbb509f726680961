/*
 * Accumulates strings in a growable Vector, can append text to an existing entry, looks entries
 * up, tests membership, and copies everything into a fresh String[] on demand.
 */
package jp.gr.bio.aed.core.util;

import java.util.Vector;

public class GrowthStringArray {
	private Vector vector;
	private String[] trimmedArray;

	public GrowthStringArray() {
		this(1024);
	}

	public GrowthStringArray(int initialSize) {
		vector = new Vector(initialSize);
	}

	public void add(String s) {
		vector.addElement(s);
	}

	public void append(String s, int index) {
		// String.valueOf turns a null element into the text "null", so s is appended after that
		// text.
		String org = String.valueOf(vector.elementAt(index));
		if (org != null) {
			vector.setElementAt(org + s, index);
		}
	}

	/**
	 * A new array is built on each call, so later adds never show up in an array returned earlier.
	 */
	private void makeArray() {
		trimmedArray = new String[vector.size()];
		vector.copyInto(trimmedArray);
	}

	public String[] toArray() {
		makeArray();
		return trimmedArray;
	}

	public int length() {
		return vector.size();
	}

	public String get(int n) {
		return String.valueOf(vector.elementAt(n));
	}

	public boolean contains(String value) {
		return vector.contains(value);
	}

}
