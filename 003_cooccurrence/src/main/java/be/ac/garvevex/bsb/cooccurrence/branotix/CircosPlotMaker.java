/*
 * makeCircosPlot writes three files to the temporary directory: a karyotype with one segment per
 * node in getOrderedNodes order, a links file with one line per arc, and a configuration that
 * names both by absolute path. It then runs circos unless in a dry run, and deletes the three
 * files unless they are kept. Link ends are placed with a per-node cursor that advances by
 * edgeDistance each time an arc uses that node, and getSize reserves at least those units, so the
 * links fit inside their segments. setNetwork and the other setters must be called before
 * makeCircosPlot, since _network has no default.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a network as a circos plot (plotName.png in the temporary directory) with the circos
 * program. Each node is a segment of the circle, each arc a link between the segments of its
 * nodes; every link end takes edgeDistance units of its segment and a self link spans
 * SELF_EDGE_DISTANCE units. Link thickness follows the weight attribute.
 */
public class CircosPlotMaker {

	public static int SELF_EDGE_DISTANCE = 20;
	public static int DEFAULT_NODE_SIZE = 10;

	private GraphDataLinker _network;
	private String _circosBinaryLocation = "circos";
	private String _tempDirectory = System.getProperty("java.io.tmpdir");
	private String _plotName = "circos";
	private boolean _dryRun = false;
	private boolean _keepTempFiles = false;
	private int _edgeDistance = 2;
	private boolean _makeEdgesTransparent = false;
	private double _edgeTransparency = 0.5;
	private boolean _assignBiggerNodeColorToEdge = false;
	private boolean _nodeColorIsRGB = false;
	/**
	 * When empty, or when a node lacks the attribute, the node identifier is the label.
	 */
	private String _nodeLabelAttribute = "";
	/**
	 * When empty, nodes keep the graph's order.
	 */
	private String _nodeOrder = "";
	private Map<String, String> _nodeVsColor = new HashMap<String, String>();
	private Map<String, Integer> _nodeVsSize = new HashMap<String, Integer>();
	/**
	 * Arcs without this attribute weigh 1 for thickness.
	 */
	private String _weightAttribute = "weight";

	/**
	 * Listed identifiers come first in their given order, and those not in the graph are skipped.
	 * The remaining nodes follow in graph order.
	 */
	private List<Node> getOrderedNodes(){
		Graph graph = _network.getGraph();
		List<Node> nodes = new ArrayList<Node>();
		for (String nodeId : _nodeOrder.isEmpty() ? new String[0] : _nodeOrder.split("/")){
			if (graph.hasNode(nodeId)) nodes.add(graph.getNode(nodeId));
		}
		for (Node node : graph.getNodes()) if (!nodes.contains(node)) nodes.add(node);
		return nodes;
	}

	/**
	 * Units a segment needs: edgeDistance per arc end plus SELF_EDGE_DISTANCE per self loop. With
	 * edgeDistance 2, three ordinary arcs and one self loop need 6 + 22 = 28, which exceeds the
	 * default 10. The floor of 1 keeps segments non-empty.
	 */
	private int getSize(Node node){
		Graph graph = _network.getGraph();
		int needed = 0;
		for (Arc arc : graph.getIncidentArcs(node)){
			needed += graph.getTail(arc) == graph.getHead(arc) ? SELF_EDGE_DISTANCE + _edgeDistance : _edgeDistance;
		}
		int size = _nodeVsSize.containsKey(node.getIdentifier()) ? _nodeVsSize.get(node.getIdentifier()) : DEFAULT_NODE_SIZE;
		return Math.max(Math.max(size, needed), 1);
	}

	/**
	 * RGB colours are referenced by the name "node"+index, defined in the configuration's colors
	 * block, so index must be the node's karyotype index.
	 */
	private String getColor(Node node, int index){
		if (!_nodeVsColor.containsKey(node.getIdentifier())) return "grey";
		return _nodeColorIsRGB ? "node" + index : _nodeVsColor.get(node.getIdentifier());
	}

