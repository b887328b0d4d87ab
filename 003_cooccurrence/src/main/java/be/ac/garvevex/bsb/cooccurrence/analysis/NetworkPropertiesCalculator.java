/*
 * Computes topological statistics of a network treated as undirected. The constructor builds an
 * index-based adjacency list once: each node gets a position from 0 to n-1 in the order the graph
 * returns them, and each position lists its neighbours' positions, with self loops dropped.
 * Breadth-first search over that list gives path length and diameter, a Brandes pass gives
 * betweenness, and neighbour pairs give clustering coefficients. Only getTopNConnectedNodes and
 * toString read the graph again, to count incident arcs and interaction types, so later graph
 * changes reach the other metrics only through a new instance.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Topological properties of a network, taken as undirected: a node's degree is its number of
 * neighbours, paths are counted in arcs between connected nodes.
 */
public class NetworkPropertiesCalculator {

	private GraphDataLinker _network;
	private List<Node> _nodes;
	/**
	 * Position of each node in _nodes; the neighbour lists store these positions instead of Node
	 * objects.
	 */
	private Map<Node, Integer> _index = new HashMap<Node, Integer>();
	/**
	 * Row i holds the positions of the neighbours of _nodes.get(i), so its size is that node's
	 * degree.
	 */
	private List<List<Integer>> _neighbours = new ArrayList<List<Integer>>();

	public NetworkPropertiesCalculator(GraphDataLinker network){
		_network = network;
		Graph graph = network.getGraph();
		_nodes = new ArrayList<Node>(graph.getNodes());
		// Each node gets the current map size, giving 0, 1, 2… in list order; all positions must
		// exist before the loop below looks neighbours up.
		for (Node node : _nodes) _index.put(node, _index.size());
		for (Node node : _nodes){
			List<Integer> neighbours = new ArrayList<Integer>();
			for (Node neighbour : graph.getNeighbors(node)){
				// Skipping the node itself keeps self loops out of degrees, distances and
				// clustering links.
				if (!neighbour.equals(node)) neighbours.add(_index.get(neighbour));
			}
			_neighbours.add(neighbours);
		}
	}

	/*
	 * Breadth-first distances from the source (-1 for unreachable nodes).
	 */
	private int[] getDistances(int source){
		// -1 marks unvisited nodes; the first visit in breadth-first order is along a shortest
		// path, so each distance is set once. For a chain 0-1-2, source 0 gives [0, 1, 2].
		int[] distances = new int[_nodes.size()];
		java.util.Arrays.fill(distances, -1);
		distances[source] = 0;
		ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
		queue.add(source);
		while (!queue.isEmpty()){
			int current = queue.poll();
			for (int next : _neighbours.get(current)){
				if (distances[next] < 0){
					distances[next] = distances[current] + 1;
					queue.add(next);
				}
			}
		}
		return distances;
	}

	/** @return mean shortest path length over all connected node pairs (NaN without any) */
	public Double calculateAveragePathLength(){
		double sum = 0;
		long pairs = 0;
		for (int source = 0; source < _nodes.size(); source++){
			for (int distance : getDistances(source)){
				// Positive distances exclude the source itself (0) and unreachable nodes (-1).
				if (distance > 0){
					sum += distance;
					pairs++;
				}
			}
		}
		return pairs == 0 ? Double.NaN : sum / pairs;
	}

	/** @return the longest shortest path between connected nodes */
	public Double calculateDiameter(){
		// Starting at 0 means unreachable nodes (-1) never win, and an empty or arcless network
		// yields 0.
		int diameter = 0;
		for (int source = 0; source < _nodes.size(); source++){
			for (int distance : getDistances(source)) diameter = Math.max(diameter, distance);
		}
		return (double) diameter;
	}

	/** @return mean node betweenness centrality (Brandes, each unordered pair counted once) */
	public Double calculateBetweenness(){
		int n = _nodes.size();
		double[] betweenness = new double[n];
		for (int s = 0; s < n; s++){
			List<Integer> order = new ArrayList<Integer>();
			List<List<Integer>> predecessors = new ArrayList<List<Integer>>();
			// paths[w] counts the shortest paths from s to w, and predecessors holds the nodes one
			// step before w on them.
			double[] paths = new double[n];
			int[] distances = new int[n];
			java.util.Arrays.fill(distances, -1);
			for (int i = 0; i < n; i++) predecessors.add(new ArrayList<Integer>());
			paths[s] = 1;
			distances[s] = 0;
			ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
			queue.add(s);
			while (!queue.isEmpty()){
				int v = queue.poll();
				order.add(v);
				for (int w : _neighbours.get(v)){
					if (distances[w] < 0){
						distances[w] = distances[v] + 1;
						queue.add(w);
					}
					// This also runs for a node discovered just above, so its first shortest path
					// is counted.
					if (distances[w] == distances[v] + 1){
						paths[w] += paths[v];
						predecessors.get(w).add(v);
					}
				}
			}
			double[] dependency = new double[n];
			// Reverse breadth-first order finishes each node's dependency before it is passed to
			// its predecessors.
			for (int k = order.size() - 1; k >= 0; k--){
				int w = order.get(k);
				for (int v : predecessors.get(w)) dependency[v] += paths[v] / paths[w] * (1 + dependency[w]);
				if (w != s) betweenness[w] += dependency[w];
			}
		}
		double sum = 0;
		// In an undirected graph each unordered pair is reached from both endpoints, hence the
		// halving. For a chain 0-1-2, the middle node gets 1 from source 0 and 1 from source 2;
		// halved this is 1, and the mean is 1/3.
		for (double value : betweenness) sum += value / 2;
		return n == 0 ? Double.NaN : sum / n;
	}

