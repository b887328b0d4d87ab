/*
 * Reads the tab-delimited MetaHIT gene information file and writes a slimmer gene table: gene id,
 * gene name cut at its first underscore, and length, plus COG, KO and map columns only when their
 * flags are set. parse fixes the input delimiter and starts the inherited line walk, while
 * processLine builds one output row from one input line using the column indices in
 * MetaHITConstants. The three flags must be set before parse, because they decide both which
 * columns are read and which are written.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

/**
 * Parses the MetaHIT gene information file (<tt>UniGene_len_ko_map_NRTax_BacPepTax_BacNucTax.infor</tt>)
 * into more flexible gene table(s).
 * 
 */
public class MetaHITGeneTableParser extends GenericDelimFlatFileParser {

	private boolean _parseKOs = false; // columns 5
	private boolean _parseCOGs = false; // column 4
	private boolean _parseMaps = false; // column 6
	
	public MetaHITGeneTableParser() {
		super.init();
	}
	
	public void parse() {
		super.setInputDelimiter("\t");
		super.goThroughLines();
	}
	
	
	/**
	 * Make a gene information table and retain only the information we want. Also,
	 * strip the suffix from gene names.  
	 */
	protected String processLine(String line) {
		// Missing trailing columns leave their fields as empty strings, so a short line still
		// yields a row with the same number of fields.
		String[] columns = line.split(super.getInputDelimiter());
		String geneId = "";
		String geneName = "";
		String length = "";
		String cogs = "";
		String kos = "";
		String maps = "";
		String processedLine = "";
		// parse the relevant columns and retain them for the output
		for (int colIndex = 0; colIndex < columns.length; colIndex++) {
			if (colIndex == MetaHITConstants.GENE_ID_INDEX) geneId =  columns[colIndex];
			// Keeps only the text before the first underscore, e.g. "ABC_12" gives "ABC"; a name
			// without an underscore is kept whole.
			if (colIndex == MetaHITConstants.GENE_NAME_INDEX) geneName = columns[colIndex].split("_")[0]; // remove suffix
			if (colIndex == MetaHITConstants.GENE_LENGTH_INDEX) length = columns[colIndex];
			if ((colIndex == MetaHITConstants.GENE_COGS_INDEX) && isParseCOGs()) cogs = columns[colIndex];
			if ((colIndex == MetaHITConstants.GENE_KOS_INDEX) && isParseKOs()) kos = columns[colIndex];
			if ((colIndex == MetaHITConstants.GENE_MAPS_INDEX) && isParseMaps()) maps = columns[colIndex];
		}
		
		// The output order is id, name and length, then COGs, KOs and maps in that order, each
		// only if enabled.
		processedLine = geneId + super.getOutputDelimiter() + geneName + super.getOutputDelimiter() + length;
		if (isParseCOGs()) processedLine += super.getOutputDelimiter()+ cogs;
		if (isParseKOs()) processedLine += super.getOutputDelimiter() + kos;
		if (isParseMaps()) processedLine += super.getOutputDelimiter() + maps;
		// Each returned row carries its own line break.
		processedLine += "\n";
		return processedLine;
	}
	
	public void setParseKOs(boolean parseKOs) {
		this._parseKOs = parseKOs;
	}
	
	public boolean isParseKOs() {
		return _parseKOs;
	}
	
	public void setParseCOGs(boolean parseCOGs) {
		this._parseCOGs = parseCOGs;
	}
	
	public boolean isParseCOGs() {
		return _parseCOGs;
	}
	
	public void setParseMaps(boolean parseMaps) {
		this._parseMaps = parseMaps;
	}
	
	public boolean isParseMaps() {
		return _parseMaps;
	}
	
	public static void main(String[] args) {
		String geneInfoFileLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Data/MetaHIT_freeze2/UniGene_len_ko_map_NRTax_BacPepTax_BacNucTax.infor";
		MetaHITGeneTableParser parser = new MetaHITGeneTableParser();
		parser.setInputLocation(geneInfoFileLocation);
		parser.setOutputLocation("gene.tab");
		parser.setParseCOGs(true);
		parser.setParseKOs(true);
		parser.setParseMaps(true);
		parser.parse();
	}
}
