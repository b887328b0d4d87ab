package org.telnofen.tyna.webapp.config;

/**
 * Thrown when the configuration or something it names cannot be used.
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}
}
