/*
 * For each inflation value in the live list from getMclValues, findOptimalClustering copies the
 * network, partitions the copy with GraphPartitioner's MCL, and reads each node's cluster
 * attribute. From that it appends the Newman modularity and the number of distinct clusters, so
 * entry i of getModularities and of getClusterNumber belongs to inflation i. Only the copies are
 * annotated, so the input network is left as it was. The weighted and remote flags must be set
 * before the run; weighted also decides which arc weights the modularity uses.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.garvevex.bsb.cooccurrence.branotix.GraphPartitioner;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Clusters a network with MCL for each inflation value of getMclValues() and computes the
 * modularity (Newman) and cluster number of each clustering, in the same order.
 */
public class OptimalClusteringFinder {

	private GraphDataLinker _network;
	/**
	 * The getter returns this list itself, so callers fill it with inflation values before calling
	 * findOptimalClustering.
	 */
	private List<Double> _mclValues = new ArrayList<Double>();
	private List<Double> _modularities = new ArrayList<Double>();
	private List<Integer> _clusterNumber = new ArrayList<Integer>();
	private boolean _weightedMCL = false;
	private boolean _mclRemote = false;

	public OptimalClusteringFinder(GraphDataLinker network){
		_network = network;
	}

	/**
	 * Modularity of a node partition; arcs weigh 1, or the absolute value of their "weight" with
	 * weighted MCL.
	 */
	static double getModularity(GraphDataLinker network, Map<String, Integer> nodeVsCluster, boolean weighted){
		Graph graph = network.getGraph();
		double total = 0;
		Map<Integer, Double> clusterVsIntra = new HashMap<Integer, Double>(), clusterVsDegree = new HashMap<Integer, Double>();
		for (Arc arc : graph.getArcs()){
			Object weightValue = network.getDataAnnotation(arc.getIdentifier(), "weight");
			// The weight is parsed from its string form, and an arc without it weighs 1 even when
			// weighted.
			double weight = weighted && weightValue != null ? Math.abs(Double.parseDouble(weightValue.toString())) : 1.0;
			Integer tail = nodeVsCluster.get(graph.getTail(arc).getIdentifier()), head = nodeVsCluster.get(graph.getHead(arc).getIdentifier());
			total += weight;
			if (tail.equals(head)) clusterVsIntra.put(tail, weight + (clusterVsIntra.containsKey(tail) ? clusterVsIntra.get(tail) : 0));
			clusterVsDegree.put(tail, weight + (clusterVsDegree.containsKey(tail) ? clusterVsDegree.get(tail) : 0));
			clusterVsDegree.put(head, weight + (clusterVsDegree.containsKey(head) ? clusterVsDegree.get(head) : 0));
		}
		// With no arcs or only zero weights, this returns 0 before dividing by total.
		if (total == 0) return 0.0;
		double modularity = 0;
		for (Integer cluster : clusterVsDegree.keySet()){
			double intra = clusterVsIntra.containsKey(cluster) ? clusterVsIntra.get(cluster) : 0;
			modularity += intra / total - Math.pow(clusterVsDegree.get(cluster) / (2 * total), 2);
		}
		return modularity;
	}

	/**
	 * @throws IllegalStateException when mcl fails or remote MCL is asked for (only local MCL runs)
	 */
	public void findOptimalClustering(){
		// Clearing first means repeated runs do not append to earlier results.
		_modularities.clear();
		_clusterNumber.clear();
		for (Double inflation : _mclValues){
			GraphDataLinker copy = BranoTix.copyGraphDataLinker(_network);
			if (copy.getDatas().isEmpty()) copy.addData(Data.newData("clusters"));
			GraphPartitioner partitioner = new GraphPartitioner(copy);
			partitioner.setClusterMethod(GraphPartitioner.MCL);
			partitioner.setDoLocal(!_mclRemote);
			partitioner.setWeightedMCL(_weightedMCL);
			partitioner.setInflation(inflation);
			partitioner.partitionGraph();
			Map<String, Integer> nodeVsCluster = new HashMap<String, Integer>();
			for (Node node : copy.getGraph().getNodes()){
				// After partitioning, every node must carry the cluster attribute in a form that
				// parses as an integer.
				nodeVsCluster.put(node.getIdentifier(), Integer.parseInt(copy.getDataAnnotation(node.getIdentifier(), GraphPartitioner.CLUSTER_ATTRIB).toString()));
			}
			_modularities.add(getModularity(copy, nodeVsCluster, _weightedMCL));
			// Distinct cluster identifiers, counted through a set.
			_clusterNumber.add(new HashSet<Integer>(nodeVsCluster.values()).size());
		}
	}

	public List<Double> getMclValues() {
		return _mclValues;
	}

	public List<Double> getModularities() {
		return _modularities;
	}

	public List<Integer> getClusterNumber() {
		return _clusterNumber;
	}

	public void setWeightedMCL(boolean weightedMCL) {
		this._weightedMCL = weightedMCL;
	}

	public void setMclRemote(boolean mclRemote) {
		this._mclRemote = mclRemote;
	}
}
