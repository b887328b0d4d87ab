package be.ac.garvevex.bsb.parsers.amazon;

import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeReader;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphIntersection;
import be.ac.garvevex.bsb.cooccurrence.branotix.GroupNetworkMaker;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Intersects a 16S and a WGS network, either at OTU level or at a higher taxonomic level.
 *
 */
public class HigherTaxonLevelIntersectionAmazon {
	/**
	 * Order matters: the i-th name here is paired with the i-th field of a node's lineage in
	 * updateNodeAttributes.
	 */
	public static String LINEAGE_LEVELS="kingdom/phylum/class/order/family/genus/species";
	/**The taxon level to be used by default when building group networks.*/
	public static String DEFAULT_TAXON_LEVEL="family";
	/**Taxon level for which no group networks are built and the networks are
	 * intersected directly.*/
	public static String OTU_LEVEL="otu";
	/**The 16S network*/
	private GraphDataLinker _network16S;
	/**The WGS network*/
	private GraphDataLinker _networkWGS;
	/**The network that captures the intersection between the two*/
	private GraphDataLinker _intersectionNetwork;
	
	/** Location of the metadata file for the 16S data*/
	private String _metadataLocation16S="";
	/** Location of the metadata file for the WGS data*/
	private String _metadataLocationWGS="";
	/**The metadata items present in the two files (since the files have
	 * to have all columns in common)*/
	private String _metadataItems="";
	/**One of the taxonomic levels or otu*/
	private String _taxonLevel=DEFAULT_TAXON_LEVEL;
	/**Stores the 16S metadata*/
	private Data _metadata16S;
	/**Stores the WGS metadata*/
	private Data _metadataWGS;

