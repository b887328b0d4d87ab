/*
 * Runs follow-up steps on one or two graph networks. filter replaces the first network with a
 * filtered copy, addMetadata tags each node of the first network, compareNetworks intersects both
 * networks and prints the shared arcs, and analyseMergedNetwork computes statistics at class
 * level. setNetwork must be called before any of these, and setNetwork2 before compareNetworks.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphIntersection;
import be.ac.garvevex.bsb.parsers.david.David14NetworkStatsGenerator;

public class VDPNetworkPostprocessor {
	
	private GraphDataLinker _network;
	private GraphDataLinker _network2;
	
	public void filter(int methodNumber){
		
		NetworkFilterer filterer = new NetworkFilterer();
		filterer.setNetwork(this.getNetwork());
		filterer.setDiscardEdgesWithLessThanGivenMethodNumber(methodNumber);
		filterer.filter();
		
		// The field is replaced, so later calls see only the filtered network.
		_network = filterer.getFilteredNetwork();
		
		System.out.println(filterer.toString());
		
	}
		
	public void addMetadata(){
		
		for(Node node : _network.getGraph().getNodes()){
			
			// split takes a regular expression, so identifiers are split at "VDP" plus any one
			// character. For "AB-VDP.12" the part before is "AB-", trimmed to "AB", and the sample
			// becomes "VDP.12".
			String ab = node.getIdentifier().split("VDP.")[0];
			
			if(ab.endsWith("-")){
				ab = ab.substring(0, ab.length() - 1);
			}
			
			System.out.println(ab);
			
			String sample = "VDP." + node.getIdentifier().split("VDP.")[1];
			
			// Both attributes go into the first data set of the network.
			_network.getDatas().get(0).put(node.getIdentifier(), "ABType", ab);
			_network.getDatas().get(0).put(node.getIdentifier(), "SampleId", sample);
			
		}
		
	}
	
	public void compareNetworks(){
		
		GraphIntersection intersection = new GraphIntersection(_network, _network2);
		intersection.computeIntersection();
		GraphDataLinker intersected = intersection.getOutputGraphDataLinker();
		
		for(Arc arc : intersected.getGraph().getArcs()){
			System.out.println(arc.getIdentifier());
		}
		
	}
	
	public void analyseMergedNetwork(){
		
		David14NetworkStatsGenerator statsGenerator = new David14NetworkStatsGenerator();
		statsGenerator.setMergedNetwork(_network);
		statsGenerator.setTaxonomicLevel("class");
		statsGenerator.generateStatistics();
		statsGenerator.countSingleWindows();
		
	}

	public GraphDataLinker getNetwork() {
		return _network;
	}

	public void setNetwork(GraphDataLinker _network) {
		this._network = _network;
	}

	public GraphDataLinker getNetwork2() {
		return _network2;
	}

	public void setNetwork2(GraphDataLinker _network2) {
		this._network2 = _network2;
	}

	public static void main(String [] args){
		
		String networkLocation = "/Users/user01/Documents/Documents_User01/Lab/Results/VDP/OutputCRPMerged/vdpcrp_merged.gdl";
		IOTools.getFileWithoutDir(networkLocation).replace(".gdl", "_filtered.gdl");
		
		// The network is loaded from the given file and its edge count printed, then only the
		// statistics step runs.
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(networkLocation);
		System.out.println("VDP network has " + network.getGraph().getNumArcs() + " edges.");
		
		VDPNetworkPostprocessor postproc = new VDPNetworkPostprocessor();
		postproc.setNetwork(network);
		
		postproc.analyseMergedNetwork();
		
	}

}
