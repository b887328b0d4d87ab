// Stands in for the RSAT retrieve-seq-multigenome response (client type generated from the RSAT WSDL).
package RSATWS;

public class RetrieveSequenceMultigenomeResponse extends RetrieveSequenceResponse {

	public RetrieveSequenceMultigenomeResponse(String client) {
		super(client);
	}
}
