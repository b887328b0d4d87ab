package org.telnofen.tyna.webservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.telnofen.tyna.webapp.data.Network;

/**
 * The tYNA network service. A null user lists and sends anonymously.
 */
public interface TYNA extends Remote {

	/**
	 * @param listType "" for public and owned networks, "private" or "owned".
	 */
	public Network[] listNetworks(String user, String password, String listType)
			throws RemoteException;

	public String downloadNetwork(String user, String password, int networkId, int formatId)
			throws RemoteException;

	/**
	 * @return the id given to the network.
	 */
	public int uploadNetwork(String user, String password, String networkData, Network network)
			throws RemoteException;
}
