package org.telnofen.tyna.webservice;

import java.rmi.Naming;

/**
 * Finds the tYNA service at the address in the system property tyna.service.address
 * (an RMI name, by default //127.0.0.1:1099/TYNA).
 */
public class TYNAServiceLocator implements TYNAService {

	public static final String ADDRESS_PROPERTY = "tyna.service.address";

	public TYNA getTYNA() throws Exception {
		return (TYNA) Naming.lookup(System.getProperty(ADDRESS_PROPERTY, "//127.0.0.1:1099/TYNA"));
	}
}
