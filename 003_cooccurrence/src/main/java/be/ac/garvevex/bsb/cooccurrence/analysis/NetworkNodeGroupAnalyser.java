/*
 * Summarises a GraphDataLinker network by node groups taken from a node attribute, as a group
 * table, a network of groups and a group-by-group matrix. getGroups builds the sorted
 * group-to-members map that all three outputs start from. computeMeasures counts arcs and
 * per-member degrees for createTable, while getEdgeSupports counts arcs between group pairs under
 * tab-separated keys that assembleNodeGroupGraph and assembleSimilarityMatrix split again. The
 * setters fill the fields these methods read, so they must be called before an output method. The
 * merge map changes every group lookup.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Connectivity of node groups: a node's group is the value of its group attribute (e.g. its body
 * site or class), optionally mapped onto merged groups; nodes without the attribute belong to no
 * group. createTable writes one row per group: the member number, the columns switched on with
 * the show setters (in the order unique taxa, aggregated abundance, aggregated sample number,
 * negative arcs, intra-group negative arcs, body sites), then the estimation methods in their
 * order, the group subnetwork properties if asked for and, with iterations, the significance of
 * the intra-group arc number under random permutation of the group labels.
 */
public class NetworkNodeGroupAnalyser extends GenericTableGenerator {

	public static String ARC_NUMBER = "arc number";
	public static String ARC_POS_NUMBER = "positive arc number";
	public static String ARC_NEG_NUMBER = "negative arc number";
	public static String INTRA_ARC_NUMBER = "intra-group arc number";
	public static String INTRA_POS_ARC_NUMBER = "intra-group positive arc number";
	public static String INTRA_NEG_ARC_NUMBER = "intra-group negative arc number";
	public static String CROSS_ARC_NUMBER = "cross-group arc number";
	public static String CROSS_POS_ARC_NUMBER = "cross-group positive arc number";
	public static String CROSS_NEG_ARC_NUMBER = "cross-group negative arc number";
	public static String NODE_DEGREE_DISTRIB_MEAN = "mean degree";
	public static String NODE_DEGREE_DISTRIB_MEDIAN = "median degree";
	public static String NODE_DEGREE_DISTRIB_MAX = "max degree";
	public static String NODE_DEGREE_DISTRIB_SUM = "degree sum";
	public static String NODE_EXTERNAL_DEGREE_DISTRIB_MEAN = "mean external degree";
	public static String NODE_EXTERNAL_DEGREE_DISTRIB_MEDIAN = "median external degree";
	public static String NODE_EXTERNAL_DEGREE_DISTRIB_MAX = "max external degree";
	public static String NODE_EXTERNAL_DEGREE_DISTRIB_SUM = "external degree sum";
	public static String NODE_INTERNAL_DEGREE_DISTRIB_MEAN = "mean internal degree";
	public static String NODE_INTERNAL_DEGREE_DISTRIB_MEDIAN = "median internal degree";
	public static String NODE_INTERNAL_DEGREE_DISTRIB_MAX = "max internal degree";
	public static String NODE_INTERNAL_DEGREE_DISTRIB_SUM = "internal degree sum";
	public static String NODE_NEG_DEGREE_DISTRIB_MEAN = "mean negative degree";
	public static String NODE_NEG_DEGREE_DISTRIB_MEDIAN = "median negative degree";
	public static String NODE_NEG_DEGREE_DISTRIB_MAX = "max negative degree";
	public static String NODE_NEG_DEGREE_DISTRIB_SUM = "negative degree sum";
	public static String NODE_POS_DEGREE_DISTRIB_MEAN = "mean positive degree";
	public static String NODE_POS_DEGREE_DISTRIB_MEDIAN = "median positive degree";
	public static String NODE_POS_DEGREE_DISTRIB_MAX = "max positive degree";
	public static String NODE_POS_DEGREE_DISTRIB_SUM = "positive degree sum";
	/** number of other groups linked to the group */
	public static String MERGED_GROUP_LINK_NUMBER = "linked group number";
	/** intra-group arcs divided by the possible ones, n(n-1)/2 */
	public static String POTENTIAL_VERSUS_OBSERVED_LINK_RATIO = "observed versus potential intra-group links";
	/** share of the group's arcs that are positive */
	public static String NODE_POS_PROPORTION = "positive arc proportion";
	public static String NODE_NEG_PROPORTION = "negative arc proportion";

