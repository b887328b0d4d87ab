package be.ac.teltetia.info.bioedge.graphutilities.algorithms.randomize;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Random;

/**
 * Creates random graphs by repeatedly swapping the arcs of an original graph
 */
public class MyRandomGraph {
	
	/**
	 * Original graph
	 */
	private Graph originalGraph;
	
	private Graph workingGraph;
	
	private Random random;
	
	private Arc[] arcs;
	
	private int size;
	
	/**
	 * 
	 * @param graph original graph
	 */
	public MyRandomGraph(Graph graph) {
		this.originalGraph = graph;
		this.workingGraph =  copy(originalGraph);
		size = workingGraph.getNumArcs();
		this.arcs = new Arc[size];
		int i=0;
		for(Arc arc : workingGraph.getArcs()){
			arcs[i] = arc;
			i++;
		}
		this.random = new Random();
	}
	
	/**
	 * 
	 * @param steps number of iterations to apply
	 * @return a random graph with similar degree sequence
	 */
	public Graph nextGraph(int steps) {
		for(int step=0; step<steps; step++) {
			for(int i=0; i< size; i++) { //tentative de multiplications des changements sur le nombre d'arc
				int j = random.nextInt(size);
				if(!swapEdges(i,j) && hasSwap(i)) {	
					i--;
				}
			}
		}
		return copy(workingGraph);
	}
	
	/**
	 * 
	 * @param steps number of iterations to apply
	 * @param maxSimilarity the iterations stop as soon as the similarity to the original graph falls below this value.
	 * @return a copy of the randomized graph
	 */
	public Graph nextGraph(int steps, double maxSimilarity) {
		for(int step=0; step<steps; step++) {
			for(int i=0; i< size; i++) { //tentative de multiplications des changements sur le nombre d'arc
				int j = random.nextInt(size);
				if(!swapEdges(i,j) && hasSwap(i)) {	
					i--;
				}
			}
			if(maxSimilarity>getSimilarity(workingGraph, originalGraph))
				break;
		}
		return copy(workingGraph);
	}
	
	private boolean swapEdges(int i, int j) {
		Arc a1 = arcs[i];
		Arc a2 = arcs[j];
		Node n11 = workingGraph.getTail(a1);
		Node n12 = workingGraph.getHead(a1);
		Node n21 = workingGraph.getTail(a2);
		Node n22 = workingGraph.getHead(a2);
		
		
		// conditions to avoid self arc and multi arcs
		if(canSwap(a1, a2)) {
			workingGraph.removeArc(a1);
			workingGraph.removeArc(a2);
			arcs[i] = workingGraph.addArc(a1.getIdentifier(), n11, n22);
			arcs[j] = workingGraph.addArc(a2.getIdentifier(), n21, n12);
			return true;	
		} else {
			return false;
		}
		
	}
	
	private boolean canSwap(Arc a1, Arc a2) {
		Node n11 = workingGraph.getTail(a1);
		Node n12 = workingGraph.getHead(a1);
		Node n21 = workingGraph.getTail(a2);
		Node n22 = workingGraph.getHead(a2);
		return (a1!=a2) && (n11!=n21) && (n12!=n22) && (n11!=n22) && (n12!=n21) &&
				(!workingGraph.getSuccessors(n11).contains(n22)) && (!workingGraph.getSuccessors(n21).contains(n12));
	}
	
	private boolean hasSwap(int i) {
		for(int j=0; j<size; j++) {
			if(canSwap(arcs[i], arcs[j])) {
				return true;
			}
		}
		return false;
	}
	
	private Graph copy(Graph origGraph){
		Graph g = Graph.newGraph(origGraph.getIdentifier());
		for(Node n : origGraph.getNodes()){
			g.addNode(n.getIdentifier());
		}
		for(Arc a : origGraph.getArcs()){
			g.addArc(a.getIdentifier(), 
					g.getNode(origGraph.getTail(a).getIdentifier()), 
					g.getNode(origGraph.getHead(a).getIdentifier()));
		}
		return g;
	}
	
	private double getSimilarity(Graph g1, Graph g2){
		double count = 0.0;
		for(Arc a : g1.getArcs()){
			if(!g2.getArcs(g2.getNode(g2.getTail(a).getIdentifier()), 
					       g2.getNode(g2.getHead(a).getIdentifier()) ).isEmpty()){
				count++;
			}
		}
		return count/size;
	}
}
