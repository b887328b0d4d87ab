/*
 * Stand-in for org.ujmp.core.enums.FileFormat of the old UJMP 0.2 API, which no registry serves
 * (ujmp-core 0.3.0 has no such enum). Only the format the callers use.
 */
package org.ujmp.core.enums;

public enum FileFormat {
	CSV
}
