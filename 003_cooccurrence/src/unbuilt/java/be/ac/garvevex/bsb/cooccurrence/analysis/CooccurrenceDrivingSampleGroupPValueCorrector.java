package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.BenjaminiHochbergFDR;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class will correct p-values for the co-occurrence statistics per sample group which passed the statistical significant tests and
 * were written to output files (drivers of co-occurrence per sample group).
 * The output files will be written in the same subdirectories from which they were read
 */
public class CooccurrenceDrivingSampleGroupPValueCorrector {
	
	/* Static fields */
	public static String TRIPLET_SEPARATOR = "===";
	
	/* Fields and parameters */
	// This is the location of the root folder containing the final output of the Cooc Drivers module
	// Structure being: /root_folder/outputDir_LSA_CLR_spearman_0.3_acribio_0.2/networkName_sampleGroup.txt
	private String _rootLocation = ""; 
	private String _sampleGroups = ""; // "/" separated list of sample groups for which at least one internal correlation was significant
	private Double _correctedPValThreshold = 0.1; // P-value cut-off for writing out the adjusted p-values (only those below the threshold will be persisted)
	public boolean writeCorrectedPValues = false; // Flag for writing actual p-value files
	
	/**
	 * Running total over all networks, printed at the end of process.
	 */
	private int _goodAdjustedPValuesCounter = 0;
	private Set<String> _sampleGroupSet = new HashSet<String>();
	
	/**
	 * TreeMap keeps the key order fixed between the two passes in correctPValues, so adjusted
	 * value i goes back to the i-th triplet.
	 */
	private Map<String,Double> _tripletVsPValue = new TreeMap<String,Double>(); // key: "Node1===Node2===SampleGroup", value: original p-value
	/**
	 * Never cleared between networks. It is only looked up with keys from the current p-value map.
	 */
	private Map<String,String> _tripletVsNetwork = new HashMap<String,String>(); // key: "Node1===Node2===SampleGroup", value: Network name
	
	private Map<String,Integer> _networkVsSigPval = new HashMap<String,Integer>(); // key: Network name, value: number of adjusted (significant) p-values
	
	public class CoocDriverFileReader extends GenericDelimFlatFileParser {
		
		public String sampleGroup = "";
		
		public String network = "";
				
		public CoocDriverFileReader() {
			super.init();
		}
		
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		@Override
		protected String processLine(String line) {
			String[] splittedLine = line.split(super.getInputDelimiter());
			// Column 0 holds the arc as "node1->node2", and column 3 holds the p-value.
			String arc = splittedLine[0];
			String node1 = arc.split("->")[0];
			String node2 = arc.split("->")[1];
			Double pval = Double.parseDouble(splittedLine[3]);
			String triplet = new StringBuilder(node1).append(TRIPLET_SEPARATOR).append(node2).append(TRIPLET_SEPARATOR).append(sampleGroup).toString();
			// A repeated triplet is only reported. Its later p-value and network overwrite the
			// earlier ones.
			if(_tripletVsPValue.containsKey(triplet)){
				System.err.println("Triplet " + triplet + " already listed!");
			}
			_tripletVsPValue.put(triplet, pval);
			_tripletVsNetwork.put(triplet, network);
			return "";
		}
	}
	
	/**
	 * This method reads the co-occurrence input files and takes into account the statistics per network.
	 * @param networkDirectory
	 */
	private void processNetwork(String networkDirectory){
		int length = 0; // Number of tokens splitted by "_"
		String network = "";
		File networkDir = new File(networkDirectory);
		for(String child : networkDir.list()){
			// The sample group is the longest configured group ending the name before ".txt",
			// otherwise the last "_" token with ".txt" removed. The network is the text
			// before "_" plus that group. For example, "netA_CARI.txt" gives group "CARI" and
			// network "netA".
			length = child.split("_").length;
			String sampleGroup = child.split("_")[length - 1 ];
			sampleGroup = sampleGroup.replace(".txt", "");
			for(String group : _sampleGroupSet){
				if(child.endsWith("_" + group + ".txt") && group.length() > sampleGroup.length()){
					sampleGroup = group;
				}
			}
			network = child.split("_" + sampleGroup)[0];
			// Files whose group is not in the configured "/" list are skipped.
			if(_sampleGroupSet.contains(sampleGroup)){
				CoocDriverFileReader reader = new CoocDriverFileReader();
				reader.setInputLocation(networkDirectory + File.separator + child);
				reader.sampleGroup = sampleGroup;
				reader.network = network;
				reader.parse();
			}
		}
	}
	
	/**
	 * Performs the p-value corrected across all triplets analyzed in this network.
	 */
	private void correctPValues(){
		List<Double> pValues = new ArrayList<Double>();
		// First pass collects p-values in key order. A NaN becomes 0.5 so the correction still
		// gets a number in that slot and the indices stay aligned.
		for(String triplet : _tripletVsPValue.keySet()){
			if(Double.isNaN(_tripletVsPValue.get(triplet))){
				System.err.println("P-value for triplet " + triplet + " is NaN!");
				pValues.add(0.5);
			} else {
				pValues.add(_tripletVsPValue.get(triplet));
			}
		}
		// The correction runs over every triplet read for the current network, across all its
		// sample groups together.
		BenjaminiHochbergFDR bhCorrection = new BenjaminiHochbergFDR(new DenseDoubleMatrix1D(ArrayTools.toArray_2(pValues)));
		bhCorrection.calculate();
		DoubleMatrix1D correctPVals = bhCorrection.getAdjustedPvalues();
		int counter = 0;
		// Second pass walks the same key order and overwrites each original p-value with its
		// adjusted value at the same index.
		for(String triplet : _tripletVsPValue.keySet()){
			_tripletVsPValue.put(triplet, correctPVals.get(counter));
			counter ++;
		}
	}
	
