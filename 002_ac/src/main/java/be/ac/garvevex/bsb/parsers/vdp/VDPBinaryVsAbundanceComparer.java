/*
 * Intersects a binary co-occurrence network with an abundance-based one and prints the identifier
 * of each arc in the intersection. Both setters must be called before compare. main loads the two
 * networks from files and runs the comparison once.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphIntersection;

public class VDPBinaryVsAbundanceComparer {
	
	private GraphDataLinker _binNetwork;
	private GraphDataLinker _abundNetwork;
	
	public VDPBinaryVsAbundanceComparer(){
	
	}
	
	public void compare(){
		// The binary network is passed to GraphIntersection first. Nothing is returned or stored,
		// so the intersection is only visible on standard output.
		GraphIntersection intersector = new GraphIntersection(this._binNetwork, this._abundNetwork);
		intersector.computeIntersection();
		GraphDataLinker intersection = intersector.getOutputGraphDataLinker();
		
		for (Arc arc: intersection.getGraph().getArcs()){
			System.out.println(arc.getIdentifier());
		}
	}

	public GraphDataLinker getBinNetwork() {
		return _binNetwork;
	}

	public void setBinNetwork(GraphDataLinker _binNetwork) {
		this._binNetwork = _binNetwork;
	}

	public GraphDataLinker getAbundNetwork() {
		return _abundNetwork;
	}

	public void setAbundNetwork(GraphDataLinker _abundNetwork) {
		this._abundNetwork = _abundNetwork;
	}

	public static void main(String[] args) {
		
		String binaryNetworkLocation = "/Users/user/Documents/Documents_Owner/BSB_Lab/Results/VDP/Output/vdp_bin_merged.gdl";
		String abundNetworkLocation = "/Users/user/Documents/Documents_Owner/BSB_Lab/Results/VDP/OutputGlobal/conet_ensemble_final.gdl";
		GraphDataLinker abundNetwork =  GraphDataLinker.newGraphDataLinker(abundNetworkLocation);
		GraphDataLinker binaryNetwork = GraphDataLinker.newGraphDataLinker(binaryNetworkLocation);
		
		VDPBinaryVsAbundanceComparer comparer = new VDPBinaryVsAbundanceComparer();
		comparer.setAbundNetwork(abundNetwork);
		comparer.setBinNetwork(binaryNetwork);
		comparer.compare();
		
	}

}
