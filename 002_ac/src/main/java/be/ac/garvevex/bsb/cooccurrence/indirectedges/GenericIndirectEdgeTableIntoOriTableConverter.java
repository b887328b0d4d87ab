package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;

/**
 * Converts each indirect edge table in generic format into a table whose name carries the ori prefix and suffix,
 * optionally keeping only triplets with negative interaction information.
 * The target name is built from the part of the source name following "interaction_info_".
 * 
 * Input and output tables are tab-delimited with the columns:
 * node1	node2	node3	MI1	MI2	MI3	SignII	II	NormII	CondMI
 * 
 * Lines starting with node1 (header) are skipped.
 */
public class GenericIndirectEdgeTableIntoOriTableConverter {

	public static String RAND_ORI_PREFIX = "indirectrand_";
	public static String RAND_ORI_SUFFIX = "_ori.txt";
	
	private String _sourceTablesFolder = "";
	private String _targetTablesFolder = "";
	private boolean _negOnly = false;
	
	/**
	 * Column indices are zero-based and the three nodes sit at 0 to 2, so every data row needs at
	 * least ten tab-separated fields or processLine throws ArrayIndexOutOfBoundsException.
	 */
	private int _indexMI1InSource = 3;
	private int _indexMI2InSource = 4;
	private int _indexMI3InSource = 5;
	private int _indexSignIIInSource = 6;
	private int _indexIIInSource = 7;
	private int _indexIINormInSource = 8;
	private int _indexCondMIInSource = 9;
	
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser {
		
		public IndirectEdgeTableParser() {
			super.init();
		}
		
		public void parse() {
			System.out.println("Parsing table " + this.getInputLocation());
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		protected String processLine(String line) {
			String outLine = "";
			// The header row and any triplet dropped by the negative-only filter both return an
			// empty string.
			if(!line.startsWith("node1")) {
				String [] splitted = line.split(this.getInputDelimiter());

				// Get info from table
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

				// Write the triplet, unless only triplets with negative interaction information are kept
				if(!_negOnly || iiSign.equals("neg")) {
					outLine = node1 + "\t" + node2 + "\t" + node3 + "\t" + 
							mi1 + "\t" + mi2 + "\t" + mi3 + "\t" + iiSign + "\t" + iiVal + "\t" + normII + "\t" + condMI + "\n";
				}
			}
			return outLine;
		}
	}
	
	public void convert() {
		File genericIndirectTablesRoot = new File(this.getSourceTablesFolder());
		// File.list() returns null when the source folder is missing or not a directory, which
		// makes this loop throw NullPointerException.
		for(String child : genericIndirectTablesRoot.list()) {
			if(child.endsWith(".txt")) {
				// For example, "abc_interaction_info_SUR.txt" gives "SUR.txt" as splitted[1] and
				// the target "indirectrand_SUR_ori.txt". A .txt name without the marker throws at
				// splitted[1], and replace removes every ".txt" in the remainder.
				String [] splitted = child.split("interaction_info_");
				String targetName = RAND_ORI_PREFIX + splitted[1].replace(".txt", "") + RAND_ORI_SUFFIX;
				System.out.println("Saving indirect edge table " + this.getSourceTablesFolder() + File.separator +  child +
						" in generic format to " + this.getTargetTablesFolder() + File.separator + targetName
						+ " in ori score format...");
				// Each source file gets its own parser, so each gets its own output location.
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

	public static void main(String [] args) {
		
		String genericIndirectEdgeTableFolder = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/phages";
		String oriEdgeTableFolder = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdgesRand";
		
		GenericIndirectEdgeTableIntoOriTableConverter converter = new GenericIndirectEdgeTableIntoOriTableConverter();
		converter.setSourceTablesFolder(genericIndirectEdgeTableFolder);
		converter.setTargetTablesFolder(oriEdgeTableFolder);
		converter.setNegOnly(true);
		converter.convert();
	}

}
