/*
 * Builds a per-node table that links abundance and prevalence in a matrix to co-occurrence degree
 * in a matching network, for a list of network/matrix pairs. createTable drives the flow: for each
 * index it loads the network (optionally pruning edges) and the matrix with the same index, and
 * analyseNetwork stores one property list per node. Each list is keyed by node id plus network
 * name. After all pairs are processed, the accumulated map is written through the inherited table
 * writer, one row per key. The network and matrix name lists must be set beforehand and aligned by
 * position.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphImporter;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configured through setters, then run by createTable; main shows one such configuration.
 */
public class AbundanceVsDegreeGroupExplorer extends GenericTableGenerator {
	
	private String _networkFolder = "";
	private String _matrixFolder = "";
	private List<String> _networkNames = new ArrayList<String>();
	private List<String> _matrixNames = new ArrayList<String>();
	private String _networkFormat = "";
	private boolean _compRobust = false;
	private boolean _noFeats = false;
	/**
	 * Maps "nodeId_networkName" to nine values in the order of the output columns; it is never
	 * cleared, so repeated createTable calls on one instance carry earlier rows forward.
	 */
	private Map<String, List<Double>> _nodeIdVsProperties = new HashMap<String, List<Double>>();
	
	/**
	 * Reads network i either as a gdl file or as a directed flat file limited to the listed node
	 * and edge attributes, names the graph after its list entry, and in compRobust mode drops arcs
	 * lacking support from the two distance measures.
	 */
	private GraphDataLinker loadNetwork(int i){
		GraphDataLinker network = null;
		String location = this.getNetworkFolder()+File.separator+this.getNetworkNames().get(i);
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
		edgeAttribs.add(EnsembleMultiEdgeNetworkMerger.COOCMETHODNAMES_AND_PVALUES);
		// Any format other than "gdl" is read as flat text with ".txt" appended, so the entry
		// "canyon.gdl" in flat mode opens "canyon.gdl.txt".
		if(this.getNetworkFormat().equals("gdl")){
			network = GraphDataLinker.newGraphDataLinker(location);
		} else {
			GraphImporter importer = new GraphFlatFileImporter(location+".txt");
			importer.setEdgeAttributesToImport(edgeAttribs);
			importer.setNodeAttributesToImport(nodeAttribs);
			importer.directed = true;
			importer.parse();
			network = importer.getParsedGraphDataLinker();
		}
		// The identifier set here is what the progress messages in analyseNetwork print.
		network.getGraph().setIdentifier(this.getNetworkNames().get(i));
		System.out.println("Loaded network "+this.getNetworkNames().get(i));
		if(this.isCompRobust()){
			String kld = "dist"+CooccurrenceFromEnsembleNetworkBuilder.METHOD_METRIC_SEPARATOR+"kullbackleibler";
			String bray = "dist"+CooccurrenceFromEnsembleNetworkBuilder.METHOD_METRIC_SEPARATOR+"bray";
			Set<String> arcsToRemove = new HashSet<String>();
			// Arcs are collected first and removed in a second loop, so the graph's arc collection
			// is not modified while it is being iterated.
			for(Arc arc : network.getGraph().getArcs()){
				Collection<String> methods = GraphAttributeTools.getAttributeValueAsACollection(network, arc.getIdentifier(), CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD);
				// An arc survives if its method attribute contains either the Kullback-Leibler or
				// the Bray distance label; every other arc is removed.
				if(!methods.contains(kld) && !methods.contains(bray)){
					arcsToRemove.add(arc.getIdentifier());
				}
			}
			System.out.println("Removing "+arcsToRemove.size()+" edges without support by a compositionality-robust measure.");
			for(String arcToRemove : arcsToRemove){
				network.getGraph().removeArc(network.getGraph().getArc(arcToRemove));
			}
			System.out.println(network.getGraph().getNumArcs()+" edges remain.");
			return(network);
		} else {
			return(network);
		}
	}
	
