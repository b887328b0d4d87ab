package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.hmp.HMP16SRNAPatSchlossFullTableAnalyser;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Analyses a network whose nodes are taxa in body sites (node "taxon@bodysite", attributes
 * "taxon" and "bodysite"; metadata nodes are marked as features). Body sites are grouped into
 * the HMP body areas.
 */
public class CrossBodysiteNetworkAnalyser {

	public static String BODYSITE_ATTRIB = "bodysite";
	public static String TAXON_ATTRIB = "taxon";

	private GraphDataLinker _network;
	private Map<String, String> _bodysiteVsArea = new HashMap<String, String>();
	private Map<String, Set<String>> _taxonVsBodysites = new HashMap<String, Set<String>>();
	private String _report = "";

	public CrossBodysiteNetworkAnalyser(GraphDataLinker network){
		_network = network;
		HMP16SRNAPatSchlossFullTableAnalyser.fillBodysiteMyHabitatsMap(true);
		_bodysiteVsArea.putAll(HMP16SRNAPatSchlossFullTableAnalyser.BODYSITE_VERSUS_HABITAT);
	}

	private String getAttribute(Node node, String attribute, int idPart){
		Object value = _network.getDataAnnotation(node.getIdentifier(), attribute);
		if (value != null) return value.toString();
		String[] parts = node.getIdentifier().split(CooccurrenceAnalyser.BODYSITE_SEPARATOR, 2);
		return parts.length == 2 ? parts[idPart] : node.getIdentifier();
	}

	private String getBodysite(Node node, boolean area){
		String bodysite = getAttribute(node, BODYSITE_ATTRIB, 1);
		return area && _bodysiteVsArea.containsKey(bodysite) ? _bodysiteVsArea.get(bodysite) : bodysite;
	}

	private boolean isTaxon(Node node){
		Object feature = _network.getDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB);
		return feature == null || !feature.toString().equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE);
	}

	/**
	 * Counts the arcs within and across body sites and body areas, and the arcs that link the same
	 * taxon in two body sites; collects the body sites each taxon occurs in.
	 */
	public void analyseCrossBodysiteNetwork(){
		Graph graph = _network.getGraph();
		int intraSite = 0, crossSite = 0, crossArea = 0, sameTaxon = 0;
		Map<String, Integer> sitePairVsArcs = new TreeMap<String, Integer>();
		for (Arc arc : graph.getArcs()){
			Node tail = graph.getTail(arc), head = graph.getHead(arc);
			String siteA = getBodysite(tail, false), siteB = getBodysite(head, false);
			if (siteA.equals(siteB)){
				intraSite++;
				continue;
			}
			crossSite++;
			if (!getBodysite(tail, true).equals(getBodysite(head, true))) crossArea++;
			if (getAttribute(tail, TAXON_ATTRIB, 0).equals(getAttribute(head, TAXON_ATTRIB, 0))) sameTaxon++;
			String pair = siteA.compareTo(siteB) < 0 ? siteA + " - " + siteB : siteB + " - " + siteA;
			sitePairVsArcs.put(pair, sitePairVsArcs.containsKey(pair) ? sitePairVsArcs.get(pair) + 1 : 1);
		}
		_taxonVsBodysites.clear();
		for (Node node : graph.getNodes()){
			if (!isTaxon(node)) continue;
			String taxon = getAttribute(node, TAXON_ATTRIB, 0);
			if (!_taxonVsBodysites.containsKey(taxon)) _taxonVsBodysites.put(taxon, new HashSet<String>());
			_taxonVsBodysites.get(taxon).add(getBodysite(node, false));
		}
		StringBuilder report = new StringBuilder("\nCross-bodysite analysis\n");
		report.append("Intra-bodysite arcs=").append(intraSite).append("\nCross-bodysite arcs=").append(crossSite)
			.append("\nCross-bodyarea arcs=").append(crossArea).append("\nCross-bodysite arcs between the same taxon=").append(sameTaxon).append("\n");
		for (String pair : sitePairVsArcs.keySet()) report.append(pair).append("\t").append(sitePairVsArcs.get(pair)).append("\n");
		_report = report.toString();
	}

	private static String getTopN(final Map<String, Integer> itemVsNumber, int n){
		List<String> items = new ArrayList<String>(itemVsNumber.keySet());
		Collections.sort(items, new Comparator<String>(){
			public int compare(String a, String b){
				int byNumber = itemVsNumber.get(b).compareTo(itemVsNumber.get(a));
				return byNumber != 0 ? byNumber : a.compareTo(b);
			}
		});
		StringBuilder top = new StringBuilder();
		for (String item : items.subList(0, Math.min(n, items.size()))) top.append(item).append("\t").append(itemVsNumber.get(item)).append("\n");
		return top.toString();
	}

	/**
	 * Lists the n taxa found in most body sites ("taxon\tbody site number"); needs analyseCrossBodysiteNetwork.
	 */
	public String getTaxaOccurringInNMostBodysites(int n){
		Map<String, Integer> taxonVsNumber = new HashMap<String, Integer>();
		for (String taxon : _taxonVsBodysites.keySet()) taxonVsNumber.put(taxon, _taxonVsBodysites.get(taxon).size());
		return getTopN(taxonVsNumber, n);
	}

	/**
	 * Lists the n nodes whose neighbours lie in most other body sites (or body areas), one
	 * "node\tnumber" line each.
	 * @param differentTaxon count only neighbours of another taxon
	 * @param differentTaxonInAreas the same as differentTaxon (the callers set it for body areas)
	 * @param bodyareas count body areas instead of body sites
	 * @param taxaOnly list taxon nodes only (no metadata nodes)
	 */
	public String getTopNNodesConnectingMostBodysites(int n, boolean differentTaxon, boolean differentTaxonInAreas, boolean bodyareas, boolean taxaOnly){
		Map<String, Integer> nodeVsNumber = new HashMap<String, Integer>();
		for (Node node : _network.getGraph().getNodes()){
			if (taxaOnly && !isTaxon(node)) continue;
			String own = getBodysite(node, bodyareas), taxon = getAttribute(node, TAXON_ATTRIB, 0);
			Set<String> sites = new HashSet<String>();
			for (Node neighbour : _network.getGraph().getNeighbors(node)){
				if ((differentTaxon || differentTaxonInAreas) && getAttribute(neighbour, TAXON_ATTRIB, 0).equals(taxon)) continue;
				String site = getBodysite(neighbour, bodyareas);
				if (!site.equals(own)) sites.add(site);
			}
			nodeVsNumber.put(node.getIdentifier(), sites.size());
		}
		return getTopN(nodeVsNumber, n);
	}

	public String getReport() {
		return _report;
	}
}