	/** edge support between two groups: their number of arcs */
	public static String EDGE_NUMBER_SUPPORT = "edge_number";
	/** edge support divided by the number of node pairs between (or within) the groups */
	public static String EDGE_SUPPORT_NORMALIZATION_NODES = "node_pairs";
	/** permutation p-values multiplied by the group number */
	public static String MULTIPLE_TEST_CORRECTION_EVALUE = "evalue";

	/**
	 * The position of each entry is the index into the per-member degree array in computeMeasures:
	 * 0 all arcs, 1 external, 2 internal, 3 negative, 4 positive. The strings also key the degree
	 * lists.
	 */
	private static String[] DEGREE_KINDS = {"", "external ", "internal ", "negative ", "positive "};

	private GraphDataLinker _network;
	private String _groupAttrib;
	/**
	 * Keys are raw group attribute values as strings; values are the groups they are reported
	 * under.
	 */
	private Map<String, String> _mergedNodeGroups = new HashMap<String, String>();
	private List<String> _groupDegreeEstimationMethods = new ArrayList<String>();
	/**
	 * Arc attribute handed to CooccurrenceNetworkTools to tell copresence from mutual exclusion.
	 */
	private String _directionAttrib = "interactionType";
	private String _abundanceAttrib = "";
	private String _sampleNumberAttrib = "";
	private String _taxonAttrib = "";
	private String _bodysiteAttrib = "";
	private String _aggregationMethod = "median";
	private boolean _showAggregatedAbundance = false;
	private boolean _showAggregatedSampleNumber = false;
	private boolean _showBodysiteNumber = false;
	private boolean _showUniqueTaxaNumber = false;
	private boolean _showNumNegInteractions = false;
	private boolean _showIntraNodeSetNegInteractions = false;
	private boolean _computeNodeNetworkProps = false;
	private double _inflationParam = Double.NaN;
	private int _iterationNumber = 0;
	private String _multipleTestCorrection = "";
	/**
	 * getEdgeSupports accepts only EDGE_NUMBER_SUPPORT and throws for any other value.
	 */
	private String _edgeSupportStrategy = EDGE_NUMBER_SUPPORT;
	/**
	 * Empty means raw arc counts; EDGE_SUPPORT_NORMALIZATION_NODES divides by node pairs; anything
	 * else throws.
	 */
	private String _edgeSupportNormStrategy = "";
	/**
	 * Group pairs whose support is below this are left out of the group network and set to 0 in
	 * the matrix; the default 0 keeps every counted pair.
	 */
	private double _minEdgeValue = 0.0;
	private double _diagonalValue = 1.0;
	private String _confoundingAttribute = "";

	public NetworkNodeGroupAnalyser(GraphDataLinker network, String groupAttrib){
		_network = network;
		_groupAttrib = groupAttrib;
	}

	/**
	 * Returns the annotation value as a string, replaced by its merged group when mapped. null
	 * means the node lacks the attribute and lies outside every group.
	 */
	private String getGroup(Node node){
		Object value = _network.getDataAnnotation(node.getIdentifier(), _groupAttrib);
		if (value == null) return null;
		String merged = _mergedNodeGroups.get(value.toString());
		return merged == null ? value.toString() : merged;
	}

	/* group -> member node identifiers, groups sorted */
	private TreeMap<String, Set<String>> getGroups(){
		// A TreeMap keeps groups in natural String order, so table rows and matrix rows and
		// columns follow that order.
		TreeMap<String, Set<String>> groupVsMembers = new TreeMap<String, Set<String>>();
		for (Node node : _network.getGraph().getNodes()){
			String group = getGroup(node);
			if (group == null) continue;
			if (!groupVsMembers.containsKey(group)) groupVsMembers.put(group, new HashSet<String>());
			groupVsMembers.get(group).add(node.getIdentifier());
		}
		return groupVsMembers;
	}

	private String getType(Arc arc){
		return CooccurrenceNetworkTools.getInteractionType(_network, arc.getIdentifier(), _directionAttrib, false);
	}

