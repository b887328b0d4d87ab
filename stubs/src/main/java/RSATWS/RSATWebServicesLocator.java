// Stands in for the RSAT web services locator (client type generated from the RSAT WSDL). Instead of
// the remote RSAT server it hands out RetrieveSeqService, which answers from local genome files.
package RSATWS;

import javax.xml.rpc.ServiceException;

public class RSATWebServicesLocator {

	public RSATWSPortType getRSATWSPortType() throws ServiceException {
		return new RetrieveSeqService();
	}
}