	/**
	 * Share of a node's neighbour pairs that are themselves linked; nodes with under 2 neighbours
	 * return 0. With 3 neighbours and 1 linked pair it is 2*1/(3*2) = 1/3.
	 */
	private double getClusterCoefficient(int node){
		List<Integer> neighbours = _neighbours.get(node);
		int k = neighbours.size();
		if (k < 2) return 0.0;
		int links = 0;
		for (int a = 0; a < k; a++){
			for (int b = a + 1; b < k; b++){
				if (_neighbours.get(neighbours.get(a)).contains(neighbours.get(b))) links++;
			}
		}
		return 2.0 * links / (k * (k - 1));
	}

	/** @return mean local clustering coefficient of the nodes with at least 2 neighbours (NaN without any) */
	public Double calculateClusterCoefficient(){
		double sum = 0;
		int number = 0;
		for (int node = 0; node < _nodes.size(); node++){
			if (_neighbours.get(node).size() >= 2){
				sum += getClusterCoefficient(node);
				number++;
			}
		}
		return number == 0 ? Double.NaN : sum / number;
	}

	/** @return [0] the degrees that occur (increasing), [1] the number of nodes with each */
	public List<DoubleMatrix1D> getDegreeDistribution(){
		// The TreeMap's ascending keys give the increasing degree order. Degrees 1, 1, 3 give [1,
		// 3] and [2, 1].
		TreeMap<Integer, Integer> degreeVsNumber = new TreeMap<Integer, Integer>();
		for (List<Integer> neighbours : _neighbours){
			Integer number = degreeVsNumber.get(neighbours.size());
			degreeVsNumber.put(neighbours.size(), number == null ? 1 : number + 1);
		}
		List<DoubleMatrix1D> distribution = new ArrayList<DoubleMatrix1D>();
		distribution.add(new DenseDoubleMatrix1D(degreeVsNumber.size()));
		distribution.add(new DenseDoubleMatrix1D(degreeVsNumber.size()));
		int i = 0;
		for (Integer degree : degreeVsNumber.keySet()){
			distribution.get(0).set(i, degree);
			distribution.get(1).set(i++, degreeVsNumber.get(degree));
		}
		return distribution;
	}

	/** @return [0] the degree and [1] the clustering coefficient of each node */
	public List<DoubleMatrix1D> getClusterCoefficientVersusDistribution(){
		List<DoubleMatrix1D> distribution = new ArrayList<DoubleMatrix1D>();
		distribution.add(new DenseDoubleMatrix1D(_nodes.size()));
		distribution.add(new DenseDoubleMatrix1D(_nodes.size()));
		for (int node = 0; node < _nodes.size(); node++){
			distribution.get(0).set(node, _neighbours.get(node).size());
			distribution.get(1).set(node, getClusterCoefficient(node));
		}
		return distribution;
	}

	/**
	 * Lists the n nodes with most arcs, one "node\tarc number" line each.
	 * @param posOnly count only copresence arcs
	 * @param negOnly count only mutual exclusion arcs
	 * @param interactionTypeAttrib arc attribute holding the interaction type (used with posOnly or negOnly)
	 */
	public String getTopNConnectedNodes(int n, boolean posOnly, boolean negOnly, String interactionTypeAttrib){
		final Map<String, Integer> nodeVsArcs = new HashMap<String, Integer>();
		Graph graph = _network.getGraph();
		for (Node node : _nodes){
			int arcs = 0;
			for (Arc arc : graph.getIncidentArcs(node)){
				String type = posOnly || negOnly ? CooccurrenceNetworkTools.getInteractionType(_network, arc.getIdentifier(), interactionTypeAttrib, false) : "";
				if ((!posOnly || type.equals(CooccurrenceNetworkTools.COPRESENCE)) && (!negOnly || type.equals(CooccurrenceNetworkTools.MUTUAL_EXCLUSION))) arcs++;
			}
			nodeVsArcs.put(node.getIdentifier(), arcs);
		}
		List<String> nodes = new ArrayList<String>(nodeVsArcs.keySet());
		Collections.sort(nodes, new Comparator<String>(){
			public int compare(String a, String b){
				// Sorts by decreasing arc count, with ties broken by increasing identifier, so the
				// output is stable.
				int byArcs = nodeVsArcs.get(b).compareTo(nodeVsArcs.get(a));
				return byArcs != 0 ? byArcs : a.compareTo(b);
			}
		});
		StringBuilder top = new StringBuilder();
		// An n larger than the node count lists every node.
		for (String node : nodes.subList(0, Math.min(n, nodes.size()))) top.append(node).append("\t").append(nodeVsArcs.get(node)).append("\n");
		return top.toString();
	}

	/**
	 * Runs every metric, each a breadth-first pass from every node. The copresence and mutual
	 * exclusion counts read the "interactionType" arc attribute.
	 */
	public String toString(){
		return "Nodes=" + _nodes.size() + "\nArcs=" + _network.getGraph().getNumArcs()
				+ "\nCopresence arcs=" + CooccurrenceNetworkTools.getNumberOfCopresenceEdges(_network)
				+ "\nMutual exclusion arcs=" + CooccurrenceNetworkTools.getNumberOfMutualExclusionEdges(_network)
				+ "\nAverage path length=" + calculateAveragePathLength() + "\nDiameter=" + calculateDiameter()
				+ "\nMean betweenness=" + calculateBetweenness() + "\nMean clustering coefficient=" + calculateClusterCoefficient() + "\n";
	}
}
