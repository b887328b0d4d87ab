/*
 * Holds one network format row; the reader and writer are given as class-name strings, and nothing
 * here loads or checks them, so a wrong name fails only where it is used.
 */
package org.telnofen.tyna.webapp.data;

/**
 * A row of the networkFormats table: the GraphReader and GraphWriter classes of a format.
 */
public class NetworkFormat {

	protected Integer id = null;

	protected String name = null;

	protected String description = null;

	protected String suffix = null;

	protected String readerClass = null;

	protected String writerClass = null;

	public NetworkFormat(Integer id, String name, String description, String suffix,
			String readerClass, String writerClass) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.suffix = suffix;
		this.readerClass = readerClass;
		this.writerClass = writerClass;
	}

	public String getReaderClass() {
		return readerClass;
	}

	public String getWriterClass() {
		return writerClass;
	}
}
