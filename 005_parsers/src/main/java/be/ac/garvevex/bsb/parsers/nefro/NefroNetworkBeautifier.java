package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;

import java.util.Collection;
import java.util.List;

/**
 * Adds/completes all the available lineage levels for each node of a network,
 * fills in empty levels with 'none', filters edges by a minimum method number,
 * and enters a readable label per node.
 *
 */
public class NefroNetworkBeautifier {
	
	//taxonomical levels (for e.g. lineage completing)
	public static String LINEAGE_LEVELS = "kingdom/phylum/class/order/family/genus/species";
	/**
	 * Nodes whose identifier starts with this prefix are treated as OTUs; all others are treated
	 * as named taxa.
	 */
	public static String OTU_START_STRING = "NF-";
	
	/**
	 * This reads and writes only the first data object. For non-OTU nodes, lineage parts fill the
	 * levels by position, starting at kingdom. Existing level annotations are never overwritten.
	 */
	public static GraphDataLinker completeLineages(GraphDataLinker network){
		//per line, add available data from lineage column
		List<String> levels = DiverseTools.stringToList(LINEAGE_LEVELS, "/");
		for(Node node : network.getGraph().getNodes()){
			if (network.getDatas().get(0).hasAnnotation(node.getIdentifier(), "lineage")){
				//in case two species are merged in one, their lineages are in a list still
				if(!(network.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage") instanceof String)){
					System.err.println("More than one lineage for node "+node.getIdentifier()+
							" after merge! Picking one at random.");
					System.out.println(network.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage").toString());
					@SuppressWarnings("unchecked")
					Collection<String> lineages = (Collection<String>) network.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage");
					// The lineage kept is the first one in the collection's iteration order. An
					// empty collection would throw NoSuchElementException.
					String lineage = lineages.iterator().next();
					network.getDatas().get(0).replace(node.getIdentifier(), "lineage", lineage);
				}
				
				if(!node.getIdentifier().startsWith(OTU_START_STRING)){
					//in case of taxa other than OTUs, we need to complete the information
					String lineage = network.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage").toString();
					List<String> levelValues = DiverseTools.stringToList(lineage, CooccurrenceAnalyser.LINEAGE_SEPARATOR);
					// A lineage with five parts fills kingdom through family and sets genus and
					// species to "none".
					for(int levelIndex = 0; levelIndex < levels.size(); levelIndex++){
						if(levelIndex<levelValues.size()){
							//lineage information available, do nothing if already available, otherwise add
							if(!network.hasDataAnnotation(node.getIdentifier(), levels.get(levelIndex))){
								network.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), levelValues.get(levelIndex));
							}
						} else {
							//lineage not that deep for this species
							if(!network.hasDataAnnotation(node.getIdentifier(), levels.get(levelIndex))){
								network.getDatas().get(0).put(node.getIdentifier(), levels.get(levelIndex), "none");
							}
						}
					}
				}
			}
		}
	
		return network;
	}
	
	/**
	 * Edges supported by fewer than min methods are discarded. Use the returned network.
	 */
	public static GraphDataLinker enforceMinimumMethodNumber(GraphDataLinker network, int min){
		NetworkFilterer networkFilterer = new NetworkFilterer();
		networkFilterer.setNetwork(network);
		networkFilterer.setDiscardEdgesWithLessThanGivenMethodNumber(min);
		networkFilterer.filter();
		System.out.println(networkFilterer.toString());
		return networkFilterer.getFilteredNetwork();
	}
	
	/**
	 * The value is stored under "Display". Nodes that are not OTUs, or have no lineage, take their
	 * "Label" annotation.
	 */
	public static GraphDataLinker beautifyLabel(GraphDataLinker network){
		String displayAttrib = "Display";
		for(Node node : network.getGraph().getNodes()){
			String displayValue = "";
			if (network.getDatas().get(0).hasAnnotation(node.getIdentifier(), "lineage")){
				//we have tax information here
				if(node.getIdentifier().startsWith(OTU_START_STRING)){
					//we have to pick the lowest-level assignment as a label here
					String lineage = network.getDatas().get(0).getAnnotation(node.getIdentifier(), "lineage").toString();
					List<String> levelValues = DiverseTools.stringToList(lineage, CooccurrenceAnalyser.LINEAGE_SEPARATOR);
					// The walk starts at the second-to-last element and moves toward the root past
					// "none" entries. The last element and the first are never used, so the result
					// can still be "none". The lineage needs at least two parts.
					int index = 2;
					displayValue = levelValues.get(levelValues.size()-index);
					while(displayValue.equals("none") && index < levelValues.size()){
						displayValue = levelValues.get(levelValues.size()-index);
						index++;
					}
				} else {
					//for an identified species no need to pick a lower taxonomical level, the species name suffices
					displayValue = network.getDataAnnotation(node.getIdentifier(), "Label").toString();
				}
				
			} else {
				//just pick an informative label
				displayValue = network.getDataAnnotation(node.getIdentifier(), "Label").toString();
			}
			
			System.out.println("Setting display name "+displayValue);
			network.getDatas().get(0).put(node.getIdentifier(), displayAttrib, displayValue);
		}
		
		return network;
	}
	
	public static void main(String[] args){
		String networkLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Results/Nefro/OutputBinary/nefrobin_hypergeom.gdl";
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(networkLocation);
		// Only labels are set here; lineage completion and edge filtering are not run.
		network = beautifyLabel(network);
		network.save("nefrobin_hypergeom_beautified.gdl");
	}
	
	
	
}
