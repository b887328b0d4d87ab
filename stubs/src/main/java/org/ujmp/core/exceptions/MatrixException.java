/*
 * Stand-in for org.ujmp.core.exceptions.MatrixException of the old UJMP 0.2 API, which no registry
 * serves (ujmp-core 0.3.0 has no such class).
 */
package org.ujmp.core.exceptions;

public class MatrixException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
