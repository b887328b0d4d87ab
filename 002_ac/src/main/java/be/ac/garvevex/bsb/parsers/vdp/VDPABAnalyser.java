/*
 * Compares three co-occurrence networks, labelled AB, non-AB and all, each loaded as a
 * GraphDataLinker. All three must be set through the setters before analyse, which uses every one
 * of them. analyse prints edge counts, runs GraphIntersection on three pairs, and then lists AB
 * edges found in neither other network.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphIntersection;

public class VDPABAnalyser {

	private GraphDataLinker _networkAll;
	private GraphDataLinker _networkAb;
	private GraphDataLinker _networkNoab;


	public void analyse(){
		System.out.println("Edges in AB network: "+_networkAb.getGraph().getNumArcs());
		System.out.println("Edges in non-AB network: "+_networkNoab.getGraph().getNumArcs());
		System.out.println("Edges in all network: "+_networkAll.getGraph().getNumArcs());
		
		// A new GraphIntersection is created for each pair instead of resetting one instance.
		GraphIntersection gi = new GraphIntersection();
		gi.setGraphDataLinkerA(_networkNoab);
		gi.setGraphDataLinkerB(_networkAll);
		System.out.println("Intersection no AB vs all");
		gi.computeIntersection();
		gi.getOutputGraphDataLinker();
		
		gi = new GraphIntersection();
		System.out.println("Intersection AB vs all");
		gi.setGraphDataLinkerA(_networkAb);
		gi.setGraphDataLinkerB(_networkAll);
		gi.computeIntersection();
		gi.getOutputGraphDataLinker();
		
		gi = new GraphIntersection();
		System.out.println("Intersection no AB vs AB");
		gi.setGraphDataLinkerA(_networkNoab);
		gi.setGraphDataLinkerB(_networkAb);
		gi.computeIntersection();
		gi.getOutputGraphDataLinker();
		
		System.out.println("Edges unique to AB network: ");
		String tail = "";
		String head = "";
		String revEdge = "";
		for(Arc edge : _networkAb.getGraph().getArcs()){
			// Identifiers are split on '->', e.g. 'A->B' gives tail A, head B and reversed 'B->A';
			// an identifier without '->' makes index 1 throw ArrayIndexOutOfBoundsException.
			tail = edge.getIdentifier().split("->")[0];
			head = edge.getIdentifier().split("->")[1];
			revEdge = head+"->"+tail;
			// An edge counts as unique only if neither orientation is present in the all network
			// nor in the non-AB network, so direction is ignored when matching.
			if(! _networkAll.getGraph().hasArc(revEdge) && ! _networkAll.getGraph().hasArc(edge.getIdentifier())){
				if(! _networkNoab.getGraph().hasArc(revEdge) && ! _networkNoab.getGraph().hasArc(edge.getIdentifier())){
					System.out.println(edge.getIdentifier());
				}
			}
		}
		
	}


	public GraphDataLinker getNetworkAll() {
		return _networkAll;
	}


	public void setNetworkAll(GraphDataLinker _networkAll) {
		this._networkAll = _networkAll;
	}


	public GraphDataLinker getNetworkAb() {
		return _networkAb;
	}


	public void setNetworkAb(GraphDataLinker _networkAb) {
		this._networkAb = _networkAb;
	}


	public GraphDataLinker getNetworkNoab() {
		return _networkNoab;
	}


	public void setNetworkNoab(GraphDataLinker _networkNoab) {
		this._networkNoab = _networkNoab;
	}


	/**
	 * Loads the three networks from .gdl files, assigns them by role and runs the comparison.
	 */
	public static void main(String[] args) {
		String abNetworkLocation = "/Users/u0000001/Documents/Documents_Jdoe/BSB_Lab/Results/VDP/OutputAB/abfemale_ensemble_final.gdl";
		String noAbNetworkLocation = "/Users/u0000001/Documents/Documents_Jdoe/BSB_Lab/Results/VDP/OutputAB/noabfemale_ensemble_final.gdl";
		String allNetworkLocation = "/Users/u0000001/Documents/Documents_Jdoe/BSB_Lab/Results/VDP/OutputGlobal/conet_ensemble_final.gdl";
		GraphDataLinker ab = GraphDataLinker.newGraphDataLinker(abNetworkLocation);
		GraphDataLinker noab = GraphDataLinker.newGraphDataLinker(noAbNetworkLocation);
		GraphDataLinker all = GraphDataLinker.newGraphDataLinker(allNetworkLocation);
		
		VDPABAnalyser analyser = new VDPABAnalyser();
		analyser.setNetworkAb(ab);
		analyser.setNetworkAll(all);
		analyser.setNetworkNoab(noab);
		
		analyser.analyse();
	}

}
