/*
 * Holds one double that callers read and overwrite in place.
 */
package org.telnofen.tyna.core.util;

public class MutableDouble {
	
	public double value = Double.NaN;
	
	public MutableDouble(double val) {
		this.value = val;
	}
}