	/**
	 * The matrix file name is taken at the same index as the network, so the two lists must
	 * correspond entry by entry.
	 */
	private Matrix loadMatrix(int i){
		Matrix matrix = new Matrix();
		matrix.readMatrix(this.getMatrixFolder()+File.separator+this.getMatrixNames().get(i), false);
		return(matrix);
	}
	
	/**
	 * For every node found as a matrix row, computes prevalence (columns with a value above zero),
	 * abundance (row sum), prevalence as a percent of columns, abundance percentile class, total
	 * degree, and the counts and percentages of copresence and mutual exclusion edges. Nodes
	 * absent from the matrix get no entry.
	 */
	private void analyseNetwork(GraphDataLinker network, Matrix matrix, int counter){
		System.out.println("Processing network "+network.getGraph().getIdentifier());
		System.out.println("Number of nodes in network "+network.getGraph().getIdentifier()+": "+network.getGraph().getNumNodes());
		System.out.println("Number of edges in network "+network.getGraph().getIdentifier()+": "+network.getGraph().getNumArcs());
		String networkName = this._networkNames.get(counter);
		DoubleMatrix1D rowSums = MatrixToolsProvider.getSumVector(matrix, false, true);
		// One percent of the maximum prevalence is columns/100; with 50 columns that is 0.5.
		double maxPrevalence = matrix.getMatrix().columns();
		double hundred = 100.0;
		double onePercPrev = maxPrevalence/hundred;
		// percentiles 1..100 of the row sums (abundances)
		DoubleMatrix1D abundanceQuantiles = new DenseDoubleMatrix1D(100);
		double percent = Double.NaN;
		double quantile = Double.NaN;
		int counter2 = 0;
		// Index i-1 holds the quantile at i/100, so index 99 holds the quantile at 1.0.
		for(int i = 1;i <= 100;i++){
			percent = ((double)(Integer.valueOf(i)))/hundred;
			quantile = StatsProvider.getQuantile(rowSums, percent, true);
			abundanceQuantiles.set(counter2, quantile);
			counter2++;
		}
		int nodeIndex = 0;
		double value = Double.NaN;
		double abundance = Double.NaN;
		double prevalence = Double.NaN;
		double abundanceQuant = Double.NaN;
		double prevalencePerc = Double.NaN;
		double degree = Double.NaN;
		double posDeg = Double.NaN;
		double negDeg = Double.NaN;
		double onePerc = Double.NaN;
		double posPerc = Double.NaN;
		double negPerc = Double.NaN;
		String interactionType = "";
		List<Double> nodeProps = new ArrayList<Double>();
		boolean isFeat = false;
		for(Node node : network.getGraph().getNodes()){
			if(network.hasDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB) && network.getDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB).equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)){
				isFeat = true;
			} else {
				isFeat = false;
			}
			// With noFeats set, nodes annotated as features are skipped; otherwise every node is
			// processed.
			if(!this.isNoFeats() || (this.isNoFeats() && !isFeat)){
				// These are reset for each node because the counters are declared outside the
				// loop.
				posDeg = 0.0;
				negDeg = 0.0;
				abundance = 0.0;
				prevalence = 0.0;
				abundanceQuant = 0.0;
				nodeProps = new ArrayList<Double>();
				if(matrix.hasRowName(node.getIdentifier())){
					nodeIndex = matrix.getIndexOfRowName(node.getIdentifier());
					// Prevalence counts strictly positive entries only, while every entry,
					// including negative ones, is added to abundance.
					for(int j = 0;j < matrix.getMatrix().columns();j++){
						value = matrix.getMatrix().get(nodeIndex, j);
						if(value > 0.0){
							prevalence++;
						}
						abundance += value;
					}
					// A node with zero prevalence is reported but still stored.
					if(prevalence == 0.0){
						System.err.println("Node "+node.getIdentifier()+" in network "+networkName+" has a prevalence of 0!");
					}
					// Edges whose interaction type is neither copresence nor mutual exclusion
					// count toward the total degree but toward neither signed count.
					for(Arc arc : network.getGraph().getIncidentArcs(node)){
						interactionType = CooccurrenceNetworkTools.getInteractionType(network, arc.getIdentifier(), "interactionType", false);
						if(interactionType.equals("copresence")){
							posDeg++;
						} else if(interactionType.equals("mutualExclusion")){
							negDeg++;
						}
					}
					// Scans from the top percentile down and takes the highest j whose quantile
					// the abundance strictly exceeds. An abundance above the 40th but not the 41st
					// percentile gets 40, and one not above the first percentile keeps 0.
					for(int j = 100;j > 0;j--){
						if(abundance > abundanceQuantiles.get(j-1)){
							abundanceQuant = Integer.valueOf(j);
							break;
						}
					}
					// Example: 10 positive entries out of 50 columns gives 10/0.5 = 20 percent.
					prevalencePerc = prevalence/onePercPrev;
					degree = Integer.valueOf(network.getGraph().getDegree(node));
					// posPerc and negPerc are shares of the total degree in percent: degree 8 with
					// 6 copresence edges gives onePerc 0.08 and posPerc 75. With degree 0, both
					// become 0/0, which is NaN.
					onePerc = degree/hundred;
					posPerc = posDeg/onePerc;
					negPerc = negDeg/onePerc;
					nodeProps.add(prevalence);
					nodeProps.add(abundance);
					nodeProps.add(prevalencePerc);
					nodeProps.add(abundanceQuant);
					nodeProps.add(degree);
					nodeProps.add(posDeg);
					nodeProps.add(negDeg);
					nodeProps.add(posPerc);
					nodeProps.add(negPerc);
					// Putting the network name in the key keeps a node that appears in several
					// networks as separate rows.
					this._nodeIdVsProperties.put(node.getIdentifier()+"_"+networkName, nodeProps);
				}
			}
		}
	}

	/**
	 * Processes all pairs first, then writes the table; the number of pairs is taken from the
	 * network name list.
	 */
	@Override
	public void createTable(String location) {
		for(int i = 0;i < this.getNetworkNames().size();i++){
			GraphDataLinker loadedNetw = this.loadNetwork(i);
			Matrix loadedMatrix = this.loadMatrix(i);
			this.analyseNetwork(loadedNetw, loadedMatrix, i);
		}
		super.setFileName(location);
		// A title set before the call is kept; otherwise a default naming the network folder is
		// used.
		if(super.getTableTitle().isEmpty()){
			this.setTableTitle("Node properties from "+this._networkFolder);
		}
		super.setHeader("");
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("NodeId");
		columnNames.add("Prevalence");
		columnNames.add("Abundance");
		columnNames.add("PrevalencePerc");
		columnNames.add("AbundanceQuant");
		columnNames.add("Degree");
		columnNames.add("PosDegree");
		columnNames.add("NegDegree");
		columnNames.add("PosPerc");
		columnNames.add("NegPerc");
		// The column order here must match the index order in which analyseNetwork fills each
		// property list.
		super.setColumnNames(columnNames);
		super.open();
		List<Double> props;
		// Rows follow HashMap key order, which is not sorted by node or network.
		for(String nodeId : this._nodeIdVsProperties.keySet()){
			props = this._nodeIdVsProperties.get(nodeId);
			super._columnVsCurrentValue.put("NodeId", nodeId);
			super._columnVsCurrentValue.put("Prevalence", props.get(0));
			super._columnVsCurrentValue.put("Abundance", props.get(1));
			super._columnVsCurrentValue.put("PrevalencePerc", props.get(2));
			super._columnVsCurrentValue.put("AbundanceQuant", props.get(3));
			super._columnVsCurrentValue.put("Degree", props.get(4));
			super._columnVsCurrentValue.put("PosDegree", props.get(5));
			super._columnVsCurrentValue.put("NegDegree", props.get(6));
			super._columnVsCurrentValue.put("PosPerc", props.get(7));
			super._columnVsCurrentValue.put("NegPerc", props.get(8));
			super.printCurrentLine();
		}
		super.close();
	}

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}

	public String getMatrixFolder() {
		return _matrixFolder;
	}

	public void setMatrixFolder(String _matrixFolder) {
		this._matrixFolder = _matrixFolder;
	}

	public List<String> getNetworkNames() {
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

	public String getNetworkFormat() {
		return _networkFormat;
	}

	public void setNetworkFormat(String _networkFormat) {
		this._networkFormat = _networkFormat;
	}
	
	public boolean isNoFeats() {
		return _noFeats;
	}

	public void setNoFeats(boolean _noFeats) {
		this._noFeats = _noFeats;
	}

	public boolean isCompRobust() {
		return _compRobust;
	}

	public void setCompRobust(boolean _compRobust) {
		this._compRobust = _compRobust;
	}

	/**
	 * Example run: flags choose host or soil datasets, normalised or not, and the output file
	 * suffix; the network and matrix lists are built in the same order so that entries pair by
	 * index.
	 */
	public static void main(String[] args) {
		boolean nonorm = true;
		boolean host = true;
		boolean noFeats = true;
		boolean compRobust = false;
		
		String type = "Soil";
		if(host){
			type = "Host";
		}
		if(compRobust){
			type+="CompRobust";
		}
		
		String matrixFolder = "";
		String networkFolder = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/Quiime/FINAL_NETWORKS";
		if(nonorm){
			matrixFolder = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/Quiime/InputEnvSpec/nonormselectedclasses";
		} else {
			matrixFolder = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/Quiime/InputEnvSpec/classes";
		}
		List<String> networkNames = new ArrayList<String>();
		if(!host){
			networkNames.add("canyon.gdl");
			networkNames.add("cryocarb.gdl");
			networkNames.add("coniferousforests.gdl");
			networkNames.add("grasslands.gdl");
			networkNames.add("moistforests.gdl");
			networkNames.add("tundra.gdl");
			networkNames.add("volcano.gdl");
		} else {
			networkNames.add("intestine_houston.gdl");
			networkNames.add("intestine.gdl");
			networkNames.add("nasalcavity_houston.gdl");
			networkNames.add("oralcavity_houston.gdl");
			networkNames.add("oralcavity.gdl");
			networkNames.add("skin_houston.gdl");
			networkNames.add("skin.gdl");
			networkNames.add("vagina_houston.gdl");
		}
		List<String> matrixNames = new ArrayList<String>();
		if(!host){
			matrixNames.add("canyon.txt");
			// Some soil matrix file names differ between the two flag settings, so each name is
			// listed explicitly per flag.
			if(!nonorm){
				matrixNames.add("CryoCARB_2.txt");
			} else {
				matrixNames.add("cryocarb.txt");
			}
			if(!nonorm){
				matrixNames.add("coniferousforests.txt");
			} else {
				matrixNames.add("coniferousforest.txt");
			}
			matrixNames.add("grasslands.txt");
			if(!nonorm){
				matrixNames.add("moistforests.txt");
			} else {
				matrixNames.add("moistforest.txt");
			}
			matrixNames.add("tundra.txt");
			matrixNames.add("volcano.txt");
		} else {
			matrixNames.add("intestine_houston.txt");
			matrixNames.add("intestine.txt");
			matrixNames.add("nasalcavity_houston.txt");
			matrixNames.add("oralcavity_houston.txt");
			matrixNames.add("oralcavity.txt");
			matrixNames.add("skin_houston.txt");
			matrixNames.add("skin.txt");
			matrixNames.add("vagina_houston.txt");
		}
		
		AbundanceVsDegreeGroupExplorer explorer = new AbundanceVsDegreeGroupExplorer();
		explorer.setFormat("text");
		explorer.setMatrixFolder(matrixFolder);
		explorer.setNetworkFolder(networkFolder);
		explorer.setMatrixNames(matrixNames);
		explorer.setNetworkNames(networkNames);
		// Flat format means each network entry is read with ".txt" appended to its name.
		explorer.setNetworkFormat("flat");
		explorer.setNoFeats(noFeats);
		explorer.setCompRobust(compRobust);
		explorer.createTable("/Users/user01/Documents/Documents_User/BSB_Lab/Results/Quiime/AbundanceVersusNegDegree/Pooled/CoNetAlpha/nodeProps"+type+".txt");
	}

}
