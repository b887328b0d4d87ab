/*
 * Reads a tab-delimited table in which each line starts with an integer index and carries "taxon
 * matrix: ", "environment matrix: " and "taxon type: " markers, and fills five maps keyed by that
 * index. The fields are taxon matrix, environment matrix, kingdom, depth and size fraction.
 * Callers set the table location, call loadMasterTable, and only then query. Before loading, every
 * map is empty, so getIndexGivenDepthSizeAndKingdom returns an empty set and isProkPart, isEukPart
 * and getFrac throw NullPointerException. getIndexGivenDepthSizeAndKingdom narrows the indices by
 * depth, then kingdom, then size fraction.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TaraNetworkIndexInfoProvider {

	/**
	 * Must be set before loadMasterTable, which passes it to the parser as the input location.
	 */
	private String _locationMasterTableEnvNetworks = "";

	/*** Here we store the information from the master table on the types of networks...***/

	private Map<Integer, String> _indexVersusTaxonMatrix = new HashMap<Integer, String>();
	private Map<Integer, String> _indexVersusEnvMatrix = new HashMap<Integer, String>();
	private Map<Integer, String> _indexVersusKingdom = new HashMap<Integer, String>();
	private Map<Integer, String> _indexVersusDepth = new HashMap<Integer, String>();
	// an empty string means that no size fraction was recognized in the taxon matrix name...
	private Map<Integer, String> _indexVersusSizeFraction = new HashMap<Integer, String>();

	// let's define some constants here...
	public static String SMALL_MEDIUM_INTERFRAC = "08_5_vs_20_180";
	public static String SMALL_LARGE_INTERFRAC = "08_5_vs_180_2000";
	public static String MEDIUM_LARGE_INTERFRAC = "20_180_vs_180_2000";
	
	
	/**
	 * Lists the three interfraction size labels that eukfrac rows store as their size fraction.
	 */
	public static String[] INTERFRAC_SIZES = {SMALL_MEDIUM_INTERFRAC, SMALL_LARGE_INTERFRAC, MEDIUM_LARGE_INTERFRAC}; 
	
	/**
	 * Parser to get the network information...
	 *
	 */
	public class MasterTableParser extends GenericDelimFlatFileParser {

		public MasterTableParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {

			String[] splitted = line.split("\t");
			// The first tab field must parse as an integer, or NumberFormatException is thrown. A
			// repeated index overwrites the earlier row's values in all five maps.
			int index = Integer.parseInt(splitted[0]);
			
			String taxonMatrix = "";
			String envMatrix = "";
			String kingdom = "";
			String depth = "";
			String size = "";
			
			// Each field is the text after its marker up to the next space; a missing marker
			// throws ArrayIndexOutOfBoundsException. The kingdom takes the whole remainder of the
			// line, so "taxon type: " must come last, e.g. "... taxon type: prok" gives "prok".
			taxonMatrix = line.split("taxon matrix: ")[1].split(" ")[0].trim();
			envMatrix = line.split("environment matrix: ")[1].split(" ")[0].trim();
			kingdom = line.split("taxon type: ")[1].trim();
			
			// deal with the exact location of depth...
			if (taxonMatrix.contains("DCM")) depth = "DCM";
			else depth = "SUR";
			
			// deal with the exact location of the size-fraction...
			
			if (taxonMatrix.contains("08_5")) size = "08_5";
			else if (taxonMatrix.contains("08_inf")) size = "08_inf";
			else if (taxonMatrix.contains("20_180")) size = "20_180";
			else if (taxonMatrix.contains("180_2000")) size = "180_2000";
			
			// mark partial prokaryote and eukaryote matrices;
			// modify the kingdom for that purpose...
			
			if (taxonMatrix.contains("prokpart"))
				kingdom = kingdom+"_prokpart";
			else if (taxonMatrix.contains("eukpart"))
				kingdom = kingdom+"_eukpart";
			
			// deal with the interfraction (eukfrac) matrices...
			if (taxonMatrix.contains("eukfrac")) {
				String frac = taxonMatrix.split("_"+depth)[0];
				kingdom = "interfrac";
				size = taxonMatrix.split("matrix_")[1];
				size = size.replace("_eukfrac.txt", "");
			}
									
			// Writes through the outer class's getters, so the parse fills the provider's own
			// maps.
			getIndexVersusDepth().put(index, depth);
			getIndexVersusEnvMatrix().put(index, envMatrix);
			getIndexVersusKingdom().put(index, kingdom);
			getIndexVersusSizeFraction().put(index, size);
			getIndexVersusTaxonMatrix().put(index, taxonMatrix);
			
			
			return "";
		}

	}
	
	public void loadMasterTable() {

		MasterTableParser parser = new MasterTableParser();
		parser.setInputLocation(getLocationMasterTableEnvNetworks());
		parser.setOutputLocation("");
		parser.parse();

	}

	
	/**
	 * Each pass keeps only indices that survived the previous pass; depth and size must match
	 * exactly.
	 */
	public Set<Integer> getIndexGivenDepthSizeAndKingdom(String depth, String size, String kingdom) {
		
		Set<Integer> resultIndices = new HashSet<Integer>();
		Set<Integer> indexSubset = new HashSet<Integer>();

		// check by depth;
		for (int index : _indexVersusDepth.keySet()) {
			if (_indexVersusDepth.get(index).equals(depth)) {
				indexSubset.add(index);
			}
		}

		// check by kingdom
		Set<Integer> secondIndexSubset = new HashSet<Integer>();
		for (int index : _indexVersusKingdom.keySet()) {
			if (indexSubset.contains(index)) {
				// A query starting with "prok_euk" accepts any stored kingdom that begins with it,
				// e.g. "prok_euk_eukpart". Any other query needs an exact match, so "prok" does
				// not pick up "prok_prokpart".
				if (_indexVersusKingdom.get(index).startsWith(kingdom)) {
					if (kingdom.startsWith("prok_euk")) {
						secondIndexSubset.add(index);
					} else if (_indexVersusKingdom.get(index).equals(kingdom)) {
						secondIndexSubset.add(index);
					}
				}
			}
		}

		// check by size; here there is one exception:
		// prok and phages networks without size fraction match any size
		for (int index : _indexVersusSizeFraction.keySet()) {

			if (secondIndexSubset.contains(index) && _indexVersusSizeFraction.get(index).equals(size)) {
				resultIndices.add(index);
			} else if (secondIndexSubset.contains(index) &&
					  (kingdom.equals("prok") || kingdom.equals("phages")) && 
					  _indexVersusSizeFraction.get(index).equals("")) {
				resultIndices.add(index);				
			}

		}

		return resultIndices;
		
	}
	
	/**
	 * Throws NullPointerException for an index that was not loaded.
	 */
	public boolean isProkPart(int index) {
		if (_indexVersusKingdom.get(index).contains("prokpart")) return true;
		return false;		
	}
	
	public boolean isEukPart(int index) {
		if (_indexVersusKingdom.get(index).contains("eukpart")) return true;
		return false;		
	}
	
	/**
	 * Returns the prefix before the first "_DCM" or "_SUR" of the name given by
	 * IOTools.getFileWithoutDir, e.g. "abc_SUR_x.txt" gives "abc". If "_"+layer is absent, split
	 * returns the whole name.
	 */
	public String getFrac(int index) {
		
		String frac = "";
		String matrixLocation = _indexVersusTaxonMatrix.get(index);
		String matrix = IOTools.getFileWithoutDir(matrixLocation);
		String layer = "SUR";
		if (matrix.contains("DCM")) layer = "DCM";
		
		frac = matrix.split("_"+layer)[0];
		return frac;
		
	}
	
	// getters and setters...	
	public String getLocationMasterTableEnvNetworks() {
		return _locationMasterTableEnvNetworks;
	}

	public void setLocationMasterTableEnvNetworks(
			String _locationMasterTableEnvNetworks) {
		this._locationMasterTableEnvNetworks = _locationMasterTableEnvNetworks;
	}

	/**
	 * Returns the live map, so a change made by a caller alters later query results.
	 */
	public Map<Integer, String> getIndexVersusTaxonMatrix() {
		return _indexVersusTaxonMatrix;
	}

	private void setIndexVersusTaxonMatrix(
			Map<Integer, String> _indexVersusTaxonMatrix) {
		this._indexVersusTaxonMatrix = _indexVersusTaxonMatrix;
	}

	public Map<Integer, String> getIndexVersusEnvMatrix() {
		return _indexVersusEnvMatrix;
	}

	private void setIndexVersusEnvMatrix(Map<Integer, String> _indexVersusEnvMatrix) {
		this._indexVersusEnvMatrix = _indexVersusEnvMatrix;
	}

	public Map<Integer, String> getIndexVersusKingdom() {
		return _indexVersusKingdom;
	}

	private void setIndexVersusKingdom(Map<Integer, String> _indexVersusKingdom) {
		this._indexVersusKingdom = _indexVersusKingdom;
	}

	public Map<Integer, String> getIndexVersusDepth() {
		return _indexVersusDepth;
	}

	private void setIndexVersusDepth(Map<Integer, String> _indexVersusDepth) {
		this._indexVersusDepth = _indexVersusDepth;
	}

	public Map<Integer, String> getIndexVersusSizeFraction() {
		return _indexVersusSizeFraction;
	}

	private void setIndexVersusSizeFraction(
			Map<Integer, String> _indexVersusSizeFraction) {
		this._indexVersusSizeFraction = _indexVersusSizeFraction;
	}


	/**
	 * Needs indices 12, 13, 27 and 29 in the loaded table. isEukPart and getFrac throw on a
	 * missing index, while the map lookups print null.
	 */
	public static void main(String[] args) {
		
		// test whether our indexer works properly...
		String masterTableLocation = "/Users/someuser/Documents/Results/TARA-indirect-disentangling2/Input/master_table_tara_may_2014.txt";
		TaraNetworkIndexInfoProvider indexInfo = new TaraNetworkIndexInfoProvider();
		indexInfo.setLocationMasterTableEnvNetworks(masterTableLocation);
		indexInfo.loadMasterTable();
		System.out.println("index = "+indexInfo.getIndexGivenDepthSizeAndKingdom("DCM", "08_5", "prok_euk"));
		System.out.println("index = "+indexInfo.getIndexGivenDepthSizeAndKingdom("DCM", MEDIUM_LARGE_INTERFRAC, "interfrac"));
		
		System.out.println(indexInfo.isEukPart(12));
		System.out.println(indexInfo.isEukPart(13));
		
		System.out.println("frac 27: "+indexInfo.getFrac(27));
		System.out.println("frac 29: "+indexInfo.getFrac(29));
		
		System.out.println("27: "+indexInfo.getIndexVersusTaxonMatrix().get(27));
		System.out.println("29: "+indexInfo.getIndexVersusTaxonMatrix().get(29));
		
	}

}
