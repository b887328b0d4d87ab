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
 * This class performs a Benjamini-Hochberg FDR correction for strong influence / co-occurrence patterns 
 * over all sample/factor groups, separately for each network (different result directories), and 
 * filters patterns by adjusted p-value. (arcs A->B and B->A are treated as separate triplets!)
 *
 */

public class CooccurrenceDrivingSampleGroupPValueCorrector {

	/**
	 * The separator must not occur in node or group names, because export turns every occurrence
	 * into a tab column.
	 */
	public static String TRIPLET_SEPARATOR = "==="; //triplet = <source><TRIPLET_SEPARATOR><target><TRIPLET_SEPARATOR><sample/environment/nutrient group> 
	
	//INPUT
	private String _rootLocation = ""; //location with different result directories for which the correction should be done
	private String _sampleGroups = ""; //for example: "CARI/REDS/SATL/NPAC/NATL" or "Spring/Summer/AutumnWinter" / "polar/subtropical/tropical/temperate"/ or "spring_polar/summer_polar/spring_subtropical/summer_subtropical/spring_tropical/summer_tropical/spring_temperate/summer_temperate"

	//filtering thresholds
	private Double _correctedPValThreshold = 0.1;

	//internal variables
	private Set<String> _sampleGroupSet = new HashSet<String>();
	private Map<String, Double> _tripletVsPValue = new TreeMap<String, Double>(); //triplet <source><TRIPLET_SEPARATOR><target><TRIPLET_SEPARATOR><sample/environment/nutrient group> VS p-value 
	private Map<String, String> _tripletVsNetwork = new HashMap<String, String>(); //triplet VS network name (to remember source network)
	private Map<String, Integer> _networkVsSigPval = new HashMap<String, Integer>(); //for statistics, how many corrected p-values per network
	/**
	 * When false, significant triplets are only counted and no files are written.
	 */
	public boolean writeCorrectedPValues = false; //by default, do not export, only count
	private int _goodAdjustedPValuesCounter = 0;
	
	
	/* (INPUT) READER OF co-occurrence driver files (column 1: arc source->target, column 4: p-value) */
	public class CoocDriverFileReader extends GenericDelimFlatFileParser {

		public String sampleGroup = ""; // sample group name
		public String network = ""; 
		
		public CoocDriverFileReader() {
			super.init();
		}
		
		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			
			String[] splittedLine = line.split(this.getInputDelimiter());
			String arc = splittedLine[0]; // arc source->target
			String node1 = arc.split("->")[0];
			// Every arc must contain "->", and every line needs at least four tab-separated
			// columns with a numeric fourth one. Otherwise an exception ends the parse.
			String node2 = arc.split("->")[1];
			
			//create triplet
			Double pval = Double.parseDouble(splittedLine[3]);
			String triplet = node1 + TRIPLET_SEPARATOR + node2 + TRIPLET_SEPARATOR + sampleGroup;
			// For a duplicate triplet the later file's p-value wins, so only one value per triplet
			// enters the correction.
			if(_tripletVsPValue.containsKey(triplet))
				System.err.println("Triplet " + triplet + " already listed!");
			_tripletVsPValue.put(triplet, pval);
			_tripletVsNetwork.put(triplet, network);  //remember network for filtered results!
			
