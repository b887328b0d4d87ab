/*
 * Maps, per network folder, the edges flagged as significantly sample-group-driven against the
 * edges listed in a matching environmental triplet table, counting how many fall in both and
 * collecting those found only on the sample-group side. map walks each subfolder of the
 * driver-analysis root, parses its adjusted p-value file, picks triplet tables by layer, size and
 * type tokens in the file names, and intersects the two edge sets, writing one tab-separated row
 * per matched table plus an optional edge list. Edges are kept as "a->b" strings, stored in both
 * directions in the lookup sets so that direction does not matter. The per-group maps and the
 * configured flags are instance state shared by both parsers and by the final reporting, and the
 * maps accumulate across calls. A second entry point adds up, per sample group, the edge counts of
 * every network whose matrix holds samples of that group.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.garvevex.bsb.cooccurrence.analysis.CooccurrenceDrivingSampleGroupDetector;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configure roots, p-value and mode through the setters before calling map; the parser inner
 * classes read the non-redundant flag from the enclosing instance.
 */
public class CoocDrivenVersusEnvDrivenEdgeCrossMapper {
	/**
	 * A file in a network folder is parsed as the sample-group edge file only if its name contains
	 * this part and the text of getPval(), which for 0.05 is "0.05".
	 */
	public static String ADJUSTED_PVAL_FILE_NAME_PART = "bhcorrected_filtered";
	public static String INDIRECT_EDGE_TABLE_PREFIX = "interaction_info";
	
	private String _coocDriverAnalysisRoot = "";
	private String _interactionInfoTableRoot = "";
	private String _sampleGroupLocation = "";
	/**
	 * When true, both parsers also shorten node ids, and edges already handled in an earlier
	 * network or sample group are skipped.
	 */
	private boolean _nonRedundant = false;						// When redundant in-network triplet edges are mapped to corresponding sample-group-driven edges, edges can be reported several times across different environmental input parameters or even across different networks.
	private Double _pval = 0.05;								// Selects the adjusted p-value files by their file name
	private String _outputEdgeListLocation = "";					// Location to write edges to a file for which the edge is driven by a sample group but not by specific triplet edges already, together with the network the edge was extracted from.
	

	
	private Map<String, Set<String>> _sampleGroupVsUniqueEdges = new HashMap<String, Set<String>>();			// For the set of specific sample groups, map to the set of edges that stand out across all networks,
																										// This is to identify those groups of edges that don't seem to be driven by any of the considered triplet edges
																										// and could be novel and unique sample-group-driven edges!
	private Map<String, Set<String>> _sampleGroupVsEnvIntersectionEdges = new HashMap<String, Set<String>>();	// For the set of specific sample groups, map the sample-group-driven edges that fall within the set of environmentally driven edges across all sampled networks.
	/**
	 * Overwritten by each call of readSampleGroupDrivenTaxonEdges, so map must read it before the
	 * next adjusted p-value file is parsed; its sets hold each edge in the read direction only.
	 */
	private Map<String, Set<String>> _sampleGroupVsEdgesTemp = new HashMap<String, Set<String>>(); 				// Temporary variable to hold sample-group-driven edges parsed from a file.
	
	/**
	 * Env parameter names whose triplet rows are dropped; the same set object is handed to each
	 * IndirectEdgeTableParser, so adding to the result of getEnvParamsToSkip takes effect.
	 */
	private Set<String> _envParamsToSkip = new HashSet<String>();
	

	/**
	 * Filled only by determinePotentialSampleGroupDrivenEdgeNumber; map does not read it.
	 */
	private Groups _sampleGroups = new Groups();

	/**
	 * Reads a tab-separated file of node1, node2 and sample group, filling a direction-free lookup
	 * set and a per-group map of edges in the order read.
	 */
	public class SampleGroupAdjustedPvalFileParser extends GenericDelimFlatFileParser {
		/**
		 * Holds both "a->b" and "b->a" for each row, so its size is twice the number of distinct
		 * pairs when no row joins a node to itself.
		 */
		public Set<String> edges = new HashSet<String>();
		
