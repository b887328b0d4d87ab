/*
 * Measures, for a series of co-occurrence networks each paired with an abundance matrix, how the
 * share of positive ("copresence") edges differs between nodes whose prevalence or abundance falls
 * below a threshold and nodes at or above it. checkBias drives the run: for each index i it loads
 * network i and matrix i, and analyseNetwork scores every node from its matrix row and fills row i
 * of four count matrices (total and positive edges, below and above), with one column per
 * threshold. After all networks are done, computePep turns those counts into percentages, which
 * main writes out. In collect mode the threshold step is skipped, and per-node prevalence and
 * abundance percentages are gathered into host or soil lists according to the network's host flag.
 * All setters must be called before checkBias, and the network, matrix and host-status lists are
 * read by the same index, so they need equal length and matching order.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphImporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.VectorToolsProvider;

import cern.colt.matrix.DoubleMatrix1D;

import branotix.util.IOProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configured through its setters, then run once through checkBias; results are read back through
 * the pep getters or the host and soil list getters.
 */
public class NetworkBiasExplorer {

	private String _networkFolder = "";
	private String _matrixFolder = "";
	/**
	 * Network file names; entry i is paired with entry i of _matrixNames and entry i of
	 * _hostStatus, and it also becomes the row i name in the result matrices.
	 */
	private List<String> _networkNames = new ArrayList<String>();
	private List<String> _matrixNames = new ArrayList<String>();
	/**
	 * Per-network flag deciding whether collected percentages go to the host lists (true) or the
	 * soil lists (false).
	 */
	private List<Boolean> _hostStatus = new ArrayList<Boolean>();
	/**
	 * True scores a node by the number of matrix columns where its value is above zero; false
	 * scores it by the sum of its row.
	 */
	private boolean _prevalence = false;
	/**
	 * Chooses how analyseNetwork splits edges for each threshold: true builds two sub-networks and
	 * drops the arcs that join them, false counts incident arcs node by node.
	 */
	private boolean _intraArcs = false;
	/**
	 * When true, analyseNetwork only collects per-node percentages, and no edge counts or
	 * percentages are computed.
	 */
	private boolean _collectPrevAbund = false;
	/**
	 * Threshold values in percent, of the maximal row sum or, in prevalence mode, of the column
	 * number; in automatic mode analyseNetwork replaces them with quantile values for each
	 * network.
	 */
	private List<Double> _thresholds = new ArrayList<Double>();
	/**
	 * "gdl" reads the network file directly; any other value reads a flat file at the network path
	 * plus ".txt".
	 */
	private String _format = "gdl";
	private boolean _setThresholdsAutomatically = false;

	/**
	 * Edge count matrices: row i is network i and column j is threshold j. analyseNetwork fills
	 * them and computePep turns them into percentages.
	 */
	private Matrix _totalEdgesBelowT = new Matrix();
	private Matrix _totalEdgesAboveT = new Matrix();
	private Matrix _positiveEdgesBelowT = new Matrix();
	private Matrix _positiveEdgesAboveT = new Matrix();
	/**
	 * Percentage levels from 0 to 100 in steps of 10, used to pick quantiles when thresholds are
	 * set automatically.
	 */
	private ArrayList<Double> _range = new ArrayList<Double>();
	
	private Matrix _pepAboveT = new Matrix(); // positive edge percentages above threshold T
	private Matrix _pepBelowT = new Matrix(); // positive edge percentages below threshold T
	/**
	 * Per-node percentages, gathered only in collect mode and appended across all networks in load
	 * order; nothing here clears them between runs.
	 */
	private ArrayList<Double> _hostPrevalences = new ArrayList<Double>();
	private ArrayList<Double> _hostAbundances = new ArrayList<Double>();
	private ArrayList<Double> _soilPrevalences = new ArrayList<Double>();
	private ArrayList<Double> _soilAbundances = new ArrayList<Double>();
	
