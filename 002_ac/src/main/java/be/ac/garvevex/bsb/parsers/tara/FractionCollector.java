package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * 1. extract a fraction for a node from a TARA network
 * 2. go through graph, 
 * and annotate for every unique taxon pair what their source fractions are
 * 
 */
public class FractionCollector {
	
	// location of the interfrac networks
	private String _networkFolder = "";
	
	// folder containing the metadata for the fractions
	private String _metadataFolder = "";
	
	// locations for annotating the global taxon network
	private String _networkFileLocation = "";
	private String _extendedNetworkFileLocation = "";

	
	// data associated with arcs for holding the node fractions
	// elements are arc IDs "tail->head", annotated per node
	// with the set of fractions of that node
	private Data _edgeVsFractions = Data.newData("edge fractions");
	
    //clean redundancy-3 IDs ending with "20-180-DCM" or "180-2000-DCM" or "20-180-SUR" or "180-2000-SUR"
	private String cleanNodeId(String nodeId){	    
	    // IDs ending in one of the four fraction suffixes are cut at their first hyphen, so
	    // "X-20-180-DCM" becomes "X". A base name that itself contains a hyphen is cut there too.
	    // Other IDs pass through unchanged.
	    if (nodeId.endsWith("20-180-DCM")||nodeId.endsWith("20-180-SUR")||nodeId.endsWith("180-2000-SUR")||nodeId.endsWith("180-2000-DCM")) {	    	
	    	return nodeId.split("-")[0];
	    } else return nodeId;
	}
	
	/**
	 * Matching uses contains, so the network file name only has to include one of these patterns.
	 * With no match it returns "", and the metadata path ends up as the folder plus a separator.
	 */
	private String fractionFileMapper(String networkName){
		String fractionFile = "";
		
		if(networkName.contains("08_5_vs_20_180.SUR")) fractionFile = "metadata_31_34.txt";
		else if (networkName.contains("20_180_vs_180_2000.SUR")) fractionFile = "metadata_33_35.txt";
		else if (networkName.contains("08_5_vs_180_2000.SUR")) fractionFile = "metadata_30_32.txt";
		else if (networkName.contains("08_5_vs_20_180.DCM")) fractionFile = "metadata_25_28.txt";
		else if (networkName.contains("20_180_vs_180_2000.DCM")) fractionFile = "metadata_27_29.txt";
		else if (networkName.contains("08_5_vs_180_2000.DCM")) fractionFile = "metadata_24_26.txt";
		return fractionFile;
	}
	
	/**
	 * Appends two tab-separated columns to each row of the global network: the fraction sets of
	 * node1 and node2. Rows need at least nine columns, since column 8 names the source matrix.
	 */
	public class GlobalNetworkFileExtender extends GenericDelimFlatFileParser {
		
		public GlobalNetworkFileExtender(){
			super.init();
		}
		  
		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			String[] splitted = line.split(super.getInputDelimiter());
			String node1 = splitted[0];
			String node2 = splitted[1];
			String sourceMatrix = splitted[8];
			
			Set<String> fracNode1 = new HashSet<String>();
			Set<String> fracNode2 = new HashSet<String>();
			
			if(sourceMatrix.contains("interfrac")){
				
				String queryEdge = "";
				// Lookup tries both orientations because collectFractions stores an edge only
				// under the orientation it first saw.
				if(_edgeVsFractions.hasElement(node1 + "->" + node2)){
					queryEdge = node1 + "->" + node2;
				}
				else if(_edgeVsFractions.hasElement(node2 + "->" + node1)){
					queryEdge = node2 + "->" + node1;
				}
				else{
					System.err.println("Edge in interfrac matrix " + sourceMatrix + " has no source fraction information!");
				}
				// a matching edge was found
				if(!queryEdge.isEmpty()){
					fracNode1 = (Set<String>) _edgeVsFractions.getAnnotation(queryEdge, node1);
					fracNode2 = (Set<String>) _edgeVsFractions.getAnnotation(queryEdge, node2);	
				}
				
			}
			
