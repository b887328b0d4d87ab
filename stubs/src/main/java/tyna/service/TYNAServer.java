// Stand-in for the tYNA web service behind org.telnofen.tyna.webservice.TYNA (the real service is
// not to be had): keeps uploaded networks in memory and lists and returns them. A user name is
// registered with the password it is first used with; later calls must give the same password.
// Run: java tyna.service.TYNAServer [port]  (default 1099; clients use -Dtyna.service.address=//127.0.0.1:<port>/TYNA)
package tyna.service;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnofen.tyna.webapp.data.Network;
import org.telnofen.tyna.webservice.TYNA;

public class TYNAServer extends UnicastRemoteObject implements TYNA {

	protected List networks = new ArrayList();

	protected List data = new ArrayList();

	protected Map passwords = new HashMap();

	public TYNAServer() throws RemoteException {
		super();
	}

	/** Starts a registry on the port and binds a new server there as "TYNA". */
	public static Registry start(int port) throws RemoteException {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind("TYNA", new TYNAServer());
		return registry;
	}

	public static void main(String[] args) throws Exception {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 1099;
		start(port);
		System.out.println("tYNA stand-in service at //127.0.0.1:" + port + "/TYNA");
	}

	public synchronized Network[] listNetworks(String user, String password, String listType)
			throws RemoteException {
		login(user, password);
		List result = new ArrayList();
		for (int i = 0; i < networks.size(); i++) {
			Network network = (Network) networks.get(i);
			boolean own = (user != null) && user.equals(network.getCreatorName());
			boolean pub = network.getIsPublic().booleanValue();
			if ("private".equals(listType) ? (own && !pub) : "owned".equals(listType) ? own : (own || pub)) {
				result.add(network);
			}
		}
		return (Network[]) result.toArray(new Network[0]);
	}

	public synchronized String downloadNetwork(String user, String password, int networkId,
			int formatId) throws RemoteException {
		login(user, password);
		if (networkId < 1 || networkId > networks.size()) {
			throw new RemoteException("Network " + networkId + " not found.");
		}
		Network network = (Network) networks.get(networkId - 1);
		if (!network.getIsPublic().booleanValue()
				&& (user == null || !user.equals(network.getCreatorName()))) {
			throw new RemoteException("No permission to read network " + networkId + ".");
		}
		if (network.getFormatId().intValue() != formatId) {
			throw new RemoteException("Network " + networkId + " is kept in format "
					+ network.getFormatId() + " only.");
		}
		return (String) data.get(networkId - 1);
	}

	public synchronized int uploadNetwork(String user, String password, String networkData,
			Network network) throws RemoteException {
		login(user, password);
		if (networkData == null || networkData.trim().length() == 0) {
			throw new RemoteException("The network is empty.");
		}
		int id = networks.size() + 1;
		networks.add(new Network(new Integer(id), network.getName(), network.getDescription(),
				network.getFormatId(), null, network.getIsDirected(), network.getIsMultigraph(),
				null, (user == null) ? "anonymous" : user, new Timestamp(System.currentTimeMillis()),
				network.getIsPublic(), network.getType()));
		data.add(networkData);
		return id;
	}

	protected void login(String user, String password) throws RemoteException {
		if (user == null) {
			return;
		}
		String known = (String) passwords.get(user);
		if (known == null) {
			passwords.put(user, password);
		}
		else if (!known.equals(password)) {
			throw new RemoteException("Login failed for " + user + ".");
		}
	}
}
