/*
 * Intersects every .gdl network in a folder into one network by folding them in the order the
 * folder lists them. The first loaded graph becomes the running result, and each later graph is
 * intersected with it. Set the folder before calling intersect, then read the result through
 * getIntersectionNetwork. That result stays null when the folder holds no .gdl file. Node and edge
 * counts are printed after each step.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphIntersection;

import java.io.File;

public class VDPBinNetworkIntersector {
	
	private String _networkFolder;
	private GraphDataLinker _intersectionNetwork;

	public VDPBinNetworkIntersector(){
		this._networkFolder = "";
	}
	
	public void intersect(){
		File networkFolder = new File(this.getNetworkFolder());
		// Stays true until a .gdl file is loaded; if none is found, it also stops the final report
		// below from using the null result.
		boolean first = true;
		// File.list returns null when the path is not a readable directory, so the folder must
		// exist before intersect is called.
		for(String child : networkFolder.list()){
			if(child.endsWith(".gdl")){
				GraphDataLinker network = GraphDataLinker.newGraphDataLinker(this.getNetworkFolder() + File.separator + child);
				System.out.println("Loaded network " + child + 
						" with " + network.getGraph().getNumNodes() + " nodes and " + 
						network.getGraph().getNumArcs() + " edges.");
				if(first){
					this._intersectionNetwork = network;
					first = false;
				}else{
					// Each step replaces the running network with its intersection with the newly
					// loaded one, so files A, B and C give (A intersect B) intersect C.
					GraphIntersection intersection = new GraphIntersection(this._intersectionNetwork, network);
					intersection.computeIntersection();
					this._intersectionNetwork = intersection.getOutputGraphDataLinker();
					System.out.println("Intermediate intersection network has " + 
							this._intersectionNetwork.getGraph().getNumNodes() + " nodes and " + 
							_intersectionNetwork.getGraph().getNumArcs() + " edges.");
				}
			}
			
		}
		if(!first)
		System.out.println("Final intersection network has " + 
				this._intersectionNetwork.getGraph().getNumNodes() + " nodes and " + 
				this._intersectionNetwork.getGraph().getNumArcs() + " edges.");
	}

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}
	
	public GraphDataLinker getIntersectionNetwork(){
		return this._intersectionNetwork;
	}
	

	public static void main(String[] args) {
		String networkFolder = "/Users/someuser/Documents/BSB_Lab/Results/VDP3/OutputGlobalBinary/hypergeomNetworks/";
		VDPBinNetworkIntersector intersector = new VDPBinNetworkIntersector();
		intersector.setNetworkFolder(networkFolder);
		intersector.intersect();
		intersector.getIntersectionNetwork().save("vdpbin_hypergeom_intersect.gdl");
	}

}
