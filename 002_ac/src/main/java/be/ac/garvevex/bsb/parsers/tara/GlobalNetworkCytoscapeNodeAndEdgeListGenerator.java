/*
 * Reads a tab-separated taxon edge list and an optional table of environmentally driven edges,
 * then writes two tab-separated tables for Cytoscape: one row per unordered edge with its
 * interaction type and drivers, and one row per node with a domain label. Two inner parsers fill
 * the outer instance's shared maps. The edge parser records interaction types for both directions
 * and keeps one direction per pair, while the driver parser merges drivers per pair.
 * generateCytoscapeFiles runs edge load, driver load, edge export, then node export, and the node
 * export relies on the edge export having filled the node-to-domain map.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GlobalNetworkCytoscapeNodeAndEdgeListGenerator {

	public static String PROK_STATUS = "Prokaryota";
	public static String PHAGE_STATUS = "Bacteriophage";
	public static String EUK_STATUS = "Eukaryota";
	public static String ARCHAON_STATUS = "Archaea";
	public static String BACTERIA_STATUS = "Bacteria";
	public static String ENV_STATUS = "Environment";

	/* File paths */
	private String _globalTaxonEdgeListLocation = "";
	private String _indirectEdgeTableLocation = "";
	private String _cytoNodePropsFileLocation = "";
	private String _cytoEdgeTableLocation = "";

	/**
	 * Drivers per edge key, replaced wholesale by the driver parser's map; stays empty when no
	 * driver table path is set.
	 */
	private Map<String, Set<String>> _edgeVsDrivers = new HashMap<String, Set<String>>();
	/**
	 * Interaction type keyed by both "A->B" and "B->A", so a lookup succeeds whichever direction
	 * an edge was kept in.
	 */
	private Map<String, String> _edgeVsInteractionType = new HashMap<String, String>();
	/**
	 * One "source->target" key per unordered pair, in the direction first seen in the input.
	 */
	private Set<String> _taxonEdges = new HashSet<String>();
	/**
	 * Filled lazily during edge export, so it holds exactly the nodes that appear on some kept
	 * edge.
	 */
	private Map<String, String> _nodeVsDomain = new HashMap<String, String>();

	public class EdgeTableParser extends GenericDelimFlatFileParser {

		public Set<String> edges = new HashSet<String>();

		public EdgeTableParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// Lines read while the line counter is 0 are skipped, treating the first line as a
			// header.
			if (getLineCounter() > 0) {
				String[] splitted = line.split("\t");
				String source = splitted[0];
				String target = splitted[1];
				String interactionType = splitted[2];
				// Copresence and mutual exclusion are taken from the third column; any other value
				// there makes the fourth column supply the type instead.
				if (interactionType.equals("copresence") || interactionType.equals("mutualExclusion")) {
					// keep the interaction type from the third column
				} else {
					interactionType = splitted[3];
				}
				String forwardEdge = source + "->" + target;
				String revEdge = target + "->" + source;
				_edgeVsInteractionType.put(forwardEdge, interactionType);
				_edgeVsInteractionType.put(revEdge, interactionType);
				// Keeps only the first-seen orientation: rows A B then B A leave just "A->B" in
				// the set. Both rows still write the type under both keys, so the later row's type
				// wins.
				if (!edges.contains(revEdge)) {
					edges.add(forwardEdge);
				}
			}
			return "";
		}

	}

	public class GlobalEnvDrivenEdgeTableParser extends GenericDelimFlatFileParser {

		public Map<String, Set<String>> edgeVsDrivers = new HashMap<String, Set<String>>();
		public Map<String, Set<String>> edgeVsNetworks = new HashMap<String, Set<String>>();

		public GlobalEnvDrivenEdgeTableParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// No header skip here; every line is split and needs at least four columns.
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			String driver = splitted[2];
			// Strips brackets so a cell like "[pH, temperature]" splits on ", " into two drivers.
			driver = driver.replace("[", "").replace("]", "");
			Set<String> drivers = DiverseTools.stringToSet(driver, ", ");
			String network = splitted[3];
			String forwardEdge = source + "->" + target;
			String revEdge = target + "->" + source;
			String edge = "";
			// Picks a canonical key: if the reverse orientation was stored earlier, drivers merge
			// into it, so rows A B and B A share the single entry "A->B".
			if (edgeVsDrivers.containsKey(forwardEdge))
				edge = forwardEdge;
			else if (edgeVsDrivers.containsKey(revEdge))
				edge = revEdge;
			else
				edge = forwardEdge;
			if (this.edgeVsDrivers.containsKey(edge))
				this.edgeVsDrivers.get(edge).addAll(drivers);
			else
				this.edgeVsDrivers.put(edge, drivers);

			// Same orientation choice, made separately for the network map.
			if (edgeVsNetworks.containsKey(forwardEdge))
				edge = forwardEdge;
			else if (edgeVsNetworks.containsKey(revEdge))
				edge = revEdge;
			else
				edge = forwardEdge;
			if (edgeVsNetworks.containsKey(edge)) {
				edgeVsNetworks.get(edge).add(network);
			} else {
				Set<String> networks = new HashSet<String>();
				networks.add(network);
				edgeVsNetworks.put(edge, networks);
			}
			return "";
		}

	}

	private void loadEdges() {
		EdgeTableParser parser = new EdgeTableParser();
		parser.setInputLocation(this.getGlobalTaxonEdgeListLocation());
		parser.parse();
		// Replaces the set rather than adding to it, so a second call drops edges from the first.
		this._taxonEdges = parser.edges;
		System.out.println("Loaded " + this._taxonEdges.size() + " taxon edges.");
	}

	private void loadEnvDrivenEdges() {
		// With an empty path the driver map stays empty, and every exported edge is marked not
		// driven with driver "none".
		if (!this.getIndirectEdgeTableLocation().isEmpty()) {
			GlobalEnvDrivenEdgeTableParser parser = new GlobalEnvDrivenEdgeTableParser();
			parser.setInputLocation(this.getIndirectEdgeTableLocation());
			parser.parse();
			this._edgeVsDrivers = parser.edgeVsDrivers;
			System.out.println("Loaded " + this._edgeVsDrivers.keySet().size() + " environmentally driven edges.");
		}
	}

	/**
	 * Tests run in order and the first match wins, returning one of three labels or an empty
	 * string. Example: "ph-12" gives Bacteriophage, "abc12" and even all-digit "123" give
	 * Eukaryota because the lowercase pattern is tried first, "ABC12" gives Prokaryota, and
	 * mixed-case "Abc1" gives "".
	 */
	private String getDomain(String nodeId) {
		String status = "";
		if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
			status = EUK_STATUS;
		} else if (nodeId.startsWith("ph-")) {
			status = PHAGE_STATUS;
		} else if (nodeId.matches("[a-z0-9]+")) {
			status = EUK_STATUS;
		} else if (nodeId.matches("[A-Z0-9]+")) {
			status = PROK_STATUS;
		}
		return status;
	}

	private void exportEdgeTable() {
		PrintWriter printer = null;
		String source = "";
		String target = "";
		boolean envDriven = false;
		Set<String> drivers = new HashSet<String>();
		try {
			printer = new PrintWriter(new BufferedWriter(new FileWriter(this.getCytoEdgeTableLocation())));
			System.out.println("Number of taxon edges: " + this._taxonEdges.size());
			for (String edge : this._taxonEdges) {
				source = edge.split("->")[0];
				target = edge.split("->")[1];

				String revEdge = target + "->" + source;
				// The driver table may store a pair in either orientation, so both keys are
				// checked.
				if (this._edgeVsDrivers.containsKey(edge)) {
					envDriven = true;
					drivers = this._edgeVsDrivers.get(edge);
				} else if (this._edgeVsDrivers.containsKey(revEdge)) {
					envDriven = true;
					drivers = this._edgeVsDrivers.get(revEdge);
				} else {
					envDriven = false;
					drivers = new HashSet<String>();
					drivers.add("none");
				}
				// Turns the set's bracketed form into an equals-joined list: "[pH, temperature]"
				// becomes "pH=temperature", with order following the set's iteration order.
				String envDriverStr = drivers.toString();
				envDriverStr = envDriverStr.replace("[", "").replace("]", "");
				envDriverStr = envDriverStr.replace(", ", "=");

				if (!_nodeVsDomain.containsKey(source))
					_nodeVsDomain.put(source, getDomain(source));
				if (!_nodeVsDomain.containsKey(target))
					_nodeVsDomain.put(target, getDomain(target));

				// Writes no header; the columns are source, target, interaction type, the driven
				// flag and the drivers.
				printer.print(source + "\t" + target + "\t" + _edgeVsInteractionType.get(edge) + "\t" + envDriven
						+ "\t" + envDriverStr + "\n");
				printer.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (printer != null) {
				printer.close();
			}
		}
	}

	private void exportNodePropsFile() {
		PrintWriter printer = null;
		try {
			printer = new PrintWriter(new BufferedWriter(new FileWriter(this.getCytoNodePropsFileLocation())));
			for (String node : this._nodeVsDomain.keySet()) {
				printer.print(node + "\t" + this._nodeVsDomain.get(node) + "\n");
				printer.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (printer != null) {
				printer.close();
			}
		}
	}

	/*********************************
	 * GENERAL METHODS
	 *********************************/

	public void generateCytoscapeFiles() {
		// Order matters: the edge load fills the interaction-type map read by the edge export, and
		// the edge export fills the node-to-domain map written by the node export.
		this.loadEdges();
		this.loadEnvDrivenEdges();
		this.exportEdgeTable();
		this.exportNodePropsFile();
	}

	public String getGlobalTaxonEdgeListLocation() {
		return _globalTaxonEdgeListLocation;
	}

	public void setGlobalTaxonEdgeListLocation(String _globalTaxonEdgeListLocation) {
		this._globalTaxonEdgeListLocation = _globalTaxonEdgeListLocation;
	}

	public String getIndirectEdgeTableLocation() {
		return _indirectEdgeTableLocation;
	}

	public void setIndirectEdgeTableLocation(String _indirectEdgeTableLocation) {
		this._indirectEdgeTableLocation = _indirectEdgeTableLocation;
	}

	public String getCytoNodePropsFileLocation() {
		return _cytoNodePropsFileLocation;
	}

	public void setCytoNodePropsFileLocation(String _cytoNodePropsFileLocation) {
		this._cytoNodePropsFileLocation = _cytoNodePropsFileLocation;
	}

	public String getCytoEdgeTableLocation() {
		return _cytoEdgeTableLocation;
	}

	public void setCytoEdgeTableLocation(String _cytoEdgeTableLocation) {
		this._cytoEdgeTableLocation = _cytoEdgeTableLocation;
	}

	/**
	 * Sets input and output paths on a generator and runs it; the two output files are named
	 * without a directory, so they land in the working directory.
	 */
	public static void main(String[] args) {
		String globalTaxonEdgeLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/MergedTaxonNetworks/all/allTaxonEdges.txt";
		String envEdgeListLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/nonRedundantEnvCoocDriverdgeList.txt";
		String cytoNodePropsFile = "globalTaxonNetwork_nodeProps.txt";
		String cytoEdgeTableFile = "globalTaxonNetwork_edges.txt";

		GlobalNetworkCytoscapeNodeAndEdgeListGenerator cytoGenerator = new GlobalNetworkCytoscapeNodeAndEdgeListGenerator();
		cytoGenerator.setGlobalTaxonEdgeListLocation(globalTaxonEdgeLocation);
		cytoGenerator.setIndirectEdgeTableLocation(envEdgeListLocation);
		cytoGenerator.setCytoNodePropsFileLocation(cytoNodePropsFile);
		cytoGenerator.setCytoEdgeTableLocation(cytoEdgeTableFile);
		cytoGenerator.generateCytoscapeFiles();
	}

}