	/**
	 * Copies the values into a Colt vector for StatsProvider. max on an empty list returns NaN
	 * without calling getMax. An unknown method throws, which for the table happens only after it
	 * has been opened.
	 */
	private double aggregate(List<Double> values, String method){
		DenseDoubleMatrix1D vector = new DenseDoubleMatrix1D(values.size());
		for (int i = 0; i < values.size(); i++) vector.set(i, values.get(i));
		if (method.equals("median")) return StatsProvider.getMedian(vector, true);
		if (method.equals("mean")) return StatsProvider.getMean(vector, true);
		if (method.equals("max")) return values.isEmpty() ? Double.NaN : StatsProvider.getMax(vector, true);
		if (method.equals("sum")) return StatsProvider.getSum(vector, true);
		throw new IllegalArgumentException("Unknown aggregation method " + method + "!");
	}

	private List<Double> getNumericValues(Set<String> members, String attribute){
		List<Double> values = new ArrayList<Double>();
		for (String member : members){
			Object value = _network.getDataAnnotation(member, attribute);
			if (value != null){
				try {
					// Annotations that do not parse as numbers are skipped, so the aggregate
					// covers only the numeric ones.
					values.add(Double.parseDouble(value.toString()));
				} catch (NumberFormatException e){
					// not a number: left out
				}
			}
		}
		return values;
	}

	/**
	 * Counts distinct string forms of the attribute among members; members without it add nothing,
	 * so a group with no annotations gives 0.
	 */
	private int countDistinctValues(Set<String> members, String attribute){
		Set<String> values = new HashSet<String>();
		for (String member : members){
			Object value = _network.getDataAnnotation(member, attribute);
			if (value != null) values.add(value.toString());
		}
		return values.size();
	}

