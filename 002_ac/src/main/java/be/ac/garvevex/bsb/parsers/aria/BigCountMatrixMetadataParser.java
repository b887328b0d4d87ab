/*
 * Copies a tab-delimited metadata file, keeping the header line and only those rows whose first
 * field, with quotes removed and prefixed "OTU_", is a row name of an already filtered count
 * matrix. parse() first reads that matrix to fill the set of selected OTUs, then hands each input
 * line to processLine through the inherited line loop. The filtered matrix location must therefore
 * be set before parse() is called. Double quotes are stripped from every kept line.
 */
package be.ac.garvevex.bsb.parsers.aria;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Parses a metadata file as stemming from the BigCountMatrixParser output
 *
 */
public class BigCountMatrixMetadataParser extends GenericDelimFlatFileParser{

	private String _filteredMatrixLocation = "";
	private Set<String> _selectedOTUs = new HashSet<>();
	
	public BigCountMatrixMetadataParser() {
		super.init();
	}
	
	@Override
	public void parse() {
		//Read filtered matrix so know which OTUs we keep
		Matrix subset = new Matrix();
		subset.readMatrix(this.getFilteredMatrixLocation(), false);
		// processLine adds "OTU_" to each raw ID before looking it up here, matching the prefix
		// BigCountMatrixParser puts on the rows it writes.
		_selectedOTUs = ArrayTools.arrayToSet(subset.getRowNames());
		super.setInputDelimiter("\t");
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		String[] split = line.split(this.getInputDelimiter());
		String outputLine = "";
		String otuID = split[0].replace("\"","");
		// The first line (counter 0) is the header and is kept regardless; for example a first
		// field of "\"123\"" is looked up as OTU_123, and an empty return adds nothing for that
		// row.
		if(_selectedOTUs.contains("OTU_"+otuID) || this.getLineCounter() == 0){
			outputLine = line.replace("\"","")+"\n";
		}
		return outputLine;
	}
	
	public String getFilteredMatrixLocation() {
		return _filteredMatrixLocation;
	}

	public void setFilteredMatrixLocation(String _filteredMatrixLocation) {
		this._filteredMatrixLocation = _filteredMatrixLocation;
	}
	
	public static void main(String[] args){
		String matrixName = "phages_minocc100";
		String inputLocation = "/Users/user/Documents/Lab/Collaborations/ProjectA/oriData/phage_hits.tsv";
		String filteredMatrixLocation = "/Users/user/Documents/Lab/Collaborations/ProjectA/Input_new/phage_hits.tsv-100.0-filtered.txt";
		
		BigCountMatrixMetadataParser parser = new BigCountMatrixMetadataParser();
		parser.setInputLocation(inputLocation);
		parser.setOutputLocation(matrixName+"-filtered-lineages.txt");
		parser.setFilteredMatrixLocation(filteredMatrixLocation);
		parser.parse();
	}
	
	
	

}
