/*
 * Builds one merged taxon-taxon network from a folder of .gdl network files and annotates each of
 * its edges with the environmental parameters linked to it. makeGlobalNetwork runs three steps in
 * order: tab-delimited interaction tables fill a map from edge id (stored in both directions) to
 * parameter names; each selected network is loaded, cleaned by preproc and joined into a growing
 * union, while edges absent from that map may be written to a list; finally every arc of the union
 * gets an "envdrivers" annotation, and the edges found in the map may be written to a second list.
 * The map, the seen-arc set and the status cache are instance fields that are never cleared, so
 * the tables must be loaded before merging and flagging, and a second run on the same instance
 * inherits the first run's state.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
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

public class GlobalTaxonNetworkPreparer{
	/**
	 * Folder scanned, without recursion, for files named interaction*.txt.
	 */
	private String _indirectEdgeTableRoot = "";
	private String _networkFolder = "";
	private GraphDataLinker _globalNetwork;
	private String _layer = "";
	/**
	 * When true, networks are joined with unionGraphDataLinkerWithCollectionMerging instead of the
	 * plain union.
	 */
	private boolean _mergeCollections = false;
	/**
	 * When false, an edge already met in either direction is skipped in the env-free list, and
	 * reverse duplicates are deleted from the merged network.
	 */
	private boolean _redundant = false;
	/**
	 * Output paths for the two edge lists; an empty string turns the matching list off.
	 */
	private String _nonEnvTaxonEdgeList = "";
	private String _envDrivenTaxonEdgeList = "";
	/**
	 * Opened by mergeNetworks only when _nonEnvTaxonEdgeList is set, and closed there in a finally
	 * block.
	 */
	private PrintWriter _envFreeTaxonEdgeWriter = null;
	
	/**
	 * Arc ids handled by printEnvFreeNetworkEdges, each stored with its reverse, across all
	 * networks of a run.
	 */
	private Set<String> _arcsAlreadySeen = new HashSet<String>();
	/**
	 * Cache of getStatus results keyed by raw node id, including empty results.
	 */
	private Map<String,String> _nodeVsStatus = new HashMap<String,String>();
	/**
	 * Both "A->B" and "B->A" map to the same Set instance, so adding a parameter under one key
	 * adds it under the other.
	 */
	private Map<String,Set<String>> _taxonEdgeVersusEnvParams = new HashMap<String,Set<String>>();
	
	private static String STATUS_ATTRIBUTE = "status";
	private static String INDIRECT_EDGE_DRIVERS = "envdrivers";
	private static String PROK_STATUS = "prok";
	private static String PHAGE_STATUS = "phage";
	private static String EUK_STATUS = "euk";
	
	/**
	 * Each line is read as node, node, parameter, split on tabs; columns beyond the third are
	 * ignored.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser{
		public IndirectEdgeTableParser(){
			init();
		}
		public void parse(){
			setInputDelimiter("\t");
			goThroughLines();
		}
		/**
		 * Same cut as preproc applies to node ids, so keys match the cleaned arc ids of the
		 * networks, e.g. "abc-20-180" becomes "abc".
		 */
		private String modifNode(String nodeId){
			if(nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")){
				nodeId = nodeId.split("-")[0];
			}
			return nodeId;
		}
		@Override
		protected String processLine(String line) {
			// A line with fewer than three fields throws ArrayIndexOutOfBoundsException.
			String[] splitted = line.split(getInputDelimiter());
			String node1 = modifNode(splitted[0]);
			String node2 = modifNode(splitted[1]);
			String node3 = splitted[2];
			
			String taxonEdge = node1 + "->" + node2;
			String reverseTaxonEdge = node2 + "->" + node1;
			
			
			// Example: "x\tY\tT" creates one set {T} under "x->Y" and "Y->x"; a later "Y\tx\tS"
			// finds "Y->x" and adds S, so both keys now see {T, S}.
			if(!_taxonEdgeVersusEnvParams.containsKey(taxonEdge)){
				Set<String> envParamSet = new HashSet<String>();
				envParamSet.add(node3);
				_taxonEdgeVersusEnvParams.put(taxonEdge, envParamSet);
				_taxonEdgeVersusEnvParams.put(reverseTaxonEdge, envParamSet);
			}else{
				_taxonEdgeVersusEnvParams.get(taxonEdge).add(node3);
				_taxonEdgeVersusEnvParams.get(reverseTaxonEdge).add(node3);
			}	
			return "";
		}
	}
	
	private void loadIndirectEdges(){
		File indirectEdgeTableFolder = new File(_indirectEdgeTableRoot);
		// File.list returns null when the path is not a readable directory, and the loop then
		// throws a NullPointerException.
		for(String child : indirectEdgeTableFolder.list()){
			if(child.startsWith("interaction") && child.endsWith(".txt")){
				IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
				parser.setInputLocation(_indirectEdgeTableRoot + File.separator + child);
				parser.parse();
			}
		}
		// Halved because each edge takes two keys; a self-loop such as "x->x" takes only one, so
		// the count is then rounded down.
		System.out.println("Number of global edges driven by env parameters: " + _taxonEdgeVersusEnvParams.keySet().size()/2);
	}

	/**
	 * Tests run in order and the first match wins: "ph-12" gives phage, "abc1" gives euk, "ABC1"
	 * gives prok, and mixed case such as "Abc" gives the empty string. An all-digit id like "123"
	 * matches the lowercase pattern first and is euk.
	 */
	private String getStatus(String nodeId){
		if(_nodeVsStatus.containsKey(nodeId)){
			return _nodeVsStatus.get(nodeId);
		}
		
		String status = "";
		if(nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")){
			status = EUK_STATUS;
		}else if(nodeId.startsWith("ph-")){
			status = PHAGE_STATUS;
		}else if(nodeId.matches("[a-z0-9]+")){
			status = EUK_STATUS;
		}else if(nodeId.matches("[A-Z0-9]+")){
			status = PROK_STATUS;
		}
		_nodeVsStatus.put(nodeId, status);
		return status;
	}
	
	/**
	 * Rewrites every node whose id carries one of the three marker substrings to the id part
	 * before its first hyphen, moving its arcs and annotations over, and stores each node's status
	 * in the first Data object.
	 */
	private void preproc(GraphDataLinker network){
		Set<Node> nodesToRemove = new HashSet<Node>();
		// Marker nodes are only collected here, so the node set is not changed while it is
		// iterated.
		for(Node node : network.getGraph().getNodes()){
			//store status of nodes
			network.getDatas().get(0).put(node.getIdentifier(), STATUS_ATTRIBUTE, getStatus(node.getIdentifier()));
			//modify inconsistent nodes
			if(node.getIdentifier().contains("08-5") || node.getIdentifier().contains("20-180") || node.getIdentifier().contains("180-2000")){
				//mark node to delete it
				nodesToRemove.add(node);
			}
		}
		// With no marker nodes, only the status annotations are added.
		if(nodesToRemove.isEmpty()){
			return;
		}
		String source="";
		String target = "";
		String cleanNode = "";
		String cleanArc = "";
		for(Node node : nodesToRemove){
			// Annotations, including the status just set, are copied only when the clean node is
			// new. If "a-20-180" and "a-180-2000" both exist, the first creates "a" and the second
			// copies nothing.
			cleanNode = node.getIdentifier().split("-")[0];
			if(!network.getGraph().hasNode(cleanNode)){
				network.getGraph().addNode(cleanNode);
				//copy annotations of the original node to the clean node
				for(String annotation : network.getDataAnnotations(node.getIdentifier())){
					if(!network.hasDataAnnotation(cleanNode, annotation)){
						network.getDatas().get(0).put(cleanNode, annotation, 
													network.getDataAnnotation(node.getIdentifier(), annotation));
					}else{
						network.getDatas().get(0).replace(cleanNode, annotation, 
								network.getDataAnnotation(node.getIdentifier(), annotation));
					}
				}
			
			}
		}
		// the clean nodes of both ends exist before any arc is re-linked
		for(Node node : nodesToRemove){
			//add new clean arcs
			Set<Arc> incidentArcs = network.getGraph().getIncidentArcs(node);
			for(Arc arc : incidentArcs){
				// Each marker end of the arc id is cut at its first hyphen, so "a-20-180->B" becomes
				// "a->B". An existing clean arc is left unchanged.
				source = arc.getIdentifier().split("->")[0];
				// Arc ids must have the form "source->target"; an id without "->" throws here.
				target = arc.getIdentifier().split("->")[1];
				if(source.contains("180-2000") || source.contains("20-180") || source.contains("08-5")){
					source = source.split("-")[0];
				}
				if(target.contains("180-2000") || target.contains("20-180") || target.contains("08-5")){
					target = target.split("-")[0];
				}
				cleanArc = source + "->" + target;
				if(!network.getGraph().hasArc(cleanArc)){
					// getNode resolves both cleaned ends, which the loop above guarantees for
					// marker ends and which the graph already holds for plain ends.
					network.getGraph().addArc(cleanArc, network.getGraph().getNode(source), network.getGraph().getNode(target));
					for(String annotation : network.getDataAnnotations(arc.getIdentifier())){
						if(!network.hasDataAnnotation(cleanArc, annotation)){
							network.getDatas().get(0).put(cleanArc, annotation, 
														network.getDataAnnotation(arc.getIdentifier(), annotation));
						}else{
							network.getDatas().get(0).replace(cleanArc, annotation, 
									network.getDataAnnotation(arc.getIdentifier(), annotation));
						}
					}
				}	
			}
			// Removal comes only after the incident arcs are copied, since the copy reads the old
			// arc ids and annotations.
			if(network.getGraph().hasNode(node)){
				network.getGraph().removeNode(node);
			}
		}	
	}
	
	/**
	 * Appends rows for arcs whose id is not in the parameter map and whose interaction type is not
	 * "unknown"; the header is written only for the first network.
	 */
	private void printEnvFreeNetworkEdges(GraphDataLinker network, boolean first) throws IOException{
		String networkName = network.getGraph().getIdentifier();
		String line = "";
		String reverseArcId = "";
		String interactionType = "";
		String qVal = "";
		String pVal = "";
		String methodScores = "";
		String header = "source\ttarget\tinteractiontype\tmethodscores\tpval\tqval\tnetwork\n";
		if(first){
			_envFreeTaxonEdgeWriter.print(header);
		}
		for(Arc arc : network.getGraph().getArcs()){
			// Because the seen set spans networks, a non-redundant run prints an edge once, tagged
			// with the first network in folder order that holds it in either direction.
			if(_arcsAlreadySeen.contains(arc.getIdentifier()) && !isRedundant()){
				continue;
			}
			reverseArcId = arc.getIdentifier().split("->")[1] + "->"+ arc.getIdentifier().split("->")[0];
			// Arcs found in the map print nothing, but are still marked as seen below.
			if(!_taxonEdgeVersusEnvParams.containsKey(arc.getIdentifier())){
				qVal = "";
				if((network.hasDataAnnotation(arc.getIdentifier(), "qval"))){
					qVal = network.getDataAnnotation(arc.getIdentifier(), "qval").toString();
				}
				pVal = network.getDataAnnotation(arc.getIdentifier(), "pval").toString();
				interactionType = CooccurrenceNetworkTools.getInteractionType(network, arc.getIdentifier(), "interactionType", false);
				methodScores = network.getDataAnnotation(arc.getIdentifier(), "methodname_score").toString();
				if(!interactionType.equals("unknown")){
					//source
					line = arc.getIdentifier().split("->")[0] + "\t";
					//target
					line += arc.getIdentifier().split("->")[1] ;
					//interaction type
					line += "\t" + interactionType + "\t" + methodScores ;
					//pval
					line += "\t" + pVal;
					//qval
					if(!qVal.isEmpty()){
						line += "\t" + qVal;
					}
					//network
					line += "\t" + networkName + "\n";
					_envFreeTaxonEdgeWriter.print(line);
					_envFreeTaxonEdgeWriter.flush();
				}		
			}		
			_arcsAlreadySeen.add(arc.getIdentifier());
			_arcsAlreadySeen.add(reverseArcId);
		}
	}
	
	/**
	 * Joins the selected .gdl files in File.list order: the first becomes the global network, and
	 * each later one is preprocessed and unioned into it.
	 */
	private void mergeNetworks() throws IOException{
		File networkFolder = new File(getNetworkFolder());
		if(!getNonEnvTaxonEdgeList().isEmpty()){
			_envFreeTaxonEdgeWriter = new PrintWriter(new BufferedWriter(new FileWriter(getNonEnvTaxonEdgeList())));
		}
		int counter = 0;
		try{
		for(String child : networkFolder.list()){
			if(!child.endsWith(".gdl")){
				continue;
			}
			// An empty layer selects every .gdl file; otherwise the file name must contain the
			// layer text.
			if((getLayer().isEmpty()) || (child.contains(getLayer()))){
				if(counter == 0){
					setGlobalNetwork(GraphDataLinker.newGraphDataLinker(getNetworkFolder()+ File.separator + child));
					// The file name without ".gdl" is set before printing, so env-free rows carry
					// it in their network column.
					getGlobalNetwork().getGraph().setIdentifier(child.replace(".gdl", ""));
					preproc(getGlobalNetwork());
					if(!getNonEnvTaxonEdgeList().isEmpty()){
						printEnvFreeNetworkEdges(getGlobalNetwork(), true);
					}
					getGlobalNetwork().getGraph().setIdentifier("global network");
					System.out.println("Merging network: " + child + " with nodes: " + _globalNetwork.getGraph().getNumNodes() + " and edges: " + _globalNetwork.getGraph().getNumArcs());
					getGlobalNetwork().getGraph().setIdentifier("union taxon-taxon networks");
				}else{
					GraphDataLinker network = GraphDataLinker.newGraphDataLinker(getNetworkFolder()+ File.separator + child);
					network.getGraph().setIdentifier(child.replace(".gdl", ""));
					preproc(network);
					if(!getNonEnvTaxonEdgeList().isEmpty()){
						printEnvFreeNetworkEdges(network, false);
					}
					System.out.println("Merging network: " + child + " with nodes: " + network.getGraph().getNumNodes() + " and edges: " + network.getGraph().getNumArcs());
					if(!isMergeCollections()){
						setGlobalNetwork(BranoTix.unionGraphDataLinker(getGlobalNetwork(),network));
					}else{
						setGlobalNetwork(BranoTix.unionGraphDataLinkerWithCollectionMerging(getGlobalNetwork(),network));
					}		
				}
				counter +=1;
			}
		}
		}finally{
		if(!getNonEnvTaxonEdgeList().isEmpty()){	
			_envFreeTaxonEdgeWriter.close();
		}
		}
		// The pass needs at least one selected network, since _globalNetwork is set only inside
		// the loop above.
		if(!isRedundant()){
			//Delete reverse arcs
			Set<String> arcsAlreadySeen = new HashSet<String>();
			Set<Arc> arcsToDelete = new HashSet<Arc>();
			String reverseArcId = "";
			// Example: for arcs met as "a->B" then "B->a", the first adds both ids to the local
			// seen set and the second is marked for deletion; which direction survives depends on
			// arc iteration order.
			for(Arc arc : _globalNetwork.getGraph().getArcs()){
				if(arcsAlreadySeen.contains(arc.getIdentifier())){
					arcsToDelete.add(arc);
				}
				reverseArcId = arc.getIdentifier().split("->")[1] + "->"+ arc.getIdentifier().split("->")[0];
				arcsAlreadySeen.add(arc.getIdentifier());
				arcsAlreadySeen.add(reverseArcId);
			}
			System.out.println(arcsToDelete.size() + " reverse arcs to delete...");
			// Deletion happens after the loop so the arc set is not changed while it is iterated.
			for(Arc arcToDelete : arcsToDelete){
				_globalNetwork.getGraph().removeArc(arcToDelete);
			}
		}
		System.out.println("Global network nodes: " + _globalNetwork.getGraph().getNumNodes() +
						   " and edges: " + _globalNetwork.getGraph().getNumArcs());
	}

	/**
	 * Gives every arc of the merged network an envdrivers value: the map's parameter set for
	 * listed arcs, or a new set {"none"}. Must run after mergeNetworks, which both builds the
	 * network and removes reverse arcs.
	 */
	private void flagIndirectTaxonEdges() throws IOException{
		PrintWriter envTaxonEdgeWriter = null;
		if(!getEnvDrivenTaxonEdgeList().isEmpty()){
			envTaxonEdgeWriter = new PrintWriter(new BufferedWriter(new FileWriter(getEnvDrivenTaxonEdgeList())));
			// Same column layout as the env-free list, with envdrivers after target and no network
			// column.
			String header = "source\ttarget\tenvdrivers\tinteractiontype\tmethodscores\tpval\tqval\n";
			envTaxonEdgeWriter.print(header);
		}
		
		Set<String> indirectTaxonEdges = _taxonEdgeVersusEnvParams.keySet();
		Set<String> envDriversOfEdge = new HashSet<String>();
		int indirectCounter = 0;
		String line = "";
		String pVal ="";
		String qVal = "";
		String interactionType = "";
		String methodScores = "";
		try{
		for(Arc arc : getGlobalNetwork().getGraph().getArcs()){
			envDriversOfEdge = new HashSet<String>();
			if(indirectTaxonEdges.contains(arc.getIdentifier())){
				envDriversOfEdge = _taxonEdgeVersusEnvParams.get(arc.getIdentifier());
				if(!getEnvDrivenTaxonEdgeList().isEmpty()){
					qVal = "";
					if((getGlobalNetwork().hasDataAnnotation(arc.getIdentifier(), "qval"))){
						qVal = getGlobalNetwork().getDataAnnotation(arc.getIdentifier(), "qval").toString();
					}
					pVal = getGlobalNetwork().getDataAnnotation(arc.getIdentifier(), "pval").toString();
					interactionType = CooccurrenceNetworkTools.getInteractionType(getGlobalNetwork(), arc.getIdentifier(), "interactionType", false);
					methodScores = getGlobalNetwork().getDataAnnotation(arc.getIdentifier(), "methodname_score").toString();
					
					if(!interactionType.equals("unknown")){
						//source
						line = arc.getIdentifier().split("->")[0] + "\t";
						//target
						line += arc.getIdentifier().split("->")[1] + "\t";
						//envdrivers
						line += _taxonEdgeVersusEnvParams.get(arc.getIdentifier());
						//interaction type
						line += "\t" + interactionType + "\t" + methodScores;
						//pval
						line += "\t" + pVal;
						//qval
						if(!qVal.isEmpty()){
							line += "\t" + qVal ;
						}
						line += "\n";
						// Not null here, because this branch and the writer's creation test the
						// same path.
						envTaxonEdgeWriter.print(line);
						envTaxonEdgeWriter.flush();
					}
				}
				// Counts every listed arc, including those not printed because of an unknown
				// interaction type or an unset output path.
				indirectCounter +=1;
			}else{
				envDriversOfEdge.add("none");
			}
			getGlobalNetwork().getDatas().get(0).put(arc.getIdentifier(), INDIRECT_EDGE_DRIVERS, envDriversOfEdge);
		}
		}finally{
		if(!getEnvDrivenTaxonEdgeList().isEmpty()){
			envTaxonEdgeWriter.close();
		}	
		}
		System.out.println("Flagged " + indirectCounter + " edges in the global network as indirect.");
	}
	
	/**
	 * An IOException in merging skips flagging, is only printed, and the attribute removal still
	 * runs.
	 */
	public void makeGlobalNetwork(){
		loadIndirectEdges();
		try {
			mergeNetworks();
			flagIndirectTaxonEdges();
		} catch (IOException e) {
			e.printStackTrace();
		}
		GraphAttributeTools.removeAttribute(getGlobalNetwork(), "name");
		GraphAttributeTools.removeAttribute(getGlobalNetwork(), "domain");
		// Only the exact layer "DCM" also drops the five rank attributes.
		if(getLayer().equals("DCM")){
			GraphAttributeTools.removeAttribute(getGlobalNetwork(), "class");
			GraphAttributeTools.removeAttribute(getGlobalNetwork(), "genus");
			GraphAttributeTools.removeAttribute(getGlobalNetwork(), "order");
			GraphAttributeTools.removeAttribute(getGlobalNetwork(), "family");
			GraphAttributeTools.removeAttribute(getGlobalNetwork(), "phylum");
		}
	}
	public String getIndirectEdgeTableRoot() {
		return _indirectEdgeTableRoot;
	}
	public void setIndirectEdgeTableRoot(String _indirectEdgeTableRoot) {
		this._indirectEdgeTableRoot = _indirectEdgeTableRoot;
	}
	public String getNetworkFolder() {
		return _networkFolder;
	}
	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}
	public GraphDataLinker getGlobalNetwork() {
		return _globalNetwork;
	}
	private void setGlobalNetwork(GraphDataLinker _globalNetwork) {
		this._globalNetwork = _globalNetwork;
	}
	
	public String getNonEnvTaxonEdgeList() {
		return _nonEnvTaxonEdgeList;
	}
	public void setNonEnvTaxonEdgeList(String _nonEnvTaxonEdgeList) {
		this._nonEnvTaxonEdgeList = _nonEnvTaxonEdgeList;
	}
	public String getEnvDrivenTaxonEdgeList() {
		return _envDrivenTaxonEdgeList;
	}
	public void setEnvDrivenTaxonEdgeList(String _envDrivenTaxonEdgeList) {
		this._envDrivenTaxonEdgeList = _envDrivenTaxonEdgeList;
	}
	public String getLayer() {
		return _layer;
	}
	public void setLayer(String _layer) {
		this._layer = _layer;
	}
	public boolean isRedundant() {
		return _redundant;
	}
	public void setRedundant(boolean _redundant) {
		this._redundant = _redundant;
	}
	public boolean isMergeCollections() {
		return _mergeCollections;
	}
	public void setMergeCollections(boolean _mergeCollections) {
		this._mergeCollections = _mergeCollections;
	}
	/**
	 * Runs one build over all .gdl files, since no layer is set, with collection merging on; the
	 * redundant flag only swaps in the alternative output file names.
	 */
	public static void main(String[] args) {
		
		boolean redundant = false;
		
		//INPUT PARAMS///////////////////////////
		
		//Folder with networks in gdl format
		String networkFolder = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/TARA-indirect-disentangling2/OriNetworksFiltered/";
		//Folder with tables of taxon edges and the env parameters driving them
		String indirectEdgeTableFolder = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/TARA-indirect-disentangling2/OutputInteractionInfoEnvTriplets/SecondRound";
		//Edge list from global network containing taxon-taxon edges not driven by env parameters
		String envFreeGlobalEdgeList = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/TARA-indirect-disentangling2/GlobalTaxonNetworks/EdgeLists/envFreeTaxonEdges.txt";
		//Edge list of global network containing edges driven by env parameters
		String envDrivenGlobalEdgeList = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/TARA-indirect-disentangling2/GlobalTaxonNetworks/EdgeLists/envDrivenTaxonEdges.txt";
		
		if(redundant){
			envFreeGlobalEdgeList = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/TARA-indirect-disentangling2/GlobalTaxonNetworks/EdgeLists/envFreeTaxonEdgesRedundant.txt";
			envDrivenGlobalEdgeList = "/Users/jdoe/Documents/Documents_JDoe/BSB_Lab/Results/TARA-indirect-disentangling2/GlobalTaxonNetworks/EdgeLists/envDrivenTaxonEdgesRedundant.txt"; 
		}

		///////////////////////////////////////////
		
		GlobalTaxonNetworkPreparer globalNetworkPreparer = new GlobalTaxonNetworkPreparer();
		globalNetworkPreparer.setIndirectEdgeTableRoot(indirectEdgeTableFolder);
		globalNetworkPreparer.setNetworkFolder(networkFolder);
		globalNetworkPreparer.setNonEnvTaxonEdgeList(envFreeGlobalEdgeList);
		globalNetworkPreparer.setEnvDrivenTaxonEdgeList(envDrivenGlobalEdgeList);
		globalNetworkPreparer.setRedundant(redundant);
		globalNetworkPreparer.setMergeCollections(true);
		globalNetworkPreparer.makeGlobalNetwork();
	}
}
