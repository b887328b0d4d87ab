// Stands in for the RSAT retrieve-seq-multigenome request (client type generated from the RSAT WSDL):
// the same parameters as RetrieveSequenceRequest, the queries given as "id<TAB>organism" lines.
package RSATWS;

public class RetrieveSequenceMultigenomeRequest extends RetrieveSequenceRequest {

	String input = "";

	public void setInput(String input) { this.input = input; }
}
