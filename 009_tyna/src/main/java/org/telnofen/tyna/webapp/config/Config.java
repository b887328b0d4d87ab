package org.telnofen.tyna.webapp.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A properties object which loads config settings from tyna.config.
 *
 */
public class Config extends Properties {
	
	/** The config file to use. */
	protected static final String configFile = "tyna.config";
	
	/** The one and only config object. */
	protected static Config config;
	
	/** Private sole constructor. */
	private Config() throws IOException {
		super();
		try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(configFile)) {
			load(in);
		}
	}
	
	/**
	 * Returns a Config object.  This method is guaranteed to return the same
	 * Config object each time it is called.
	 */
	public static synchronized Config newInstance() throws ConfigException {
		try {
			// The first successful call loads the file and later calls reuse that object. If
			// loading throws, config stays null, so the next call tries the load again.
			if (config == null) {
				config = new Config();
			}
			return config;
		} catch (IOException e) {
			throw new ConfigException(e);
		}
	}

}
