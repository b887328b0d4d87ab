package org.telnofen.tyna.core.io;

/**
 * Thrown when graph input does not follow its format.
 */
public class InputFormatException extends Exception {

	public InputFormatException(String message) {
		super(message);
	}
}
