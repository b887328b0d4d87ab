/*
 * Splits both strings into alternating digit and non-digit runs and compares them pair by pair,
 * stopping at the first difference.
 */
package be.ac.garvevex.bsb.parsers.util;

import java.util.Comparator;

/**
 * Orders strings so that runs of digits compare by their numeric value
 * (TARA_4 before TARA_10), other runs alphabetically.
 */
public class AlphanumComparator implements Comparator<String> {

	private static String chunk(String s, int start) {
		boolean digit = Character.isDigit(s.charAt(start));
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digit) {
			end++;
		}
		return s.substring(start, end);
	}

	public int compare(String a, String b) {
		int i = 0, j = 0;
		while (i < a.length() && j < b.length()) {
			String chunkA = chunk(a, i);
			String chunkB = chunk(b, j);
			i += chunkA.length();
			j += chunkB.length();
			int result;
			if (Character.isDigit(chunkA.charAt(0)) && Character.isDigit(chunkB.charAt(0))) {
				// BigInteger keeps long digit runs from overflowing, and "007" compares equal to
				// "7" here.
				result = new java.math.BigInteger(chunkA).compareTo(new java.math.BigInteger(chunkB));
			} else {
				result = chunkA.compareTo(chunkB);
			}
			if (result != 0) {
				return result;
			}
		}
		// Every compared chunk was equal, so the string with fewer characters left sorts first,
		// e.g. "a1" before "a1b".
		return (a.length() - i) - (b.length() - j);
	}
}
