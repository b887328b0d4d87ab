/*
 * Postprocesses a merged association network held as a GraphDataLinker, in which each arc ID has
 * the form "tail->head" and carries a "methodname_score" annotation whose first entry ends in
 * "=<rho>". The network and a Spearman threshold must be set through the setters before any public
 * method is called, and each public method builds and returns a fresh linker from that shared
 * input. Node categories come from getNodeType, which classifies purely by ID pattern, and arc
 * weights come from getAbsSpearmanScore. prepMetaCardisMerge copies the graph with only a few
 * attributes, discardEdgesBelowThreshold keeps arcs above the threshold, and
 * filterMergedMetacardisNetwork keeps edges of triangles joining a genus, a metabolite and a
 * clinical node.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;

import java.util.Vector;

/**
 * Class that handles the postprocessing of the merged networks inferred
 * from the MetaCardis data.
 */
public class MetaCardisNetworkPostprocessor {

	/**
	 * Input network read by every method; it is null until setMergedNetwork is called.
	 */
	private GraphDataLinker _mergedNetwork;
	/**
	 * Arcs pass only when their absolute rho is strictly greater than this, so with the default
	 * 0.0 an arc with rho exactly 0 is still dropped.
	 */
	private double _spearmanThreshold = 0.0;

	/**
	 * Used with String.matches, which must match the whole ID, so "MF0123" counts but "MF01234"
	 * does not.
	 */
	private static String GODULE_REGEXP = "^MF[\\d]{4}";
	private static String METABOLITE_PREFIX = "Urine";
	/**
	 * Slash-joined list checked with contains, so an ID counts as clinical when it appears
	 * anywhere inside this string, whether a whole name like "CRP" or only part of one.
	 */
	private static String CLINICAL_PARAMS = "BMI.kg.m2/Homa.IR/CRP/Bp.sys.ave/Hba1c/Age.at.visit/CKD.EPI/ratio.totalCholesterol.HDL/SCORE";

	private static String METABOLITE_NODE_TYPE = "Metabolite";
	private static String GODULE_NODE_TYPE = "Godule";
	private static String CLINICAL_PARAM_NODE_TYPE = "Clinical";
	private static String GENUS_NODE_TYPE = "Genus";
	
	private static String NODE_TYPE_ATTRIBUTE = "NodeType";

	public GraphDataLinker prepMetaCardisMerge(){
		System.out.println("Preparing metacardis network:");
		/*
		 * Get node type:
		 */
		GraphDataLinker cleanNetwork = GraphDataLinker.newGraphDataLinker(Graph.newGraph(getMergedNetwork().getGraph().getIdentifier()));
		// The clean data reuses the identifier of the input's first Data, so the input must carry
		// at least one.
		Data cleanData = Data.newData(getMergedNetwork().getDatas().get(0).getIdentifier());
		
		String nodeTypeValue = "";
		// Each node is copied with only its Label and a freshly computed node type; other node
		// annotations are not carried over.
		for (Node node : getMergedNetwork().getGraph().getNodes()) {
			cleanNetwork.getGraph().addNode(node.getIdentifier());
			cleanData.put(node.getIdentifier(), "Label", getMergedNetwork().getDataAnnotation(node.getIdentifier(), "Label"));
			nodeTypeValue = getNodeType(node.getIdentifier());
			cleanData.put(node.getIdentifier(), NODE_TYPE_ATTRIBUTE, nodeTypeValue);
		}
		
		String arcId = "";
		String tail = "";
		String head = "";
		for (Arc arc : getMergedNetwork().getGraph().getArcs()) {
			arcId = arc.getIdentifier();
			// Endpoints come from splitting the arc ID at "->", not from the arc object, so
			// "Urine_x->MF0001" links node Urine_x to MF0001; both were added by the node loop
			// above.
			tail = arcId.split("->")[0];
			head = arcId.split("->")[1];
			cleanNetwork.getGraph().addArc(arc.getIdentifier(), cleanNetwork.getGraph().getNode(tail), cleanNetwork.getGraph().getNode(head));
			// Only these three arc attributes carry over; methodname_score is the one
			// getAbsSpearmanScore parses later.
			cleanData.put(arc.getIdentifier(),"interactionType", getMergedNetwork().getDataAnnotation(arc.getIdentifier(), "interactionType"));
			cleanData.put(arc.getIdentifier(),"qval", getMergedNetwork().getDataAnnotation(arc.getIdentifier(), "qval"));
			cleanData.put(arc.getIdentifier(),"methodname_score", getMergedNetwork().getDataAnnotation(arc.getIdentifier(), "methodname_score"));
		}
		// The data is attached only after it has been filled.
		cleanNetwork.addData(cleanData);
		
		return cleanNetwork;
	}
	
