/*
 * Filters a lineage table down to the OTUs named in an edge table. parse() first reads the edge
 * table chosen by the format setting and collects both endpoints of each row into _otuSubset. It
 * then runs the inherited line loop over the lineage table, where processLine keeps a row only if
 * its first column is in that set and emits that id with the fourth column. With any other format
 * the set stays empty, so no rows are output.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

public class LineageParser extends GenericDelimFlatFileParser {
	
	public static String GLOBAL_ENV_DRIVEN_TABLE_FORMAT = "globalenvtable";
	public static String SIMPLE_EDGE_TABLE_FORMAT = "edgetable";

	private String _format = "";
	private String _edgeTableLocation = "";
	private Set<String> _otuSubset = new HashSet<String>();
	
	/**
	 * Reads no header specially, so a header's first two fields are collected like OTU ids.
	 */
	public class EdgeTableParser extends GenericDelimFlatFileParser{
		public Set<String> otus = new HashSet<String>();
		
		public EdgeTableParser(){
			super.init();
		}
		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			otus.add(source);
			otus.add(target);
			return "";
		}
		
	}
	
	/**
	 * Collects OTUs the same way as EdgeTableParser, from the first two tab fields of every line.
	 */
	public class GlobalEnvDrivenEdgeTableParser extends GenericDelimFlatFileParser{
		public Set<String> otuSet = new HashSet<String>();
		
		public GlobalEnvDrivenEdgeTableParser(){
			super.init();
		}
		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			otuSet.add(source);
			otuSet.add(target);
			return "";
		}
		
	}
	
	public LineageParser(){
		super.init();
	}
	@Override
	public void parse() {
		if(getFormat().equals(GLOBAL_ENV_DRIVEN_TABLE_FORMAT)){
			GlobalEnvDrivenEdgeTableParser parser = new GlobalEnvDrivenEdgeTableParser();
			parser.setInputLocation(getEdgeTableLocation());
			parser.parse();
			System.out.println("Parsed " + parser.otuSet.size() + " OTUs involved in environmental interactions.");
			_otuSubset.addAll(parser.otuSet);
		}
		else if(getFormat().equals(SIMPLE_EDGE_TABLE_FORMAT)){
			EdgeTableParser parser = new EdgeTableParser();
			parser.setInputLocation(getEdgeTableLocation());
			parser.parse();
			System.out.println("Parsed " + parser.otus.size()+ " OTUs.");
			_otuSubset.addAll(parser.otus);
		}

		// The OTU subset must be filled before this loop, since processLine filters on it.
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		// Splits on the inherited input delimiter; rows need at least four fields, with the
		// lineage at index 3.
		String[] splitted = line.split(super.getInputDelimiter());
		String otu = splitted[0];
		String lineage = splitted[3];
		String outLine = "";
		if(_otuSubset.contains(otu)){
			outLine = otu + "\t" + lineage + "\n";
		}
		return outLine;
	}

	public String getFormat() {
		return _format;
	}

	public void setFormat(String _format) {
		this._format = _format;
	}

	public String getEdgeTableLocation() {
		return _edgeTableLocation;
	}

	public void setEdgeTableLocation(String _edgeTableLocation) {
		this._edgeTableLocation = _edgeTableLocation;
	}
	
	/**
	 * Example run keeping the lineages of OTUs found in a simple edge table.
	 */
	public static void main(String[] args){
		String bigLineageTableLocation = "/Users/someuser/Documents/Documents_someuser/BSB_Lab/Results/TARA-indirect-disentangling3/Input/lineages/all_euk_OTUs_fullTable.attr";
		String output = "envFreeOTULineages.txt";
		String edgeTableLocation = "/Users/someuser/Documents/Documents_someuser/BSB_Lab/Results/TARA-indirect-disentangling3/MergedTaxonNetworks/all/envFreeTaxonEdges_all.txt";
		LineageParser parser = new LineageParser();
		parser.setInputLocation(bigLineageTableLocation);
		parser.setOutputLocation(output);
		parser.setEdgeTableLocation(edgeTableLocation);
		parser.setFormat(SIMPLE_EDGE_TABLE_FORMAT);
		parser.parse();	
	}

}
