// Stands in for the RSAT web services port type (client type generated from the RSAT WSDL); only the
// two retrieve-seq operations that parsers.rsat.RetrieveSeqClient calls.
package RSATWS;

import java.rmi.RemoteException;

public interface RSATWSPortType {

	RetrieveSequenceResponse retrieve_seq(RetrieveSequenceRequest parameters) throws RemoteException;

	RetrieveSequenceMultigenomeResponse retrieve_seq_multigenome(RetrieveSequenceMultigenomeRequest parameters)
			throws RemoteException;
}