			// Results go into the outer maps; the returned line is not used for them.
			return "";
		}
		
	}
	
	/** go through one network, stored in the result directory */
	private void processNetwork(String networkDirectory) {
	
		int length = 0; 
		String network = "";
		
		/* GET non-corrected P-values from the resultDirectory files: one file per sample group */
		File networkDir = new File(networkDirectory);
		
		for(String child : networkDir.list()) {
			length = child.split("_").length;
			// The group is the longest configured group ending the name before ".txt", otherwise the
			// text after the last underscore, minus ".txt", and the network is everything before
			// "_" + group. Example: "net1_CARI.txt" gives group "CARI" and network "net1".
			String sampleGroup =  child.split("_")[length-1]; 						// sample group: the last word behind the last underscore (_) is the sample group name
			sampleGroup = sampleGroup.replace(".txt", "");							// remove suffix
			for(String group : _sampleGroupSet) {
				if(child.endsWith("_" + group + ".txt") && group.length() > sampleGroup.length()) {
					sampleGroup = group;
				}
			}
			network = child.split("_" + sampleGroup)[0];
			
			//only if sample group in the list of groups in this environment:
			if(_sampleGroupSet.contains(sampleGroup)) {							
					CoocDriverFileReader reader = new CoocDriverFileReader();
					reader.setInputLocation(networkDirectory + File.separator + child);
					reader.sampleGroup = 	sampleGroup;
					reader.network = 		network;
					reader.parse();	
			}
		}		
	}
	
	/** perform Benjamini-Hochberg FDR correction over all p-values, store in the local variable */
	private void correctPValues() {
		
		List<Double> pValues = new ArrayList<Double>();
		for(String triplet : _tripletVsPValue.keySet()) {
			//test for NaN:
			if(Double.isNaN(_tripletVsPValue.get(triplet))) {
				System.err.println("P-value for triplet " + triplet + " is NaN!");
				// A NaN would break the correction, so 0.5 takes its place in the list. The map
				// keeps the NaN until the corrected value overwrites it.
				pValues.add(0.5); //use neutral p-value instead!
			}
			else
				pValues.add(_tripletVsPValue.get(triplet)); 
		}
		// One correction over all sample-group files of the current network, with each direction
		// of an arc counted as its own test.
		BenjaminiHochbergFDR bhCorrection = new BenjaminiHochbergFDR(new DenseDoubleMatrix1D(ArrayTools.toArray_2(pValues)));
		bhCorrection.calculate();
		DoubleMatrix1D correctPVals = bhCorrection.getAdjustedPvalues();

		// go through all corrected p-values and put to the triplet VS p-value matrix:
		int counter = 0;
		for(String triplet : _tripletVsPValue.keySet()) {
			// Adjusted values are read back by position, so this loop must walk the keys in the
			// same order as the loop that filled pValues. The TreeMap keeps its sorted order, and
			// put on an existing key does not change it.
			_tripletVsPValue.put(triplet, correctPVals.get(counter));
			counter++;
		}
	}
	
	
	/** count the p-values (corrected for multiple testing with Benjamini-Hochberg) below the threshold and optionally write them to one file per network */
	private void writeCorrectedPValuesToFile (String networkDirectory) {
		
		String exportStr = "source\ttarget\tsamplegroup\tadjusted.pval\n";
		String networkName = IOTools.getFileWithoutDir(networkDirectory);
		double pval = Double.NaN;
		String networkOfTriplet = "";
		
		//TODO: Add correlation filtering, dependent on some threshold (e.g. abs(correlation) >= 0.1)
		
		for(String triplet : _tripletVsPValue.keySet()) {
		     pval = _tripletVsPValue.get(triplet); 
		     
			//filter results:
			 if(pval <= getCorrectedPValThreshold() ) {
				 //count how many significant pvals per network:
				networkOfTriplet =  _tripletVsNetwork.get(triplet);
				if(_networkVsSigPval.containsKey(networkOfTriplet)) 
					_networkVsSigPval.put(networkOfTriplet, _networkVsSigPval.get(networkOfTriplet)+1);
				else
					_networkVsSigPval.put(networkOfTriplet, 1);
				
				//count total number of significant pvals:
				_goodAdjustedPValuesCounter++;
				
				//build up export String
				exportStr += triplet.replace(TRIPLET_SEPARATOR, "\t") + "\t" + pval + "\n";
			 }
		}

		if(writeCorrectedPValues)
			IOTools.exportStringToFile(exportStr, networkDirectory + File.separator + networkName + "_bhcorrected_filtered" + getCorrectedPValThreshold() + ".txt");
	}
	
	
	/** go through all directories (networks) in the ROOT folder */
	public void process(){
		// Sample groups are given as one "/"-separated string, for example
		// "spring/summer/autumnwinter".
		_sampleGroupSet = DiverseTools.stringToSet(this.getSampleGroups(), "/");
	
		File rootFolder = new File(getRootLocation());
		
		// The root location must be an existing directory; list() returns null otherwise.
		for(String child : rootFolder.list()) {
			File childFile = new File(getRootLocation() + File.separator + child);
			if(childFile.isDirectory()) {
				System.out.println("Processing network " + child );
				processNetwork(childFile.getAbsolutePath());
				correctPValues();
				writeCorrectedPValuesToFile(childFile.getAbsolutePath());
				// A fresh map per network makes each BH correction cover only that network's
				// triplets. The network map and the counters are kept and add up over all
				// networks.
				_tripletVsPValue = new TreeMap<String, Double>(); //reset p-value map!	
			}
		}
		System.out.println("Total number of adjusted p-values after filtering: " + _goodAdjustedPValuesCounter);
		System.out.println("Network-specific counts of significant corrected p-values:");
		for(String network : _networkVsSigPval.keySet())
			System.out.println(network + "=" + _networkVsSigPval.get(network));
		
	}

	/* getters and setters */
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
	
	public static void main(String[] args) {
		/* by default: OCEAN GROUPs*/
		String type = "ocean";
		
		String root = "";
		String sampleGroups = "";
		
		/* SET SPECIFIC SETTINGS: default settings for OCEAN GROUP */
		String globalRoot = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers";
		if(type.equals("ocean")) {
			root = globalRoot + "/OutputOceans";
			sampleGroups = "CARI/CPAC/INDO/MEDI/NATL/NPAC/REDS/SATL/SPAC/STHO"; 
		}
		else if(type.equals("nutrient")) {
			root = globalRoot + "/OutputNutrients";	
			sampleGroups =  "nutrientgroup1/nutrientgroup2/nutrientgroup3/nutrientgroup4/nutrientgroup5/nutrientgroup6/nutrientgroup7/nutrientgroup8";
		}
		else if(type.equals("season")) {
			root = globalRoot + "/OutputSeasons";
			sampleGroups = "spring/summer/autumnwinter";		
		}
		else if(type.equals("climate")) {
			root = globalRoot + "/OutputClimate";
			sampleGroups =  "polar/subtropical/tropical/temperate";
		}
		else if(type.equals("seasonclimate")) {
			root = globalRoot + "/OutputSeasonClimate";
			sampleGroups =  "spring_polar/summer_polar/autumnwinter_polar/spring_subtropical/summer_subtropical/autumnwinter_subtropical/spring_tropical/summer_tropical/autumnwinter_tropical/spring_temperate/summer_temperate/autumnwinter_temperate";
		}
		
		CooccurrenceDrivingSampleGroupPValueCorrector corrector = new CooccurrenceDrivingSampleGroupPValueCorrector();
		corrector.setRootLocation( root);
		corrector.setSampleGroups(sampleGroups);
		corrector.setCorrectedPValThreshold(0.05);
		corrector.writeCorrectedPValues = true;

		corrector.process();
	}
}
