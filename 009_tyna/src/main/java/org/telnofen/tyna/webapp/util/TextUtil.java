package org.telnofen.tyna.webapp.util;

public class TextUtil {

	/**
	 * Pads text on the left with c up to length characters; longer text is returned as is.
	 */
	public static String leftPad(String text, int length, char c) {
		StringBuffer sb = new StringBuffer();
		for (int i = text.length(); i < length; i++) {
			sb.append(c);
		}
		return sb.append(text).toString();
	}
}