	/**
	 * Helper function to return the metacardis node type (Godule, Metabolite, Clinical parameter, Genus)
	 * based on the node ID.
	 */
	private String getNodeType(String nodeId){
		String nodeTypeValue = "";
		// Checks run in a fixed order and the first hit wins: Godule pattern, then the Urine
		// prefix, then the clinical list, and any other ID falls through to Genus.
		if (nodeId.matches(GODULE_REGEXP)){
			nodeTypeValue = GODULE_NODE_TYPE;
		}
		else if (nodeId.startsWith(METABOLITE_PREFIX)) {
			nodeTypeValue = METABOLITE_NODE_TYPE;
		}
		else if (CLINICAL_PARAMS.contains(nodeId)) {
			nodeTypeValue = CLINICAL_PARAM_NODE_TYPE;
		}
		else {
			nodeTypeValue = GENUS_NODE_TYPE;
		}
		return nodeTypeValue;
	}
	
	/**
	 * Helper function to return the absolute value of Spearman's rho score from the edge annotation.
	 */
	private double getAbsSpearmanScore(String edge){
		// The cast assumes the annotation is a Vector of strings; only its first entry is read, so
		// an empty vector throws.
		Vector<String> scores = (Vector<String>) getMergedNetwork().getDataAnnotation(edge, "methodname_score");
		String methodScore = scores.iterator().next();
		// The text after "=" is parsed and made absolute, e.g. "spearman=-0.35" gives 0.35; a
		// missing "=" or a non-numeric value throws.
		return Math.abs(Double.parseDouble(methodScore.split("=")[1]));
	}