	/**
	 * Writes the circos files and, unless in a dry run, runs circos.
	 * @throws IllegalStateException when the files cannot be written or circos fails
	 */
	public void makeCircosPlot(){
		File dir = new File(_tempDirectory);
		dir.mkdirs();
		File karyotype = new File(dir, _plotName + "_karyotype.txt"), links = new File(dir, _plotName + "_links.txt"), conf = new File(dir, _plotName + "_circos.conf");
		Graph graph = _network.getGraph();
		List<Node> nodes = getOrderedNodes();
		Map<Node, String> nodeVsChr = new LinkedHashMap<Node, String>();
		Map<Node, Integer> nodeVsNextPosition = new HashMap<Node, Integer>();
		String colors = "";
		double maxWeight = 0;
		// The largest absolute weight scales link thickness below.
		for (Arc arc : graph.getArcs()) maxWeight = Math.max(maxWeight, Math.abs(getWeight(arc)));
		try (PrintWriter kar = new PrintWriter(karyotype); PrintWriter lin = new PrintWriter(links)){
			for (int i = 0; i < nodes.size(); i++){
				Node node = nodes.get(i);
				nodeVsChr.put(node, "n" + i);
				nodeVsNextPosition.put(node, 0);
				if (_nodeColorIsRGB && _nodeVsColor.containsKey(node.getIdentifier())) colors += "node" + i + " = " + _nodeVsColor.get(node.getIdentifier()) + "\n";
				Object label = _nodeLabelAttribute.isEmpty() ? null : _network.getDataAnnotation(node.getIdentifier(), _nodeLabelAttribute);
				// Karyotype fields are space separated, so whitespace in labels becomes
				// underscores.
				kar.println("chr - n" + i + " " + (label == null ? node.getIdentifier() : label.toString()).replaceAll("\\s+", "_") + " 0 " + getSize(node) + " " + getColor(node, i));
			}
			for (Arc arc : graph.getArcs()){
				Node tail = graph.getTail(arc), head = graph.getHead(arc);
				// With edgeDistance 2, a node's first link end spans 0-2 and the next 2-4. A self
				// loop with the cursor at 4 uses 4-6 and 24-26, and leaves the cursor at 26.
				int tailStart = nodeVsNextPosition.get(tail);
				nodeVsNextPosition.put(tail, tailStart + _edgeDistance);
				int headStart = tail == head ? tailStart + SELF_EDGE_DISTANCE : nodeVsNextPosition.get(head);
				nodeVsNextPosition.put(head, headStart + _edgeDistance);
				// On equal sizes the tail's colour is used.
				Node colorNode = getSize(tail) >= getSize(head) ? tail : head;
				String color = _assignBiggerNodeColorToEdge ? getColor(colorNode, nodes.indexOf(colorNode)) : "grey";
				// Transparency is mapped onto the 5 alpha levels the configuration enables with
				// auto_alpha_steps. For example, 0.5 becomes _a3, and 0 is raised to _a1.
				if (_makeEdgesTransparent) color += "_a" + Math.max(1, Math.min(5, (int)Math.round(_edgeTransparency * 5)));
				// Thickness runs from 1 to 10. A weight of -0.5 against a maximum of 1 gives 1 +
				// round(4.5) = 6.
				int thickness = maxWeight == 0 ? 1 : 1 + (int)Math.round(9 * Math.abs(getWeight(arc)) / maxWeight);
				lin.println(nodeVsChr.get(tail) + " " + tailStart + " " + (tailStart + _edgeDistance) + " " + nodeVsChr.get(head) + " " + headStart + " "
						+ (headStart + _edgeDistance) + " color=" + color + ",thickness=" + thickness);
			}
		} catch (IOException e){
			throw new IllegalStateException("Cannot write circos files to " + dir + ": " + e, e);
		}
		// The configuration points at the two files written above by absolute path, and at the
		// plot name checked after the run.
		try (PrintWriter out = new PrintWriter(conf)){
			out.println("karyotype = " + karyotype.getAbsolutePath());
			out.println("chromosomes_units = 1");
			out.println("<ideogram>\n<spacing>\ndefault = 0.01r\n</spacing>\nradius = 0.8r\nthickness = 30p\nfill = yes\nshow_label = yes\nlabel_radius = dims(ideogram,radius) + 0.05r\nlabel_size = 24p\nlabel_parallel = yes\n</ideogram>");
			out.println("<links>\n<link>\nfile = " + links.getAbsolutePath() + "\nradius = 0.99r\nbezier_radius = 0.1r\n</link>\n</links>");
			out.println("<image>\ndir = " + dir.getAbsolutePath() + "\nfile = " + _plotName + ".png\npng = yes\nsvg = no\nradius = 1500p\nangle_offset = -90\nauto_alpha_colors = yes\nauto_alpha_steps = 5\nbackground = white\n</image>");
			out.println("<<include colors_fonts_patterns.conf>>");
			// The colors block is written only when RGB node colours were collected.
			if (!colors.isEmpty()) out.println("<colors>\n" + colors + "</colors>");
			out.println("<<include housekeeping.conf>>");
		} catch (IOException e){
			throw new IllegalStateException("Cannot write circos configuration " + conf + ": " + e, e);
		}
		if (!_dryRun) runCircos(conf, new File(dir, _plotName + ".png"));
		// Cleanup also runs after a dry run; if circos fails, the exception skips it and the files
		// stay.
		if (!_keepTempFiles){
			karyotype.delete();
			links.delete();
			conf.delete();
		}
	}

