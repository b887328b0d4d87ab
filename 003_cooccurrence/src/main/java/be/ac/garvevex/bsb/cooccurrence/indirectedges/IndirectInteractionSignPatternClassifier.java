package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class obtains statistics on the interaction sign patterns 
 * found for the interaction triplets classified as indirect interactions using interaction information and environmental parameter thresholds.
 *
 */
public class IndirectInteractionSignPatternClassifier {
	private boolean _nonredundant = false;//if true, edges seen in earlier tables will not be considered for the current table
	private String _rootFolder = "";
	private String _envFactors = "";
	private String _envFactorThresholdRoot = ""; //folder where thresholds of MI for each env. factor are supposed to be found...
	private String _outputLocation = "";
	private PrintWriter _tableWriter;
	private Set<String> _edgesSeen = new HashSet<String>();
	private Set<String> _envFactorSet = new HashSet<String>();
	//sign pattern vs count
	private Map<String,Integer> signPatternVsCount = new HashMap<String,Integer>();
	//indirect edge count
	private int _indirectEdgeCount = 0;
	//tripletCount
	private int _triplets = 0;

	/**
	 * Collects, per undirected edge, the smallest interaction information of an indirect triplet,
	 * plus that triplet's env factor and sign pattern. It writes no output itself.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser{

		public Map<String,String> envParamVsThreshold = new HashMap<String,String>();
		public double interactionInfoThreshold = Double.NaN;
		public Map<String,Double> edgeVsInteractionInfo = new HashMap<String,Double>();
		public Map<String,String> edgeVsEnvParam = new HashMap<String,String>();
		public Map<String,String> edgeVsSignpattern = new HashMap<String,String>();
		public IndirectEdgeTableParser(){
			super.init();
		}
		public void parse(){
			System.out.println("Parsing table " + this.getInputLocation());
			this.setInputDelimiter("\t");
			this.goThroughLines();
		}
		/**
		 * Applies only in non-redundant mode. It cuts the id at its first '-', so "Otu7-20-180"
		 * becomes "Otu7" and ids differing only by these suffixes match across tables. All three
		 * nodes are shortened alike.
		 */
		private String modifNode(String nodeId){
			if(IndirectInteractionSignPatternClassifier.this.isNonredundant()){
				if(nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) nodeId = nodeId.split("-")[0];
			}
			return nodeId;
		}
		@Override
		protected String processLine(String line) {
			boolean isEnvTriplet = false;
			boolean skipEdge = false;
			boolean indirectII = false;
			// There is no header check here: a header row holds no env factor and is ignored. Env
			// triplets need at least 14 columns because index 13 is read.
			String[] splitted = line.split(this.getInputDelimiter());
			String node1 = this.modifNode(splitted[0]);
			String node2 = this.modifNode(splitted[1]);
			String node3 = this.modifNode(splitted[2]);
			String arc = node1 + "->" + node2;
			String revArc = "";
			String envParam = "";
			String iiSign = "";
			String signPattern = "";
			Double iiValue = Double.NaN;
			// A triplet counts only if exactly one of its three nodes is an env factor; the other
			// two then form the arc. Otherwise nothing below is recorded.
			double iiThreshold = Double.NaN;
			//check if this line (interaction triplet) contains exactly one environmental factor
			if(_envFactorSet.contains(node1) && !_envFactorSet.contains(node2) && !_envFactorSet.contains(node3)){
				//node 1 is env param
				isEnvTriplet = true;
				envParam = node1;
				arc = node2 + "->" + node3;
			}else if(!_envFactorSet.contains(node1) && _envFactorSet.contains(node2) && !_envFactorSet.contains(node3)){
				//node 2 is env factor
				isEnvTriplet = true;
				envParam = node2;
				arc = node1 + "->" + node3;
			}else if(!_envFactorSet.contains(node1) && !_envFactorSet.contains(node2) && _envFactorSet.contains(node3)){
				//node 3 is env factor
				envParam = node3;
				arc = node1 + "->" + node2;
				isEnvTriplet = true;
			}//else the triplet does not contain exactly one environmental factor

			//reverse arc for easy lookup
			String reverseNode1 = arc.split("->")[1];
			String reverseNode2 = arc.split("->")[0];
			revArc = reverseNode1 + "->" + reverseNode2;
			if(isEnvTriplet){
				//check if any interaction info threshold is given if yes load it
				iiSign = splitted[6];
				// Column 6 holds the sign and column 7 the value; a non-numeric value throws
				// NumberFormatException.
				iiValue = Double.parseDouble(splitted[7]);
				// Only negative triplets can be indirect. Others keep indirectII false and are
				// later stored with NaN.
				if(iiSign.equals("neg")){
					if(this.envParamVsThreshold.containsKey(envParam)){
						iiThreshold = Double.parseDouble(this.envParamVsThreshold.get(envParam));
						// A NaN read from a threshold file means the triplet is skipped outright.
						if(!IndirectInteractionSignPatternClassifier.this.getEnvFactorThresholdRoot().isEmpty() && Double.isNaN(iiThreshold)){
							//do not consider this triplet (edge will also not count as indirect)
							skipEdge = true;
						}
					}else{
						// With a threshold root set, an env factor lacking a threshold file is
						// never indirect. A missing threshold subfolder therefore skips every env
						// triplet of the table.
						if(!IndirectInteractionSignPatternClassifier.this.getEnvFactorThresholdRoot().isEmpty()){
							skipEdge = true;
							System.err.println("No threshold parsed for environmental parameter " + envParam + "! Triplet is not counted as indirect!");
						}else{
							//if env param thresholds not given as input - take one threshold for all 
							iiThreshold = this.interactionInfoThreshold;
						}
					}
					// A NaN threshold, which is the default global threshold, makes every
					// non-skipped negative triplet indirect. A value equal to the threshold is not
					// indirect.
					if((Double.isNaN(iiThreshold) || iiValue < iiThreshold) && !skipEdge){
						//interaction information below threshold (or no threshold) -> indirect
						indirectII = true;
					}else if(iiValue >= iiThreshold && !Double.isNaN(iiThreshold)){
						//threshold not reached -> not indirect
					}else if(iiValue >= iiThreshold && Double.isNaN(iiThreshold)){
						//comparison with NaN threshold never holds
					}

				}
				if(!envParam.isEmpty()){
					String signN1N2 = splitted[11];
					String signN2N3 = splitted[12];
					String signN1N3 = splitted[13];
					// When column 10 is "true", columns 11-13 are joined, e.g. "pos","neg","neg"
					// gives "pos-neg-neg".
					String signPatternOK = splitted[10];
					if(signPatternOK.equals("true")) signPattern = signN1N2 + "-" + signN2N3 + "-" + signN1N3;
					else signPattern = "none";
					double prevInteractionInfo = Double.NaN;
					
					// NaN here marks the edge as seen but not indirect.
					if(!indirectII) iiValue = Double.NaN;
					if(edgeVsInteractionInfo.containsKey(arc)){
						prevInteractionInfo = edgeVsInteractionInfo.get(arc);

						//if interaction triplet yields indirect edge, always make sure to save interaction info for that edge if interaction info 
						//for the edge has not been found yet
						if(iiValue < prevInteractionInfo || Double.isNaN(prevInteractionInfo)){
							//take smaller value of interaction information
							edgeVsInteractionInfo.put(arc, iiValue);
							// Both directions are stored so that count() can treat A->B and B->A
							// as one edge.
							edgeVsInteractionInfo.put(revArc, iiValue);
							edgeVsEnvParam.put(arc, envParam);
							edgeVsEnvParam.put(revArc, envParam);
							edgeVsSignpattern.put(arc, signPattern);
							edgeVsSignpattern.put(revArc, signPattern);
						}

					}else{

						edgeVsInteractionInfo.put(arc, iiValue);
						edgeVsInteractionInfo.put(revArc, iiValue);
						edgeVsEnvParam.put(arc, envParam);
						edgeVsEnvParam.put(revArc, envParam);
						edgeVsSignpattern.put(arc, signPattern);
						edgeVsSignpattern.put(revArc, signPattern);
					}
				}
					
			}


			return "";
		}

	}
	/**
	 * The subfolder is "frac_layer_kingdom" when a kingdom is found, else "layer_frac". The layer
	 * is DCM if the name contains "DCM", else SUR. Each "X_pval.txt" maps env factor X to the text
	 * after '=' on its last line containing "Threshold", e.g. "Threshold=0.02" gives "0.02". A
	 * missing folder returns an empty map.
	 */
	private Map<String,String> parseEnvParamThresholdsFromFolder(String indirectEdgeTableName){
		Map<String,String> envParamVsThreshold = new HashMap<String,String>();
		//determine indirect edge table layer
		String layer = "";
		if(indirectEdgeTableName.contains("DCM"))layer = "DCM";
		else layer = "SUR";
		String frac = IndirectEdgeTableBatchAnalyser.getFracGivenName(indirectEdgeTableName,false);
		//enable parsing of indirect edge tables from different kingdoms (e.g. in TARA data...)
		String kingdom = IndirectEdgeTableBatchAnalyser.getKingdomFromGivenName(indirectEdgeTableName);
		String subFolder = "";
		if(!kingdom.isEmpty()) subFolder = frac + "_" + layer+"_"+kingdom;
		else subFolder = layer+"_"+frac;
		String envParamFolder = this.getEnvFactorThresholdRoot() + File.separator + subFolder;
		File envParamFolderF = new File(envParamFolder);
		
		System.out.println("Mapped table " + indirectEdgeTableName + " to environmental parameter sub-folder: " + subFolder);
		if(envParamFolderF.exists()){
			String envInteractionInfoThreshold = "";
			String envParam = "";
			
			for(String file: envParamFolderF.list()){
				if(file.endsWith("_pval.txt")){
					envInteractionInfoThreshold = "";
					String fileContent = IOTools.fileContentToString(envParamFolder + File.separator + file);
					for(String line: fileContent.split("\n")){
						if(line.contains("Threshold")) envInteractionInfoThreshold = line.split("=")[1];
					}
					envParam = file.split("_pval.txt")[0];
					if(!envInteractionInfoThreshold.isEmpty()) envParamVsThreshold.put(envParam,envInteractionInfoThreshold);
				}
			}
		}else{
			System.err.println("Could not find environmental parameter threshold folder " + envParamFolder + " for table " + indirectEdgeTableName);
		}
		return envParamVsThreshold;
	}
	/**
	 * Counts each undirected edge of one table once. In non-redundant mode, edges counted in
	 * earlier tables are skipped.
	 */
	private void count(String subfolderLocation){
		IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
		String tableName = IOTools.getFileWithoutDir(subfolderLocation);
		//parse table-specific environmental parameter thresholds (taking account of the fact that the threshold needs to be table-specific
		if(!this.getEnvFactorThresholdRoot().isEmpty()){
			parser.envParamVsThreshold = parseEnvParamThresholdsFromFolder(tableName);
		}
		
		parser.setInputLocation(subfolderLocation);//feed filename
		System.out.println("Parsing table: " + parser.getInputLocation());
		parser.parse();
		String envParam = "";
		String revEdge = "";
		String source = "";
		String target = "";
		String signPattern = "";
		Set<String> arcsAlreadySeen = new HashSet<String>();
		for(String edge: parser.edgeVsEnvParam.keySet()){
			envParam = parser.edgeVsEnvParam.get(edge);
			signPattern = parser.edgeVsSignpattern.get(edge);
			if(!arcsAlreadySeen.contains(edge) && !(this._nonredundant && _edgesSeen.contains(edge))){
				source = edge.split("->")[0];
				target = edge.split("->")[1];
				revEdge = edge.split("->")[1] + "->" + edge.split("->")[0];
				// Counts distinct edges, not rows.
				_triplets++;
				if(!Double.isNaN(parser.edgeVsInteractionInfo.get(edge))){
					//if not nan -> means edge classified as indirect by II! (edges with NaN threshold are marked as indirect by default)
					_indirectEdgeCount++;
					// Indirect edges with pattern "none" count as indirect but are neither written
					// nor tallied.
					if(!signPattern.equals("none")){
						_tableWriter.println(source + "\t" + target + "\t" + envParam + "\t" + signPattern + "\t" + tableName);
						_tableWriter.flush();
						if(signPatternVsCount.containsKey(signPattern)){
							signPatternVsCount.put(signPattern, signPatternVsCount.get(signPattern)+1);
						}else{
							signPatternVsCount.put(signPattern, 1);
						}
					}
				}
				//edge and its reverse are both marked to avoid double counting of the same edge
				arcsAlreadySeen.add(edge);
				arcsAlreadySeen.add(revEdge);

				// Recorded in every mode, but only read when non-redundant.
				_edgesSeen.add(edge);
				_edgesSeen.add(revEdge);
				
			}
		}
	}
	public void parseIndirectEdgeTables(){
		// Must run before parsing: with no env factors, no triplet qualifies and nothing is
		// counted.
		if(!this.getEnvFactors().isEmpty()) _envFactorSet = DiverseTools.stringToSet(this.getEnvFactors(), CooccurrenceAnalyser.ITEM_SEPARATOR);
		File rootFolder = new File(this.getRootFolder());
		System.out.println("Parsing files in folder " + rootFolder.getAbsolutePath());
		try{
			_tableWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.getOutputLocation())));
			// list() returns null for a missing folder, and its order is unspecified. In
			// non-redundant mode, which table claims a shared edge can therefore vary between
			// runs. Counters are never reset, so repeated calls accumulate.
			for(String file: rootFolder.list()){
				if(file.endsWith(".txt")){
					this.count(this.getRootFolder() + File.separator + file);
				}
			}
		}catch(IOException e){
			e.printStackTrace();
			return;
		}finally{
			// Closed in finally so the table is flushed even when an exception escapes.
			if(_tableWriter != null) _tableWriter.close();
		}
		System.out.println("Triplets: " + _triplets);
		System.out.println("Edges indirect according to interaction information: " + _indirectEdgeCount);
		System.out.println(signPatternVsCount.toString());
	}
	public String getRootFolder() {
		return _rootFolder;
	}
	public void setRootFolder(String _rootFolder) {
		this._rootFolder = _rootFolder;
	}
	public String getEnvFactors() {
		return _envFactors;
	}
	public void setEnvFactors(String _envFactors) {
		this._envFactors = _envFactors;
	}
	public String getEnvFactorThresholdRoot() {
		return _envFactorThresholdRoot;
	}
	public void setEnvFactorThresholdRoot(String _envFactorThresholdRoot) {
		this._envFactorThresholdRoot = _envFactorThresholdRoot;
	}
	public String getOutputLocation() {
		return _outputLocation;
	}
	public void setOutputLocation(String _outputLocation) {
		this._outputLocation = _outputLocation;
	}
	public boolean isNonredundant() {
		return _nonredundant;
	}
	public void setNonredundant(boolean _nonredundant) {
		this._nonredundant = _nonredundant;
	}
	public static void main(String[] args){
		String envParamsThresholdRoot = "/Users/u0000000/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdgesPlotsAndPVals/";
		//for Tara phages and prokaryotes use this root:
		String rootFolder = "/Users/u0000000/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/withNames/";
		//Tara and Medusa:
		String envParams = "FLAG-SEASON-1-4-Spring-Summer-Autumn-Winter"
					   +"/Lyapunov-exp"
					   +"/Mean-Depth-MLD-Sigma-m"
					   +"/Mean-Depth-MLD-Temp-m"
					   +"/Mean-Depth-Max-Fluo-m"
					   +"/Mean-Depth-Max-N2-m"
					   +"/Mean-Depth-Max-O2-m"
					   +"/Mean-Depth-Min-O2-m"
					   +"/Mean-Depth-Nitrocline-m"
					   +"/Mean-Angular-scattering-coef-at-117-470-nm-adj-in-situ-dark-m-1-Sr-1"
					   +"/Mean-Chloro-HPLC-adjusted-mg-Chl-m3"
					   +"/Mean-Density-sigma-theta-Kg-m^3"
					   +"/Mean-Depth-salt-water-m"
					   +"/Mean-Fcdom-factory-ppb-QSE"
					   +"/Mean-Lat"
					   +"/Mean-Long"
					   +"/Mean-Nitrates-adjusted-Mol-L"
					   +"/Mean-Oxygen-adjusted-umol-Kg"
					   +"/Mean-Part-backscattering-coef-470-nm-adj-in-situ-dark-m-1"
					   +"/Mean-Pressure-Digiquartz-db"
					   +"/Mean-Salinity-PSU"
					   +"/Mean-Temperature-ITS-90-deg-C"
					   +"/Mean-bbp470-adj-in-situ-dark-m-1"
					   +"/Mean-beam-attenuation-coef-660-nm-adjusted-deep-zero-m-1"
					   +"/NO2"
					   +"/NO2NO3"
					   +"/Okubo-Weiss"
					   +"/PO4"
					   +"/SEASON-PART-1-3-early-middle-late"
					   +"/SI"
					   +"/grad-SST-adv"
					   +"/retention";
		IndirectInteractionSignPatternClassifier signPatternClassifier = new IndirectInteractionSignPatternClassifier();
		signPatternClassifier.setEnvFactors(envParams);
		signPatternClassifier.setEnvFactorThresholdRoot(envParamsThresholdRoot);
		signPatternClassifier.setRootFolder(rootFolder);
		signPatternClassifier.setNonredundant(true);
		signPatternClassifier.setOutputLocation("signpatterntable.txt");
		signPatternClassifier.parseIndirectEdgeTables();
	}
}