	/**
	 * When true, each loaded network is also written as a tab-separated file in the network
	 * folder; for a non-gdl format this is the same path the network was read from.
	 */
	public boolean exportNetworks = false;
	
	
	/**
	 * @param i network index
	 */
	private GraphDataLinker loadNetwork(int i){
		// Reads network i either directly or through the flat-file importer using the attribute
		// lists below, then names its graph after the file name.
		GraphDataLinker network = null;
		String location = this.getNetworkFolder() + File.separator + this.getNetworkNames().get(i);
		// The same node and edge attribute lists go to the importer and to the optional export
		// call.
		ArrayList<String> nodeAttribs = new ArrayList<String>();
		nodeAttribs.add("Label");
		nodeAttribs.add("degree");
		
		ArrayList<String> edgeAttribs = new ArrayList<String>();
		edgeAttribs.add("interactionType");
		edgeAttribs.add("weight");
		edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD);
		edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.METHOD_NUMBER);
		edgeAttribs.add(CooccurrenceNetworkBuilder.P_VALUE);
		edgeAttribs.add(CooccurrenceNetworkBuilder.Q_VALUE);
		edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.COOCMETHOD_AND_INTERACTIONTYPE);
		
		// used by merged networks:
		edgeAttribs.add(EnsembleMultiEdgeNetworkMerger.COOCMETHODNAMES_AND_PVALUES);
		
		if(this.getFormat().equals("gdl")){
			
			network = GraphDataLinker.newGraphDataLinker(location);
			
		}else{
			// Example: network name "volcano.gdl" in tab format is read from "volcano.gdl.txt" in
			// the network folder.
			GraphImporter importer = new GraphFlatFileImporter(location+".txt");
			
			importer.setEdgeAttributesToImport(edgeAttribs);
			importer.setNodeAttributesToImport(nodeAttribs);
			// Arcs are imported as directed.
			importer.directed = true;
			importer.parse();
			
			network = importer.getParsedGraphDataLinker();
			
		}
		// analyseNetwork uses the identifier set here as the row name of every result matrix.
		network.getGraph().setIdentifier(this.getNetworkNames().get(i));
		System.out.println("Loaded network "+this.getNetworkNames().get(i));
		
		if(this.exportNetworks){
			IOProvider.handleOutput(network, this.getNetworkFolder() + File.separator + this.getNetworkNames().get(i) + ".txt", "tab", nodeAttribs, edgeAttribs, false);
			
		}
		
		
		return network;
	}
	
	/**
	 * @param i matrix index
	 */
	private Matrix loadMatrix(int i){
		// Reads matrix i from the matrix folder; a node is scored only if one of this matrix's row
		// names equals the node identifier.
		Matrix matrix = new Matrix();
		matrix.readMatrix(this.getMatrixFolder() + File.separator + this.getMatrixNames().get(i), false);
		return matrix;
	}

	/**
	 * @param i network index
	 */
	private void analyseNetwork(GraphDataLinker network, Matrix matrix, int i){
		
		// Scores each node of network i from the matrix row with the same identifier. It then
		// either collects percentages or, for every threshold j, fills cell (i, j) of the four
		// edge matrices; i also selects the host status.
		System.out.println("Processing network " + network.getGraph().getIdentifier());
		System.out.println("Does network have host status? "+this.getHostStatus().get(i));
		System.out.println("Number of nodes in network "+network.getGraph().getIdentifier()+": "+network.getGraph().getNumNodes());
		System.out.println("Number of edges in network "+network.getGraph().getIdentifier()+": "+network.getGraph().getNumArcs());
		
		
		// 1) find for each node in network its abundance/prevalence
		
		// compute row sums in matrix of abundances
		DoubleMatrix1D rowSums = MatrixToolsProvider.getSumVector(matrix, false, true);
		
		// The largest row sum is the 100% reference for abundance thresholds and for collected
		// abundance percentages.
		double maxAbundance = StatsProvider.getMax(rowSums, true);
		
		// Used only for automatic quantile thresholds in prevalence mode.
		DoubleMatrix1D rowPrevalences = MatrixToolsProvider.getPrevalenceVector(matrix, false);
		
		// recompute thresholds based on quantiles
		if(this.isSetThresholdsAutomatically()){
			// Both lists are rebuilt for every network, so each network gets its own quantile
			// thresholds, and the list passed through setThresholds is no longer read.
			this._range = new ArrayList<Double>();
			this._thresholds = new ArrayList<Double>();
			this._range.add(0.0);
			this._range.add(10.0);
			this._range.add(20.0);
			this._range.add(30.0);
			this._range.add(40.0);
			this._range.add(50.0);
			this._range.add(60.0);
			this._range.add(70.0);
			this._range.add(80.0);
			this._range.add(90.0);
			this._range.add(100.0);
			
			
			double divide = 100.0;
			double quantile = Double.NaN;
			
			// Level q becomes the q/100 quantile of the per-row prevalence or row-sum vector.
			// Level 0 is fixed at 0.0, so in prevalence mode, where scores are counts, no node
			// falls below it.
			for(Double q : this._range){
				if(q>0.0){
					if(this.isPrevalence()){
						quantile = StatsProvider.getQuantile(rowPrevalences, q/divide, true);// column = OTU
						
					}else{
						quantile = StatsProvider.getQuantile(rowSums, q/divide, true);// column = OTU
					}
					System.out.println("Percentage: "+q+" corresponds to value: "+quantile+" according to quantiles.");
				}else{
					quantile = 0.0;
				}
				
				this._thresholds.add(quantile);
			}
			System.out.println("Updated thresholds: "+this._thresholds);
		}
		
		
		
		System.out.println("Maximal abundance in matrix: "+maxAbundance);
		// Example: a maximal row sum of 5000 gives onePercAbund 50, so a 10% threshold becomes an
		// abundance of 500.
		Double onePercAbund = maxAbundance / 100.0;
		Double colNum = (double)matrix.getMatrix().columns(); // this is the column number = maximal possible prevalence
		
		System.out.println("Column number (= maximal prevalence) in matrix "+colNum);
		// Example: 40 columns give onePercPrev 0.4.
		Double onePercPrev = colNum / 100.0;
		Double value = Double.NaN;

		
		// 3) compute rank observation abundance/prevalence depending on user and network
		int nodeIndex = 0;
		double prevalence = 0.0;
		double abundance = 0.0;
		double nodeScore = 0.0;
		Map<String, Double> nodeIdVsScore = new HashMap<String, Double>();
		
		// Nodes absent from the matrix get score NaN; later steps skip them, so they count neither
		// below nor above any threshold.
		for(Node node : network.getGraph().getNodes()){
			nodeScore = 0.0;
			prevalence = 0.0;
			abundance = 0.0;
			
			if(matrix.hasRowName(node.getIdentifier())){

				nodeIndex = matrix.getIndexOfRowName(node.getIdentifier());
				
				// In prevalence mode the score counts columns above zero; otherwise it sums the
				// row. In collect mode both are added into one score, which is not used afterwards
				// because the threshold step is skipped.
				for(int k=0; k<matrix.getMatrix().columns();k++){
					value = matrix.getMatrix().get(nodeIndex, k);
					
					if((this.isPrevalence()||this.isCollectPrevAbund()) && value >0.0){
						nodeScore++;
						prevalence++;
					}
					if(!this.isPrevalence()||this.isCollectPrevAbund()){
						nodeScore+=value;
						abundance+=value;
					}
				}
				
				nodeIdVsScore.put(node.getIdentifier(), nodeScore);
				
				// Example: 10 nonzero columns out of 40 give prevalence 25, and a row sum of 500
				// with a maximum of 5000 gives abundance 10.
				if(this.isCollectPrevAbund()){
					prevalence = prevalence/onePercPrev;
					abundance = abundance/onePercAbund;
					
					// Values above 100 are only reported; they are still stored.
					if(abundance>100.0){
						System.err.println("Abundance of node "+node.getIdentifier()+" is " + abundance+"!");
					}
					if(prevalence>100.0){
						System.err.println("Prevalence of node "+node.getIdentifier()+" is " + prevalence+"!");
					}
					
					if(this.getHostStatus().get(i)){
						this.getHostAbundances().add(abundance);
						this.getHostPrevalences().add(prevalence);
					}else{
						this.getSoilAbundances().add(abundance);
						this.getSoilPrevalences().add(prevalence);	
					}
				}
			}else{
				System.err.println("Did not find node "+node.getIdentifier()+" with degree "+network.getGraph().getDegree(node)+" in matrix...");
				nodeIdVsScore.put(node.getIdentifier(), Double.NaN);
			}
		}
		if(!this.isCollectPrevAbund()){
			
			Set<String> nodeIdsBelowThreshold = new HashSet<String>();
			
			double threshold = Double.NaN;
			// Row i of every edge matrix is named after the network identifier.
			this._positiveEdgesAboveT.setRowName(i, network.getGraph().getIdentifier());
			this._positiveEdgesBelowT.setRowName(i, network.getGraph().getIdentifier());
			this._totalEdgesAboveT.setRowName(i, network.getGraph().getIdentifier());
			this._totalEdgesBelowT.setRowName(i, network.getGraph().getIdentifier());
			
			// 4) for each threshold of interest, extract two sub-networks and analyse their interaction proportions
			for(int j=0; j<this.getThresholds().size(); j++){
				
				// minimum abundance/prevalence to consider
				threshold = this.getThresholds().get(j);

				nodeIdsBelowThreshold = new HashSet<String>();
				
				// Column names are written only while the first network is processed, from its
				// threshold values before any percent conversion. Later networks reuse those
				// names, including in automatic mode, where their own quantiles differ.
				if(i==0){
					this._positiveEdgesAboveT.setColName(j, "T_"+Double.valueOf(threshold).toString());
					this._positiveEdgesBelowT.setColName(j, "T_"+Double.valueOf(threshold).toString());
					this._totalEdgesAboveT.setColName(j, "T_"+Double.valueOf(threshold).toString());
					this._totalEdgesBelowT.setColName(j, "T_"+Double.valueOf(threshold).toString());
					
				}
				System.out.println("threshold: "+threshold);
				
				
				// Manual thresholds are percentages and are converted here to the score scale;
				// automatic ones are already quantile values on that scale. Example: 40 columns
				// and threshold 25 give 0.4 × 25 = 10 occurrences after rounding.
				if(!this.isSetThresholdsAutomatically()){
					if(this.isPrevalence()){
						Double expectedColNum = onePercPrev * threshold;
						expectedColNum = DiverseTools.round(expectedColNum, 0);
						System.out.println("Minimum prevalence "+threshold+" corresponds to minimum occurrence: "+expectedColNum);
						threshold = expectedColNum;
					}else{
						Double expectedAbundance = onePercAbund * threshold;
						System.out.println("Minimum abundance in percent "+threshold+" corresponds to minimum abundance: "+expectedAbundance);
						threshold = expectedAbundance;
					}
				}
				
				
				// The comparison is strict, so a node whose score equals the threshold stays above
				// it; unscored NaN nodes are left out.
				for(String nodeId : nodeIdVsScore.keySet()){
					
					if(!Double.isNaN(nodeIdVsScore.get(nodeId))){
						if(nodeIdVsScore.get(nodeId)<threshold) nodeIdsBelowThreshold.add(nodeId);
					}
				}
				System.out.println("Number of nodes in sub-network: "+nodeIdsBelowThreshold.size()+" below threshold "+threshold);
				
				
				// approach 1)
				if(this.isIntraArcs()){
					// Nodes are removed from this copy, not from network, which is read again for
					// later thresholds and in the checks below.
					GraphDataLinker copy = BranoTix.copyGraphDataLinker(network);
					
					GraphDataLinker sub = GraphDataLinkerTools.getGraphDataLinkerFromNodeGroup(network, nodeIdsBelowThreshold, "below_"+threshold);
					this._totalEdgesBelowT.getMatrix().set(i, j, sub.getGraph().getNumArcs());
					// Positive edges are those whose interactionType attribute is "copresence".
					GraphDataLinker posSub = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(sub, "interactionType", "copresence", true);
					this._positiveEdgesBelowT.getMatrix().set(i, j, posSub.getGraph().getNumArcs());
					System.out.println("Total edge number below threshold: "+sub.getGraph().getNumArcs());
					System.out.println("Positive edge number below threshold: "+posSub.getGraph().getNumArcs());
						
					
					// Nodes are gathered first and removed afterwards, so the loop never removes
					// from the collection it is iterating.
					Set<Node> nodesToRemove = new HashSet<Node>();
					for(Node node : copy.getGraph().getNodes()){
						if(nodeIdsBelowThreshold.contains(node.getIdentifier()) || Double.isNaN(nodeIdVsScore.get(node.getIdentifier()))){
							nodesToRemove.add(node);
						}
					}
					for(Node node : nodesToRemove){
						copy.getGraph().removeNode(node);
					}
					GraphDataLinker posCopy = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(copy, "interactionType", "copresence", true);
					System.out.println("Total edge number above threshold: "+copy.getGraph().getNumArcs());
					System.out.println("Positive edge number above threshold: "+posCopy.getGraph().getNumArcs());
					
					this._totalEdgesAboveT.getMatrix().set(i, j, copy.getGraph().getNumArcs());
					this._positiveEdgesAboveT.getMatrix().set(i, j, posCopy.getGraph().getNumArcs());
					
					// The difference covers arcs joining the two sides plus any arc that touches
					// an unscored node, since neither sub-network keeps those.
					int subnetworkEdges = sub.getGraph().getNumArcs() + copy.getGraph().getNumArcs();
					System.out.println((network.getGraph().getNumArcs()-subnetworkEdges)+" edges connecting sub-networks not considered.");
					
					// The missing nodes are the unscored ones; the loop below reports each of
					// them.
					int subnetworkNodes = sub.getGraph().getNumNodes() + copy.getGraph().getNumNodes();
					System.out.println("Missing nodes: "+(network.getGraph().getNumNodes()-subnetworkNodes));
					
					// debug to find out why some nodes were getting lost..
					for(Node node : network.getGraph().getNodes()){
						
						if(!sub.getGraph().hasNode(node.getIdentifier()) && !copy.getGraph().hasNode(node.getIdentifier())){
							System.err.println("Node "+node.getIdentifier()+" absent from both sub-networks! Degree: "+network.getGraph().getDegree(node)+", score: "+nodeIdVsScore.get(node.getIdentifier()));
						}
					}
					
				}
				// approach 2)
				else{
					// for each scored node: count incident edges below and above threshold
					double posArcNumBelowT = 0.0;
					double posArcNumAboveT = 0.0;
					double totalArcNumBelowT = 0.0;
					double totalArcNumAboveT = 0.0;
					
					// Counts are made per node, so one arc can be added at each of its scored
					// ends, possibly once below and once above; the totals are therefore not plain
					// arc counts of the network.
					for(Node node : network.getGraph().getNodes()){
						if(!Double.isNaN(nodeIdVsScore.get(node.getIdentifier()))){
							Set<Arc> incidentArcs = network.getGraph().getIncidentArcs(node);
							
							if(nodeIdsBelowThreshold.contains(node.getIdentifier())){
								totalArcNumBelowT += (double)incidentArcs.size();
							}else{
								totalArcNumAboveT += (double)incidentArcs.size();
							}
							
							for(Arc arc : incidentArcs){
								
								// Each incident arc is counted as positive only if its type is
								// "copresence", and it goes to the side of the node being visited.
								String interactionType = CooccurrenceNetworkTools.getInteractionType(network, arc.getIdentifier(), "interactionType", false);
								if(interactionType.equals("copresence")){
									if(nodeIdsBelowThreshold.contains(node.getIdentifier())){
										posArcNumBelowT++;
									}else{
										posArcNumAboveT++;
									}
								}
							}
						}
					}
					System.out.println("Arcs of nodes above threshold: "+totalArcNumAboveT);
					this._totalEdgesAboveT.getMatrix().set(i, j, totalArcNumAboveT);
					this._totalEdgesBelowT.getMatrix().set(i, j, totalArcNumBelowT);
					this._positiveEdgesAboveT.getMatrix().set(i, j, posArcNumAboveT);
					this._positiveEdgesBelowT.getMatrix().set(i, j, posArcNumBelowT);
				}
			}
			
			
		}
	}
	

	/**
	 * creates matrix to store the positive edge percentages above or below the set threshold of the minimal node observation abundance/prevalence
	 * 
	 * @param belowT if set to true, percentages are computed for edges connected to nodes below the threshold T of interest, otherwise, the nodes from the half of the network which are 'richer' are considered
	 */
	private void computePep(boolean belowT){
		// Sized by the current threshold list, which in automatic mode holds 11 values after
		// analyseNetwork. Row and column names are copied from the above-threshold total matrix,
		// which carries the same names as the other three.
		Matrix pepMat = new Matrix(this._networkNames.size(), this._thresholds.size());
		pepMat.setRowNames(this._totalEdgesAboveT.getRowNames());
		pepMat.setColNames(this._totalEdgesAboveT.getColNames());
		
		double totalEdgeNum = Double.NaN;
		double posEdgeNum = Double.NaN;
		double pep = Double.NaN;
		double onePerc = Double.NaN;
		
		for(int i=0;i<pepMat.getMatrix().rows();i++){
			for(int j=0;j<pepMat.getMatrix().columns();j++){
				
				if(belowT){
					totalEdgeNum = this._totalEdgesBelowT.getMatrix().get(i,j);
					posEdgeNum = this._positiveEdgesBelowT.getMatrix().get(i,j);
				}else{
					totalEdgeNum = this._totalEdgesAboveT.getMatrix().get(i,j);
					posEdgeNum = this._positiveEdgesAboveT.getMatrix().get(i,j);
				}
				
				// Zero positive edges give 0 directly, which also stops 0/0 from producing NaN
				// when a side has no edges. Otherwise pep = 100 × positive / total; for example,
				// 30 positive edges out of 120 give onePerc 1.2 and pep 25.
				if(posEdgeNum==0){
					pep = 0.0;
				}else{
					onePerc  = totalEdgeNum/100.0;
					pep = posEdgeNum/onePerc;
				}
				pepMat.getMatrix().set(i, j, pep);
			}
		}
		if(belowT){
			this.setPepBelowT(pepMat);
		}else{
			this.setPepAboveT(pepMat);
		}
	}
	
	
	
	/**
	 * Entry point after configuration: sizes the result matrices, processes every network in list
	 * order, and then derives percentages or reports the collected counts.
	 */
	public void checkBias(){
		
		// 1) initialise placeholder matrices for edge numbers, to be stored over thresholds for each network
		// col names: each threshold T, row names: each network
		// automatic thresholds always give 11 columns (0%..100% in steps of 10%)
		int thresholdNum = this.isSetThresholdsAutomatically() ? 11 : this.getThresholds().size();
		this._totalEdgesBelowT = new Matrix(this.getNetworkNames().size(), thresholdNum);
		this._totalEdgesAboveT = new Matrix(this.getNetworkNames().size(), thresholdNum);
		this._positiveEdgesBelowT = new Matrix(this.getNetworkNames().size(), thresholdNum);
		this._positiveEdgesAboveT = new Matrix(this.getNetworkNames().size(), thresholdNum);
		// Placeholders only; in non-collect mode computePep replaces both once every network is
		// processed.
		this.setPepAboveT(new Matrix(this._networkNames.size(), this._thresholds.size()));
		this.setPepBelowT(new Matrix(this._networkNames.size(), this._thresholds.size()));
		
		
		// 2) For each network:
		for(int i=0; i<this.getNetworkNames().size(); i++){
			
			// 2.1) load matrix and network
			GraphDataLinker network = this.loadNetwork(i);
			
			
			// Matrix i must describe the same samples as network i, because node identifiers are
			// looked up among its row names.
			Matrix matrix = this.loadMatrix(i);
			
			this.analyseNetwork(network, matrix, i);
			
		}
		
		// computePep runs only after the loop, because it reads every row of the edge matrices.
		if(!this.isCollectPrevAbund()){
			this.computePep(true);
			this.computePep(false);
		}else{
			System.out.println("Obtained "+this._hostAbundances.size()+" host OTU abundances.");
			System.out.println("Obtained "+this._hostPrevalences.size()+" host OTU prevalences.");
			System.out.println("Obtained "+this._soilAbundances.size()+" soil OTU abundances.");
			System.out.println("Obtained "+this._soilPrevalences.size()+" soil OTU prevalences.");
		}
	}
	
	
	
	///////////////////////////// GETTER /////////////////////////////////
	
	
	

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}
	public String getFormat() {
		return _format;
	}

	public void setFormat(String _format) {
		this._format = _format;
	}
	

	public String getMatrixFolder() {
		return _matrixFolder;
	}

	public void setMatrixFolder(String _matrixFolder) {
		this._matrixFolder = _matrixFolder;
	}


	public List<String> getNetworkNames() {
		// Returns the stored list itself, so changes made by the caller affect the next run.
		return _networkNames;
	}

	public void setNetworkNames(List<String> _networkNames) {
		this._networkNames = _networkNames;
	}

	public List<String> getMatrixNames() {
		return _matrixNames;
	}

	public void setMatrixNames(List<String> _matrixNames) {
		this._matrixNames = _matrixNames;
	}

	public List<Boolean> getHostStatus() {
		return _hostStatus;
	}

	public void setHostStatus(List<Boolean> _hostStatus) {
		this._hostStatus = _hostStatus;
	}

	public boolean isPrevalence() {
		return _prevalence;
	}

	public void setPrevalence(boolean _prevalence) {
		this._prevalence = _prevalence;
	}

	public boolean isIntraArcs() {
		return _intraArcs;
	}

	public void setIntraArcs(boolean _intraArcs) {
		this._intraArcs = _intraArcs;
	}

	public boolean isCollectPrevAbund() {
		return _collectPrevAbund;
	}

	public void setCollectPrevAbund(boolean _collectPrevAbund) {
		this._collectPrevAbund = _collectPrevAbund;
	}

	public List<Double> getThresholds() {
		return _thresholds;
	}

	public void setThresholds(List<Double> _thresholds) {
		this._thresholds = _thresholds;
	}

	public boolean isSetThresholdsAutomatically() {
		return _setThresholdsAutomatically;
	}

	public void setSetThresholdsAutomatically(boolean _setThresholdsAutomatically) {
		this._setThresholdsAutomatically = _setThresholdsAutomatically;
	}
	
	public Matrix getPepAboveT() {
		return _pepAboveT;
	}

	private void setPepAboveT(Matrix _pepAboveT) {
		this._pepAboveT = _pepAboveT;
	}

	public Matrix getPepBelowT() {
		return _pepBelowT;
	}

	private void setPepBelowT(Matrix _pepBelowT) {
		this._pepBelowT = _pepBelowT;
	}

	public ArrayList<Double> getHostPrevalences() {
		return _hostPrevalences;
	}

	private void setHostPrevalences(ArrayList<Double> _hostPrevalences) {
		this._hostPrevalences = _hostPrevalences;
	}

	public ArrayList<Double> getHostAbundances() {
		// analyseNetwork appends through this getter; the list is never emptied, so calling
		// checkBias again adds to earlier values.
		return _hostAbundances;
	}

	private void setHostAbundances(ArrayList<Double> _hostAbundances) {
		this._hostAbundances = _hostAbundances;
	}

	public ArrayList<Double> getSoilPrevalences() {
		return _soilPrevalences;
	}

	private void setSoilPrevalences(ArrayList<Double> _soilPrevalences) {
		this._soilPrevalences = _soilPrevalences;
	}

	public ArrayList<Double> getSoilAbundances() {
		return _soilAbundances;
	}

	private void setSoilAbundances(ArrayList<Double> _soilAbundances) {
		this._soilAbundances = _soilAbundances;
	}


	
	///////////////////////////// MAIN /////////////////////////////////

	public static void main(String[] args){
		
		// if test = false, compute real results on all networks
		boolean test = false;
		// nonorm selects the matrix folder and the spelling of three matrix file names.
		boolean nonorm = false;
		String matrixFolder = "";
		String networkFolder = "/Users/researcher/Documents/Lab/Results/Quiime/FINAL_NETWORKS";
		
		if(nonorm){
			matrixFolder = "/Users/researcher/Documents/Lab/Results/Quiime/InputEnvSpec/nonormselectedclasses";
		}else{
			matrixFolder = "/Users/researcher/Documents/Lab/Results/Quiime/InputEnvSpec/classes";
		}
		
		
		// Seven soil flags, then eight host flags, matching in order the fifteen networks listed
		// below.
		List<Boolean> hostStatus = new ArrayList<Boolean>();
		// Soil networks
		hostStatus.add(false);
		hostStatus.add(false);
		hostStatus.add(false);
		hostStatus.add(false);
		hostStatus.add(false);
		hostStatus.add(false);
		hostStatus.add(false);
		// Host networks
		hostStatus.add(true);
		hostStatus.add(true);
		hostStatus.add(true);
		hostStatus.add(true);
		hostStatus.add(true);
		hostStatus.add(true);
		hostStatus.add(true);
		hostStatus.add(true);
		
		
		// Test mode keeps only volcano and intestine_houston, with one flag each, and the
		// thresholds 40, 50 and 60.
		if(test){
			hostStatus = new ArrayList<Boolean>();
			hostStatus.add(false);
			hostStatus.add(true);
			
		}
		
		List<String> networkNames = new ArrayList<String>();
		if(!test){
			networkNames.add("canyon.gdl");
			networkNames.add("cryocarb.gdl");
			networkNames.add("coniferousforests.gdl");
			networkNames.add("grasslands.gdl");
			networkNames.add("moistforests.gdl");
			networkNames.add("tundra.gdl");
		}
		networkNames.add("volcano.gdl");
		
		networkNames.add("intestine_houston.gdl");
		if(!test){
			networkNames.add("intestine.gdl");
			networkNames.add("nasalcavity_houston.gdl");
			networkNames.add("oralcavity_houston.gdl");
			networkNames.add("oralcavity.gdl");
			networkNames.add("skin_houston.gdl");
			networkNames.add("skin.gdl");
			networkNames.add("vagina_houston.gdl");
		}

		List<String> matrixNames = new ArrayList<String>();
		if(!test){
			matrixNames.add("canyon.txt");
			if(!nonorm){
				matrixNames.add("CryoCARB_2.txt"); // name weird, check when computed...
			}else{
				matrixNames.add("cryocarb.txt");
			}
			if(!nonorm){
				matrixNames.add("coniferousforests.txt");
			}else{
				matrixNames.add("coniferousforest.txt");
			}
			
			matrixNames.add("grasslands.txt");
			if(!nonorm){
				matrixNames.add("moistforests.txt");
			}else{
				matrixNames.add("moistforest.txt");
			}
			
			matrixNames.add("tundra.txt");
		}
		
		matrixNames.add("volcano.txt");
		
		matrixNames.add("intestine_houston.txt");
		if(!test){
			matrixNames.add("intestine.txt");
			matrixNames.add("nasalcavity_houston.txt");
			matrixNames.add("oralcavity_houston.txt");
			matrixNames.add("oralcavity.txt");
			matrixNames.add("skin_houston.txt");
			matrixNames.add("skin.txt");
			matrixNames.add("vagina_houston.txt");
		}

		List<Double> thresholds = new ArrayList<Double>();
		if(!test){
		
			thresholds.add(0.0);
			thresholds.add(10.0);
			thresholds.add(20.0);
			thresholds.add(30.0);
		}
		thresholds.add(40.0);
		thresholds.add(50.0);
		thresholds.add(60.0);
		if(!test){	
			thresholds.add(70.0);
			thresholds.add(80.0);
			thresholds.add(90.0);
			thresholds.add(100.0);
		}
		
		NetworkBiasExplorer explorer = new NetworkBiasExplorer();
		explorer.exportNetworks = false;
		
		explorer.setMatrixFolder(matrixFolder);
		explorer.setNetworkFolder(networkFolder);
		// Tab format means each network is read from its name plus ".txt", for example
		// "canyon.gdl.txt".
		explorer.setFormat("tab");
		explorer.setMatrixNames(matrixNames);
		explorer.setNetworkNames(networkNames);
		// Prevalence scoring with per-node incident-arc counting.
		explorer.setPrevalence(true);
		explorer.setIntraArcs(false);
		// With automatic thresholds, each network replaces the values listed above.
		explorer.setSetThresholdsAutomatically(true);
		
		// With automatic mode on, checkBias replaces this list for each network and sizes the edge
		// matrices for 11 thresholds.
		explorer.setThresholds(thresholds);
		explorer.setCollectPrevAbund(false);
		
		explorer.setHostStatus(hostStatus);
		explorer.checkBias();
		
		// Output files are written relative to the working directory.
		if(explorer.isCollectPrevAbund()){
			VectorToolsProvider.exportVector(explorer.getHostAbundances(), "hostabundances.txt");
			VectorToolsProvider.exportVector(explorer.getHostPrevalences(), "hostprevalences.txt");
			VectorToolsProvider.exportVector(explorer.getSoilAbundances(), "soilabundances.txt");
			VectorToolsProvider.exportVector(explorer.getSoilPrevalences(), "soilprevalences.txt");
		}else{
			explorer.getPepAboveT().writeMatrix("pepAboveT.txt", "\t", true, true);
			explorer.getPepBelowT().writeMatrix("pepBelowT.txt", "\t", true, true);
		}
		
	}


}
