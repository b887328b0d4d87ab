/*
 * Converts every ".txt" triplet table in a source folder into a table in a target folder. convert
 * builds each target name and hands the source and target paths to a fresh
 * IndirectEdgeTableParser, whose parse sets a tab delimiter before walking the lines. processLine
 * keeps three node columns plus seven score columns chosen by the index fields. It returns an
 * empty string for a header line, and also for a non-"neg" row when negOnly is set.
 */
package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;

public class GenericIndirectEdgeTableIntoOriTableConverter {
	/**
	 * Prefix and suffix wrapped around the part of the source name that follows
	 * "interaction_info_", giving the target file name.
	 */
	public static String RAND_ORI_PREFIX = "indirectrand_";
	public static String RAND_ORI_SUFFIX = "_ori.txt";
	private String _sourceTablesFolder = "";
	private String _targetTablesFolder = "";
	private boolean _negOnly = false;
	/**
	 * Zero-based source columns; columns 0 to 2 always hold the three nodes, so every data row
	 * needs at least ten fields.
	 */
	private int _indexMI1InSource = 3;
	private int _indexMI2InSource = 4;
	private int _indexMI3InSource = 5;
	private int _indexSignIIInSource = 6;
	private int _indexIIInSource = 7;
	private int _indexIINormInSource = 8;
	private int _indexCondMIInSource = 9;
	
	
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser{

		public IndirectEdgeTableParser(){
			super.init();
		}
		public void parse(){
			System.out.println("Parsing table " + this.getInputLocation());
			this.setInputDelimiter("\t");
			this.goThroughLines();
		}
		@Override
		protected String processLine(String line) {
			String outLine = "";
			// Lines starting with "node1" are taken as a header and produce an empty string.
			if(!line.startsWith("node1")){
				String[] splitted = line.split(this.getInputDelimiter());
				String node1 = splitted[0];
				String node2 = splitted[1];
				String node3 = splitted[2];
				String mi1 = splitted[_indexMI1InSource];
				String mi2 = splitted[_indexMI2InSource];
				String mi3 = splitted[_indexMI3InSource];
				String iiSign = splitted[_indexSignIIInSource];
				String iiVal = splitted[_indexIIInSource];
				String normII = splitted[_indexIINormInSource];
				String condMI = splitted[_indexCondMIInSource];
				// With negOnly false every row is kept; with it true, only rows whose sign column
				// is exactly "neg" are kept.
				if(!_negOnly || iiSign.equals("neg")) outLine = node1 + "\t" + node2 + "\t" + node3 + "\t" +
						mi1 + "\t" + mi2 + "\t" + mi3 + "\t" + iiSign + "\t" + iiVal + "\t" + normII + "\t" + condMI + "\n";
			}
			return outLine;
		}
		
	}
	public void convert(){
		File genericIndirectTablesRoot = new File(this.getSourceTablesFolder());
		for(String child: genericIndirectTablesRoot.list()){
			if(child.endsWith(".txt")){
				// For example "interaction_info_SUR.txt" becomes "indirectrand_SUR_ori.txt"; a
				// ".txt" name without "interaction_info_" has no element 1 and throws.
				String targetName = RAND_ORI_PREFIX + child.split("interaction_info_")[1].replace(".txt","") + RAND_ORI_SUFFIX;
				System.out.println("Saving indirect edge table " + this.getSourceTablesFolder() + File.separator + child
						+ " in generic format to " + this.getTargetTablesFolder() + File.separator + targetName + " in ori score format...");
				IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
				parser.setInputLocation(this.getSourceTablesFolder() + File.separator + child);
				parser.setOutputLocation(this.getTargetTablesFolder() + File.separator + targetName);
				parser.parse();
			}
		}
	}
	public String getSourceTablesFolder() {
		return _sourceTablesFolder;
	}
	public void setSourceTablesFolder(String _sourceTablesFolder) {
		this._sourceTablesFolder = _sourceTablesFolder;
	}
	public String getTargetTablesFolder() {
		return _targetTablesFolder;
	}
	public void setTargetTablesFolder(String _targetTablesFolder) {
		this._targetTablesFolder = _targetTablesFolder;
	}
	public boolean isNegOnly() {
		return _negOnly;
	}
	public void setNegOnly(boolean _negOnly) {
		this._negOnly = _negOnly;
	}
	public static void main(String[] args){
		//Tara phages
		String genericIndirectEdgeTableFolder = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/phages";
		String oriEdgeTableFolder = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdgesRand";
		GenericIndirectEdgeTableIntoOriTableConverter converter = new GenericIndirectEdgeTableIntoOriTableConverter();
		converter.setSourceTablesFolder(genericIndirectEdgeTableFolder);
		converter.setTargetTablesFolder(oriEdgeTableFolder);
		converter.setNegOnly(true);
		converter.convert();
	}
}
