/*
 * Reads arc and node annotations of one merged co-occurrence network, held in a field, and prints
 * counts by interaction type, stability, event and taxon. It can also aggregate that network to a
 * taxonomic level, build an interaction matrix from it, or cluster it. Every instance method reads
 * _mergedNetwork, so setMergedNetwork must be called first. _taxonomicLevel names the node
 * annotation used as the taxon and defaults to TaxonomyProvider.PHYLUM.
 * convertToHigherTaxonomicLevelNetworkByAliasing replaces the stored network, so any method called
 * after it works on the aggregated network.
 */
package be.ac.garvevex.bsb.parsers.david;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphPartitioner;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class David14NetworkStatsGenerator {

	/**
	 * Arc annotation keys and stability values shared by the methods below; these fields are
	 * public, static and not final, so outside code can reassign them.
	 */
	public static String STABILITY_ATTRIB = "line_width";
	public static String INTERACTIONTYPE_ATTRIB = "line_type";
	public static String EVENTS_ATTRIB = "events";
	/**
	 * Split on "/" in generateStatistics; each value selects the sub-network of arcs whose
	 * line_width annotation equals it.
	 */
	public static String STABILITY_LEVELS = "thin/intermediate/thick";
	private GraphDataLinker _mergedNetwork;
	private String _taxonomicLevel = TaxonomyProvider.PHYLUM;
	
	/**
	 * One pass over all arcs tallies interaction type against stability and event class against
	 * stability. A second phase splits the network by stability level and prints each taxon's
	 * count and percentage among non-feature nodes. The two tallies bucket stability differently:
	 * the first treats anything other than "thick" or "intermediate" as unstable, while the second
	 * treats anything other than "thick" or "thin" as intermediate.
	 */
	public void generateStatistics() {
		Map<String, Integer> stabilityLevelVsEdgeCount = new HashMap<String, Integer>();
		String stabilityValue = "";
		String interactionType = "";
		int travelEdgeCounter = 0;
		int homeEdgeCounter = 0;
		int stableEdgesHomeOnly = 0;
		int stableEdgesBoth = 0;
		int unstableEdgesHomeOnly = 0;
		int unstableEdgesBoth = 0;
		int intermediateEdgesHomeOnly = 0;
		int intermediateEdgesBoth = 0;
		int copresences = 0;
		int mutualExclusions = 0;
		int unknownInteractionTypes = 0;
		int stableCopresences = 0;
		int intermediateCopresences = 0;
		int unstableCopresences = 0;
		int stableMutEx = 0;
		int intermediateMutEx = 0;
		int unstableMutEx = 0;
		int stableUnknown = 0;
		int intermediateUnknown = 0;
		int unstableUnknown = 0;
		
		for (Arc arc : this.getMergedNetwork().getGraph().getArcs()) {
			interactionType = this.getMergedNetwork().getDataAnnotation(arc.getIdentifier(), INTERACTIONTYPE_ATTRIB).toString();
			stabilityValue = this.getMergedNetwork().getDataAnnotation(arc.getIdentifier(), STABILITY_ATTRIB).toString();
			
			// "dashed" arcs count as mutual exclusions and "solid" arcs as copresences; any other
			// line_type, such as "sine", falls into the unknown bucket.
			if (interactionType.equals("dashed")) {
				mutualExclusions = mutualExclusions + 1;
				if (stabilityValue.equals("thick")) {
					stableMutEx++;
				} else if (stabilityValue.equals("intermediate")) {
					intermediateMutEx++;
				} else {
					unstableMutEx++;
				}
			} else if (interactionType.equals("solid")) {
				copresences = copresences + 1;
				if (stabilityValue.equals("thick")) {
					stableCopresences++;
				} else if (stabilityValue.equals("intermediate")) {
					intermediateCopresences++;
				} else {
					unstableCopresences++;
				}
			} else {
				unknownInteractionTypes = unknownInteractionTypes + 1;
				if (stabilityValue.equals("thick")) {
					stableUnknown++;
				} else if (stabilityValue.equals("intermediate")) {
					intermediateUnknown++;
				} else {
					unstableUnknown++;
				}
			}
			// Keyed by the raw stability string, so values outside the three expected levels also
			// get their own count.
			if (stabilityLevelVsEdgeCount.containsKey(stabilityValue)) {
				stabilityLevelVsEdgeCount.put(stabilityValue, stabilityLevelVsEdgeCount.get(stabilityValue) + 1);
			} else {
				stabilityLevelVsEdgeCount.put(stabilityValue, 1);
			}
			// "travel-sick" arcs are only counted and not split by stability. "home" arcs are
			// split by stability, and any other event value is treated as occurring during both
			// home and travel.
			if (this.getMergedNetwork().getDataAnnotation(arc.getIdentifier(), EVENTS_ATTRIB).toString().equals("travel-sick")) {
				travelEdgeCounter = travelEdgeCounter + 1;
			} else if (this.getMergedNetwork().getDataAnnotation(arc.getIdentifier(), EVENTS_ATTRIB).toString().equals("home")) {
				homeEdgeCounter = homeEdgeCounter + 1;
				if (stabilityValue.equals("thick")) {
					stableEdgesHomeOnly = stableEdgesHomeOnly + 1;
				} else if (stabilityValue.equals("thin")) {
					unstableEdgesHomeOnly = unstableEdgesHomeOnly + 1;
				} else {
					intermediateEdgesHomeOnly = intermediateEdgesHomeOnly + 1;
				}
			} else {
				if (stabilityValue.equals("thick")) {
					stableEdgesBoth = stableEdgesBoth + 1;
				} else if (stabilityValue.equals("thin")) {
					unstableEdgesBoth = unstableEdgesBoth + 1;
				} else {
					intermediateEdgesBoth = intermediateEdgesBoth + 1;
				}
			}
		}
		System.out.println("Copresences: " + copresences);
		System.out.println("Stable copresences: " + stableCopresences);
		System.out.println("Intermediate copresences: " + intermediateCopresences);
		System.out.println("Unstable copresences: " + unstableCopresences);
		System.out.println("Mutual exclusions: " + mutualExclusions);
		System.out.println("Stable mutual exclusions: " + stableMutEx);
		System.out.println("Intermediate mutual exclusions: " + intermediateMutEx);
		System.out.println("Unstable mutual exclusions: " + unstableMutEx);
		System.out.println("Unknown interaction type: " + unknownInteractionTypes);
		System.out.println("Stable unknown: " + stableUnknown);
		System.out.println("Intermediate unknown: " + intermediateUnknown);
		System.out.println("Unstable mutual unknown: " + unstableUnknown);
		System.out.println(stabilityLevelVsEdgeCount);
		System.out.println(homeEdgeCounter + " edges are specific to home.");
		System.out.println(travelEdgeCounter + " edges are specific to travel.");
		// Derived rather than counted: with 100 arcs, 30 home and 10 travel, 60 arcs are reported
		// as shared. This matches the number of arcs that reached the final else branch above.
		System.out.println((this.getMergedNetwork().getGraph().getNumArcs() - homeEdgeCounter - travelEdgeCounter) + " edges occur during home and travel.");
		System.out.println(stableEdgesHomeOnly + " stable edges are specific to home.");
		System.out.println(stableEdgesBoth + " stable edges during home & travel.");
		System.out.println(intermediateEdgesHomeOnly + " intermediate edges are specific to home.");
		System.out.println(intermediateEdgesBoth + " intermediate edges during home & travel.");
		System.out.println(unstableEdgesHomeOnly + " unstable edges are specific to home.");
		System.out.println(unstableEdgesBoth + " unstable edges during home & travel.");
		
		// now explore stability levels and taxonomic degrees
		List<String> stabilityLevels = DiverseTools.stringToList(STABILITY_LEVELS, "/");
		
		Map<String, Integer> taxonVsCount = new HashMap<String, Integer>();
		Map<String, Double> taxonVsPerc = new HashMap<String, Double>();
		
		for (String stabilityLevel : stabilityLevels) {
			System.out.println("Level: " + stabilityLevel);
			// Fresh maps for each level, so counts and percentages refer only to that level's
			// sub-network.
			taxonVsCount = new HashMap<String, Integer>();
			taxonVsPerc = new HashMap<String, Double>();
			GraphDataLinker subNetwork = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this._mergedNetwork, STABILITY_ATTRIB, stabilityLevel, true);
			double nodeCount = 0;
			for (Node node : subNetwork.getGraph().getNodes()) {
				// Only nodes annotated isafeature = "no" count toward the total and the taxon
				// tallies.
				if (subNetwork.getDataAnnotation(node.getIdentifier(), "isafeature").toString().equals("no")) {
					nodeCount = nodeCount + 1.0;
					String taxon = subNetwork.getDataAnnotation(node.getIdentifier(), this.getTaxonomicLevel()).toString();
					if (taxonVsCount.containsKey(taxon)) {
						taxonVsCount.put(taxon, taxonVsCount.get(taxon) + 1);
					} else {
						taxonVsCount.put(taxon, 1);
					}
				}
			}
			System.out.println(taxonVsCount.toString());
			// onePerc is 1% of the node count, so a taxon's share is count / onePerc. For example,
			// 40 nodes give 0.4, and a taxon with 10 nodes gets 25.0. If no node qualifies, the
			// map is empty and no division happens.
			double onePerc = nodeCount / (double) 100;
			System.out.println("Total node count in sub-network for stability level: " + stabilityLevel + ": " + nodeCount);
			for (String taxon : taxonVsCount.keySet()) {
				double taxonCount = (double) taxonVsCount.get(taxon);
				double taxonPerc = taxonCount / onePerc;
				taxonVsPerc.put(taxon, taxonPerc);
			}
			System.out.println(taxonVsPerc.toString());
		}
	}
	
	/**
	 * Counts arcs that occur in exactly one window, grouped by that window. A "windows" annotation
	 * such as "[7]" is stripped to "7" and split on ", "; only one-element results are counted,
	 * and they are keyed by the stripped string.
	 */
	public void countSingleWindows() {
		Map<String, Integer> windowVsCount = new HashMap<String, Integer>();
		for (Arc arc : this._mergedNetwork.getGraph().getArcs()) {
			String windows = this._mergedNetwork.getDataAnnotation(arc.getIdentifier(), "windows").toString();
			windows = windows.replace("[", "").replace("]", "");
			Set<String> windowSet = DiverseTools.stringToSet(windows, ", ");
			if (windowSet.size() == 1) {
				if (windowVsCount.containsKey(windows)) {
					windowVsCount.put(windows, windowVsCount.get(windows) + 1);
				} else {
					windowVsCount.put(windows, 1);
				}
			}
		}
		for (String window : windowVsCount.keySet()) {
			System.out.println("window " + window + " has " + windowVsCount.get(window) + " unique edges");
		}
	}
	
	/**
	 * Splits the stored network by line_type into solid, dashed and sine sub-networks and
	 * aggregates each one to the current taxonomic level. It then stores their union as the new
	 * merged network. The sine sub-network is always extracted but is only aggregated and merged
	 * when includeUnknown is true.
	 */
	public void convertToHigherTaxonomicLevelNetworkByAliasing(boolean includeUnknown) {
		GraphDataLinkerTools.removeFeaturesFromNetwork(this.getMergedNetwork());
		GraphDataLinker posSubNetwork = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this._mergedNetwork, "line_type", "solid", true);
		GraphDataLinker negSubNetwork = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this._mergedNetwork, "line_type", "dashed", true);
		GraphDataLinker unknownSubNetwork = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this._mergedNetwork, "line_type", "sine", true);
		posSubNetwork = CooccurrenceNetworkTools.createHigherTaxonLevelNetwork(posSubNetwork, this.getTaxonomicLevel(), "", 0, 0);
		// The suffixes give arcs from different sign sub-networks different identifiers, even when
		// they join the same pair of taxa.
		posSubNetwork = GraphDataLinkerTools.addSuffixToEdgeId(posSubNetwork, "_pos");
		negSubNetwork = CooccurrenceNetworkTools.createHigherTaxonLevelNetwork(negSubNetwork, this.getTaxonomicLevel(), "", 0, 0);
		negSubNetwork = GraphDataLinkerTools.addSuffixToEdgeId(negSubNetwork, "_neg");
		if (includeUnknown) {
			unknownSubNetwork = CooccurrenceNetworkTools.createHigherTaxonLevelNetwork(unknownSubNetwork, this.getTaxonomicLevel(), "", 0, 0);
			unknownSubNetwork = GraphDataLinkerTools.addSuffixToEdgeId(unknownSubNetwork, "_both");
		}
		this.setMergedNetwork(BranoTix.unionGraphDataLinker(posSubNetwork, negSubNetwork));
		if (includeUnknown) {
			this.setMergedNetwork(BranoTix.unionGraphDataLinker(this.getMergedNetwork(), unknownSubNetwork));
		}
		System.out.println("Number of nodes: " + this.getMergedNetwork().getGraph().getNumNodes());
		System.out.println("Number of edges: " + this.getMergedNetwork().getGraph().getNumArcs());
	}
	
	/**
	 * The flags are checked in the order posOnly, negOnly, unknownOnly, and the first true one
	 * chooses the line_type filter. If all three are false, the whole stored network is used. The
	 * chosen network is then turned into a matrix at the current taxonomic level.
	 */
	public Matrix convertToAdjacencyTableOnHigherTaxonomicLevel(boolean posOnly, boolean negOnly, boolean unknownOnly) {
		GraphDataLinkerTools.removeFeaturesFromNetwork(this.getMergedNetwork());
		GraphDataLinker network = null;
		if (posOnly) {
			network = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this._mergedNetwork, "line_type", "solid", true);
		} else if (negOnly) {
			network = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this._mergedNetwork, "line_type", "dashed", true);
			
		} else if (unknownOnly) {
			network = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(this._mergedNetwork, "line_type", "sine", true);
		} else {
			network = this.getMergedNetwork();
		}
		
		return CooccurrenceNetworkTools.createHigherTaxonLevelInteractionMatrix(network, this.getTaxonomicLevel(), "", "");
	}
	
	/**
	 * Wraps a plain annotation value in a one-element set and writes it back into the network's
	 * first Data object. Values whose text already starts with "[" are left untouched. For
	 * "windows", such an arc is reported because it lies in a single window.
	 */
	private void addStringToSet(String arcId, String attribute, GraphDataLinker network) {
		String str = network.getDataAnnotation(arcId, attribute).toString();
		if (!str.startsWith("[")) {
			Set<String> set = new HashSet<String>();
			set.add(str);
			if (attribute.equals("windows")) {
				System.out.println("Arc " + arcId + " is only present in window " + set);
			}
			network.getDatas().get(0).replace(arcId, attribute, set);
		}
	}
	
	/**
	 * Partitions the stored network with method GraphPartitioner.LEADING_EV and prints the
	 * partitioner's summary. It then takes the partitioner's input graph and normalizes each arc's
	 * "events" and "windows" annotations to sets before returning it.
	 */
	public GraphDataLinker clusterNetwork() {
		GraphPartitioner graphClus = new GraphPartitioner(this._mergedNetwork);
		graphClus.setDoLocal(true);
		graphClus.setParseIntraEdges(true);
		graphClus.setFast(true);
		graphClus.setClusterMethod(GraphPartitioner.LEADING_EV);
		graphClus.partitionGraph();
		System.out.println(graphClus.toString());
		
		GraphDataLinker clusteredNetwork = graphClus.getInputGraph();
		
		for (Arc arc : clusteredNetwork.getGraph().getArcs()) {
			this.addStringToSet(arc.getIdentifier(), "events", clusteredNetwork);
			this.addStringToSet(arc.getIdentifier(), "windows", clusteredNetwork);
		}
		return clusteredNetwork;
	}
	
	public GraphDataLinker getMergedNetwork() {
		return _mergedNetwork;
	}
	
	public void setMergedNetwork(GraphDataLinker _mergedNetwork) {
		this._mergedNetwork = _mergedNetwork;
	}
	
	public String getTaxonomicLevel() {
		return _taxonomicLevel;
	}
	
	public void setTaxonomicLevel(String _taxonomicLevel) {
		this._taxonomicLevel = _taxonomicLevel;
	}
	
	/**
	 * Imports the merged network from a flat file as a directed graph, keeping only the listed
	 * node and edge attributes. It then sets the taxonomic level to "class" and runs only
	 * countSingleWindows.
	 */
	public static void main(String[] args) {
		String networkLocation = "/Users/user/Documents/BSB_Lab/Results/David-2014/Final/Merged/david14_winsize20_overlap10_merged.txt";
		// The node attributes are the lineage levels defined in David14NetworkMerger plus degree,
		// taxon and isafeature. The edge attributes include every arc key read by the methods
		// above.
		String nodeAttribsString = David14NetworkMerger.LINEAGE_LEVELS + "/degree/taxon/isafeature";
		String edgeAttribsString = "line_width/line_type/windows/window_number/cooc_method/color/events";
		ArrayList<String> nodeAttribs = new ArrayList<String>();
		ArrayList<String> edgeAttribs = new ArrayList<String>();
		nodeAttribs.addAll(DiverseTools.stringToList(nodeAttribsString, "/"));
		edgeAttribs.addAll(DiverseTools.stringToList(edgeAttribsString, "/"));
		GraphFlatFileImporter importer = new GraphFlatFileImporter(networkLocation);
		importer.setNodeAttributesToImport(nodeAttribs);
		importer.setEdgeAttributesToImport(edgeAttribs);
		importer.directed = true;
		importer.parse();
		GraphDataLinker network = importer.getParsedGraphDataLinker();
		System.out.println("Read in network with " + network.getGraph().getNumArcs() + " edges.");
		
		David14NetworkStatsGenerator statsGenerator = new David14NetworkStatsGenerator();
		statsGenerator.setMergedNetwork(network);
		statsGenerator.setTaxonomicLevel("class");
		statsGenerator.countSingleWindows();
		
	}
	
}