		public Map<String, Set<String>> sampleGroupVsEdges = new HashMap<String, Set<String>>();	// Map each sample group to the edges it shows significant enrichment for, for separate analyses later
		
		public SampleGroupAdjustedPvalFileParser() {
			super.init();
		}
		
		/**
		 * In non-redundant mode an id containing one of three substrings is cut at its first
		 * hyphen, so "X-20-180" becomes "X" and "A-B-20-180" becomes "A". It must stay identical
		 * to the copy in IndirectEdgeTableParser, or edge strings from the two files will no
		 * longer match.
		 */
		private String modifNode(String nodeId) {
			if (isNonRedundant()) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
					nodeId = nodeId.split("-")[0];
				}
			}
			return nodeId;
		}

		@Override
		public void parse() {
			// The delimiter must be set before goThroughLines, since processLine splits each line
			// on it.
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// Skip the header; columns are node1, node2 and sample group
			if (getLineCounter() > 0) {
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = splitted[0];
				String node2 = splitted[1];
				
				node1 = modifNode(node1);
				node2 = modifNode(node2);
				
				String sampleGroup = splitted[2];
				
				// Both directions go into edges for lookups, but the group map gets only the read
				// direction, so per-group sets count each row once.
				String edge = node1 + "->" + node2;
				String revEdge = node2 + "->" + node1;
				
				this.edges.add(edge);
				this.edges.add(revEdge);
				
				if (this.sampleGroupVsEdges.containsKey(sampleGroup)) {
					this.sampleGroupVsEdges.get(sampleGroup).add(edge);
				} else {
					Set<String> edgeSet = new HashSet<String>();
					edgeSet.add(edge);
					this.sampleGroupVsEdges.put(sampleGroup, edgeSet);
				}
			}
			return "";
		}
		
	}

	/**
	 * Reads a tab-separated triplet table and collects every node pair whose third column, the env
	 * parameter, is not in envParamsToSkip.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser {
		public Set<String> unionEdges = new HashSet<String>();
		/**
		 * Stays empty unless readEnvDrivenTaxonEdges replaces it with the mapper's set before
		 * parse is called.
		 */
		public Set<String> envParamsToSkip = new HashSet<String>();
		
		public IndirectEdgeTableParser() {
			super.init();
		}
		
		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		private String modifNode(String nodeId) {
			if (isNonRedundant()) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
					nodeId = nodeId.split("-")[0];
				}
			}
			return nodeId;
		}
		
		@Override
		protected String processLine(String line) {
			// Comment lines and the header, recognised by its leading "node1", are ignored; every
			// other line needs at least three tab-separated columns or the index lookups throw.
			if (!line.startsWith("#") && !line.startsWith("node1")) {
				String[] splitted = line.split(super.getInputDelimiter());
				String node1 = splitted[0];
				String node2 = splitted[1];
				
				node1 = modifNode(node1);
				node2 = modifNode(node2);
				
				String edge = node1 + "->" + node2;
				String reverseEdge = node2 + "->" + node1;
				
				String envParameter = splitted[2];
				
				// A pair listed under several parameters is kept if any one of them is not
				// skipped, since the set absorbs duplicates.
				if (!this.envParamsToSkip.contains(envParameter)) {
					this.unionEdges.add(edge);
					this.unionEdges.add(reverseEdge);
				}
			}
			return "";
		}
		
	}
	
	/**
	 * Parses one adjusted p-value file, replaces _sampleGroupVsEdgesTemp with its per-group map
	 * and returns the two-direction edge set. The sample-group-wise total sums group set sizes, so
	 * a pair listed for two groups counts twice there but once in the halved total.
	 */
	private Set<String> readSampleGroupDrivenTaxonEdges(String location) {
		SampleGroupAdjustedPvalFileParser parser = new SampleGroupAdjustedPvalFileParser();
		
		parser.setInputLocation(location);
		parser.parse();
		
		this._sampleGroupVsEdgesTemp = parser.sampleGroupVsEdges;
		
		int totalSampleEdgeCounter = 0;
		for (String sampleGroup : this._sampleGroupVsEdgesTemp.keySet()) {
			totalSampleEdgeCounter += this._sampleGroupVsEdgesTemp.get(sampleGroup).size();
			for (String edge: this._sampleGroupVsEdgesTemp.get(sampleGroup)) {
				if (!parser.edges.contains(edge)) {
					System.out.println("Edge " + edge + " is unique to sample-group-wise edge parsing...");
				}
			}
		}
		
		System.out.println("Total number of sample-group-driven edges sample-group-wise: " + totalSampleEdgeCounter);
		
		System.out.println("Total number of sample-group-driven edges: " + (parser.edges.size() / 2));
		return parser.edges;
	}
	
	/**
	 * Returns the two-direction edge set of one triplet table; the skip set is passed on only when
	 * non-empty, otherwise the parser keeps its own empty set.
	 */
	private Set<String> readEnvDrivenTaxonEdges(String location) {
		IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
		parser.setInputLocation(location);
		if (!this.getEnvParamsToSkip().isEmpty()) {
			parser.envParamsToSkip = this.getEnvParamsToSkip();
		}
		parser.parse();
		return parser.unionEdges;
	}
	
	/**
	 * Any name without "SUR" in any letter case is treated as "DCM", including names with neither
	 * token.
	 */
	private String getLayer(String networkName) {
		if (networkName.toUpperCase().contains("SUR")) {
			return "SUR";
		} else {
			return "DCM";
		}
	}
	
	/**
	 * First match wins; an unmatched name yields "", which later matches every table name because
	 * contains("") is always true.
	 */
	private String getSize(String networkName) {
		if (networkName.contains("08_inf")) {
			return "08_inf";
		} else if (networkName.contains("08_5")) {
			return "08_5";
		} else if (networkName.contains("20_180")) {
			return "20_180";
		} else if (networkName.contains("180_2000")) {
			return "180_2000";
		} else {
			return "";
		}
	}
	
	/**
	 * Order matters: a name holding both "prok" and "euk" is "prok_euk" even if it also says
	 * "phage" or "interfrac", and "interfrac" is returned only when none of "prok", "euk" or
	 * "phage" occurs, so "prok_euk_interfrac" gives "prok_euk".
	 */
	private String getType(String networkName) {
		if (networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "prok_euk";
		} else if (networkName.toLowerCase().contains("phage")) {
			return "phage";
		} else if (networkName.toLowerCase().contains("prok") && !networkName.toLowerCase().contains("euk")) {
			return "prok";
		} else if (!networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk")) {
			return "euk";
		} else if (networkName.toLowerCase().contains("interfrac")) {
			return "interfrac";
		} else {
			return "";
		}
	}
	
	/**
	 * Walks every network folder and, for each adjusted p-value file, tries every triplet table,
	 * intersecting edges for each table that matches; an empty resultName means no summary file is
	 * written. Throws IOException when the edge-list file cannot be opened.
	 */
	public void map(String resultName) throws IOException {
		Set<String> envDrivenTaxonEdges = new HashSet<String>();
		Set<String> sampleGroupDrivenTaxonEdges = new HashSet<String>();
		
		// Used only in non-redundant mode; it grows across networks and sample groups, so an edge
		// is counted and reported at most once over the whole run.
		Set<String> edgesAlreadySeen = new HashSet<String>();
		// Never cleared inside the loops, so edges found in an earlier network's intersection
		// still mark matching group edges in later networks.
		Set<String> sampleGroupEnvIntersectionEdges = new HashSet<String>();

		File rootFolder = new File(this.getCoocDriverAnalysisRoot());
		File indirectEdgeTableFolder = new File(this.getInteractionInfoTableRoot());
		// Stays null when no edge-list location is set; every use below is guarded by the same
		// isEmpty test.
		PrintWriter printer = null;
		if (!this._outputEdgeListLocation.isEmpty()) {
			printer = new PrintWriter(new BufferedWriter(new FileWriter(this._outputEdgeListLocation)));
		}
		try {
		
		String layer = "";
		String sizeFraction = "";
		String type = "";
		
		int envDrivenEdges = 0;
		int sampleGroupDrivenEdges = 0;
		int intersectionCounter = 0;
		int sampleGroupUniqueEdgeCounter = 0;
		
		String resultStr = "network\t#sample-group-driven-taxonedges\t#environment-driven-taxonedges\t#intersection\n";
		
		boolean mapped = false;
		
		// File.list returns null when the path is not a directory, which makes this loop throw.
		for (String child : rootFolder.list()) {
			File childFile = new File(this.getCoocDriverAnalysisRoot() + File.separator + child);
			
			if (childFile.isDirectory()) {
				System.out.println("Processing network " + child);
				File networkFolder = new File(childFile.getAbsolutePath());
								
				layer = getLayer(child);
				sizeFraction = getSize(child);
				type = getType(child);
				
				System.out.println("Network " + child + " has layer: " + layer + ", size: " + sizeFraction + " and type " + type);
				
				for (String networkSpecFile : networkFolder.list()) {								
					// Several files in one folder can match; each one replaces the sample-group
					// edges and the temp group map and reruns the table matching.
					if (networkSpecFile.contains(CoocDrivenVersusEnvDrivenEdgeCrossMapper.ADJUSTED_PVAL_FILE_NAME_PART) && networkSpecFile.contains(this.getPval().toString())) {
						// Get adjusted pval file and parse sample-group-driven edges for corresponding network
						sampleGroupDrivenTaxonEdges = readSampleGroupDrivenTaxonEdges(networkFolder.getAbsolutePath() + File.separator + networkSpecFile);
						
						// Halving turns the two-direction set size into a pair count, e.g. 10
						// stored strings give 5 edges.
						sampleGroupDrivenEdges = (sampleGroupDrivenTaxonEdges.size() / 2);
						
						System.out.println("Obtained " + sampleGroupDrivenEdges + " significantly sample-group-driven edges for network " + child);
						
						// Every table is tried for each adjusted p-value file; mapped is reset
						// first so that a match on one table cannot carry into the next.
						for (String indirectEdgeTable : indirectEdgeTableFolder.list()) {
							// Find corresponding env triplet table for current network
							mapped = false;
							
							// Matching is by substring, so a layer, size and type found anywhere
							// in the table name are enough; the two checks below then stop a "euk"
							// or "prok" network from taking a table whose name also holds the
							// other token.
							if (indirectEdgeTable.contains(sizeFraction) && indirectEdgeTable.contains(layer) && indirectEdgeTable.contains(type)) {
								if (type.equals("euk") && indirectEdgeTable.contains("prok")) {
									continue;
								}
								if (type.equals("prok") && indirectEdgeTable.contains("euk")) {
									continue;
								}
								if (type.equals("interfrac")) {
									// Find combination of fractions, might not suffice to have size fraction and layer in matching
									String crossFracStr = indirectEdgeTable.split(layer + "_")[1];
									crossFracStr = crossFracStr.replace("_interfrac.txt", "");
									if (child.contains(crossFracStr)) {
										System.out.println("Mapped network " + child + " to indirect edge table " + indirectEdgeTable);
										mapped = true;
									}
								} else {
									mapped = true;
									System.out.println("Mapped network " + child + " to indirect edge table " + indirectEdgeTable);
								}
								
								if (mapped) {
									// Intersect the two resulting sets of edges
									envDrivenTaxonEdges = readEnvDrivenTaxonEdges(this._interactionInfoTableRoot + File.separator + indirectEdgeTable);
									envDrivenEdges = (envDrivenTaxonEdges.size() / 2);
									
									System.out.println("Obtained " + envDrivenEdges + " environmental triplets for network " + child);
									intersectionCounter = 0;
									// In non-redundant mode, edges handled in earlier networks are
									// not counted again; edgesAlreadySeen is not updated in this
									// loop, so each of the current network's pairs is counted in
									// both directions before halving.
									for (String sampleGroupDrivenEdge : sampleGroupDrivenTaxonEdges) {
										if (isNonRedundant()) {
											if (!edgesAlreadySeen.contains(sampleGroupDrivenEdge)) {
												if (envDrivenTaxonEdges.contains(sampleGroupDrivenEdge)) {
													intersectionCounter++;
													sampleGroupEnvIntersectionEdges.add(sampleGroupDrivenEdge);
												}
											}
										} else {
											if (envDrivenTaxonEdges.contains(sampleGroupDrivenEdge)) {
												intersectionCounter++;
												sampleGroupEnvIntersectionEdges.add(sampleGroupDrivenEdge);
											}
										}
									}
									// both sets hold each edge in both directions
									intersectionCounter = (intersectionCounter / 2);
									System.out.println("Intersection: " + intersectionCounter);
									
									// Also find out sample-group-driven edges that don't fall within the env-driven edges from this set, map them to sample groups
									Set<String> edgeSet = new HashSet<String>();
									Set<String> uniqueEdgeSet = new HashSet<String>();
									Set<String> intersectionEdgeSet = new HashSet<String>();
									String source = "";
									String target = "";
									String revSampleGroupEdge = "";

									// Walks the per-group edges of the current file; each is
									// stored in the read direction only, so the reverse string is
									// built for the seen set.
									for (String sampleGroup : this._sampleGroupVsEdgesTemp.keySet()) {
										edgeSet = this._sampleGroupVsEdgesTemp.get(sampleGroup);									
										for (String sampleGroupSpecEdge : edgeSet) {
											// Checking here and adding at the end of this loop
											// means an edge shared by two groups is assigned only
											// to the group reached first in the map's iteration
											// order.
											if (isNonRedundant()) {
												if (edgesAlreadySeen.contains(sampleGroupSpecEdge)) {
													continue;
												}
											}
											target = sampleGroupSpecEdge.split("->")[1];
											source = sampleGroupSpecEdge.split("->")[0];

											revSampleGroupEdge = target + "->" + source;
											
											// Membership in the cumulative intersection set, not
											// just this table's, decides the group assignment.
											if (sampleGroupEnvIntersectionEdges.contains(sampleGroupSpecEdge)) {
												if (this._sampleGroupVsEnvIntersectionEdges.containsKey(sampleGroup)) {
													this._sampleGroupVsEnvIntersectionEdges.get(sampleGroup).add(sampleGroupSpecEdge);
												} else {
													intersectionEdgeSet = new HashSet<String>();
													intersectionEdgeSet.add(sampleGroupSpecEdge);
													this._sampleGroupVsEnvIntersectionEdges.put(sampleGroup, intersectionEdgeSet);
												}
											}
											
											// envDrivenTaxonEdges holds both directions, so one
											// lookup covers the pair; a miss here means the edge
											// has no support from this table.
											if (!envDrivenTaxonEdges.contains(sampleGroupSpecEdge)) {
												// Counts every occurrence, so in redundant mode the
												// same pair unique in two networks adds 2 here but 1
												// to its group's set size.
												sampleGroupUniqueEdgeCounter++;
												
												if (!this._outputEdgeListLocation.isEmpty()) {
													// Each line carries source, target, sample group and
													// network folder name, tab-separated.
													printer.print(source + "\t" + target + "\t" + sampleGroup + "\t" + child + "\n");
												}
												
												if (this._sampleGroupVsUniqueEdges.containsKey(sampleGroup)) {
													this._sampleGroupVsUniqueEdges.get(sampleGroup).add(sampleGroupSpecEdge);
												} else {
													uniqueEdgeSet = new HashSet<String>();
													uniqueEdgeSet.add(sampleGroupSpecEdge);
													this._sampleGroupVsUniqueEdges.put(sampleGroup, uniqueEdgeSet);
												}				
											}
											
											if (this.isNonRedundant()) {
												edgesAlreadySeen.add(sampleGroupSpecEdge);
												edgesAlreadySeen.add(revSampleGroupEdge);
											}
										}
									}
									// After a table is processed, all its pairs and the whole
									// triplet edge set become seen, so a second matching table for
									// the same network, or any later network, skips them.
									if (this.isNonRedundant()) {
										edgesAlreadySeen.addAll(sampleGroupDrivenTaxonEdges);
										edgesAlreadySeen.addAll(envDrivenTaxonEdges);
									}
									if (!this._outputEdgeListLocation.isEmpty()) {
										// Flushed per table so the edge list grows on disk as
										// networks are processed.
										printer.flush();
									}

									System.out.println("Number of edges in both: " + intersectionCounter);
									// One row per matched table, so a network matched to two
									// tables yields two rows.
									resultStr += (child + "\t" + sampleGroupDrivenEdges + "\t" + envDrivenEdges + "\t" + intersectionCounter + "\n");
								}
							}
						}
					}
				}
			}
		}

		if (!resultName.isEmpty()) {
			IOTools.exportStringToFile(resultStr, resultName);
		}
		
		int totalUniqueEdges = 0;
		// Sizes come from the cumulative per-group sets, so a pair counts once per group however
		// many networks reported it.
		for (String sampleGroup : this._sampleGroupVsUniqueEdges.keySet()) {
			totalUniqueEdges += _sampleGroupVsUniqueEdges.get(sampleGroup).size();
			System.out.println("Sample group " + sampleGroup + " has " + this._sampleGroupVsUniqueEdges.get(sampleGroup).size() + " unique edges absent from triplets across all networks.");
		}
		System.out.println("Number of edges unique to sample groups: " + sampleGroupUniqueEdgeCounter);
		
		System.out.println("Total unique edges across sample groups: " + totalUniqueEdges);
		
		for (String sampleGroup : this._sampleGroupVsEnvIntersectionEdges.keySet()) {
			System.out.println("Sample group " + sampleGroup + " has " + this._sampleGroupVsEnvIntersectionEdges.get(sampleGroup).size() + " edges also supported by triplets across all networks.");
		}
		
		} finally {
			// Closing sits in finally so the edge-list file is released even if parsing throws.
			if (!this._outputEdgeListLocation.isEmpty()) {
				printer.close();
			}
		}
		return;
	}
	
	/**
	 * Parses the sample groups, then reads the mapper file twice to get, per experiment id, a
	 * matrix file name from column 2 and a network edge count from column 3. For each matrix,
	 * every first-layer group with at least one sample in it adds that network's edge count to its
	 * total, e.g. two networks of 120 and 80 edges that both hold samples of a group give 200.
	 * Throws IllegalArgumentException when no sample-group location is set.
	 */
	public void determinePotentialSampleGroupDrivenEdgeNumber(String matrixRootLocation, String mapperLocation) {
		if (!this.getSampleGroupLocation().isEmpty()) {
			this._sampleGroups.parseGroupsFile(this.getSampleGroupLocation(), true);
			
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(mapperLocation);
			
			parser.setKeyColumn(0);
			parser.setValueColumn(2);
			
			Map<String, String> expIdVsMatrixName = parser.parse();
			
			// A new parser is built because the value column changes; both maps come from the same
			// file keyed on column 0.
			parser = new TwoColumnHashMapParser(mapperLocation);
			parser.setKeyColumn(0);
			parser.setValueColumn(3);
			
			Map<String, String> expIdVsTaxonEdgeNumber = parser.parse();
			
			Map<String, Integer> sampleGroupVsPotentialEdgeNumber = new HashMap<String, Integer>();
			
			System.out.println("Loaded " + expIdVsMatrixName.keySet().size() + " matrix locations.");
			
			String matLocation;
			Matrix matrix;
			
			int networkEdgeNumber;
			
			List<Integer> sampleIndices;
			
			for (String expId : expIdVsMatrixName.keySet()) {
				matLocation = matrixRootLocation + File.separator + expIdVsMatrixName.get(expId);
				System.out.println("Reading matrix from: " + matLocation);
				
				matrix = new Matrix();
				matrix.readMatrix(matLocation, false);
				matrix.setName(expId);
				
				// Throws NumberFormatException when column 3 is not an integer.
				networkEdgeNumber = Integer.parseInt(expIdVsTaxonEdgeNumber.get(expId).toString());
				System.out.println("Corresponding network has: " + networkEdgeNumber + " edges.");
				
				for (String sampleGroup : this._sampleGroups.getLayer(0)) {
					sampleIndices = CooccurrenceDrivingSampleGroupDetector.getSampleIndicesOfGroup(sampleGroup, this._sampleGroups, matrix);
					
					// Groups with no samples in any matrix get no entry, so they are absent from
					// the printout rather than shown with 0.
					if (sampleIndices.size() > 0) {
						if (sampleGroupVsPotentialEdgeNumber.containsKey(sampleGroup)) {
							sampleGroupVsPotentialEdgeNumber.put(sampleGroup, (sampleGroupVsPotentialEdgeNumber.get(sampleGroup) + networkEdgeNumber));
						} else {
							sampleGroupVsPotentialEdgeNumber.put(sampleGroup, networkEdgeNumber);
						}
					}
				}
			}
			
			for (String sampleGroup : sampleGroupVsPotentialEdgeNumber.keySet()) {
				System.out.println("Potential edge number for sample group " + sampleGroup + " is: " + sampleGroupVsPotentialEdgeNumber.get(sampleGroup));
			}
		} else {
			throw new IllegalArgumentException("Sample groups needed to calculate potential sample-group-driven edge number!");
		}
		
		return;
	}
	
	public String getCoocDriverAnalysisRoot() {
		return _coocDriverAnalysisRoot;
	}

	public void setCoocDriverAnalysisRoot(String _coocDriverAnalysisRoot) {
		this._coocDriverAnalysisRoot = _coocDriverAnalysisRoot;
	}

	public String getInteractionInfoTableRoot() {
		return _interactionInfoTableRoot;
	}

	public void setInteractionInfoTableRoot(String _interactionInfoTableRoot) {
		this._interactionInfoTableRoot = _interactionInfoTableRoot;
	}

	public boolean isNonRedundant() {
		return _nonRedundant;
	}

	public void setNonRedundant(boolean _nonRedundant) {
		this._nonRedundant = _nonRedundant;
	}

	public Double getPval() {
		return _pval;
	}

	public void setPval(Double _pval) {
		this._pval = _pval;
	}

	public String getSampleGroupLocation() {
		return _sampleGroupLocation;
	}

	public void setSampleGroupLocation(String _sampleGroupLocation) {
		this._sampleGroupLocation = _sampleGroupLocation;
	}

	public String getOutputEdgeListLocation() {
		return _outputEdgeListLocation;
	}

	public void setOutputEdgeListLocation(String _outputEdgeListLocation) {
		this._outputEdgeListLocation = _outputEdgeListLocation;
	}

	public Set<String> getEnvParamsToSkip() {
		return _envParamsToSkip;
	}

	public void setEnvParamsToSkip(Set<String> _envParamsToSkip) {
		this._envParamsToSkip = _envParamsToSkip;
	}

	/**
	 * Runs one hard-coded analysis: the type string picks a sample-group file, its input folder
	 * and the edge-list path, and the result table goes to "crossMapping_" plus the type in the
	 * working directory.
	 */
	public static void main(String[] args) {
		String type = "season";
	
		String root = "";
		String indirectEdgeTableRoot = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/withNames/";
		String sampleGroupLocation = "";
		
		String outputEdgeListLocation = "";
		
		// redundant set to false switches on non-redundant mode below; withoutFlux adds one env
		// parameter to the skip set and, for some types, changes the output path.
		boolean redundant = false;
		boolean withoutFlux = false;
		
		String globalRoot = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers/";
		String globalRootOut = globalRoot + "/Temp";
		
		/* OCEAN SPECS */
		if (type.equals("ocean")) {
			root = globalRoot + "/OutputOceans";
			sampleGroupLocation = globalRoot + "/station_vs_ocean.txt";
			
			outputEdgeListLocation = globalRootOut + "/OceanAnalysis/redundantOceanEdgeListNonIntersectEnv.txt";
			if (withoutFlux) {
				outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/ResultsWithoutFlux/redundantOceanEdgeListNonIntersectEnv.txt";
			}
			
			if (!redundant) {
				outputEdgeListLocation = globalRootOut + "/OceanAnalysis/nonRedundantOceanEdgeListNonIntersectEnv.txt";
				if (withoutFlux) {
					outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/ResultsWithoutFlux/nonRedundantOceanEdgeListNonIntersectEnv.txt";
				}
			}
		} else if (type.equals("nutrient")) {
			/* NUTRIENT SPECS*/
			
			root = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/OutputNutrients";
			sampleGroupLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/station_vs_nutrients.txt";
			
			outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/NutrientAnalysis/redundantNutrientEdgeListNonIntersectEnv.txt";
			if (withoutFlux) {
				outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/ResultsWithoutFlux/redundantNutrientEdgeListNonIntersectEnv.txt";
			}
			
			if (!redundant) {
				outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/NutrientAnalysis/nutrientEdgeListNonIntersectEnv.txt";
				if (withoutFlux) {
					outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/ResultsWithoutFlux/nutrientEdgeListNonIntersectEnv.txt";
				}
			}
		} else if (type.equals("season")) {
			/* SEASON SPECS */
			
			root = globalRoot + "/OutputSeasons";
			sampleGroupLocation = globalRoot + "/station_vs_season.txt";
			
			outputEdgeListLocation = globalRootOut + "/SeasonAnalysis/redundantSeasonEdgeListNonIntersectEnv.txt";
			if (withoutFlux) {
				outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/ResultsWithoutFlux/redundantSeasonEdgeListNonIntersectEnv.txt";
			}
			
			if (!redundant) {
				outputEdgeListLocation = globalRootOut + "/SeasonAnalysis/nonRedundantSeasonEdgeListNonIntersectEnv.txt";
				if (withoutFlux) {
					outputEdgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/ResultsWithoutFlux/seasonEdgeListNonIntersectEnv.txt";
				}
			}
		} else if (type.equals("climate")) {
			/* CLIMATE SPECS */
			
			root = globalRoot + "/OutputClimate";
			sampleGroupLocation = globalRoot + "/station_vs_climate.txt";
			
			outputEdgeListLocation = globalRootOut + "/ClimateAnalysis/redundantClimateEdgeListNonIntersectEnv.txt";
			
			if (!redundant) {
				outputEdgeListLocation = globalRootOut + "/ClimateAnalysis/nonRedundantClimateEdgeListNonIntersectEnv.txt";
			}
		} else if (type.equals("seasonclimate")) {
			/* SEASON CLIMATE SPECS */
			
			root = globalRoot + "/OutputSeasonClimate";
			sampleGroupLocation = globalRoot + "/station_vs_seasonclimate.txt";
			
			outputEdgeListLocation = globalRootOut + "/SeasonClimateAnalysis/redundantSeasonClimateEdgeListNonIntersectEnv.txt";
			
			if (!redundant) {
				outputEdgeListLocation = globalRootOut + "/SeasonClimateAnalysis/nonRedundantSeasonClimateEdgeListNonIntersectEnv.txt";
			}
		}
		
		CoocDrivenVersusEnvDrivenEdgeCrossMapper crossMapper = new CoocDrivenVersusEnvDrivenEdgeCrossMapper();
		crossMapper.setCoocDriverAnalysisRoot(root);
		crossMapper.setInteractionInfoTableRoot(indirectEdgeTableRoot);
		crossMapper.setSampleGroupLocation(sampleGroupLocation);
		crossMapper.setOutputEdgeListLocation(outputEdgeListLocation);
		
		crossMapper.setPval(0.05);
		
		// The flag is inverted here, since the mapper's setting names the opposite mode.
		crossMapper.setNonRedundant(!redundant);
		
		if (withoutFlux) {
			crossMapper.getEnvParamsToSkip().add("Mean-Flux-150m");
		}
		
		try {
			// Only IOException is caught; a missing root folder or a malformed line surfaces as an
			// unchecked exception.
			crossMapper.map("crossMapping_" + type + ".txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
