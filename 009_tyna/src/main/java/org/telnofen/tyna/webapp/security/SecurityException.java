package org.telnofen.tyna.webapp.security;

/**
 * Thrown when the session's user may not access a network or category.
 */
public class SecurityException extends Exception {

	public SecurityException(String message) {
		super(message);
	}
}
