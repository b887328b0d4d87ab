/*
 * Builds per-sample-group statistics and a sample-group similarity network from a root folder
 * whose subfolders each hold an interaction-type file and one or more adjusted p-value edge files.
 * For each subfolder, parse first reads the impactingSamplesInfo file into the outer edge-to-type
 * map, then the p-value parsers read that map to filter edges and fill the outer per-group count
 * and edge-set maps. The inner parsers are non-static so that they can write into these shared
 * maps. After all folders are read, the counts are halved and exported, and edgeSetsToNetwork
 * links groups whose edge sets overlap above the Jaccard threshold.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SampleGroupStatsWrapper {

	/**
	 * Substring a file name must contain for parse to run the adjusted p-value parser on it.
	 */
	public static String ADJUSTED_PVAL_FILE_NAME_PART = "bhcorrected_filtered";
	public static String POS = "pos";
	public static String NEG = "neg";

	/**
	 * Reads a tab-delimited file and records in the outer edge-to-type map whether each node pair
	 * is positive or negative.
	 */
	public class SampleGroupSampleInfoParser extends GenericDelimFlatFileParser {

		public SampleGroupSampleInfoParser() {
			super.init();
		}

		/**
		 * Cuts an id that contains one of the three marker substrings down to its text before the
		 * first "-". For example, abc-20-180 becomes abc, so pairs written with either id form map
		 * to the same edge key.
		 */
		private String modifNode(String nodeId) {
			if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5"))
				nodeId = nodeId.split("-")[0];
			return nodeId;
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// The header row, which starts with "source", is skipped.
			if (!line.startsWith("source")) {
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = modifNode(splitted[0]);
				String node2 = modifNode(splitted[1]);
				String node3 = splitted[2];
				Double fullScore = Double.parseDouble(splitted[8]);
				String edge = node1 + "->" + node2;
				String revEdge = node2 + "->" + node1;
				String type = POS;
				// Only column nine decides the type: a negative score gives NEG, and zero or any
				// positive score gives POS.
				if (fullScore < 0)
					type = NEG;
				// The first type seen for a pair wins, and a later mismatch is only reported. Both
				// directions are stored, so a lookup works whichever order a file lists the nodes
				// in.
				if (_edgeVsInteractionType.containsKey(edge)) {
					if (!_edgeVsInteractionType.get(edge).equals(type)) {
						System.err.println("Conflicting interaction type for edge " + edge);
					}
				} else {
					_edgeVsInteractionType.put(edge, type);
					_edgeVsInteractionType.put(revEdge, type);
				}
			}
			return "";
		}

	}

	/**
	 * Counts edges per sample group (column three) and collects each group's edges in both
	 * directions, optionally keeping only positive or only negative ones.
	 */
	public class SampleGroupAdjustedPvalFileParser extends GenericDelimFlatFileParser {

		public double threshold = 0.15;

		public SampleGroupAdjustedPvalFileParser() {
			super.init();
		}

		private String modifNode(String nodeId) {
			if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5"))
				nodeId = nodeId.split("-")[0];
			return nodeId;
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// The first line of the file is taken as a header and skipped.
			if (getLineCounter() > 0) {
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = modifNode(splitted[0]);
				String node2 = modifNode(splitted[1]);
				String node3 = splitted[2];
				String edge = node1 + "->" + node2;
				String revEdge = node2 + "->" + node1;
				boolean proceed = false;
				if (isPosOnly() || isNegOnly()) {
					if (!_edgeVsInteractionType.containsKey(edge)) {
						System.err.println("No interaction type available for edge " + edge + "!");
					}
				}
				// With neither flag set, every edge is kept. With a flag set, an edge that has no
				// recorded type is reported and then dropped, because proceed stays false.
				if (!isPosOnly() && !isNegOnly()) {
					proceed = true;
				} else if (_edgeVsInteractionType.containsKey(edge)) {
					if (isPosOnly()) {
						if (_edgeVsInteractionType.get(edge).equals(POS))
							proceed = true;
					}
					if (isNegOnly()) {
						if (_edgeVsInteractionType.get(edge).equals(NEG))
							proceed = true;
					}
				}

				if (proceed) {
					if (_sampleGroupVsEdgeCount.containsKey(node3)) {
						_sampleGroupVsEdgeCount.put(node3, (Integer) _sampleGroupVsEdgeCount.get(node3) + 1);
					} else {
						_sampleGroupVsEdgeCount.put(node3, 1);
					}
					// Storing both a->b and b->a makes set membership independent of column order.
					// This is why set sizes are later divided by two.
					if (_sampleGroupVsEdges.containsKey(node3)) {
						_sampleGroupVsEdges.get(node3).add(edge);
						_sampleGroupVsEdges.get(node3).add(revEdge);
					} else {
						Set<String> edgeSet = new HashSet<String>();
						edgeSet.add(edge);
						edgeSet.add(revEdge);
						_sampleGroupVsEdges.put(node3, edgeSet);
					}
				}
			}
			return "";
		}

	}

	private String _rootFolder = "";
	/**
	 * Values are Integers stored as Object, so every read casts them.
	 */
	private Map<String, Object> _sampleGroupVsEdgeCount;
	private Map<String, Set<String>> _sampleGroupVsEdges;
	private double _jaccardThreshold = 0;
	private boolean _posOnly = false;
	private boolean _negOnly = false;
	/**
	 * One graph is created per wrapper and filled only when edgeSetsToNetwork runs, so it stays
	 * empty until parse is called.
	 */
	private GraphDataLinker _sampleGroupNetwork = GraphDataLinker.newGraphDataLinker(Graph.newGraph("sample group graph"));
	private Map<String, String> _edgeVsInteractionType = new HashMap<String, String>();

	public SampleGroupStatsWrapper() {
		_sampleGroupVsEdgeCount = new HashMap<String, Object>();
		_sampleGroupVsEdges = new HashMap<String, Set<String>>();
	}

	/**
	 * Compares every unordered pair of sample groups once and adds an arc between them when their
	 * edge sets' Jaccard index exceeds the threshold.
	 */
	private void edgeSetsToNetwork() {
		// Proceed pairwise
		_sampleGroupNetwork.addData(Data.newData("sample group data"));
		Set<String> sampleGroupEdges = new HashSet<String>();
		Set<String> secondSampleGroupEdges = new HashSet<String>();
		Set<String> union = new HashSet<String>();
		Set<String> intersection = new HashSet<String>();
		Set<String> alreadyDone = new HashSet<String>();
		double jaccard = Double.NaN;
		double unionNum = Double.NaN;
		double intersectionNum = Double.NaN;
		String edge = "";
		String revEdge = "";
		for (String sampleGroup : _sampleGroupVsEdges.keySet()) {
			for (String secondSampleGroup : _sampleGroupVsEdges.keySet()) {
				if (!sampleGroup.equals(secondSampleGroup)) {
					edge = sampleGroup + "->" + secondSampleGroup;
					revEdge = secondSampleGroup + "->" + sampleGroup;
					// Both orientations are marked as done, so the inner loop skips the pair when
					// it reaches it again in reverse order.
					if (!alreadyDone.contains(edge) && !alreadyDone.contains(revEdge)) {
						alreadyDone.add(revEdge);
						alreadyDone.add(edge);
						sampleGroupEdges = _sampleGroupVsEdges.get(sampleGroup);
						secondSampleGroupEdges = _sampleGroupVsEdges.get(secondSampleGroup);
						union = new HashSet<String>();
						union.addAll(sampleGroupEdges);
						union.addAll(secondSampleGroupEdges);
						intersection = new HashSet<String>();
						intersection.addAll(sampleGroupEdges);
						intersection.retainAll(secondSampleGroupEdges);
						// Each undirected edge sits in a set twice, so halving gives edge counts.
						// For example, a group with {A-B, C-D} and a group with {A-B} give a union
						// of 4/2 = 2 and an intersection of 2/2 = 1, so the Jaccard index is 0.5.
						unionNum = union.size() / 2;
						intersectionNum = intersection.size() / 2;
						jaccard = intersectionNum / unionNum;
						System.out.println("Jaccard " + sampleGroup + " and " + secondSampleGroup + "=" + jaccard);
						if (jaccard > getJaccardThreshold()) {
							if (!_sampleGroupNetwork.getGraph().hasNode(sampleGroup)) {
								_sampleGroupNetwork.getGraph().addNode(sampleGroup);
							}
							if (!_sampleGroupNetwork.getGraph().hasNode(secondSampleGroup)) {
								_sampleGroupNetwork.getGraph().addNode(secondSampleGroup);
							}
							// The arc's direction follows HashMap iteration order, and its name
							// matches the edge string used as its key in the data layer.
							if (!_sampleGroupNetwork.getGraph().hasArc(edge)) {
								_sampleGroupNetwork.getGraph().addArc(edge, _sampleGroupNetwork.getGraph().getNode(sampleGroup),
										_sampleGroupNetwork.getGraph().getNode(secondSampleGroup));
								_sampleGroupNetwork.getDatas().get(0).put(edge, "jaccard", jaccard);
							}
						}
					}
				}
			}
		}

	}

	public void parse(String resultName) {
		// If both flags are requested, both are cleared, so all edges are counted.
		if (isPosOnly() && isNegOnly()) {
			System.err.println("Either select positive edges or negative edges only, but not both!");
			setPosOnly(false);
			setNegOnly(false);
		}
		File rootFolder = new File(getRootFolder());
		String sampleInfoFile = "";
		for (String subFolder : rootFolder.list()) {
			File subFolderF = new File(getRootFolder() + File.separator + subFolder);
			if (subFolderF.isDirectory()) {
				System.out.println("Processing network " + subFolder);
				File networkFolder = new File(subFolderF.getAbsolutePath());
				for (String networkSpecFile : networkFolder.list()) {
					if (networkSpecFile.contains("impactingSamplesInfo")) {
						// The map is replaced for each info file, so the p-value files in this
						// folder are filtered by types from this folder's info file. This loop
						// must finish before the p-value loop below reads the map.
						_edgeVsInteractionType = new HashMap<String, String>();
						System.out.println("Parsing impacting samples info file " + networkSpecFile + "...");
						sampleInfoFile = networkSpecFile;
						SampleGroupSampleInfoParser sampleInfoParser = new SampleGroupSampleInfoParser();
						sampleInfoParser.setInputLocation(networkFolder.getAbsolutePath() + File.separator + sampleInfoFile);
						sampleInfoParser.parse();
					}
				}

				for (String networkSpecFile : networkFolder.list()) {
					if (networkSpecFile.contains(ADJUSTED_PVAL_FILE_NAME_PART)) {
						SampleGroupAdjustedPvalFileParser parser = new SampleGroupAdjustedPvalFileParser();
						parser.setInputLocation(networkFolder.getAbsolutePath() + File.separator + networkSpecFile);
						parser.parse();
					}
				}
			}
		}
		// Each count is halved with integer division, so 6 becomes 3 and 7 becomes 3.
		for (String sampleGroup : _sampleGroupVsEdgeCount.keySet()) {
			_sampleGroupVsEdgeCount.put(sampleGroup, (Integer) _sampleGroupVsEdgeCount.get(sampleGroup) / 2);
		}
		// The per-group counts are written as two tab-separated columns before the network is
		// built, so the file holds counts for every group, including groups without any arc.
		ParserTools.exportMapToTwoColumnFile(_sampleGroupVsEdgeCount, resultName, "\t");
		edgeSetsToNetwork();
	}

	public String getRootFolder() {
		return _rootFolder;
	}

	public void setRootFolder(String _rootFolder) {
		this._rootFolder = _rootFolder;
	}

	public GraphDataLinker getSampleGroupNetwork() {
		return _sampleGroupNetwork;
	}

	public double getJaccardThreshold() {
		return _jaccardThreshold;
	}

	public void setJaccardThreshold(double _jaccardThreshold) {
		this._jaccardThreshold = _jaccardThreshold;
	}

	public boolean isPosOnly() {
		return _posOnly;
	}

	public void setPosOnly(boolean _posOnly) {
		this._posOnly = _posOnly;
	}

	public boolean isNegOnly() {
		return _negOnly;
	}

	public void setNegOnly(boolean _negOnly) {
		this._negOnly = _negOnly;
	}

	public static void main(String[] args) {
		String sampleGroupAnalysisRoot = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/OutputOceans";
		String output = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/";

		SampleGroupStatsWrapper wrapper = new SampleGroupStatsWrapper();
		wrapper.setRootFolder(sampleGroupAnalysisRoot);
		wrapper.setJaccardThreshold(0.01);
		wrapper.setPosOnly(true);
		wrapper.parse(output + "/" + "oceanPosStats.txt");
		// The output graph's file name includes the threshold, so runs at different thresholds
		// write to separate files.
		wrapper.getSampleGroupNetwork().save("oceanNetwork_" + wrapper.getJaccardThreshold() + "_posOnly.gdl");
	}

}
