/*
 * Interns Integer values in one shared static map, so equal ints return the same Integer instance
 * until clear swaps in an empty map.
 */
package org.telnofen.tyna.core.util;

import java.util.HashMap;
import java.util.Map;

public class IntegerPool {
	public static Map pool = new HashMap();
	
	public static Integer get(int i) {
		Integer testObj = new Integer(i);
		Integer oldObj = (Integer)pool.get(testObj);
		if (oldObj == null) {
			pool.put(testObj, testObj);
			return testObj;
		}
		else {
			return oldObj;
		}
	}
	
	public static void clear() {
		pool = new HashMap();
	}
}