	/*
	 * Arc counts and member degree lists of one group, keyed by measure name.
	 */
	private Map<String, Object> computeMeasures(Set<String> members){
		Graph graph = _network.getGraph();
		Map<String, Object> values = new HashMap<String, Object>();
		// Indices 0 all, 1 positive, 2 negative, 3 intra, 4 intra positive, 5 intra negative, 6
		// cross, 7 cross positive, 8 cross negative, matching the order of arcMeasures below.
		int[] arcs = new int[9];
		Set<String> linkedGroups = new HashSet<String>();
		Map<String, List<Double>> kindVsDegrees = new HashMap<String, List<Double>>();
		for (String kind : DEGREE_KINDS) kindVsDegrees.put(kind, new ArrayList<Double>());
		// An intra-group arc is incident to two members. The seen set counts it once in arcs,
		// while it still adds to both members' degrees.
		Set<Arc> seen = new HashSet<Arc>();
		for (String member : members){
			Node node = graph.getNode(member);
			double[] degrees = new double[5];
			for (Arc arc : graph.getIncidentArcs(node)){
				Node other = graph.opposite(arc, node);
				boolean intra = members.contains(other.getIdentifier());
				String type = getType(arc);
				// 1 is copresence, 2 mutual exclusion, 0 any other type. 1 and 2 also act as
				// offsets: an intra mutual-exclusion arc increments arcs[2] and arcs[3+2] =
				// arcs[5].
				int sign = type.equals(CooccurrenceNetworkTools.COPRESENCE) ? 1 : type.equals(CooccurrenceNetworkTools.MUTUAL_EXCLUSION) ? 2 : 0;
				degrees[0]++;
				// Index 2 is the internal degree and 1 the external, as in DEGREE_KINDS.
				degrees[intra ? 2 : 1]++;
				if (sign == 2) degrees[3]++;
				if (sign == 1) degrees[4]++;
				// Collects the other groups reached by this group's cross arcs; neighbours without
				// a group are not counted.
				if (!intra && getGroup(other) != null) linkedGroups.add(getGroup(other));
				if (seen.add(arc)){
					arcs[0]++;
					arcs[intra ? 3 : 6]++;
					if (sign > 0){
						arcs[sign]++;
						arcs[(intra ? 3 : 6) + sign]++;
					}
				}
			}
			// Each member adds one value per degree kind, so members without arcs add zeros that
			// pull the mean and median down.
			for (int kind = 0; kind < DEGREE_KINDS.length; kind++) kindVsDegrees.get(DEGREE_KINDS[kind]).add(degrees[kind]);
		}
		String[] arcMeasures = {ARC_NUMBER, ARC_POS_NUMBER, ARC_NEG_NUMBER, INTRA_ARC_NUMBER, INTRA_POS_ARC_NUMBER, INTRA_NEG_ARC_NUMBER, CROSS_ARC_NUMBER, CROSS_POS_ARC_NUMBER, CROSS_NEG_ARC_NUMBER};
		for (int i = 0; i < arcMeasures.length; i++) values.put(arcMeasures[i], arcs[i]);
		String[][] degreeMeasures = {
				{NODE_DEGREE_DISTRIB_MEAN, NODE_DEGREE_DISTRIB_MEDIAN, NODE_DEGREE_DISTRIB_MAX, NODE_DEGREE_DISTRIB_SUM},
				{NODE_EXTERNAL_DEGREE_DISTRIB_MEAN, NODE_EXTERNAL_DEGREE_DISTRIB_MEDIAN, NODE_EXTERNAL_DEGREE_DISTRIB_MAX, NODE_EXTERNAL_DEGREE_DISTRIB_SUM},
				{NODE_INTERNAL_DEGREE_DISTRIB_MEAN, NODE_INTERNAL_DEGREE_DISTRIB_MEDIAN, NODE_INTERNAL_DEGREE_DISTRIB_MAX, NODE_INTERNAL_DEGREE_DISTRIB_SUM},
				{NODE_NEG_DEGREE_DISTRIB_MEAN, NODE_NEG_DEGREE_DISTRIB_MEDIAN, NODE_NEG_DEGREE_DISTRIB_MAX, NODE_NEG_DEGREE_DISTRIB_SUM},
				{NODE_POS_DEGREE_DISTRIB_MEAN, NODE_POS_DEGREE_DISTRIB_MEDIAN, NODE_POS_DEGREE_DISTRIB_MAX, NODE_POS_DEGREE_DISTRIB_SUM}};
		String[] aggregations = {"mean", "median", "max", "sum"};
		for (int kind = 0; kind < DEGREE_KINDS.length; kind++){
			// The aggregation order mean, median, max, sum matches the column order of each row of
			// degreeMeasures.
			for (int a = 0; a < aggregations.length; a++) values.put(degreeMeasures[kind][a], aggregate(kindVsDegrees.get(DEGREE_KINDS[kind]), aggregations[a]));
		}
		values.put(MERGED_GROUP_LINK_NUMBER, linkedGroups.size());
		double n = members.size();
		// For example, 4 members with 3 intra arcs give 3 / (4·3/2) = 0.5. With fewer than two
		// members there is no possible pair, so the ratio is NaN.
		values.put(POTENTIAL_VERSUS_OBSERVED_LINK_RATIO, n < 2 ? Double.NaN : arcs[3] / (n * (n - 1) / 2));
		// Both proportions divide by all arcs touching the group, cross arcs included, and are NaN
		// for a group without arcs.
		values.put(NODE_POS_PROPORTION, arcs[0] == 0 ? Double.NaN : arcs[1] / (double) arcs[0]);
		values.put(NODE_NEG_PROPORTION, arcs[0] == 0 ? Double.NaN : arcs[2] / (double) arcs[0]);
		return values;
	}

	/*
	 * Intra-group arc number of each group for the given node -> group assignment.
	 */
	private Map<String, Integer> countIntraArcs(Map<String, String> nodeVsGroup){
		// Nodes missing from the map have no group and are skipped. An arc counts for its tail's
		// group only when the head has the same group.
		Map<String, Integer> groupVsArcs = new HashMap<String, Integer>();
		Graph graph = _network.getGraph();
		for (Arc arc : graph.getArcs()){
			String tail = nodeVsGroup.get(graph.getTail(arc).getIdentifier());
			if (tail != null && tail.equals(nodeVsGroup.get(graph.getHead(arc).getIdentifier()))){
				groupVsArcs.put(tail, groupVsArcs.containsKey(tail) ? groupVsArcs.get(tail) + 1 : 1);
			}
		}
		return groupVsArcs;
	}

