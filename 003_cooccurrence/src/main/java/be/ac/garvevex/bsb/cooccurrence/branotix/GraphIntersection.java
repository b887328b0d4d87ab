/*
 * Builds the intersection in a new network with one Data. Each arc of A is kept, with A's
 * identifier and direction, when B links the same two node identifiers either way, and the kept
 * arc and its end nodes get A's annotations. Set both networks with the constructor or the setters
 * before calling computeIntersection, then read the result with getOutputGraphDataLinker, which
 * returns null until the first call.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

/**
 * Intersects two networks: the output holds the arcs of network A whose two nodes are linked in
 * network B too (in either direction), with the annotations of A.
 */
public class GraphIntersection {

	private GraphDataLinker _graphDataLinkerA;
	private GraphDataLinker _graphDataLinkerB;
	private GraphDataLinker _outputGraphDataLinker;

	public GraphIntersection(){
	}

	public GraphIntersection(GraphDataLinker graphDataLinkerA, GraphDataLinker graphDataLinkerB){
		this._graphDataLinkerA = graphDataLinkerA;
		this._graphDataLinkerB = graphDataLinkerB;
	}

	public void computeIntersection(){
		Graph a = _graphDataLinkerA.getGraph(), b = _graphDataLinkerB.getGraph();
		Graph graph = Graph.newGraph(a.getIdentifier() + "_intersection_" + b.getIdentifier());
		_outputGraphDataLinker = GraphDataLinker.newGraphDataLinker(graph);
		_outputGraphDataLinker.addData(Data.newData(graph.getIdentifier() + " data"));
		for (Arc arc : a.getArcs()){
			String tail = a.getTail(arc).getIdentifier(), head = a.getHead(arc).getIdentifier();
			// Nodes are matched by identifier. If B lacks either end, the arc cannot be shared, so
			// B.getNode is never reached with a missing node.
			if (!b.hasNode(tail) || !b.hasNode(head)) continue;
			// Both directions are checked, so an arc x->y of A is kept even when B holds only
			// y->x.
			if (b.getArcs(b.getNode(tail), b.getNode(head)).isEmpty() && b.getArcs(b.getNode(head), b.getNode(tail)).isEmpty()) continue;
			for (String node : new String[]{tail, head}){
				// Each node is added and annotated once, the first time a kept arc touches it.
				// Nodes of A with no kept arc are left out of the output.
				if (!graph.hasNode(node)){
					graph.addNode(node);
					GraphAttributeTools.copyElementAnnotationsToNewNetwork(_graphDataLinkerA, _outputGraphDataLinker, node);
				}
			}
			graph.addArc(arc.getIdentifier(), graph.getNode(tail), graph.getNode(head));
			GraphAttributeTools.copyElementAnnotationsToNewNetwork(_graphDataLinkerA, _outputGraphDataLinker, arc.getIdentifier());
		}
		System.out.println("Intersection has " + graph.getNumNodes() + " nodes and " + graph.getNumArcs() + " arcs.");
	}

	public GraphDataLinker getOutputGraphDataLinker() {
		return _outputGraphDataLinker;
	}

	public void setGraphDataLinkerA(GraphDataLinker graphDataLinkerA) {
		this._graphDataLinkerA = graphDataLinkerA;
	}

	public void setGraphDataLinkerB(GraphDataLinker graphDataLinkerB) {
		this._graphDataLinkerB = graphDataLinkerB;
	}
}
