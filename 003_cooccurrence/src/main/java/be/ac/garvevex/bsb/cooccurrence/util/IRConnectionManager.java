package be.ac.garvevex.bsb.cooccurrence.util;

import org.rosuda.REngine.Rserve.RConnection;

/**
 * A class that works with a connection to R (Rserve).
 */
public interface IRConnectionManager {

	public void setRConnection(RConnection rConnection);

	public RConnection getRConnection();

	public boolean isRConnectionSet();
}
