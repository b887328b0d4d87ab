package be.ac.valtevel.bigre.pathwayinference.core.data;

import be.ac.valtevel.bigre.keggclient.client.KeggClient;

import java.io.IOException;

/**
 * Base of the KEGG downloaders. Entries are fetched from the KEGG REST service, whose address is
 * the system property kegg.url (see KeggClient).
 */
public class KeggDownloader {

	/** download methods: the KEGG FTP site (closed to the public, not supported) and the REST service */
	public static final String[] METHODS = { "FTP", "REST" };

	protected String method;

	public KeggDownloader(String method) {
		if (!method.equals(METHODS[1])) {
			throw new IllegalArgumentException("KEGG download method " + method + " not supported, use " + METHODS[1] + "!");
		}
		this.method = method;
	}

	/** @return the text served for the REST path (e.g. "list/reaction") */
	protected String fetch(String path) throws IOException {
		return KeggClient.fetch(path);
	}
}
