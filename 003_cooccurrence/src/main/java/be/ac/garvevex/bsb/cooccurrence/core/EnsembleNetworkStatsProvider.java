package be.ac.garvevex.bsb.cooccurrence.core;

import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Statistics on an ensemble network: edges per method, method support of edges and the overlap
 * of the edge sets of the methods. With multi-edges, each arc carries one method and the arcs
 * between the same two nodes form one edge; otherwise each arc lists its methods.
 */
public class EnsembleNetworkStatsProvider {

	private GraphDataLinker _network;
	private boolean _multiEdges = false;
	/** method -> node pairs supported by it */
	private Map<String, Set<String>> _methodVsEdges = new TreeMap<String, Set<String>>();
	/** node pair -> methods supporting it */
	private Map<String, Set<String>> _edgeVsMethods = new TreeMap<String, Set<String>>();

	public EnsembleNetworkStatsProvider(GraphDataLinker network){
		this._network = network;
	}

	public void computeStats(){
		_methodVsEdges.clear();
		_edgeVsMethods.clear();
		Graph graph = _network.getGraph();
		for (Arc arc : graph.getArcs()){
			String tail = graph.getTail(arc).getIdentifier(), head = graph.getHead(arc).getIdentifier();
			String edge = _multiEdges ? (tail.compareTo(head) < 0 ? tail + "->" + head : head + "->" + tail) : arc.getIdentifier();
			if (!_edgeVsMethods.containsKey(edge)) _edgeVsMethods.put(edge, new HashSet<String>());
			for (String method : GraphAttributeTools.getAttributeValueAsACollection(_network, arc.getIdentifier(), CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD)){
				_edgeVsMethods.get(edge).add(method);
				if (!_methodVsEdges.containsKey(method)) _methodVsEdges.put(method, new HashSet<String>());
				_methodVsEdges.get(method).add(edge);
			}
		}
	}

	public String getStats(){
		String stats = "Nodes=" + _network.getGraph().getNumNodes() + "\n";
		stats += "Edges=" + _edgeVsMethods.size() + "\n";
		stats += "Copresence edges=" + CooccurrenceNetworkTools.getNumberOfCopresenceEdges(_network) + "\n";
		stats += "Mutual exclusion edges=" + CooccurrenceNetworkTools.getNumberOfMutualExclusionEdges(_network) + "\n";
		for (String method : _methodVsEdges.keySet()){
			stats += "Edges of " + method + "=" + _methodVsEdges.get(method).size() + "\n";
		}
		return stats;
	}

	/**
	 * Entry i holds the number (or percentage of all edges) of edges supported by at least i+1
	 * methods.
	 */
	public DoubleMatrix1D getCumulativeEdgeSupport(boolean percent){
		DoubleMatrix1D support = new DenseDoubleMatrix1D(_methodVsEdges.size());
		for (Set<String> methods : _edgeVsMethods.values()){
			for (int i = 0; i < methods.size() && i < support.size(); i++) support.set(i, support.get(i) + 1);
		}
		if (percent && !_edgeVsMethods.isEmpty()){
			for (int i = 0; i < support.size(); i++) support.set(i, 100.0 * support.get(i) / _edgeVsMethods.size());
		}
		return support;
	}

	/**
	 * @param measure "jaccard": shared edges divided by the edges of either method
	 * @throws IllegalArgumentException for another measure
	 */
	public Matrix getSimilarityMatrix(String measure){
		if (!measure.equals("jaccard")) throw new IllegalArgumentException("Unknown similarity " + measure + "!");
		List<String> methods = new ArrayList<String>(_methodVsEdges.keySet());
		Matrix similarities = new Matrix(methods.size(), methods.size());
		for (int i = 0; i < methods.size(); i++){
			similarities.setRowName(i, methods.get(i));
			similarities.setColName(i, methods.get(i));
			for (int j = 0; j < methods.size(); j++){
				Set<String> shared = new HashSet<String>(_methodVsEdges.get(methods.get(i)));
				shared.retainAll(_methodVsEdges.get(methods.get(j)));
				Set<String> all = new HashSet<String>(_methodVsEdges.get(methods.get(i)));
				all.addAll(_methodVsEdges.get(methods.get(j)));
				similarities.getMatrix().set(i, j, (double)shared.size() / all.size());
			}
		}
		return similarities;
	}

	/**
	 * Draws the edge number of each method as a bar plot in R.
	 */
	public void plotMethodSupportUsingR(String outFile){
		List<String> methods = new ArrayList<String>(_methodVsEdges.keySet());
		DoubleMatrix1D edgeNumbers = new DenseDoubleMatrix1D(methods.size());
		for (int i = 0; i < methods.size(); i++) edgeNumbers.set(i, _methodVsEdges.get(methods.get(i)).size());
		PlotTools.plotBarplotUsingR(edgeNumbers, methods.toArray(new String[0]), "method", "edge number", "Edges per method", outFile, false);
	}

	public void setMultiEdges(boolean multiEdges) {
		this._multiEdges = multiEdges;
	}
}