	/*
	 * Share of random group label permutations giving at least the observed intra-group arcs
	 * (with the observation counted), times the group number for E-values.
	 */
	private Map<String, Double> computeIntraArcSignificances(TreeMap<String, Set<String>> groups){
		Map<String, String> nodeVsGroup = new HashMap<String, String>();
		for (String group : groups.keySet()) for (String member : groups.get(group)) nodeVsGroup.put(member, group);
		Map<String, Integer> observed = countIntraArcs(nodeVsGroup);
		// The node and label lists are aligned by index. Shuffling only the labels keeps every
		// group's size while assigning members at random. Only grouped nodes take part.
		List<String> nodes = new ArrayList<String>(nodeVsGroup.keySet()), labels = new ArrayList<String>();
		for (String node : nodes) labels.add(nodeVsGroup.get(node));
		Map<String, Integer> exceeding = new HashMap<String, Integer>();
		// The Random is unseeded, so p-values can differ between runs.
		Random random = new Random();
		for (int iteration = 0; iteration < _iterationNumber; iteration++){
			Collections.shuffle(labels, random);
			Map<String, String> shuffled = new HashMap<String, String>();
			for (int i = 0; i < nodes.size(); i++) shuffled.put(nodes.get(i), labels.get(i));
			Map<String, Integer> permuted = countIntraArcs(shuffled);
			for (String group : groups.keySet()){
				int value = permuted.containsKey(group) ? permuted.get(group) : 0, real = observed.containsKey(group) ? observed.get(group) : 0;
				// Ties count as exceeding the observation.
				if (value >= real) exceeding.put(group, exceeding.containsKey(group) ? exceeding.get(group) + 1 : 1);
			}
		}
		Map<String, Double> significances = new HashMap<String, Double>();
		for (String group : groups.keySet()){
			// Adding one to both counts keeps the p-value above 0. For example, 99 iterations with
			// 4 at or above the observed count give 5/100 = 0.05; as an E-value with 3 groups this
			// becomes 0.15, and E-values can exceed 1.
			double pValue = (1.0 + (exceeding.containsKey(group) ? exceeding.get(group) : 0)) / (1.0 + _iterationNumber);
			significances.put(group, _multipleTestCorrection.equals(MULTIPLE_TEST_CORRECTION_EVALUE) ? pValue * groups.size() : pValue);
		}
		return significances;
	}

	/**
	 * Writes the group table (format set with setFormat, HTML by default).
	 */
	public void createTable(String location){
		TreeMap<String, Set<String>> groups = getGroups();
		List<String> columns = new ArrayList<String>();
		columns.add(_groupAttrib);
		columns.add("member number");
		if (_showUniqueTaxaNumber) columns.add("unique taxa");
		if (_showAggregatedAbundance) columns.add(_aggregationMethod + " abundance");
		if (_showAggregatedSampleNumber) columns.add(_aggregationMethod + " sample number");
		if (_showNumNegInteractions) columns.add("negative interactions");
		if (_showIntraNodeSetNegInteractions) columns.add("intra-group negative interactions");
		if (_showBodysiteNumber) columns.add("body sites");
		columns.addAll(_groupDegreeEstimationMethods);
		// The label is chosen once and serves both as the column name and as the row key.
		String significance = _multipleTestCorrection.equals(MULTIPLE_TEST_CORRECTION_EVALUE) ? "intra-group arcs E-value" : "intra-group arcs p-value";
		if (_computeNodeNetworkProps){
			columns.add("clustering coefficient");
			columns.add("average path length");
			if (!Double.isNaN(_inflationParam)){
				columns.add("MCL cluster number");
				columns.add("MCL modularity");
			}
		}
		if (_iterationNumber > 0) columns.add(significance);
		// The permutation test runs once for all groups before any row is written.
		Map<String, Double> significances = _iterationNumber > 0 ? computeIntraArcSignificances(groups) : null;
		setFileName(location);
		setColumnNames(columns);
		setTableTitle("Connectivity of " + _groupAttrib + " groups");
		setHeader(getTableTitle());
		// Rows may be printed only after open. The finally block closes the table even when a
		// measure throws midway.
		open();
		try {
		for (String group : groups.keySet()){
			Set<String> members = groups.get(group);
			Map<String, Object> measures = computeMeasures(members);
			// _columnVsCurrentValue is inherited, and its keys must match the column names added
			// above, so the same flags guard each column and its value.
			_columnVsCurrentValue.put(_groupAttrib, group);
			_columnVsCurrentValue.put("member number", members.size());
			if (_showUniqueTaxaNumber) _columnVsCurrentValue.put("unique taxa", countDistinctValues(members, _taxonAttrib));
			if (_showAggregatedAbundance) _columnVsCurrentValue.put(_aggregationMethod + " abundance", aggregate(getNumericValues(members, _abundanceAttrib), _aggregationMethod));
			if (_showAggregatedSampleNumber) _columnVsCurrentValue.put(_aggregationMethod + " sample number", aggregate(getNumericValues(members, _sampleNumberAttrib), _aggregationMethod));
			if (_showNumNegInteractions) _columnVsCurrentValue.put("negative interactions", measures.get(ARC_NEG_NUMBER));
			if (_showIntraNodeSetNegInteractions) _columnVsCurrentValue.put("intra-group negative interactions", measures.get(INTRA_NEG_ARC_NUMBER));
			if (_showBodysiteNumber) _columnVsCurrentValue.put("body sites", countDistinctValues(members, _bodysiteAttrib));
			for (String method : _groupDegreeEstimationMethods){
				// An estimation method must be one of the measure name constants. Any other name
				// fails at the first group, after the table was opened.
				if (!measures.containsKey(method)) throw new IllegalArgumentException("Unknown group degree estimation method " + method + "!");
				_columnVsCurrentValue.put(method, measures.get(method));
			}
			if (_computeNodeNetworkProps){
				GraphDataLinker subnetwork = GraphDataLinkerTools.getGraphDataLinkerFromNodeGroup(_network, members, group);
				NetworkPropertiesCalculator calculator = new NetworkPropertiesCalculator(subnetwork);
				_columnVsCurrentValue.put("clustering coefficient", calculator.calculateClusterCoefficient());
				_columnVsCurrentValue.put("average path length", calculator.calculateAveragePathLength());
				if (!Double.isNaN(_inflationParam)){
					OptimalClusteringFinder finder = new OptimalClusteringFinder(subnetwork);
					finder.getMclValues().add(_inflationParam);
					// MCL runs only when the subnetwork has arcs. Otherwise the finder's results
					// stay empty, which is reported as one cluster per member and NaN modularity.
					// The finder gets a single inflation value, so index 0 holds its result.
					if (subnetwork.getGraph().getNumArcs() > 0) finder.findOptimalClustering();
					_columnVsCurrentValue.put("MCL cluster number", finder.getClusterNumber().isEmpty() ? members.size() : finder.getClusterNumber().get(0));
					_columnVsCurrentValue.put("MCL modularity", finder.getModularities().isEmpty() ? Double.NaN : finder.getModularities().get(0));
				}
			}
			if (significances != null) _columnVsCurrentValue.put(significance, significances.get(group));
			printCurrentLine();
		}
		} finally {
			close();
		}
	}

