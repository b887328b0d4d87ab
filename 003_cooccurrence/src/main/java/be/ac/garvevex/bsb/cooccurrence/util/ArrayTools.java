/*
 * Converts between arrays and lists or sets of strings and doubles, and turns a double matrix into
 * a boolean one. Set conversions go through arrayToList into a LinkedHashSet, so duplicates keep
 * only their first position. The double-list toArray simply delegates to toArray_2.
 */
package be.ac.garvevex.bsb.cooccurrence.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Conversions between arrays and collections. Sets keep the order of the array.
 */
public class ArrayTools {

	public static List<String> arrayToList(String[] array) {
		List<String> list = new ArrayList<String>();
		for (String item : array) {
			list.add(item);
		}
		return list;
	}

	public static List<Double> arrayToList(double[] array) {
		List<Double> list = new ArrayList<Double>();
		for (double item : array) {
			list.add(item);
		}
		return list;
	}

	/**
	 * Example: {"b","a","b"} gives the set [b, a].
	 */
	public static Set<String> arrayToSet(String[] array) {
		return new LinkedHashSet<String>(arrayToList(array));
	}

	/**
	 * Double.equals decides duplicates, so all NaN entries collapse into one while 0.0 and -0.0
	 * stay distinct.
	 */
	public static Set<Double> arrayToSet(double[] array) {
		return new LinkedHashSet<Double>(arrayToList(array));
	}

	public static String arrayToString(String[] array, String separator) {
		return String.join(separator, array);
	}

	/** Non-zero values become true. */
	public static boolean[][] doubleToBooleanArray(double[][] array) {
		// Each row is sized on its own, so ragged input keeps its shape.
		boolean[][] booleans = new boolean[array.length][];
		for (int i = 0; i < array.length; i++) {
			booleans[i] = new boolean[array[i].length];
			for (int j = 0; j < array[i].length; j++) {
				// NaN compares unequal to 0, so a NaN entry becomes true.
				booleans[i][j] = array[i][j] != 0;
			}
		}
		return booleans;
	}

	public static double[] toArray(List<Double> list) {
		return toArray_2(list);
	}

	public static String[] toArray(Set<String> set) {
		return set.toArray(new String[0]);
	}

	public static double[] toArray_2(List<Double> list) {
		double[] array = new double[list.size()];
		for (int i = 0; i < array.length; i++) {
			// Unboxing a null element throws a NullPointerException.
			array[i] = list.get(i);
		}
		return array;
	}

	public static String[] toArray_3(List<String> list) {
		return list.toArray(new String[0]);
	}
}