	public HigherTaxonLevelIntersectionAmazon() {
	}
	/**
	 * Makes a Data object out of a metadata file. One only needs to give a String of attributes that
	 * have to be read in, separated by the item separator.
	 */
	private void readMetadata(boolean wgs){
		// Every attribute is read as a String, one type per name, so the two lists always have the
		// same length.
		List<String> metadataAttribs = DiverseTools.stringToList(getMetadataItems(), CooccurrenceAnalyser.ITEM_SEPARATOR);
		List<String> metadataTypes = new ArrayList<String>();
		//give the read-in data the correct object, which is string:
		if(!metadataAttribs.isEmpty()){
			for(String attribute : metadataAttribs){
				metadataTypes.add("java.lang.String");
			}
		}
		String metadataLocation = getMetadataLocation16S();
		if(wgs){
			metadataLocation = getMetadataLocationWGS();
		}
			
		
		//create a reader of the attribute data and define parameters
		AttributeReader reader = new AttributeReader(metadataLocation, metadataAttribs, metadataTypes);
		// Quote removal and special character replacement are set before readAttributeFile so they
		// apply to this read.
		reader.removeQuotes = true;
		reader.setSpecialCharReplacements(ToolBox.getCoNetSpecialCharsReplacementTable());
		reader.readAttributeFile();
		if(wgs){
			_metadataWGS = reader.getAttributeData();
		}else{
			_metadata16S = reader.getAttributeData();
		}
		System.out.println("Metadata from "+metadataLocation+" read in.");
	}
	/**
	 * Updates the taxonomic information on the nodes from the standard lineage information.
	 */
	private GraphDataLinker updateNodeAttributes(GraphDataLinker network, boolean wgs){
		Data metadata;
		if(wgs){metadata=_metadataWGS;}else{metadata=_metadata16S;}
		List<String> levels=DiverseTools.stringToList(LINEAGE_LEVELS, "/");
		for(Node node: network.getGraph().getNodes()){
			if(metadata.hasAnnotation(node.getIdentifier(), "lineage")){
				String lineage = metadata.getAnnotation(node.getIdentifier(), "lineage").toString();
				List<String> levelValues = DiverseTools.stringToList(lineage, CooccurrenceAnalyser.LINEAGE_SEPARATOR);
				for(int levelIndex = 0; levelIndex<levels.size();levelIndex++){
					// A level becomes "none" when the lineage is too short or its field starts
					// with "OTU", so OTU placeholders never form a group. Example: a lineage with
					// 5 fields sets kingdom to family and marks genus and species "none".
					if((levelIndex < levelValues.size()) && (!levelValues.get(levelIndex).startsWith("OTU"))){
						if(network.hasDataAnnotation(node.getIdentifier(), levels.get(levelIndex))){
							network.getDatas().get(0).replace(node.getIdentifier(), levels.get(levelIndex), levelValues.get(levelIndex));
						}else{
							network.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), levelValues.get(levelIndex));
						}
					}else{
						if(network.hasDataAnnotation(node.getIdentifier(), levels.get(levelIndex))){
							network.getDatas().get(0).replace(node.getIdentifier(), levels.get(levelIndex), "none");
						}else{
							network.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), "none");
						}
					}
					
				}
				network.getDatas().get(0).replace(node.getIdentifier(), "lineage", lineage);
			}else{
				System.err.println("No lineage information for "+node.getIdentifier());
			}
		}
		return network;
	}
	/**
	 * Recomputes each arc's interactionType, then drops arcs whose type is unknown. Callers keep
	 * the returned network.
	 */
	private GraphDataLinker cleanupInteractionType(GraphDataLinker network){
		String interactionType = "";
		for(Arc arc: network.getGraph().getArcs()){
			interactionType = CooccurrenceNetworkTools.getInteractionType(network, arc.getIdentifier(),
					"interactionType", false);
			network.getDatas().get(0).replace(arc.getIdentifier(), "interactionType", interactionType);
		}
		NetworkFilterer filterer = new NetworkFilterer();
		filterer.setInteractionTypeAttrib("interactionType");
		filterer.setRemoveLinksWithUnknownInteractionType(true);
		filterer.setNetwork(network);
		filterer.filter();
		return filterer.getFilteredNetwork();
	}
	/**Makes the group network at the chosen taxon level.
	 */
	private GraphDataLinker makeGroupNetwork(GraphDataLinker network){
		GraphDataLinker output;
		GroupNetworkMaker groupNetworkMaker = new GroupNetworkMaker();
		groupNetworkMaker.setNetwork(network);
		groupNetworkMaker.setOmitPValComp(true);
		groupNetworkMaker.setGroupAttribute(this.getTaxonLevel());
		groupNetworkMaker.setSeparatePosNeg(false);
		groupNetworkMaker.setIncludeGroupSelfEdges(true);
		groupNetworkMaker.makeGroupNetwork();
		output = groupNetworkMaker.getGroupNetwork();
		return output;
	}
	/**
	 * Order matters: metadata is read before node attributes are set from it, and attributes are
	 * set before grouping, since the group attribute is one of the lineage levels. Both networks
	 * have to be set before calling.
	 */
	public void compare(){
		//read in input data
		this.readMetadata(false);
		this.readMetadata(true);
		System.out.println("16S network edges: " + this.getNetwork16S().getGraph().getNumArcs());
		System.out.println("WGS network edges: " + this.getNetworkWGS().getGraph().getNumArcs());
		
		//modify input data by removing links with unknown interaction type,
		//and assigning the taxonomic levels to the nodes
		this.setNetwork16S(updateNodeAttributes(cleanupInteractionType(this.getNetwork16S()), false));
		this.setNetworkWGS(updateNodeAttributes(cleanupInteractionType(this.getNetworkWGS()), true));
		System.out.println("Taxonomic level assignments corrected.");
		
		// Fixed file names in the working directory, overwritten on every run.
		this.getNetworkWGS().save("WGS_def_annotat_corrected.gdl");
		this.getNetwork16S().save("16S_def_annotat_corrected.gdl");
		//make a group network if the intersection level is above otu, otherwise
		//just compute the intersection network
		if(!this.getTaxonLevel().equals(OTU_LEVEL)){
			//compute the intersection with the group taxa
			GraphDataLinker group16S = makeGroupNetwork(this.getNetwork16S());
			System.out.println("16S group network built.");
			GraphDataLinker groupWGS = makeGroupNetwork(this.getNetworkWGS());
			System.out.println("WGS group network built.");
			GraphIntersection intersection = new GraphIntersection(group16S,groupWGS);
			intersection.computeIntersection();
			this.setIntersectionNetwork(intersection.getOutputGraphDataLinker());
		}else{
			GraphIntersection intersection = new GraphIntersection(this.getNetwork16S(), this.getNetworkWGS());
			intersection.computeIntersection();
			this.setIntersectionNetwork(intersection.getOutputGraphDataLinker());
		}
	}
	public GraphDataLinker getNetwork16S() {
		return _network16S;
	}
	public void setNetwork16S(GraphDataLinker _network16S) {
		this._network16S = _network16S;
	}
	public GraphDataLinker getNetworkWGS() {
		return _networkWGS;
	}
	public void setNetworkWGS(GraphDataLinker _networkWGS) {
		this._networkWGS = _networkWGS;
	}
	public String getMetadataLocation16S() {
		return _metadataLocation16S;
	}
	public void setMetadataLocation16S(String _metadataLocation) {
		this._metadataLocation16S = _metadataLocation;
	}
	public String getMetadataLocationWGS() {
		return _metadataLocationWGS;
	}
	public void setMetadataLocationWGS(String _metadataLocationWGS) {
		this._metadataLocationWGS = _metadataLocationWGS;
	}
	public String getMetadataItems() {
		return _metadataItems;
	}
	public void setMetadataItems(String _metadataItems) {
		this._metadataItems = _metadataItems;
	}
	public String getTaxonLevel() {
		return _taxonLevel;
	}
	public void setTaxonLevel(String _taxonLevel) {
		this._taxonLevel = _taxonLevel;
	}
	public GraphDataLinker getIntersectionNetwork() {
		return _intersectionNetwork;
	}
	/**
	 * Only compare sets the intersection, so the getter returns null before compare runs.
	 */
	private void setIntersectionNetwork(GraphDataLinker _intersectionNetwork) {
		this._intersectionNetwork = _intersectionNetwork;
	}
	/**
	 * The deforested flag selects the pair of input networks and the result suffix. Example: level
	 * "order" with deforested true saves "16S_WGS_intersection_order_deforested.gdl".
	 */
	public static void main(String args[]){
		/**Whether this is for the deforested soils*/
		boolean deforested = true;
		/**Taxonomic level at which we would like to look for intersection*/
		String taxonomicLevel = "order";
		/**location of the metadata with all completed fields*/
		String metadata16SFileLocation = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/"
				+ "AmazonianSoils/Input/metadata_amazon_soils_completed.txt";
		/**location of the WGS metadata file with lineages information*/
		String metadataWGSFileLocation = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/"
				+ "AmazonianSoils/InputShotgun/amazon_wgs_ncbi_lineages.txt";
		String network16SLocation="";
		String networkWGSLocation="";
		/**result name of the GraphDataLinker network containing the intersection*/
		String resultName = "16S_WGS_intersection_"+taxonomicLevel;
		if(!deforested){
			network16SLocation = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/"
					+ "AmazonianSoils/OutputStateSpecificFINAL/amazonsoils_forested_unknownsmerged_16S.gdl";
			networkWGSLocation = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/"
					+ "AmazonianSoils/OutputStateSpecificFINAL/amazonsoils_forested_wgs.gdl";
			resultName+="_forested.gdl";
		}else{
			network16SLocation = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/"
					+ "AmazonianSoils/OutputStateSpecificFINAL/amazonsoils_deforested_unknownsmerged_16S.gdl";
			networkWGSLocation = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/"
					+ "AmazonianSoils/OutputStateSpecificFINAL/amazonsoils_deforested_wgs.gdl";
			resultName+="_deforested.gdl";
		}
		
		System.out.println("Reading in "+network16SLocation);
		GraphDataLinker network16 = GraphDataLinker.newGraphDataLinker(network16SLocation);
		System.out.println("Reading in "+networkWGSLocation);
		GraphDataLinker networkWGS = GraphDataLinker.newGraphDataLinker(networkWGSLocation);
		HigherTaxonLevelIntersectionAmazon higherLevelIntersector = new HigherTaxonLevelIntersectionAmazon();
		higherLevelIntersector.setNetwork16S(network16);
		higherLevelIntersector.setNetworkWGS(networkWGS);
		higherLevelIntersector.setMetadataLocation16S(metadata16SFileLocation);
		higherLevelIntersector.setMetadataLocationWGS(metadataWGSFileLocation);
		// "lineage" has to be among the items, because updateNodeAttributes reads only that
		// annotation.
		higherLevelIntersector.setMetadataItems("kingdom/phylum/class/order/family/genus/species/lineage/taxon");
		higherLevelIntersector.setTaxonLevel(taxonomicLevel);
		higherLevelIntersector.compare();
		higherLevelIntersector.getIntersectionNetwork().save(resultName);
		
		
	}

}