	/*
	 * Edge support between group pairs ("groupA\tgroupB\ttype\tconfounding value", groups sorted).
	 */
	private Map<String, Double> getEdgeSupports(TreeMap<String, Set<String>> groups, boolean includeIntra, boolean posNegSeparated){
		// Only arc counting is implemented, and any other strategy fails before counting.
		if (!_edgeSupportStrategy.equals(EDGE_NUMBER_SUPPORT)) throw new IllegalArgumentException("Unknown edge support strategy " + _edgeSupportStrategy + "!");
		Graph graph = _network.getGraph();
		Map<String, Double> supports = new TreeMap<String, Double>();
		for (Arc arc : graph.getArcs()){
			Node tail = graph.getTail(arc), head = graph.getHead(arc);
			String a = getGroup(tail), b = getGroup(head);
			// Arcs with an ungrouped end are ignored, and arcs within one group are counted only
			// when includeIntra is set.
			if (a == null || b == null || (!includeIntra && a.equals(b))) continue;
			String type = posNegSeparated ? getType(arc) : "";
			String confounding = "";
			if (!_confoundingAttribute.isEmpty()){
				Object valueA = _network.getDataAnnotation(tail.getIdentifier(), _confoundingAttribute), valueB = _network.getDataAnnotation(head.getIdentifier(), _confoundingAttribute);
				// The value shared by both ends, or "cross" when they differ or the tail lacks the
				// attribute.
				confounding = valueA != null && valueA.equals(valueB) ? valueA.toString() : "cross";
			}
			// The two groups are ordered, so arcs in either direction between them share a key.
			// Unused type or confounding fields stay empty, for example "gut\toral\t\t", which is
			// why the key is later split with limit -1 to keep the trailing empty fields.
			String key = (a.compareTo(b) <= 0 ? a + "\t" + b : b + "\t" + a) + "\t" + type + "\t" + confounding;
			supports.put(key, supports.containsKey(key) ? supports.get(key) + 1 : 1.0);
		}
		if (_edgeSupportNormStrategy.equals(EDGE_SUPPORT_NORMALIZATION_NODES)){
			for (String key : supports.keySet()){
				String[] fields = key.split("\t", -1);
				double sizeA = groups.get(fields[0]).size(), sizeB = groups.get(fields[1]).size();
				// For example, 6 arcs between groups of 3 and 4 members cover 12 pairs, giving
				// 0.5. Within one group of 4 there are 6 pairs. A one-member group has no pairs
				// and gets 0.0.
				double pairs = fields[0].equals(fields[1]) ? sizeA * (sizeA - 1) / 2 : sizeA * sizeB;
				supports.put(key, pairs > 0 ? supports.get(key) / pairs : 0.0);
			}
		} else if (!_edgeSupportNormStrategy.isEmpty()){
			throw new IllegalArgumentException("Unknown edge support normalization " + _edgeSupportNormStrategy + "!");
		}
		return supports;
	}

