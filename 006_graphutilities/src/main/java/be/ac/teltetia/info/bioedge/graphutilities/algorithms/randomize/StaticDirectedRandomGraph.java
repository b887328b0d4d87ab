package be.ac.teltetia.info.bioedge.graphutilities.algorithms.randomize;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Random;

public class StaticDirectedRandomGraph {

	/**
	 * 
	 * @param originalGraph original graph
	 * @param steps number of iterations to apply
	 * @param maxSimilarity the iterations stop as soon as the similarity to the original graph falls below this value.
	 * @return the randomized copy of the original graph
	 */
	public static Graph randomizeGraph(Graph originalGraph, int steps, double maxSimilarity) {
		int size = originalGraph.getNumArcs();
		Graph workingGraph=copy(originalGraph);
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
				swapEdges(workingGraph, arcs, i,j);
			}
			if(maxSimilarity>getSimilarity(workingGraph, originalGraph))
				return workingGraph;
		}
		return workingGraph;		
	}

	/**
	 * Tries to swap the heads of the arcs at positions i and j.
	 * @param workingGraph the graph being randomized
	 * @param arcs the arcs of the working graph
	 * @param i index of the first arc
	 * @param j index of the second arc
	 * @return true if the arcs were swapped
	 */
	private static boolean swapEdges(Graph workingGraph, Arc[] arcs, int i, int j) {
		Arc a1 = arcs[i];
		Arc a2 = arcs[j];
		Node n11 = workingGraph.getTail(a1);
		Node n12 = workingGraph.getHead(a1);
		Node n21 = workingGraph.getTail(a2);
		Node n22 = workingGraph.getHead(a2);
		
		
		// conditions to avoid self arc and multi arcs
		if((a1!=a2) && (n11!=n21) && (n12!=n22) && (n11!=n22) && (n12!=n21) &&
				(!workingGraph.getSuccessors(n11).contains(n22)) && (!workingGraph.getSuccessors(n21).contains(n12)) ) {
			workingGraph.removeArc(a1);
			workingGraph.removeArc(a2);
			arcs[i] = workingGraph.addArc(a1.getIdentifier(), n11, n22);
			arcs[j] = workingGraph.addArc(a2.getIdentifier(), n21, n12);
			return true;	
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
			if(!g2.getArcs(g2.getNode(g1.getTail(a).getIdentifier()), 
					g2.getNode(g1.getHead(a).getIdentifier()) ).isEmpty()){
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
		g.addArc("a", n1, n2);
		g.addArc("b", n1, n3);
		g.addArc("c", n3, n2);
		g.addArc("d", n4, n1);
		System.out.println(g.getNodes());
		System.out.println(g.getArcs());
		Graph g2 = copy(g);
		System.out.println(getSimilarity(g, g2));
		System.out.println(g2.getNodes());
		System.out.println(g2.getArcs());
		g2 = randomizeGraph(g, 10, 0.5);
		System.out.println(g2.getNodes());
		System.out.println(g2.getArcs());
			
	}
}