	/**
	 * This method writes the corrected p-values below the threshold to a new file per network directory.
	 * @param networkDirectory
	 */
	private void writeCorrectedPValuesToFile(String networkDirectory){
		String exportStr = "source\ttarget\tsamplegroup\tadjusted.pval\n";
		String networkName = IOTools.getFileWithoutDir(networkDirectory);
		double pval = Double.NaN;
		String networkOfTriplet = "";
		for(String triplet : _tripletVsPValue.keySet()){
			pval = _tripletVsPValue.get(triplet);
			// The threshold is inclusive. Counts are updated even when writeCorrectedPValues is
			// false.
			if(pval <= getCorrectedPValThreshold()){
				networkOfTriplet = _tripletVsNetwork.get(triplet);
				if(_networkVsSigPval.containsKey(networkOfTriplet)){
					// Counts add up over all processed networks because this map is never reset.
					_networkVsSigPval.put(networkOfTriplet,_networkVsSigPval.get(networkOfTriplet) + 1);
				} else {
					_networkVsSigPval.put(networkOfTriplet,1);
				}
				_goodAdjustedPValuesCounter ++;
				exportStr += triplet.replace(TRIPLET_SEPARATOR,"\t") + "\t" + pval + "\n";
			}
		}
		if(writeCorrectedPValues){
			// With threshold 0.05 this writes "<network>_bhcorrected_filtered0.05.txt" into the
			// network's own directory.
			IOTools.exportStringToFile(exportStr, networkDirectory + File.separator + networkName + "_bhcorrected_filtered" + getCorrectedPValThreshold() + ".txt");
		}
	}
	
	/**
	 * Execute general processing workflow
	 */
	public void process(){
		_sampleGroupSet = DiverseTools.stringToSet(getSampleGroups(), "/");
		File rootFolder = new File(getRootLocation());
		// Only subdirectories are treated as networks. Loose files in the root are ignored.
		for(String child : rootFolder.list()){
			File childFile = new File(getRootLocation() + File.separator + child);
			if(childFile.isDirectory()){
				System.out.println("Processing network " + child);
				processNetwork(childFile.getAbsolutePath());
				// The order matters: read, correct, write, then reset. Without the reset, the next
				// network's correction would include this network's triplets.
				correctPValues();
				writeCorrectedPValuesToFile(childFile.getAbsolutePath());
				// Reset p-value map for next network
				_tripletVsPValue = new TreeMap<String,Double>();
			}
		}
		System.out.println("Total number of adjusted p-values after filtering: " + _goodAdjustedPValuesCounter);
		System.out.println("Network-specific counts of significant corrected p-values:");
		for(String network : _networkVsSigPval.keySet()){
			System.out.println(network + "=" + _networkVsSigPval.get(network));
		}
	}

	/* Getters and setters */
	public String getRootLocation() {
		return _rootLocation;
	}

	public void setRootLocation(String _rootLocation) {
		this._rootLocation = _rootLocation;
	}

	public String getSampleGroups() {
		return _sampleGroups;
	}

	public void setSampleGroups(String _sampleGroups) {
		this._sampleGroups = _sampleGroups;
	}

	public Double getCorrectedPValThreshold() {
		return _correctedPValThreshold;
	}

	public void setCorrectedPValThreshold(Double _correctedPValThreshold) {
		this._correctedPValThreshold = _correctedPValThreshold;
	}
	
	/* Main method for testing purposes */
	public static void main(String[] args) {
		
		// Select which mode: ocean, nutrient, season, climate, seasonclimate
		String type = "ocean";
		
		String root = "";
		String sampleGroups = "";
		
		String globalRoot = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers";
		
		if(type.equals("ocean")) {
			root = globalRoot + "/OutputOceans";
			sampleGroups = "CARI/CPAC/INDO/MEDI/NATL/NPAC/REDS/SATL/SPAC/STHO";
		}
		else if(type.equals("nutrient")) {
			root = globalRoot + "/OutputNutrients";
			sampleGroups = "nutrientgroup1/nutrientgroup2/nutrientgroup3/nutrientgroup4/nutrientgroup5/nutrientgroup6/nutrientgroup7/nutrientgroup8";
		}
		else if(type.equals("season")) {
			root = globalRoot + "/OutputSeasons";
			sampleGroups = "spring/summer/autumnwinter";
		}
		else if(type.equals("climate")) {
			root = globalRoot + "/OutputClimate";
			sampleGroups = "polar/subtropical/tropical/temperate";
		} 
		else if(type.equals("seasonclimate")) {
			root = globalRoot + "/OutputSeasonClimate";
			sampleGroups = "spring_polar/summer_polar/autumnwinter_polar/spring_subtropical/summer_subtropical/autumnwinter_subtropical"
					
					+ "/spring_tropical/summer_tropical/autumnwinter_tropical/spring_temperate/summer_temperate/autumnwinter_temperate";
		}
		
		CooccurrenceDrivingSampleGroupPValueCorrector corrector = new CooccurrenceDrivingSampleGroupPValueCorrector();
		corrector.setRootLocation(root);
		corrector.setSampleGroups(sampleGroups);
		corrector.setCorrectedPValThreshold(0.05);
		corrector.writeCorrectedPValues = true;
		corrector.process();
	}
}
