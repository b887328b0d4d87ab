package be.ac.teltetia.info.bioedge.graphutilities.algorithms.randomize;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Random;

/**
 * Create a random version of the original graph (same degree distribution) using a edge swapping approach.
 * Randomizing the graph does not affect the original graph.
 *
 */
public class StaticUndirectedRandomGraph {

	/**
	 * 
	 * @param originalGraph original graph
	 * @param steps number of iterations to apply
	 * @param maxSimilarity the iterations stop as soon as the similarity to the original graph is at most this value.
	 * @return the randomized copy of the original graph
	 */
	public static Graph randomizeGraph(Graph originalGraph, int steps, double maxSimilarity) {
		int size = originalGraph.getNumArcs();
		Graph workingGraph = copy(originalGraph);
		Arc[] arcs = new Arc[size];
		int k=0;
		for(Arc arc : workingGraph.getArcs()){
			arcs[k] = arc;
			k++;
		}
		Random random = new Random();
		for(int step=0; step<steps; step++) {
			for(int i=0; i< size; i++) { //tentative de multiplications des changements sur le nombre d'arc
				int j = random.nextInt(size);
				swapEdges(workingGraph, arcs, i,j,random);
			}
			if(maxSimilarity>=getSimilarity(workingGraph, originalGraph))
				return workingGraph;
		}
		return workingGraph;		
	}

	/**
	 * Tries to swap the endpoints of the arcs at positions i and j,
	 * choosing randomly between the two possible swaps when both are allowed.
	 * @param workingGraph the graph being randomized
	 * @param arcs the arcs of the working graph
	 * @param i index of the first arc
	 * @param j index of the second arc
	 * @param r the random generator used to choose the swap
	 * @return true if the arcs were swapped
	 */
	private static boolean swapEdges(Graph workingGraph, Arc[] arcs, int i, int j, Random r) {
		Arc a1 = arcs[i];
		Arc a2 = arcs[j];
		Node n11 = workingGraph.getTail(a1);
		Node n12 = workingGraph.getHead(a1);
		Node n21 = workingGraph.getTail(a2);
		Node n22 = workingGraph.getHead(a2);


		// conditions to avoid self arc and multi arcs
		if((a1!=a2) && (n11!=n21) && (n12!=n22) && (n11!=n22) && (n12!=n21)) {
			boolean cas1 = true;
			if(workingGraph.areAdjacent(n11,n22) || workingGraph.areAdjacent(n12,n21)) {
				cas1 = false;
			}
			boolean cas2 = true;
			if(workingGraph.areAdjacent(n11,n21) || workingGraph.areAdjacent(n12,n22)) {
				cas2 = false;
			}
			if(cas1 && cas2) {
				if(r.nextBoolean()) {
					cas1 = false;
				} else {
					cas2 = false;
				}
			}
			if(cas1) {
				workingGraph.removeArc(a1);
				workingGraph.removeArc(a2);
				arcs[i] = workingGraph.addArc(a1.getIdentifier(), n11, n22);
				arcs[j] = workingGraph.addArc(a2.getIdentifier(), n21, n12);
				return true;	
			} else if(cas2) {
				workingGraph.removeArc(a1);
				workingGraph.removeArc(a2);
				arcs[i] = workingGraph.addArc(a1.getIdentifier(), n11, n21);
				arcs[j] = workingGraph.addArc(a2.getIdentifier(), n12, n22);
				return true;	
			}
			return false;
		} else {
			return false;
		}

	}

	private static Graph copy(Graph origGraph){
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

	private static double getSimilarity(Graph g1, Graph g2){
		double count = 0.0;
		for(Arc a : g1.getArcs()){
			String n1 = g1.getTail(a).getIdentifier();
			String n2 = g1.getHead(a).getIdentifier();
			if(g2.areAdjacent(g2.getNode(n1), g2.getNode(n2))){
				count++;
			}
		}
		return count/(double)g1.getNumArcs();
	}
	
	public static void main(String[] args) {
		Graph g = Graph.newGraph("test");
		Node n1 = g.addNode("1");
		Node n2 = g.addNode("2");
		Node n3 = g.addNode("3");
		Node n4 = g.addNode("4");
		Node n5 = g.addNode("5");
		Node n6 = g.addNode("6");
		g.addArc("b", n5, n6);
		g.addArc("c", n3, n2);
		g.addArc("d", n4, n1);
		System.out.println(g.getNodes());
		System.out.println(g.getArcs());
		Graph g2 = copy(g);
		System.out.println(g2.getNodes());
		System.out.println(g2.getArcs());
		Graph g3 = randomizeGraph(g, 100,0);
		System.out.println(g3.getNodes());
		System.out.println(g3.getArcs());
		g3 = randomizeGraph(g, 10,0);
		System.out.println(g3.getNodes());
		System.out.println(g3.getArcs());
		g3 = randomizeGraph(g, 10,0);
		System.out.println(g3.getNodes());
		System.out.println(g3.getArcs());
		System.out.println(g.getArcs());
	}
}