	/**
	 * Filter out the edges in the merged network that have a Spearman's rho value
	 * below the given threshold.
	 */
	public GraphDataLinker discardEdgesBelowThreshold(){

		// The data is attached at once, so getDatas().get(0) below refers to it.
		GraphDataLinker subnetwork = GraphDataLinker.newGraphDataLinker(Graph.newGraph("metacardis filtered"));
		Data metacardisTriplets = Data.newData("metacardis filtered data");
		subnetwork.addData(metacardisTriplets);

		for (Arc arc : getMergedNetwork().getGraph().getArcs()) {

			// Arcs are judged one by one; a node enters the result only through an arc that
			// passes.
			if (getAbsSpearmanScore(arc.getIdentifier()) > getSpearmanThreshold()){

				String source = arc.getIdentifier().split("->")[0];
				String target = arc.getIdentifier().split("->")[1];

				/*
				 * Add the nodes and their node type, if not yet present in the filtered network: 
				 */
				if (!subnetwork.getGraph().hasNode(target)){
					subnetwork.getGraph().addNode(target);
					subnetwork.getDatas().get(0).put(target, NODE_TYPE_ATTRIBUTE, getNodeType(target));
				}
				if (!subnetwork.getGraph().hasNode(source)){
					subnetwork.getGraph().addNode(source);
					subnetwork.getDatas().get(0).put(source, NODE_TYPE_ATTRIBUTE, getNodeType(source));
				}
				
				subnetwork.getGraph().addArc(arc.getIdentifier(), subnetwork.getGraph().getNode(source), subnetwork.getGraph().getNode(target));
				GraphAttributeTools.copyElementAnnotationsToNewNetwork(getMergedNetwork(), subnetwork, arc.getIdentifier());
			}
		}
		
		return subnetwork;
	}
	
	
	/**
	 * Filter the merged metacardis network to only contain triplets composed of each one
	 * of the following: something at the level of genus, something at the level of a metabolite and 
	 * something at the level of a clinical factor. 
	 * 
	 * TODO: this is hardcoded and should be done in a more generic way.
	 */
	public GraphDataLinker filterMergedMetacardisNetwork(){
		
		// These flags, types and weights are reused across iterations and set afresh for each
		// triangle before being read.
		boolean metabolitePresent = false;
		boolean genusPresent = false;
		boolean clinicalFactorPresent = false;
		
		int tripletCounter = 0;
		int selectedTripletCounter = 0;
		
		boolean edge12Present = false;
		boolean edge23Present = false;
		boolean edge13Present = false;
		
		String nodeType1 = "";
		String nodeType2 = "";
		String nodeType3 = "";
		
		double weightEdge12 = Double.NaN;
		double weightEdge23 = Double.NaN;
		double weightEdge13 = Double.NaN;
		
		GraphDataLinker subnetwork = GraphDataLinker.newGraphDataLinker(Graph.newGraph("metacardis triplets"));
		Data metacardisTriplets = Data.newData("metacardis triplets data");
		subnetwork.addData(metacardisTriplets);
		
		System.out.println("Looping over triplets...");
		
		// Every ordered triple of nodes is tried, so work grows with the cube of the node count,
		// and a triangle of three distinct nodes is reached once per ordering, six times.
		for (Node node1 : getMergedNetwork().getGraph().getNodes()) {
			for (Node node2 : getMergedNetwork().getGraph().getNodes()) {
				for (Node node3 : getMergedNetwork().getGraph().getNodes()) {
					
					String edge12 = node1.getIdentifier().toString() + "->" + node2.getIdentifier().toString();
					String edge21 = node2.getIdentifier().toString() + "->" + node1.getIdentifier().toString();
					
					String edge13 = node1.getIdentifier().toString() + "->" + node3.getIdentifier().toString();
					String edge31 = node3.getIdentifier().toString() + "->" + node1.getIdentifier().toString();
					
					String edge23 = node2.getIdentifier().toString() + "->" + node3.getIdentifier().toString();
					String edge32 = node3.getIdentifier().toString() + "->" + node2.getIdentifier().toString();
					
					// A pair counts as linked when an arc exists in either direction.
					if (getMergedNetwork().getGraph().hasArc(edge12) || getMergedNetwork().getGraph().hasArc(edge21)) {
						edge12Present = true;
					}
					else {
						edge12Present = false;
					}
					
					if (getMergedNetwork().getGraph().hasArc(edge23) || getMergedNetwork().getGraph().hasArc(edge32)) {
						edge23Present = true;
					}
					else {
						edge23Present = false;
					}
					
					if (getMergedNetwork().getGraph().hasArc(edge13) || getMergedNetwork().getGraph().hasArc(edge31)) {
						edge13Present = true;
					}
					else {
						edge13Present = false;
					}
					
					if (edge12Present && edge23Present && edge13Present) {
						/*
						 * Avoid self loops by filtering cliques which contain at least two identical elements:
						 */
						if (node1.getIdentifier().equals(node2.getIdentifier()) || node1.getIdentifier().equals(node3.getIdentifier()) || node2.getIdentifier().equals(node3.getIdentifier())) {
							continue;
						}
						nodeType1 = getNodeType(node1.getIdentifier());
						nodeType2 = getNodeType(node2.getIdentifier());
						nodeType3 = getNodeType(node3.getIdentifier());
						
						/*
						 * Only look at triplets without any similar node types:
						 */
						if (nodeType1.equals(nodeType2) || nodeType2.equals(nodeType3) || nodeType1.equals(nodeType3)){
							continue;
						}
						
						// Counts orderings, so each qualifying triangle adds six.
						tripletCounter += 1;
						
						/*
						 * We are only interested in triplets which linked a clinical factor to a metabolite to a genus.
						 */
						if (nodeType1.equals(CLINICAL_PARAM_NODE_TYPE) || nodeType2.equals(CLINICAL_PARAM_NODE_TYPE) || nodeType3.equals(CLINICAL_PARAM_NODE_TYPE)) {
							clinicalFactorPresent = true;
						}
						else {
							clinicalFactorPresent = false;
						}
						if (nodeType1.equals(GENUS_NODE_TYPE) || nodeType2.equals(GENUS_NODE_TYPE) || nodeType3.equals(GENUS_NODE_TYPE)) {
							genusPresent = true;
						}
						else {
							genusPresent = false;
						}
						if (nodeType1.equals(METABOLITE_NODE_TYPE) || nodeType2.equals(METABOLITE_NODE_TYPE) || nodeType3.equals(METABOLITE_NODE_TYPE)) {
							metabolitePresent = true;
						}
						else {
							metabolitePresent = false;
						}
						
						// Because the three types are distinct, this holds exactly when the
						// triangle has one clinical node, one metabolite and one genus, which
						// leaves out any triangle containing a Godule.
						if (metabolitePresent && clinicalFactorPresent && genusPresent) {
							selectedTripletCounter += 1;
							System.out.println(node1.getIdentifier() + " " + node2.getIdentifier() + " " + node3.getIdentifier());							
							
							// Nodes are added before any edge passes the threshold test, so a node
							// can remain in the result with no arcs if all its triangle edges
							// score at or below the threshold.
							if (!subnetwork.getGraph().hasNode(node1.getIdentifier())) {
								subnetwork.getGraph().addNode(node1.getIdentifier());
								subnetwork.getDatas().get(0).put(node1.getIdentifier(), NODE_TYPE_ATTRIBUTE, nodeType1);
							}
							if (!subnetwork.getGraph().hasNode(node2.getIdentifier())) {
								subnetwork.getGraph().addNode(node2.getIdentifier());
								subnetwork.getDatas().get(0).put(node2.getIdentifier(), NODE_TYPE_ATTRIBUTE, nodeType2);
							}
							if (!subnetwork.getGraph().hasNode(node3.getIdentifier())) {
								subnetwork.getDatas().get(0).put(node3.getIdentifier(), NODE_TYPE_ATTRIBUTE, nodeType3);
								subnetwork.getGraph().addNode(node3.getIdentifier());
							}
							
							// A pair already present in either direction is skipped, which keeps
							// the six orderings from adding the same edge again.
							if (!subnetwork.getGraph().hasArc(edge12) && !subnetwork.getGraph().hasArc(edge21)) {
								// The ID switches to the reverse arc when that exists in the
								// input, so the stored arc keeps the input orientation; if both
								// directions exist, the reverse is used.
								if (getMergedNetwork().getGraph().hasArc(edge21)) {
									edge12 = edge21;
								}
								// A pair that fails the threshold is not stored, so it is scored
								// and rejected again on each later ordering.
								weightEdge12 = getAbsSpearmanScore(edge12);
								if (weightEdge12 > getSpearmanThreshold()){
									subnetwork.getGraph().addArc(edge12, subnetwork.getGraph().getNode(edge12.split("->")[0]), subnetwork.getGraph().getNode(edge12.split("->")[1]));
									GraphAttributeTools.copyElementAnnotationsToNewNetwork(getMergedNetwork(), subnetwork, edge12);
								}
							}
							
							// Same steps for the node1-node3 pair.
							if (!subnetwork.getGraph().hasArc(edge13) && !subnetwork.getGraph().hasArc(edge31)) {
								if (getMergedNetwork().getGraph().hasArc(edge31)) {
									edge13 = edge31;
								}
								weightEdge13 = getAbsSpearmanScore(edge13);
								if (weightEdge13 > getSpearmanThreshold()){
									subnetwork.getGraph().addArc(edge13, subnetwork.getGraph().getNode(edge13.split("->")[0]), subnetwork.getGraph().getNode(edge13.split("->")[1]));
									GraphAttributeTools.copyElementAnnotationsToNewNetwork(getMergedNetwork(), subnetwork, edge13);
								}
							}
							
							// Same steps for the node2-node3 pair.
							if (!subnetwork.getGraph().hasArc(edge23) && !subnetwork.getGraph().hasArc(edge32)) {
								if (getMergedNetwork().getGraph().hasArc(edge32)) {
									edge23 = edge32;
								}
								weightEdge23 = getAbsSpearmanScore(edge23);
								if (weightEdge23 > getSpearmanThreshold()){
									subnetwork.getGraph().addArc(edge23, subnetwork.getGraph().getNode(edge23.split("->")[0]), subnetwork.getGraph().getNode(edge23.split("->")[1]));
									GraphAttributeTools.copyElementAnnotationsToNewNetwork(getMergedNetwork(), subnetwork, edge23);
								}
							}
						}
					} 
				}
			}
		}
		
		// Both counts are of orderings, six per triangle.
		System.out.println("Identified " + tripletCounter + " triplets.");
		System.out.println("Identified " + selectedTripletCounter + " triplets with a genus, a metabolite and a clinical factor.");
				
		return subnetwork;
	}


