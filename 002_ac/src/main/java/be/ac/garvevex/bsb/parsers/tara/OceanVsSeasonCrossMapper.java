/*
 * Compares the taxon edges of season-driven and ocean-driven co-occurrence networks stored in two
 * folder trees, and writes one tab-separated row per matched pair with season, ocean, intersection
 * and union edge counts. map walks the season subfolders, takes layer, size and type tokens from
 * each folder name, and finds ocean subfolders whose names carry the same tokens. The two inner
 * parsers read the edge files. Each stores an undirected edge as both "a->b" and "b->a", so counts
 * are halved before output. One edgesAlreadySeen set lives for the whole map call and gathers
 * excluded edges, environmental edges and, in non-redundant mode, every edge already counted, so
 * later rows depend on the folder listing order.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class OceanVsSeasonCrossMapper {

	/**
	 * A file is read as an edge file only if its name contains this text and also the p-value's
	 * Double.toString form, for example "0.05".
	 */
	public static String ADJUSTED_PVAL_FILE_NAME_PART = "bhcorrected_filtered";
	
	/**
	 * Used only as a file-name token through its toString, never as a numeric cut-off.
	 */
	private Double _pVal = 0.05;
	private String _seasonRoot = "";
	private String _oceanRoot = "";
	private String _indirectEdgeTableRoot = "";
	private String _edgesToExcludeLocation = "";
	/**
	 * When true, the parsers strip size-fraction suffixes from node ids, and edges counted for one
	 * network pair are excluded from every later pair. It must be set before map, because the
	 * parsers read it while parsing.
	 */
	private boolean _nonredundantCounts = false;
	
	/**
	 * Reads a tab-delimited edge list whose first two columns are node ids and collects both
	 * directions of each edge into edges. The line the base parser reports as counter 0 is treated
	 * as a header and skipped.
	 */
	public class SampleGroupAdjustedPvalFileParser extends GenericDelimFlatFileParser {

		public Set<String> edges;
		public double threshold;

		public SampleGroupAdjustedPvalFileParser() {
			this.edges = new HashSet<String>();
			this.threshold = 0.15;
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		/**
		 * For example, "ABC-20-180" contains "20-180", and split("-")[0] yields "ABC". Everything
		 * after the first hyphen is dropped, so an id like "A-B-08-5" becomes "A".
		 */
		private String modifNode(String nodeId) {
			if (_nonredundantCounts) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5"))
					nodeId = nodeId.split("-")[0];
			}
			return nodeId;
		}
		
		@Override
		protected String processLine(String line) {

			if(super.getLineCounter() > 0) {

				String[] splitted = line.split(super.getInputDelimiter());
				
				String node1 = modifNode(splitted[0]);
				String node2 = modifNode(splitted[1]);
				
				// Storing both directions lets a later contains() call match an edge whatever its
				// node order. This is also why sizes are divided by 2 elsewhere.
				String directArc = node1+"->"+node2;
				String revArc = node2+"->"+node1;

				edges.add(directArc);
				edges.add(revArc);

			}
			return "";
		}
	}
	
	/**
	 * Logs the path and returns the parser's own set, which map then replaces or reads directly.
	 */
	private Set<String> readSampleGroupDrivenTaxonEdges(String location) {
		
		System.out.println("Reading edges from "+ location);
		
		SampleGroupAdjustedPvalFileParser parser = new SampleGroupAdjustedPvalFileParser();
		
		parser.setInputLocation(location);
		
		parser.parse();
		
		return parser.edges;
	}
	
	/**
	 * The check ignores case, and any name without "SUR" counts as DCM.
	 */
	private String getLayer(String networkName) {
		
		if (networkName.toUpperCase().contains("SUR"))
			return "SUR";
		else
			return "DCM";
	}
	
	/**
	 * "08_inf" is tested before "08_5", and the first match wins. An empty result matches every
	 * name later, because contains("") is always true.
	 */
	private String getSize(String networkName) {
		
		if (networkName.contains("08_inf"))
			return "08_inf";
		else if (networkName.contains("08_5"))
			return "08_5";
		else if (networkName.contains("20_180"))
			return "20_180";
		else if (networkName.contains("180_2000"))
			return "180_2000";
		else
			return "";
	}
	
	/**
	 * The order of tests matters. A name holding both "prok" and "euk" becomes ProkEuk even if it
	 * also says "phage". A name becomes Interfrac only when it mentions none of prok, euk or
	 * phage. An empty result matches any folder later.
	 */
	private String getType(String networkName) {
				
		if (networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk"))
			return "ProkEuk";
		else if (networkName.toLowerCase().contains("phage"))
			return "Phages";
		else if (networkName.toLowerCase().contains("prok") && ! networkName.toLowerCase().contains("euk"))
			return "Prok";
		else if (!networkName.toLowerCase().contains("prok") && networkName.toLowerCase().contains("euk"))
			return "Euk";
		else if (networkName.toLowerCase().contains("interfrac"))
			return "Interfrac";
		else
			return "";
	}
	
	/**
	 * Reads an indirect edge table, skipping lines that start with "#" or "node1". It keeps both
	 * directions of each taxon pair unless the third column, the environmental node, is listed in
	 * envParamsToSkip.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser {
		
		public Set<String> unionEdges;
		public Set<String> envParamsToSkip;
		
		public IndirectEdgeTableParser() {
			
			this.unionEdges = new HashSet<String>();
			this.envParamsToSkip = new HashSet<String>();
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		private String modifNode(String nodeId) {
			if (_nonredundantCounts) {
				if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5"))
					nodeId = nodeId.split("-")[0];
			}
			return nodeId;
		}

		@Override
		protected String processLine(String line) {
			
			if(! line.startsWith("#") && !line.startsWith("node1")) {

				// Each data row needs at least three tab-separated columns. Otherwise the
				// splitted[2] access throws.
				String[] splitted = line.split(super.getInputDelimiter());
				
				String node1 = modifNode(splitted[0]);
				String node2 = modifNode(splitted[1]);
				String node3 = splitted[2];

				if (! this.envParamsToSkip.contains(node3)) {
					this.unionEdges.add(node1 + "->" + node2);
					this.unionEdges.add(node2 + "->" + node1);
				}
			}
			return "";
		}
	}
	
	private Set<String> readEnvDrivenTaxonEdges(String location) {
		
		IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
		
		parser.setInputLocation(location);
		
		parser.parse();
		
		return parser.unionEdges;	
	}
	
	/**
	 * Seeds edgesAlreadySeen with the optional exclusion list, then for each season/ocean network
	 * pair optionally adds environmental edges and computes counts that ignore every edge already
	 * seen. The result is written to resultName as one row per pair plus a header.
	 */
	public void map(String resultName) {
		
		Set<String> edgesToExclude = 	new HashSet<String>();	
		
		// The exclusion file goes through the same parser as the network files, so its first line
		// is skipped and its node ids are normalised the same way. size()/2 gives undirected
		// edges.
		if (! this.getEdgesToExcludeLocation().isEmpty()) {
			
			SampleGroupAdjustedPvalFileParser edgeListParser = new SampleGroupAdjustedPvalFileParser();
			edgeListParser.setInputLocation(this.getEdgesToExcludeLocation());
			edgeListParser.parse();
			edgesToExclude = edgeListParser.edges;
			
			System.out.println("Parsed " + edgesToExclude.size()/2 + " edges to exclude.");
		} 
		
		Set<String> seasonDrivenTaxonEdges = new HashSet<String>();	

		Set<String> oceanDrivenTaxonEdges = new HashSet<String>();
		
		Set<String> edgesAlreadySeen = new HashSet<String>();
		
		Set<String> envDrivenTaxonEdges = new HashSet<String>();
		
		edgesAlreadySeen.addAll(edgesToExclude);
		
		File seasonRootFolder = new File(this.getSeasonRoot());
		File oceanRootFolder = new File(this.getOceanRoot());
		
		//now map
		String layer = "";
		String sizeFraction = "";
		String type = "";
		
		int oceanDrivenEdgeCount = 0;
		int seasonDrivenEdgeCount = 0;
		int intersectionCounter = 0;
		
		int totalOceanEdgeCount = 0;
		int totalSeasonEdgeCount = 0;
		
		String resultStr = "#network\tseason-driven-taxonedges\tocean-driven-taxonedges\tintersection\tunion\n";
		
		boolean mapped = false;
				
		// File.list() returns null when the root is not a readable directory, and the loop would
		// then throw a NullPointerException.
		for(String seasonSubFolder : seasonRootFolder.list()) {
			
			File seasonSubFolderF = new File(this.getSeasonRoot()+File.separator+seasonSubFolder);
			
			if(seasonSubFolderF.isDirectory()) {
					
				System.out.println("Processing network "+seasonSubFolder);

				File networkFolder = new File(seasonSubFolderF.getAbsolutePath());
				
				layer = getLayer(seasonSubFolder);
				sizeFraction = getSize(seasonSubFolder);
				type = getType(seasonSubFolder);
				
				for(String networkSpecFile : networkFolder.list()) {
					//check it is the actual sample group edge info file containing the pval info
					if(networkSpecFile.contains(ADJUSTED_PVAL_FILE_NAME_PART) && networkSpecFile.contains(this.getPVal().toString())) {
						// Every matching file in the folder is read in turn, and each one starts a
						// fresh scan of all ocean folders.
						seasonDrivenTaxonEdges = readSampleGroupDrivenTaxonEdges(networkFolder.getAbsolutePath()+File.separator+networkSpecFile);
						
						//now map to the matching ocean networks
						for(String oceanNetworkSubFolder : oceanRootFolder.list()) {
							
							// Reset for each ocean folder, so a match only carries over within one
							// candidate.
							mapped = false;
							
							// The ocean folder name must contain the season folder's size, layer
							// and type tokens, and these checks are case-sensitive. A season Euk
							// network skips ocean names containing "Prok", so ProkEuk folders are
							// not taken as Euk. Likewise, Prok skips names containing "Euk".
							if(oceanNetworkSubFolder.contains(sizeFraction) && oceanNetworkSubFolder.contains(layer) && oceanNetworkSubFolder.contains(type)
									&& ((type.equals("Euk") && !oceanNetworkSubFolder.contains("Prok")) || (!type.equals("Euk"))) 
									&& ((type.equals("Prok") && !oceanNetworkSubFolder.contains("Euk")) || !type.equals("Prok"))) {
								
								if (type.equals("Interfrac")) {
									
									// For Interfrac, the text after "<layer>_" in the ocean name
									// must also appear in the season folder name. If "<layer>_" is
									// absent, index [1] throws.
									String crossFracStr = oceanNetworkSubFolder.split(layer+"_")[1];
									System.out.println("fraction: "+crossFracStr);
									if (seasonSubFolder.contains(crossFracStr)) {
										System.out.println("Mapped season network "+seasonSubFolder+" to ocean network "+oceanNetworkSubFolder);
										mapped = true;
									}
									
								} else {
									mapped = true;
									System.out.println("Mapped season network "+seasonSubFolder+" to ocean network"+oceanNetworkSubFolder);
								}
								
								if (mapped) {
									
									File oceanNetworkSubFolderF = new File(this.getOceanRoot()+File.separator+oceanNetworkSubFolder);
									
									for (String child : oceanNetworkSubFolderF.list()) {
										
										//check it is the actual sample group edge info file containing the pval info
										if(child.contains(ADJUSTED_PVAL_FILE_NAME_PART) && child.contains(this.getPVal().toString())) {
											// The season edges stay the same for every ocean file
											// matched here, while the ocean set is replaced each
											// time.
											oceanDrivenTaxonEdges = readSampleGroupDrivenTaxonEdges(oceanNetworkSubFolderF.getAbsolutePath()+File.separator+child);
											
											//read all env edges optionally (otherwise only exclude)
											if (!this.getIndirectEdgeTableRoot().isEmpty()) {
												
												File indirectEdgeTableFolder = new File(this.getIndirectEdgeTableRoot());
												
												for (String indirectEdgeTable : indirectEdgeTableFolder.list()) {
													
													mapped = false;
													
													// Indirect edge tables name ProkEuk "prok_euk"; a copy is
													// renamed, so the loop-level type stays "ProkEuk".
													String tableType = type;
													if (tableType.equals("ProkEuk"))
														tableType = "prok_euk";
													
													// Table names are matched against the lowercased
													// type, with ProkEuk written as "prok_euk". The size
													// and layer tokens are still matched
													// case-sensitively, and the same Euk/Prok exclusions
													// apply as for ocean folders.
													if(indirectEdgeTable.contains(sizeFraction) && indirectEdgeTable.contains(layer) && indirectEdgeTable.contains(tableType.toLowerCase()) 
															&& ((tableType.toLowerCase().equals("euk") && !indirectEdgeTable.contains("prok")) || (!tableType.toLowerCase().equals("euk"))) 
															&& ((tableType.toLowerCase().equals("prok") && !indirectEdgeTable.contains("euk")) || !tableType.toLowerCase().equals("prok"))) {
														
														if (tableType.toLowerCase().equals("interfrac")) {
															// For interfrac tables, the fraction text is what
															// follows "<layer>_" with "_interfrac.txt" removed.
															// It must appear in the ocean edge file name.
															String crossFracStr = indirectEdgeTable.split(layer+"_")[1];
															crossFracStr = crossFracStr.replace("_interfrac.txt", "");
															
															if (child.contains(crossFracStr)) {
																System.out.println("Mapped network "+child+" to indirect edge table "+indirectEdgeTable);
																mapped = true;
															}
															
														} else {
															mapped = true;
															System.out.println("Mapped network "+child+" to indirect edge table "+indirectEdgeTable);

														}
													
														if (mapped) {
															
															envDrivenTaxonEdges = readEnvDrivenTaxonEdges(this.getIndirectEdgeTableRoot()+File.separator + indirectEdgeTable);
															
															// Environmental edges stay in edgesAlreadySeen for
															// the rest of the run, so they are also excluded
															// from every later network pair.
															edgesAlreadySeen.addAll(envDrivenTaxonEdges);														
															
															int envDrivenEdges = envDrivenTaxonEdges.size()/2;
															System.out.println("Obtained "+envDrivenEdges + " environmental triplets for network "+child);
														}
														
													}
												}	
											}
										
											//now find intersection and take difference from the env edges (otherwise all intersecting cooc edges will be taken because they also intersect with the env edges)
											intersectionCounter = 0;
											
											// The intersection counts edges present in both sets
											// and not yet seen, one tally per stored direction.
											Set<String> union = new HashSet<String>();
											
											for (String oceanDrivenEdge : oceanDrivenTaxonEdges) {
												if (!edgesAlreadySeen.contains(oceanDrivenEdge) && seasonDrivenTaxonEdges.contains(oceanDrivenEdge))
													intersectionCounter += 1;
											}
											
											union.addAll(oceanDrivenTaxonEdges);
											union.addAll(seasonDrivenTaxonEdges);
											
											// The union loses already-seen edges only when some
											// filtering option is set. Otherwise, edgesAlreadySeen
											// holds nothing at this point anyway.
											if (this._nonredundantCounts || !this._edgesToExcludeLocation.isEmpty() || !this._indirectEdgeTableRoot.isEmpty()) {
												union.removeAll(edgesAlreadySeen);
											} 
											
											for (String seasonEdge : seasonDrivenTaxonEdges) {
												if(!edgesAlreadySeen.contains(seasonEdge))
													seasonDrivenEdgeCount += 1;
											}
											
											for (String oceanEdge : oceanDrivenTaxonEdges) {
												if(!edgesAlreadySeen.contains(oceanEdge))
													oceanDrivenEdgeCount += 1;
											}
											
											//each edge counted twice
											intersectionCounter = intersectionCounter / 2;
											// For example, 10 unseen directed season entries
											// become 5 edges. The ocean count printed just below
											// is still in directed entries, because it is halved
											// only afterwards.
											seasonDrivenEdgeCount = seasonDrivenEdgeCount / 2;
											totalSeasonEdgeCount += seasonDrivenEdgeCount;
											System.out.println("Season count in "+child+": "+seasonDrivenEdgeCount);
											System.out.println("Ocean count in "+oceanNetworkSubFolder+": "+oceanDrivenEdgeCount);
											oceanDrivenEdgeCount = oceanDrivenEdgeCount / 2;
											totalOceanEdgeCount += oceanDrivenEdgeCount;
											
											// In non-redundant mode, edges counted for this pair
											// are removed from the season, ocean, intersection and
											// union counts of every later pair.
											if (this._nonredundantCounts) {
												edgesAlreadySeen.addAll(seasonDrivenTaxonEdges);
												edgesAlreadySeen.addAll(oceanDrivenTaxonEdges);
											}
												
											System.out.println("Number of edges in both: "+intersectionCounter);
											
											// The row is keyed by the season folder name, and the
											// union is halved like the other counts.
											resultStr += seasonSubFolder + "\t" + seasonDrivenEdgeCount + "\t" + oceanDrivenEdgeCount + "\t" + intersectionCounter + "\t" + union.size()/2 + "\n";
											
											// The counters are reset so the next ocean file starts
											// from zero, while the totals keep accumulating.
											seasonDrivenEdgeCount = 0;
											oceanDrivenEdgeCount = 0;
											
										}
										
									}
									
									
								}
								
							}
							
						}
					}
					
				}
				
			}
				
		}
		
		// Results are written once, after all folders are processed, so nothing is saved if an
		// exception occurs partway through.
		IOTools.exportStringToFile(resultStr, resultName);
		System.out.println("Total season edge count: "+totalSeasonEdgeCount);
		System.out.println("Total ocean edge count: "+totalOceanEdgeCount);
	}
	
	public String getSeasonRoot() {
		return _seasonRoot;
	}

	public void setSeasonRoot(String _seasonRoot) {
		this._seasonRoot = _seasonRoot;
	}

	public String getOceanRoot() {
		return _oceanRoot;
	}

	public void setOceanRoot(String _oceanRoot) {
		this._oceanRoot = _oceanRoot;
	}

	public boolean isNonredundantCounts() {
		return _nonredundantCounts;
	}

	public void setNonredundantCounts(boolean _nonredundantCounts) {
		this._nonredundantCounts = _nonredundantCounts;
	}

	public String getEdgesToExcludeLocation() {
		return _edgesToExcludeLocation;
	}

	public void setEdgesToExcludeLocation(String _edgesToExcludeLocation) {
		this._edgesToExcludeLocation = _edgesToExcludeLocation;
	}

	public Double getPVal() {
		return _pVal;
	}

	public void setPVal(Double _pVal) {
		this._pVal = _pVal;
	}

	public String getIndirectEdgeTableRoot() {
		return _indirectEdgeTableRoot;
	}

	public void setIndirectEdgeTableRoot(String _indirectEdgeTableRoot) {
		this._indirectEdgeTableRoot = _indirectEdgeTableRoot;
	}

	/**
	 * Configures the ocean and season roots, a p-value of 0.05 for file-name matching, an
	 * exclusion file and non-redundant counting, then runs one mapping to the result path.
	 */
	public static void main(String[] args) {
		
		String coocDriverRoot = "/Users/user/Documents/Documents_User/Lab/Results/TARA-indirect-disentangling3/CoocDrivers";
		String resultLocation = coocDriverRoot+"/CrossMappings/season_vs_ocean_nonredundant_envexcluded.txt";
			
		String oceanRoot = coocDriverRoot+"/OutputOceans";
		String seasonRoot = coocDriverRoot+"/OutputSeasons";
		String edgesToExclude = "/Users/user/Documents/Documents_User/Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/nonredundantEnvTriplets.txt";
		String indirectEdgeTableRoot = "/Users/user/Documents/Documents_User/Lab/Results/TARA-indirect-disentangling3/IndirectEdges/withNames/";
		
		OceanVsSeasonCrossMapper crossMapper = new OceanVsSeasonCrossMapper();
		
		crossMapper.setOceanRoot(oceanRoot);
		crossMapper.setSeasonRoot(seasonRoot);
		crossMapper.setPVal(0.05);
		crossMapper.setEdgesToExcludeLocation(edgesToExclude);
		crossMapper.setNonredundantCounts(true);

		crossMapper.map(resultLocation);
				
	}
		

}