			// Sets stored by collectFractions start with one entry and only grow, so "none" is
			// only ever added to the fresh local sets.
			if(fracNode1.isEmpty()) fracNode1.add("none");
			if(fracNode2.isEmpty()) fracNode2.add("none");
			
			
			// Set.toString gives "[a, b]" with no fixed element order. The new columns are always
			// tab-joined, whatever the input delimiter is.
			line+= "\t" + fracNode1.toString() + "\t" + fracNode2.toString() + "\n";
			
			return line;
		}
		
	}
	
	/**
	 * Must run after collectFractions. Otherwise the table is empty and every row gets "[none]".
	 */
	public void extendGlobalNetworkFile(){
		GlobalNetworkFileExtender extender = new GlobalNetworkFileExtender();
		extender.setInputLocation(getNetworkFileLocation());
		extender.setOutputLocation(getExtendedNetworkFileLocation());
		extender.parse();
	}
	
	public void collectFractions(){
		
		File networkFolder = new File(getNetworkFolder());
		
		// variables for keeping track of things
		Set<String> edgesSeen = new HashSet<String>();
		int redundantIntrafracEdgeCounter = 0;
		String queryEdge = "";
		
		// The network folder must exist, because File.list returns null for a path that is not a
		// directory.
		for(String child : networkFolder.list()){
			
			if(!child.endsWith(".gdl")) continue;
			
			// Parse fraction data from metadata
			String metadataLocation = getMetadataFolder()
					+ File.separator + fractionFileMapper(child);
			
			TwoColumnHashMapParser fracParser = new TwoColumnHashMapParser(metadataLocation);
			fracParser.setKeyColumn(0);
			fracParser.setValueColumn(1);
			
			Map<String,String> otuVsSizeFrac = fracParser.parse();
			
			System.out.println("Loaded fractions for " + otuVsSizeFrac.keySet().size() + " OTUs.");
			
			// Parse this interfrac network
			GraphDataLinker network = GraphDataLinker
					.newGraphDataLinker(getNetworkFolder()
							+ File.separator + child);
			
			System.out.println("Processing interfrac network: " + child);
			// A file such as "08_5_vs_20_180.SUR.gdl" gives "08_5" and "20_180". These values are
			// only logged.
			String firstFraction = child.split("_vs_")[0];
			String secondFraction = child.split("_vs_")[1];
			if(secondFraction.contains("SUR")) secondFraction = secondFraction.split(".SUR")[0];
			else secondFraction = secondFraction.split(".DCM")[0];
			
			System.out.println("Fraction 1: " + firstFraction);
			System.out.println("Fraction 2: " + secondFraction);
						
			String head = "";
			String tail = "";
			String cleanHead = "";
			String cleanTail = "";
			String fracHead = "";
			String fracTail = "";
			String cleanedEdgeId = "";
			String reverseCleanedEdgeId = "";
			Set<String> headFracSet = new HashSet<String>();
			Set<String> tailFracSet = new HashSet<String>();
			
			for(Arc arc : network.getGraph().getArcs()){
				
				// Collect features of the edge
				head = arc.getIdentifier().split("->")[1];
				tail = arc.getIdentifier().split("->")[0];
				
				// Metadata keys use underscores where node IDs use hyphens. A node missing from
				// the metadata gets the fraction "unknown".
				if(otuVsSizeFrac.containsKey(head.replace("-", "_"))) fracHead = otuVsSizeFrac.get(head.replace("-", "_"));
				else{
					fracHead = "unknown";
					System.err.println("Could not get fraction of node: " + head);
				}
				if(otuVsSizeFrac.containsKey(tail.replace("-", "_"))) fracTail = otuVsSizeFrac.get(tail.replace("-", "_"));
				else{
					fracTail = "unknown";
					System.err.println("Could not get fraction of node: " + tail);
				}
				
				// head and tail in the same size fraction:
				// count as redundant intra-fraction edge
				if(fracTail.equals(fracHead)){
					redundantIntrafracEdgeCounter++;
					System.err.println("Edge " + arc.getIdentifier() + " is an intra-frac edge!");
				}
				
				// check whether this edge has been seen before
				cleanTail = cleanNodeId(tail);
				cleanHead = cleanNodeId(head);
				cleanedEdgeId = cleanTail + "->" + cleanHead;
				reverseCleanedEdgeId = cleanHead + "->" + cleanTail;
				
				// redundant edge with the same fractions, already seen before
				if(edgesSeen.contains(cleanedEdgeId + "\t" + fracTail + "\t" + fracHead)) continue;
				
				// This edge or its fractions have not been seen before
				
				// Does this edge exist in our edge table?
				if(_edgeVsFractions.hasElement(cleanedEdgeId)) queryEdge = cleanedEdgeId;
				else if(_edgeVsFractions.hasElement(reverseCleanedEdgeId)) queryEdge = reverseCleanedEdgeId;
				else queryEdge = "";
				
				// this edge has not been added to our edge table yet
				if(queryEdge.isEmpty()){
					
					tailFracSet = new HashSet<String>();
					tailFracSet.add(fracTail);
					
					headFracSet = new HashSet<String>();
					headFracSet.add(fracHead);
					
					// A new entry is keyed "cleanTail->cleanHead", with one annotation per cleaned
					// node ID holding that node's fraction set.
					_edgeVsFractions.put(cleanedEdgeId, cleanTail, tailFracSet);
					_edgeVsFractions.put(cleanedEdgeId, cleanHead, headFracSet);
				}
				// this edge already exists in our edge table,
				// add the new information to that edge
				else{
					tailFracSet = (Set<String>) _edgeVsFractions.getAnnotation(queryEdge, cleanTail);
					headFracSet = (Set<String>) _edgeVsFractions.getAnnotation(queryEdge, cleanHead);
					tailFracSet.add(fracTail); headFracSet.add(fracHead);
					_edgeVsFractions.replace(queryEdge, cleanTail, tailFracSet);
					_edgeVsFractions.replace(queryEdge, cleanHead, headFracSet);	
				}
				
				// we have seen this edge now
				edgesSeen.add(cleanedEdgeId + "\t" + fracTail + "\t" + fracHead); edgesSeen.add(reverseCleanedEdgeId + "\t" + fracHead + "\t" + fracTail);
				
			} // end extracting info for this network
		} // end checking files in folder
		
		System.out.println(redundantIntrafracEdgeCounter + " redundant intra-fraction edges encountered.");
	}

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}

	public String getNetworkFileLocation() {
		return _networkFileLocation;
	}

	public void setNetworkFileLocation(String _networkFileLocation) {
		this._networkFileLocation = _networkFileLocation;
	}

	public String getExtendedNetworkFileLocation() {
		return _extendedNetworkFileLocation;
	}

	public void setExtendedNetworkFileLocation(
			String _extendedNetworkFileLocation) {
		this._extendedNetworkFileLocation = _extendedNetworkFileLocation;
	}

	public String getMetadataFolder() {
		return _metadataFolder;
	}

	public void setMetadataFolder(String _metadataFolder) {
		this._metadataFolder = _metadataFolder;
	}
	
	public static void main(String[] args) {
		
		// local variables
		String interfracFolder = "/Users/user01/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/TaxonNetworksFiltered/interfrac";
		String globalNetworkFile = "/Users/user01/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/MergedTaxonNetworks/globalTaxonNetwork_nonredundant_edges.txt";
		String metadataFolder = "/Users/user01/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/resources/";
		
		// Only the file name is kept, so the extended file is written to the working directory.
		String nameExtended = 
				IOTools.getFileWithoutDir(globalNetworkFile).replace(".txt", "_extended.txt");
		
		FractionCollector collector = new FractionCollector();
		collector.setNetworkFolder(interfracFolder);
		collector.setNetworkFileLocation(globalNetworkFile);
		collector.setExtendedNetworkFileLocation(nameExtended);
		collector.setMetadataFolder(metadataFolder);
		collector.collectFractions();
		collector.extendGlobalNetworkFile();
		
	}
}