	public GraphDataLinker getMergedNetwork() {
		return _mergedNetwork;
	}

	public void setMergedNetwork(GraphDataLinker _mergedNetwork) {
		this._mergedNetwork = _mergedNetwork;
	}

	public double getSpearmanThreshold() {
		return _spearmanThreshold;
	}

	public void setSpearmanThreshold(double _spearmanThreshold) {
		this._spearmanThreshold = _spearmanThreshold;
	}

	/**
	 * Loads a merged network from a fixed location, runs the triplet filter with threshold 0.2 and
	 * saves the result under a fixed name relative to the working directory.
	 */
	public static void main(String[] args) {

		boolean loadGDL = true;

		String mergedMetacardisLocation = "";

		if (loadGDL) {
			mergedMetacardisLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/MetaCardis/ResultPermutOnly/bip_merged.gdl";
		}
		else {
			mergedMetacardisLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/MetaCardis/ResultPermutOnly/bip_merged.gdl.txt";
		}
		
	
		GraphDataLinker mergedMetacardis = null;

		// A GDL file loads straight into a linker; the other branch parses a flat text file with
		// arcs read as directed.
		if (loadGDL) {
			mergedMetacardis = GraphDataLinker.newGraphDataLinker(mergedMetacardisLocation);
		}
		else {
			GraphFlatFileImporter graphReader = new GraphFlatFileImporter(mergedMetacardisLocation);
			graphReader.directed = true;
			graphReader.parse();
			mergedMetacardis = graphReader.getParsedGraphDataLinker();
			System.out.println("Successfully parsed network with " + mergedMetacardis.getGraph().getNumArcs() + " edges...");
		}

		MetaCardisNetworkPostprocessor postprocessor = new MetaCardisNetworkPostprocessor();
		postprocessor.setMergedNetwork(mergedMetacardis);
		postprocessor.setSpearmanThreshold(0.2);
		// The variable now holds the filtered network, which is what gets saved.
		mergedMetacardis = postprocessor.filterMergedMetacardisNetwork();
		mergedMetacardis.save("merged_metacardis_permut_filtered_rho02.gdl");
		
	}
}