	/**
	 * Builds the network of the groups: one node per group (attribute "members"), one arc per
	 * group pair whose edge support reaches the minimum edge value (attribute "weight"; with
	 * separated signs also the interaction type, with a confounding attribute also its shared
	 * value or "cross").
	 * @param includeIntraGroupArcs add self-loops for the arcs within a group
	 * @param posNegSeparated one arc per interaction type
	 */
	public GraphDataLinker assembleNodeGroupGraph(boolean includeIntraGroupArcs, boolean posNegSeparated){
		TreeMap<String, Set<String>> groups = getGroups();
		Graph graph = Graph.newGraph(_groupAttrib + " network");
		GraphDataLinker groupNetwork = GraphDataLinker.newGraphDataLinker(graph);
		Data data = Data.newData(_groupAttrib + " network data");
		groupNetwork.addData(data);
		for (String group : groups.keySet()){
			graph.addNode(group);
			data.put(group, "members", groups.get(group).size());
		}
		Map<String, Double> supports = getEdgeSupports(groups, includeIntraGroupArcs, posNegSeparated);
		for (String key : supports.keySet()){
			// Pairs below the minimum edge value get no arc.
			if (supports.get(key) < _minEdgeValue) continue;
			String[] fields = key.split("\t", -1);
			// The id joins the ordered group names with "->" and appends the type and confounding
			// value when non-empty, so arcs that differ only in those fields still get distinct
			// ids.
			String arcId = fields[0] + "->" + fields[1] + (fields[2].isEmpty() ? "" : "_" + fields[2]) + (fields[3].isEmpty() ? "" : "_" + fields[3]);
			// The first group in key order is the tail, so arc direction carries no meaning of its
			// own.
			graph.addArc(arcId, graph.getNode(fields[0]), graph.getNode(fields[1]));
			data.put(arcId, "weight", supports.get(key));
			if (posNegSeparated) data.put(arcId, "interactionType", fields[2]);
			if (!_confoundingAttribute.isEmpty()) data.put(arcId, _confoundingAttribute, fields[3]);
		}
		return groupNetwork;
	}

	/**
	 * @return group x group matrix of the edge supports (below the minimum edge value set to 0),
	 * with the diagonal value on the diagonal
	 */
	public Matrix assembleSimilarityMatrix(){
		TreeMap<String, Set<String>> groups = getGroups();
		List<String> names = new ArrayList<String>(groups.keySet());
		Matrix similarities = new Matrix(names.size(), names.size());
		similarities.setRowNames(names.toArray(new String[0]));
		similarities.setColNames(names.toArray(new String[0]));
		Map<String, Double> supports = getEdgeSupports(groups, false, false);
		for (String key : supports.keySet()){
			String[] fields = key.split("\t", -1);
			// Supports below the minimum are set to 0 instead of dropped, so the matrix keeps
			// every group.
			double value = supports.get(key) < _minEdgeValue ? 0.0 : supports.get(key);
			int a = names.indexOf(fields[0]), b = names.indexOf(fields[1]);
			// With a confounding attribute, several keys map to the same group pair, so their
			// values are summed and then mirrored to keep the matrix symmetric.
			similarities.getMatrix().set(a, b, similarities.getMatrix().get(a, b) + value);
			similarities.getMatrix().set(b, a, similarities.getMatrix().get(a, b));
		}
		// The diagonal is written last, so it always holds the diagonal value regardless of any
		// counted support.
		for (int i = 0; i < names.size(); i++) similarities.getMatrix().set(i, i, _diagonalValue);
		return similarities;
	}

