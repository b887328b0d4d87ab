// Stands in for the RSAT retrieve-seq response (client type generated from the RSAT WSDL).
package RSATWS;

public class RetrieveSequenceResponse {

	private String client;

	public RetrieveSequenceResponse(String client) {
		this.client = client;
	}

	/** The sequences (and "; " comment lines) when the request's output is "client". */
	public String getClient() {
		return client;
	}
}
