/*
 * Holds one int that callers read and overwrite in place.
 */
package org.telnofen.tyna.core.util;

public class MutableInteger {
	
	public int value = 0;
	
	public MutableInteger(int val) {
		this.value = val;
	}
}