	/**
	 * Returns the live list, so methods added through it become table columns.
	 */
	public List<String> getGroupDegreeEstimationMethods() {
		return _groupDegreeEstimationMethods;
	}

	/** The list is copied, so methods added later through the getter stay with this analyser. */
	public void setGroupDegreeEstimationMethods(List<String> groupDegreeEstimationMethods) {
		this._groupDegreeEstimationMethods = new ArrayList<String>(groupDegreeEstimationMethods);
	}

	/** @param mergedNodeGroups group -> merged group (groups not in it stay as they are) */
	public void setMergedNodeGroups(Map<String, String> mergedNodeGroups) {
		// The map is kept by reference rather than copied; its keys are raw attribute values, and
		// groups not in it keep their own name.
		this._mergedNodeGroups = mergedNodeGroups;
	}

	public void setDirectionAttrib(String directionAttrib) {
		this._directionAttrib = directionAttrib;
	}

	public void setAbundanceAttrib(String abundanceAttrib) {
		this._abundanceAttrib = abundanceAttrib;
	}

	public void setSampleNumberAttrib(String sampleNumberAttrib) {
		this._sampleNumberAttrib = sampleNumberAttrib;
	}

	public void setTaxonAttrib(String taxonAttrib) {
		this._taxonAttrib = taxonAttrib;
	}

	public void setBodysiteAttrib(String bodysiteAttrib) {
		this._bodysiteAttrib = bodysiteAttrib;
	}

	/** @param aggregationMethod median, mean, max or sum */
	public void setAggregationMethod(String aggregationMethod) {
		this._aggregationMethod = aggregationMethod;
	}

	public void setShowAggregatedAbundance(boolean showAggregatedAbundance) {
		this._showAggregatedAbundance = showAggregatedAbundance;
	}

	public void setShowAggregatedSampleNumber(boolean showAggregatedSampleNumber) {
		this._showAggregatedSampleNumber = showAggregatedSampleNumber;
	}

	public void setShowBodysiteNumber(boolean showBodysiteNumber) {
		this._showBodysiteNumber = showBodysiteNumber;
	}

	public void setShowUniqueTaxaNumber(boolean showUniqueTaxaNumber) {
		this._showUniqueTaxaNumber = showUniqueTaxaNumber;
	}

	public void setShowNumNegInteractions(boolean showNumNegInteractions) {
		this._showNumNegInteractions = showNumNegInteractions;
	}

	public void setShowIntraNodeSetNegInteractions(boolean showIntraNodeSetNegInteractions) {
		this._showIntraNodeSetNegInteractions = showIntraNodeSetNegInteractions;
	}

	public void setComputeNodeNetworkProps(boolean computeNodeNetworkProps) {
		this._computeNodeNetworkProps = computeNodeNetworkProps;
	}

	/** @param inflationParam MCL inflation for the group subnetworks, NaN for no MCL */
	public void setInflationParam(double inflationParam) {
		this._inflationParam = inflationParam;
	}

	/** @param iterationNumber permutations of the intra-group arc test, 0 for no test */
	public void setIterationNumber(int iterationNumber) {
		this._iterationNumber = iterationNumber;
	}

	public void setMultipleTestCorrection(String multipleTestCorrection) {
		this._multipleTestCorrection = multipleTestCorrection;
	}

	public void setEdgeSupportStrategy(String edgeSupportStrategy) {
		this._edgeSupportStrategy = edgeSupportStrategy;
	}

	public void setEdgeSupportNormStrategy(String edgeSupportNormStrategy) {
		this._edgeSupportNormStrategy = edgeSupportNormStrategy;
	}

	public void setMinEdgeValue(double minEdgeValue) {
		this._minEdgeValue = minEdgeValue;
	}

	public void setDiagonalValue(double diagonalValue) {
		this._diagonalValue = diagonalValue;
	}

	/** @param confoundingAttribute node attribute whose shared value splits the group arcs */
	public void setConfoundingAttribute(String confoundingAttribute) {
		this._confoundingAttribute = confoundingAttribute;
	}
}
