package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Map;

/**
 * Tools for networks of taxa from several body sites.
 */
public class TaxaBodysiteBranoTix {

	private static String BODYSITE_ATTRIB = "bodysite";

	/**
	 * Annotates each node that has a body site with the habitat of that body site
	 * (GraphDataLinkerTools.HABITAT_ATTRIB).
	 */
	public static void setBodysiteHabitatType(GraphDataLinker network, Map<String, String> bodysiteVsHabitat){
		for (Node node : network.getGraph().getNodes()){
			Object bodysite = network.getDataAnnotation(node.getIdentifier(), BODYSITE_ATTRIB);
			if (bodysite != null && bodysiteVsHabitat.containsKey(bodysite.toString())){
				network.getDatas().get(0).replace(node.getIdentifier(), GraphDataLinkerTools.HABITAT_ATTRIB, bodysiteVsHabitat.get(bodysite.toString()));
			}
		}
	}
}