	private double getWeight(Arc arc){
		Object weight = _network.getDataAnnotation(arc.getIdentifier(), _weightAttribute);
		return weight == null ? 1.0 : Double.parseDouble(weight.toString());
	}

	/*
	 * circos may exit with 0 after an error, so the plot file is checked too.
	 */
	private void runCircos(File conf, File plot){
		// Deleting any old plot means its existence afterwards proves this run produced it.
		plot.delete();
		try {
			Process process = new ProcessBuilder(_circosBinaryLocation, "-conf", conf.getAbsolutePath()).redirectErrorStream(true).start();
			// Output, merged with stderr, is read fully before waitFor, so circos cannot stall on
			// a full pipe.
			String output = new String(process.getInputStream().readAllBytes());
			if (process.waitFor() != 0 || !plot.exists()) throw new IllegalStateException("circos failed:\n" + output);
		} catch (IOException | InterruptedException e){
			throw new IllegalStateException("Cannot run circos (" + _circosBinaryLocation + "): " + e, e);
		}
	}

	public void setNetwork(GraphDataLinker network) {
		this._network = network;
	}

	public void setCircosBinaryLocation(String circosBinaryLocation) {
		this._circosBinaryLocation = circosBinaryLocation;
	}

	public void setTempDirectory(String tempDirectory) {
		this._tempDirectory = tempDirectory;
	}

	public void setPlotName(String plotName) {
		this._plotName = plotName;
	}

	public void setDryRun(boolean dryRun) {
		this._dryRun = dryRun;
	}

	public void setKeepTempFiles(boolean keepTempFiles) {
		this._keepTempFiles = keepTempFiles;
	}

	/**
	 * Units each link end takes on its node segment, and the step of the position cursor.
	 */
	public void setEdgeDistance(int edgeDistance) {
		this._edgeDistance = edgeDistance;
	}

	public void setMakeEdgesTransparent(boolean makeEdgesTransparent) {
		this._makeEdgesTransparent = makeEdgesTransparent;
	}

	/**
	 * @param edgeTransparency from 0 (opaque) to 1 (most transparent)
	 */
	public void setEdgeTransparency(double edgeTransparency) {
		this._edgeTransparency = edgeTransparency;
	}

	public void setAssignBiggerNodeColorToEdge(boolean assignBiggerNodeColorToEdge) {
		this._assignBiggerNodeColorToEdge = assignBiggerNodeColorToEdge;
	}

	/**
	 * @param nodeColorIsRGB true when the node colours are "r,g,b" values, false for circos colour names
	 */
	public void setNodeColorIsRGB(boolean nodeColorIsRGB) {
		this._nodeColorIsRGB = nodeColorIsRGB;
	}

	public void setNodeLabelAttribute(String nodeLabelAttribute) {
		this._nodeLabelAttribute = nodeLabelAttribute;
	}

	/**
	 * @param nodeOrder node identifiers separated by "/"; other nodes follow
	 */
	public void setNodeOrder(String nodeOrder) {
		this._nodeOrder = nodeOrder;
	}

	/**
	 * The map is kept as given, so later changes to it reach the next plot.
	 */
	public void setNodeVsColor(Map<String, String> nodeVsColor) {
		this._nodeVsColor = nodeVsColor;
	}

	public void setNodeVsSize(Map<String, Integer> nodeVsSize) {
		this._nodeVsSize = nodeVsSize;
	}

	public void setWeightAttribute(String weightAttribute) {
		this._weightAttribute = weightAttribute;
	}
}
