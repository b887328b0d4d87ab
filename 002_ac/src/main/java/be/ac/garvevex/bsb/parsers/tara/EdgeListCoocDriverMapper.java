/*
 * Compares a list of edges against the co-occurrence driver output and counts, for each network
 * subfolder and sample group, how many of the group's edges also appear in the list. For every
 * file in a subfolder that ends with PVAL_NO_CORRECTION_SUFFIX, map first runs
 * TaraEdgeTableNetworkSpecificParser over the edge list, keeping edges whose derived id equals the
 * subfolder name. It then runs SampleGroupPvalFileParser over that file and intersects each sample
 * group's edges with the list in either direction. The two flags must be set before map, since
 * both inner parsers read them from the outer instance. One tab-separated row per network and
 * sample group is written at the end.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EdgeListCoocDriverMapper {

	/**
	 * File-name ending that selects which files inside each network subfolder are parsed as
	 * sample-group files.
	 */
	public static String PVAL_NO_CORRECTION_SUFFIX = "impactingSamplesInfo.txt";
	private String _coocDriverRootFolder = "";
	private String _edgeListLocation = "";
	/**
	 * When true, the edge list keeps only "mutualExclusion" rows, sample-group files keep only
	 * rows with a negative score in column 8, and the result header says "mutex".
	 */
	private boolean _exclusionsOnly = false;
	/**
	 * When true, a sample group drops an edge whose reverse it already holds.
	 */
	private boolean _nonRedundant = false;

	/**
	 * Builds a map from sample group (column 2) to the set of "node1->node2" strings read from one
	 * tab-delimited sample-group file.
	 */
	public class SampleGroupPvalFileParser extends GenericDelimFlatFileParser{
		public Map<String,Set<String>> sampleGroupVsEdges = new HashMap<String,Set<String>>();
		public SampleGroupPvalFileParser(){
			super.init();
		}

		/**
		 * When non-redundant mode is on and the id contains one of the three markers, keeps only
		 * the text before the first hyphen, so "x_20-180" becomes "x_20".
		 */
		private String modifNode(String nodeId){

			if(isNonRedundant() && (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5"))){
				nodeId = nodeId.split("-")[0];
			}
			return nodeId;
		}
		@Override
		public void parse() {
			// processLine splits on getInputDelimiter, so the tab delimiter has to be set before
			// the lines are walked.
			super.setInputDelimiter("\t");
			super.goThroughLines();

		}

		@Override
		protected String processLine(String line) {

			// Skips the first line and any later line starting with "source", treated as headers.
			if(this.getLineCounter() > 0){
				if(!line.startsWith("source")){
					String[] splitted = line.split(this.getInputDelimiter());
					String node1 = splitted[0];
					String node2 = splitted[1];
					String sampleGroup = splitted[2];

					String modifEdge = node1+"->"+node2;
					String revModifEdge = node2+"->"+node1;

					// A row needs at least nine columns, and column 8 must be numeric or
					// parseDouble throws.
					Double fullScore = Double.parseDouble(splitted[8]);
					if(!_exclusionsOnly || fullScore <0){
						if(sampleGroupVsEdges.containsKey(sampleGroup)){
							// The reverse check runs only once a group exists: with non-redundant
							// mode on, "a->b" followed by "b->a" in group g leaves only "a->b",
							// but the first edge of a new group is always stored.
							if(!(sampleGroupVsEdges.get(sampleGroup).contains(revModifEdge) && _nonRedundant)){
								sampleGroupVsEdges.get(sampleGroup).add(modifEdge);
							}
						}else{
							Set<String> edgeSet = new HashSet<String>();
							edgeSet.add(modifEdge);
							sampleGroupVsEdges.put(sampleGroup, edgeSet);
						}
					}
				}
			}
			return "";
		}
	}

	/**
	 * Collects the "node1->node2" edges from the edge list whose derived id matches expId, which
	 * the caller sets before parse.
	 */
	public class TaraEdgeTableNetworkSpecificParser extends GenericDelimFlatFileParser{
		public String expId = "";
		public Set<String> edges = new HashSet<String>();
		public TaraEdgeTableNetworkSpecificParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		/**
		 * Normalises the type and drops a "prok_" prefix, so ("euk", "L", "prok_S") gives
		 * "Euk_S_L", while ("interfrac", "L", "S") gives "Interfrac_L_S" with layer before size
		 * fraction.
		 */
		private String getExpId(String type, String layer, String sizeFrac){
			if(type.equals("interfrac")){
				type = "Interfrac";
			}else{
				if(type.equals("euk")){
				type = "Euk";
				}else{
					if(type.equals("prok_euk")){
						type = "ProkEuk";
					}
				}
			}
			if(sizeFrac.startsWith("prok_")){
				sizeFrac = sizeFrac.replace("prok_", "");
			}

			String expId = "";
			if(type.equals("Interfrac")){
				expId = type+"_"+layer+"_"+sizeFrac;
			}else{
				expId = type+"_"+sizeFrac+"_"+layer;
			}
			return expId;
		}

		@Override
		protected String processLine(String line) {
			// No header is skipped here; a row needs at least six tab-separated columns, and any
			// row whose derived id differs from expId is ignored.
			String[] splitted = line.split("\t");
			String type = splitted[0];
			String layer = splitted[1];
			String sizeFrac = splitted[2];
			String interactionType = splitted[3];
			String expId = this.getExpId(type, layer, sizeFrac);

			String node1 = splitted[4];
			String node2 = splitted[5];
			String edge = node1+"->"+node2;
			if(expId.equals(this.expId) && (!_exclusionsOnly || interactionType.equals("mutualExclusion"))){
				edges.add(edge);
			}

			return "";
		}

	}

	/**
	 * Fills resultStr with one row per network and sample group that shares at least one edge with
	 * the list, then writes it if resultLocation is not empty.
	 */
	public void map(String resultLocation){
		String resultStr = "network	# edges from list in network	sample group	#edges in sample group	#intersection edges\n";

		if(this.isExclusionsOnly()){
			resultStr = "network	#mutex edges from list in network	sample group	#mutex edges in sample group	#intersection edges\n";
		}
		Set<String> networkSpecEdgesFromEdgeList = new HashSet<String>();
		Map<String,Set<String>> sampleGroupVsEdges = new HashMap<String,Set<String>>();
		Map<String,Set<String>> sampleGroupVsEdgeListIntersection = new HashMap<String,Set<String>>();
		File rootFolder = new File(this.getCoocDriverRootFolder());

		String revEdge = "";
		Set<String> edgeSet = new HashSet<String>();
		// The root must be an existing directory, since File.list returns null otherwise and the
		// loop would throw.
		for(String child: rootFolder.list()){
			File childFile = new File(this.getCoocDriverRootFolder()+File.separator+child);
			if(childFile.isDirectory()){

				File networkFolder = new File(childFile.getAbsolutePath());
				for(String networkSpecFile: networkFolder.list()){

					// The edge list is parsed again for each matching file, with the subfolder
					// name as the id to match.
					if(networkSpecFile.endsWith(PVAL_NO_CORRECTION_SUFFIX)){
						TaraEdgeTableNetworkSpecificParser edgeListParser = new TaraEdgeTableNetworkSpecificParser();
						edgeListParser.setInputLocation(this.getEdgeListLocation());
						edgeListParser.expId = child;
						edgeListParser.parse();
						networkSpecEdgesFromEdgeList = edgeListParser.edges;
						System.out.println("Got "+networkSpecEdgesFromEdgeList.size()+" edges from the list that occur in network "+child);

						SampleGroupPvalFileParser sampleGroupParser = new SampleGroupPvalFileParser();
						sampleGroupParser.setInputLocation(networkFolder.getAbsolutePath()+File.separator+networkSpecFile);
						sampleGroupParser.parse();
						sampleGroupVsEdges = sampleGroupParser.sampleGroupVsEdges;
						revEdge = "";
						// The intersection is rebuilt for each file, so counts never carry over
						// between networks.
						sampleGroupVsEdgeListIntersection = new HashMap<String,Set<String>>();
						for(String sampleGroup: sampleGroupVsEdges.keySet()){
							for(String edge: sampleGroupVsEdges.get(sampleGroup)){
								// Swaps the two halves around "->", which assumes node ids never
								// contain "->".
								revEdge = edge.split("->")[1]+"->"+edge.split("->")[0];//look for both directions
								if(networkSpecEdgesFromEdgeList.contains(edge) || networkSpecEdgesFromEdgeList.contains(revEdge)){
									// Stops one undirected edge from counting twice: if the list
									// has "a->b" and the group holds both "a->b" and "b->a",
									// whichever is met second is skipped, giving a count of 1.
									if(!(sampleGroupVsEdgeListIntersection.containsKey(sampleGroup) && sampleGroupVsEdgeListIntersection.get(sampleGroup).contains(revEdge))){ // if reverse edge is already in intersection, don't add again!
										if(sampleGroupVsEdgeListIntersection.containsKey(sampleGroup)){
											sampleGroupVsEdgeListIntersection.get(sampleGroup).add(edge);
										}else{
											edgeSet = new HashSet<String>();
											edgeSet.add(edge);
											sampleGroupVsEdgeListIntersection.put(sampleGroup, edgeSet);
										}
									}
								}

							}
						}


						System.out.println("Network: "+child);
						for(String sampleGroup: sampleGroupVsEdgeListIntersection.keySet()){
							// Sample groups with no shared edge never enter the intersection map,
							// so they get no row.
							resultStr+=child+"	"+networkSpecEdgesFromEdgeList.size()+"	"+sampleGroup+"	"+sampleGroupVsEdges.get(sampleGroup).size()+"	"+sampleGroupVsEdgeListIntersection.get(sampleGroup).size()+"\n";
							System.out.println("Intersection count for "+sampleGroup+": "+sampleGroupVsEdgeListIntersection.get(sampleGroup).size());
						}
					}
				}
			}
		}

		// An empty result location only prints progress and writes no file.
		if(!resultLocation.isEmpty()){
			IOTools.exportStringToFile(resultStr, resultLocation);
		}
	}


	public boolean isNonRedundant() {
		return _nonRedundant;
	}

	public void setNonRedundant(boolean _nonRedundant) {
		this._nonRedundant = _nonRedundant;
	}

	public boolean isExclusionsOnly() {
		return _exclusionsOnly;
	}

	public void setExclusionsOnly(boolean _exclusionsOnly) {
		this._exclusionsOnly = _exclusionsOnly;
	}

	public String getEdgeListLocation() {
		return _edgeListLocation;
	}

	public void setEdgeListLocation(String _edgeListLocation) {
		this._edgeListLocation = _edgeListLocation;
	}

	public String getCoocDriverRootFolder() {
		return _coocDriverRootFolder;
	}

	public void setCoocDriverRootFolder(String _coocDriverRootFolder) {
		this._coocDriverRootFolder = _coocDriverRootFolder;
	}

	/**
	 * Hard-coded run: the fixed "nutrient" type picks the root folder, exclusions-only mode is on,
	 * and the result file name is relative to the working directory.
	 */
	public static void main(String[] args){

		String type = "nutrient";
		String root = "";
		if(type.equals("ocean")){
			root = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/OutputOceans";
		}else{
			if(type.equals("nutrient")){
				root = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/OutputNutrients";
			}else{
				root = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/CoocDriverAnalysis/OutputSeasons";
			}
		}

		String edgeListLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling2/EdgePlots/Polycystinea/Polycystinea.modif.txt";

		EdgeListCoocDriverMapper mapper = new EdgeListCoocDriverMapper();
		mapper.setEdgeListLocation(edgeListLocation);
		mapper.setExclusionsOnly(true);
		mapper.setCoocDriverRootFolder(root);
		String resultName = "nutrient"+"Polycystinea"+"IntersectionNonMultiTest.txt";
		mapper.map(resultName);
	}

}
