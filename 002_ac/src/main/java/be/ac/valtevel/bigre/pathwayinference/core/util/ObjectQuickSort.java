package be.ac.valtevel.bigre.pathwayinference.core.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the rows of a table.
 */
public class ObjectQuickSort {

	/**
	 * Sorts the rows in place in ascending order of the given column, whose
	 * values are Comparable (numbers are compared by value).
	 * @return the sorted table
	 */
	public static Object[][] quicksort(Object[][] table, final int column) {
		Arrays.sort(table, new Comparator<Object[]>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(Object[] row1, Object[] row2) {
				Object v1 = row1[column];
				Object v2 = row2[column];
				if (v1 instanceof Number && v2 instanceof Number) {
					return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
				}
				return ((Comparable) v1).compareTo(v2);
			}
		});
		return table;
	}
}
