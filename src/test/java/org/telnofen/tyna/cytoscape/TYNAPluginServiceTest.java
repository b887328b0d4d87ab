/*
 * Starts a local TYNA server on a free port and points the service locator at it through a system
 * property. It then builds a Cytoscape network from SIF text, serialises the current network,
 * uploads the text as a private network and downloads it again. The upload must be invisible to
 * anonymous listing and download and listed for its owner. Reading the download back must give the
 * current network with the same nodes and edges.
 */
package org.telnofen.tyna.cytoscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.rmi.RemoteException;

import org.junit.Test;
import org.telnofen.tyna.webapp.data.Network;
import org.telnofen.tyna.webservice.TYNA;
import org.telnofen.tyna.webservice.TYNAServiceLocator;

import cytoscape.CyNetwork;
import cytoscape.Cytoscape;
import tyna.service.TYNAServer;

/**
 * The calls the upload and download windows make, against the stand-in service.
 */
public class TYNAPluginServiceTest {

	@Test
	public void uploadsTheCurrentNetworkAndDownloadsItBack() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed so the server can
		// bind that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		TYNAServer.start(port);
		System.setProperty(TYNAServiceLocator.ADDRESS_PROPERTY, "//127.0.0.1:" + port + "/TYNA");

		// The reader takes the space-separated "c pd a" and the lone node. The serializer writes
		// tabs, splits the two targets of a into two lines and keeps "lone" on a line of its own.
		CyNetwork original = InteractionsReader2.createNetwork("a\tpp\tb\tc\nc pd a\nlone\n", "net");
		String sif = InteractionsSerializer2.serialize(Cytoscape.getCurrentNetwork());
		assertEquals("a\tpp\tb\na\tpp\tc\nc\tpd\ta\nlone\n", sif);

		TYNA tyna = new TYNAServiceLocator().getTYNA();
		Network network = new Network();
		network.setName("net");
		network.setFormatId(new Integer(2));
		network.setIsPublic(Boolean.FALSE);
		int id = tyna.uploadNetwork("ann", "pw", sif, network);
		// An anonymous listing with an empty filter must return nothing, so the private upload
		// stays hidden.
		assertEquals(0, tyna.listNetworks(null, null, "").length);
		Network[] owned = tyna.listNetworks("ann", "pw", "private");
		assertEquals(1, owned.length);
		assertEquals("ann", owned[0].getCreatorName());
		try {
			tyna.downloadNetwork(null, null, id, 2);
			fail("private network sent to an anonymous user");
		}
		catch (RemoteException e) {
			// expected
		}

		CyNetwork loaded = InteractionsReader2.createNetwork(tyna.downloadNetwork("ann", "pw", id, 2),
				owned[0].getName());
		assertEquals(loaded, Cytoscape.getCurrentNetwork());
		// CyNode and CyEdge define no equals, so these lists match only when the same node and
		// edge objects come back in the same order.
		assertEquals(original.nodesList(), loaded.nodesList());
		assertEquals(original.edgesList(), loaded.edgesList());
	}
}
