/*
 * Supplies the remote TYNA object; TYNAServiceLocator looks it up by RMI name.
 */
package org.telnofen.tyna.webservice;

public interface TYNAService {

	public TYNA getTYNA() throws Exception;
}
