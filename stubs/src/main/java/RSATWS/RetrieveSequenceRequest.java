// Stands in for the RSAT retrieve-seq request (client type generated from the RSAT WSDL):
// the parameters parsers.rsat.RetrieveSeqClient sets, for one organism.
package RSATWS;

public class RetrieveSequenceRequest {

	String label = "id";
	String label_sep = "|";
	String format = "fasta";
	String feattype = "CDS";
	String type = "upstream";
	String output = "client";
	String organism = "";
	String[] query = new String[0];
	int all = 0;
	int from = 0;
	int to = 0;

	public void setLabel(String label) { this.label = label; }
	public void setLabel_sep(String label_sep) { this.label_sep = label_sep; }
	public void setFormat(String format) { this.format = format; }
	public void setFeattype(String feattype) { this.feattype = feattype; }
	public void setType(String type) { this.type = type; }
	public void setOutput(String output) { this.output = output; }
	public void setOrganism(String organism) { this.organism = organism; }
	public void setQuery(String[] query) { this.query = query; }
	public void setAll(Integer all) { this.all = all; }
	public void setFrom(Integer from) { this.from = from; }
	public void setTo(Integer to) { this.to = to; }
	/** Masking of non-coding regions and repeats: the local genome files carry neither, so this is not used. */
	public void setNoorf(Integer noorf) { }
	public void setRepeat(Integer repeat) { }
}
