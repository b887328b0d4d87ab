/*
 * Builds a weighted adjacency matrix from a co-occurrence network, which comes either from a
 * tab-separated interaction table or from a randomized network given to setRandNetwork. For a
 * table, the inner parser keeps edges listed for the chosen source network that pass the
 * copresence, exclusion and environment-driver filters, storing each unordered pair once. An
 * optional target edge number then trims that set at random. For a random network, arcs are
 * filtered by interaction type only when a type flag is set. The setters must be called before
 * convertNetworkToCommunityMatrix, which fills the community matrix and counts its edges.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.GraphToMatrixConversionHandler;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TARANetworkToCommunityMatrixConverter {

	private String _globalNetworkLocation = "";
	/**
	 * Empty placeholder graph; it is only read when setRandNetwork has replaced it and raised
	 * _randNetworkSet.
	 */
	private GraphDataLinker _randNetwork = GraphDataLinker.newGraphDataLinker(Graph.newGraph(""));
	private Matrix _communityMatrix = new Matrix();

	private boolean _copresencesOnly = false;
	private boolean _exclusionsOnly = false;
	/**
	 * Incremented by convertNetworkToCommunityMatrix and never reset, so a second call adds to the
	 * earlier count.
	 */
	private int _communityEdgeNumber = 0;
	/**
	 * Zero or a negative value means the loaded edge set is not trimmed.
	 */
	private int _targetEdgeNumber = 0;
	private boolean _removeIndirectEdges = false;
	private String _sourceNetwork = "";
	
	/**
	 * Selects the random-network branch of convertNetworkToCommunityMatrix; nothing sets it back
	 * to false.
	 */
	private boolean _randNetworkSet = false;

	/**
	 * Parses interactome table data and builds an (undirected) edge set,
	 * without any edges in double.
	 */
	public class EdgeTableParser extends GenericDelimFlatFileParser{

		/**
		 * Each edge is stored as "source->target", so direction matters for lookups.
		 */
		public Set<String> edges = new HashSet<String>();
		private int negEdgeCounter = 0;
		private int posEdgeCounter = 0;
		private int edgeCounter = 0;
		private int indirectEdgeCounter = 0;

		public EdgeTableParser(){
			super.init();
		}

		@Override
		public void parse(){
			super.goThroughLines();
			System.out.println("Negative edge number: "+this.negEdgeCounter);
			System.out.println("Positive edge number: "+this.posEdgeCounter);
			System.out.println("Env-driven edge number: "+this.indirectEdgeCounter);
			System.out.println("Total edge number: "+this.edgeCounter);
		}

		@Override
		protected String processLine(String line) {
			//the table for the network construction has a header line
			if (this.getLineCounter()>0){
				// All counters below cover every data row, including rows rejected by the filters,
				// so the printed totals describe the whole table.
				this.edgeCounter++;
				boolean ok = false;
				// Reads columns 0 and 1 (endpoints), 5 (interaction type), 6 (environment driver)
				// and 11 (source network list); a row with fewer than twelve columns throws.
				String[] splitted = line.split("\t");
				String source = splitted[0];
				String target = splitted[1];
				String interactionType = splitted[5];
				String envDriver = splitted[6];
				String sourceNetworks = splitted[11];
				//remove brackets from network names list
				sourceNetworks = sourceNetworks.replace("[", "").replace("]", "");
				Set<String> sourceNetworkSet = DiverseTools.stringToSet(sourceNetworks, ", ");
				// An edge is only accepted if its source network list names the chosen network;
				// the later filters can only turn acceptance off.
				if (sourceNetworkSet.contains(getSourceNetwork())){
					ok = true;
				}
				//filter for copresences and exclusions if necessary
				if (isCopresencesOnly() && !interactionType.equals("copresence")){
					ok = false;
				}
				if (isExclusionsOnly() && !interactionType.equals("mutualExclusion")){
					ok = false;
				}
				//remove indirect links if necessary
				if (isRemoveIndirectEdges() && !envDriver.equals("none")){
					ok = false;
				}
				//COUNT
				if (!envDriver.equals("none")){
					indirectEdgeCounter++;
				}
				// Any type other than "copresence" is counted as negative.
				if (!interactionType.equals("copresence")){
					negEdgeCounter++;
				} else {
					posEdgeCounter++;
				}
				String forwardEdge = source+"->"+target;
				String revEdge = target+"->"+source;
				if (ok){
					//if edge was not seen before in opposite direction,
					//add in given processing order
					if (!edges.contains(revEdge)){
						edges.add(forwardEdge);
					}
				}
			}
			return "";
		}

	}

	public void convertNetworkToCommunityMatrix() {
		GraphDataLinker network = null;
		// A table is parsed only when no random network was given.
		if (_randNetworkSet == false) {
			//parse edges from interactome table
			EdgeTableParser parser = new EdgeTableParser();
			parser.setInputLocation(getGlobalNetworkLocation());
			parser.parse();
			Set<String> edges = parser.edges;
			System.out.println("Loaded "+edges.size()+" unique edges for network "+_sourceNetwork);
			//do shuffling of edge set and subsequent edge removal to arrive at the
			//target number of edges, if target number of edges > 0
			if (getTargetEdgeNumber() > 0) {
				// With 1000 edges and a target of 600, the shuffled list loses its last 400
				// entries, leaving 600 random edges; a set no larger than the target is kept
				// whole.
				if (edges.size() > getTargetEdgeNumber()) {
					//shuffle the edges
					List<String> edgeList = new ArrayList<String>();
					edgeList.addAll(edges);
					Collections.shuffle(edgeList);
					//remove edges to get to target number
					int edgeNumToRemove = edgeList.size() - getTargetEdgeNumber();
					for (int index = 0; index < edgeNumToRemove; index++) {
						// Removing from the end of the ArrayList avoids shifting the remaining
						// elements.
						edgeList.remove(edgeList.size() - 1);
					}
					//re-fill the edge set
					edges = new HashSet<String>();
					edges.addAll(edgeList);
					System.out.println("Number of edges after random removal: "
							+ edges.size());
				}
			}
			//use edge set to initialize a network instance
			network = GraphDataLinkerTools.getGraphDataLinkerFromEdgeSet(edges);
		} else {
			// The target edge number is ignored here, and indirect-edge removal is not applied to
			// random networks either.
			if (getTargetEdgeNumber() > 0){
				System.err.println("Target edge number is not supported for random networks!");
			}
			//do edge filtering for copresence/exclusion
			network = getRandNetwork();
			System.out.println("Edge number random network: "+network.getGraph().getNumArcs());
			//initialize interaction type for filtering
			if (isCopresencesOnly() || isExclusionsOnly()){
				String interactionType = "";
				// Writes each arc's interaction type into the first data set's "interactionType"
				// attribute, so the filters below can select arcs on it.
				for (Arc arc: network.getGraph().getArcs()){
					interactionType = CooccurrenceNetworkTools
							.getInteractionType(network, arc.getIdentifier(), "interactionType", false);
					network.getDatas().get(0).replace(arc.getIdentifier(), "interactionType", interactionType);
				}
				if (isCopresencesOnly()){
					network = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(network, "interactionType", "copresence", true);
				}
				// If both flags are set, this filter runs on the copresence-only result.
				if (isExclusionsOnly()){
					network = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(network, "interactionType", "mutualExclusion", true);
				}
				System.out.println("Edge number random network after filtering: "+network.getGraph().getNumArcs());
			}
		}
		//convert network to weighted adjacency matrix for community matrix
		//NO DE-INDIRECTION
		GraphToMatrixConversionHandler converter = new GraphToMatrixConversionHandler(network,false,false,"weight");
		getCommunityMatrix().setMatrix(converter.convertToAdjacencyMatrix(true));
		
		//count the edges in the lower triangle of the matrix
		for (int rowIndex = 1; rowIndex <= getCommunityMatrix().getMatrix().rows()-1; rowIndex++) {
			for (int parsedRowIndex = 0; parsedRowIndex <= rowIndex-1; parsedRowIndex++) {
				if (getCommunityMatrix().getMatrix().get(rowIndex, parsedRowIndex) > 0) {
					_communityEdgeNumber++;
				}
			}
		}
		System.out.println("Community matrix has "+_communityEdgeNumber+" edges.");
	}

	public String getGlobalNetworkLocation() {
		return _globalNetworkLocation;
	}

	public void setGlobalNetworkLocation(String _globalNetworkLocation) {
		this._globalNetworkLocation = _globalNetworkLocation;
	}

	public Matrix getCommunityMatrix() {
		return _communityMatrix;
	}

	public boolean isCopresencesOnly() {
		return _copresencesOnly;
	}

	public void setCopresencesOnly(boolean _copresencesOnly) {
		this._copresencesOnly = _copresencesOnly;
	}

	public boolean isExclusionsOnly() {
		return _exclusionsOnly;
	}

	public void setExclusionsOnly(boolean _exclusionsOnly) {
		this._exclusionsOnly = _exclusionsOnly;
	}

	public boolean isRemoveIndirectEdges() {
		return _removeIndirectEdges;
	}

	public void setRemoveIndirectEdges(boolean _removeIndirectEdges) {
		this._removeIndirectEdges = _removeIndirectEdges;
	}

	public String getSourceNetwork() {
		return _sourceNetwork;
	}

	public void setSourceNetwork(String _sourceNetwork) {
		this._sourceNetwork = _sourceNetwork;
	}
	public int getTargetEdgeNumber() {
		return _targetEdgeNumber;
	}

	public void setTargetEdgeNumber(int _targetEdgeNumber) {
		this._targetEdgeNumber = _targetEdgeNumber;
	}
	public GraphDataLinker getRandNetwork() {
		return _randNetwork;
	}

	public void setRandNetwork(GraphDataLinker _randNetwork) {
		this._randNetwork = _randNetwork;
		this._randNetworkSet = true;
	}
	public int getCommunityEdgeNumber() {
		return _communityEdgeNumber;
	}
	/**
	 * Settings are hard-coded; with doRand true the random network file is loaded instead of the
	 * table, and copresence filtering is always on.
	 */
	public static void main(String[] args) {
		//TODO: specify location of randomized network
		String randNetworkLocation = "/Users/user/Documents/Documents_user/BSB_Lab/Results/TARA-indirect-disentangling3/FalsePositiveRate_round2/RandomNetworks/FilteredByOriThresholds/taxonrand_1.gdl";
		//TODO: specify location of original interactome
		String interactomeTableLocation = "/Users/user/Documents/Documents_user/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/TableUpdate/network_table/ST7.txt";
		//TODO: specify network name if parsing original network / rand network name pattern
		String network = "08_inf_DCM_euk";
		String matrixName = network+"_commMat";
		//TODO: change in case of random network parsing
		boolean doRand = true;
		//TODO: for other random network types, change accordingly
		String randType = "Permut";
		
		TARANetworkToCommunityMatrixConverter converter = 
				new TARANetworkToCommunityMatrixConverter();
		converter.setCopresencesOnly(true);
		
		if (doRand == false){
			converter.setGlobalNetworkLocation(interactomeTableLocation);
			converter
			.setRemoveIndirectEdges(true);
			converter.setSourceNetwork(network);
			
		} else{
			GraphDataLinker randNetwork = GraphDataLinker.newGraphDataLinker(randNetworkLocation);
			converter.setRandNetwork(randNetwork);
		}
		converter.convertNetworkToCommunityMatrix();
		if (doRand == false){
			// The edge count is added to the name only when no target edge number was set.
			if(converter.getTargetEdgeNumber()==0){
				matrixName = matrixName+"_copresencesOnly"+converter.isCopresencesOnly()+"_negIIRemoved"+
				converter.isRemoveIndirectEdges()+"_edgeNumber"+converter.getCommunityEdgeNumber()+".txt";	
			} else{
				matrixName = matrixName+"_copresencesOnly"+converter.isCopresencesOnly()+"_negIIRemoved"+
				converter.isRemoveIndirectEdges()+".txt";
			}
		} else{
			randNetworkLocation = IOTools.getFileWithoutDir(randNetworkLocation);
			matrixName = randType+randNetworkLocation+"_copresencesOnly"+converter.isCopresencesOnly()+
				"_edgeNumber"+converter.getCommunityEdgeNumber()+".txt";
		}
		// Writes the matrix tab-delimited to the file name built above, in the working directory.
		converter.getCommunityMatrix().writeMatrix(matrixName, "\t", false, false);
	}

}
