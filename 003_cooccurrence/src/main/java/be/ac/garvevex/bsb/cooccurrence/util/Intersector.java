package be.ac.garvevex.bsb.cooccurrence.util;

import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;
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

/**
 * Compares two sets of items and computes the 
 * size of the intersection
 * the size of the union
 * the Jaccard index.
 * 
 * Supported formats:
 * items: one item per row in one column
 * edges: [source][tab][target], optionally followed by a group column
 * triplets: [source][tab][target][tab][factor]
 * Edges are treated as undirected: forward and reverse edge are both stored.
 * 
 * Jaccard index measures the intersection between two sets that is normalized 
 * toward the total size of the two sets. differs from the measure of uncertainty 
 * coefficient because it does not normalize to the size of one of the two sets.
 * 
 * If the Jaccard is 0, the two sets are completely dissimilar.
 * The maximum value of 1 corresponds to identical sets.
 */
public class Intersector {

	//Some naming definitions
	public static String ITEM_SET_FORMAT = "items";
	public static String EDGE_SET_FORMAT = "edges";
	public static String TRIPLET_SET_FORMAT = "triplets";
	
	public static String DEFAULT_FORMAT = ITEM_SET_FORMAT;
	
	//Parameters
	private String _locationA = "";
	private String _locationB = "";
	private String _locationC = "";
	/**
	 * Starts empty, which no branch accepts, so a format must be set before loading.
	 * DEFAULT_FORMAT is not applied here.
	 */
	private String _format = ""; //Format of the files that is inputted
	private boolean _parseGroups = false; //specifies if groups should be included or not
	private boolean _redundant = false;
	private boolean _addCToB = false;
	private boolean _loadGroupsFromB = false; //Loads groups (specifically, a map of edges vs a set of groups, and a map of groups vs a set of edges) from B instead of A
	private Map<String, Set<String>> _edgeVsGroups = new HashMap<String, Set<String>>(); //Stores a set of groups to which the edges belong.
	private Map<String, Set<String>> _groupVsEdges = new HashMap<String, Set<String>>(); //Stores the edges that belong to a group
	
	//Outputs and calculates all coefficients when giving two sets
	private double _intersection = Double.NaN;
	private double _union = Double.NaN;
	private double _aMinusB = Double.NaN;
	private double _bMinusA = Double.NaN;
	private double _jaccard = Double.NaN;
	
	//The two sets
	private Set<String> _setA = new HashSet<String>();
	private Set<String> _setB = new HashSet<String>();
	private Set<String> _setC = new HashSet<String>();
	
	/**
	 * Parses a tab-delimited edge or triplet file into forward and reverse items,
	 * optionally collecting the groups of each edge.
	 */
	public class TableParser extends GenericDelimFlatFileParser{
		
		public Set<String> items = new HashSet<String>();
		public Map<String, Set<String>> edgeVsGroups = new HashMap<String, Set<String>>(); //Stores a set of groups to which the edges belong.
		public Map<String, Set<String>> groupVsEdges = new HashMap<String, Set<String>>(); //Stores the edges that belong to a group
		
		public boolean edgeFormat = false;
		public boolean parseGroups = false;
		
		public int counter = 0;
		
		public TableParser(){
			super.init();
		}

		public void parse(){
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		protected String processLine(String line){
			
			// Comment lines and header rows starting with "node1" or "source" are skipped before
			// any column is read.
			if(line.startsWith("#") || line.startsWith("node1") || line.startsWith("source")){
				return "";
			}
			
			// Each data line needs at least two tab-separated columns. A third is needed for
			// triplets or when groups are parsed.
			String[] splitted = line.split(super.getInputDelimiter());
			String node1 = splitted[0];
			String node2 = splitted[1];
			
			String forwardItem = node1+"->"+node2;
			String reverseItem = node2+"->"+node1;
			
			if(edgeFormat && !parseGroups){//no more columns
				//do nothing, don't change item yet
				//do NOT add groups info if we are not using them!
			}
			else{//More columns, we need to search for the last column
				String node3 = splitted[2];//This is a factor, group or interaction type...
				
				if(!edgeFormat){
					//node3 is an interaction type. This extends the item name.
					forwardItem = forwardItem + "-" + node3;
					reverseItem = reverseItem + "-" + node3;
				}
				
				//node3 is a group
				Set<String> groups = new HashSet<String>();

				// Group lists are written as "[g1, g2]" and split on ", ". A bare value is one
				// group. This matches what exportSet writes.
				if(node3.startsWith("[")){//List of groups
					//Remove brackets
					node3 =node3.replace("[", "").replace("]", "");
					groups = DiverseTools.stringToSet(node3, ", ");
				}
				else{ //Single group
					groups.add(node3);
				}

				//edgeVsGroups structure:
				//Source->Target : group1, group2
				if(edgeVsGroups.containsKey(forwardItem)){
					edgeVsGroups.get(forwardItem).addAll(groups);
					edgeVsGroups.get(reverseItem).addAll(groups);
				}
				else{
					edgeVsGroups.put(forwardItem, groups);
					edgeVsGroups.put(reverseItem, groups);
				}
				
				//groupVsEdges structure:
				//group : Source->Target
				
				String edgeToPlace = forwardItem;
				// In redundant mode every input line gets its own group entry, made unique by the
				// running line counter.
				if(isRedundant())//we need to modify node_1->node2_[number]
					edgeToPlace = forwardItem+"_"+String.valueOf(counter);
				
				for(String group : groups){
					if(groupVsEdges.containsKey(group)){

						//Make sure we don't place both the forward and the reverse edge if it is not specified in the input
						if(!groupVsEdges.get(group).contains(reverseItem)){
							groupVsEdges.get(group).add(edgeToPlace);
						}
					}
					else{
						Set<String> edges = new HashSet<String>(); //In case we found a factor, we can directly put in the forward version.
						edges.add(edgeToPlace);
						groupVsEdges.put(group, edges);
					}
				}
				
			}
			// The counter counts every data line, including lines without groups. Skipped header
			// lines are not counted.
			counter++;
			items.add(forwardItem);
			items.add(reverseItem);
			return "";
		}
	}
	
	/**
	 * An unsupported format leaves the set empty, and that empty set still replaces A or B.
	 */
	private void loadItems(String location, boolean isA){
		System.out.println("Loading items from "+location);
		
		//Parse file based on format
		Set<String> set = new HashSet<String>();
		
		if(getFormat().equals(ITEM_SET_FORMAT)){
			OneColumnSetParser parser = new OneColumnSetParser(location);
			set = parser.parse();
		}
		else if(getFormat().equals(EDGE_SET_FORMAT) || getFormat().equals(TRIPLET_SET_FORMAT)){
			
			TableParser parser = new TableParser();
			parser.setInputLocation(location);
			
			if(getFormat().equals(EDGE_SET_FORMAT)){
				parser.edgeFormat = true;
			}
			else{
				parser.edgeFormat = false;
			}
			
			parser.parseGroups = isParseGroups();
			parser.parse();
			
			set = parser.items; //items contains all forward and reverse edges
			// This is true exactly when isA differs from _loadGroupsFromB. Group maps are kept
			// from A by default, or from B when _loadGroupsFromB is set; the other file's groups
			// are dropped.
			if((!isA && _loadGroupsFromB) || (!_loadGroupsFromB && isA)){
				//Load the information into the class variables
				System.out.println("Set is A: "+isA);
				System.out.println("Groups should be loaded from B: "+_loadGroupsFromB);
				_edgeVsGroups = parser.edgeVsGroups;
				_groupVsEdges = parser.groupVsEdges;
				
				System.out.println("Parsed " +_edgeVsGroups.keySet().size() + " groups associated to the edges.");
				System.out.println("Parsed " +_groupVsEdges.keySet().size() + " groups and their edge number.");
				
				int totalEdgeCount = 0;
				for(String group : _groupVsEdges.keySet()){
					System.out.println(group + " "+_groupVsEdges.get(group).size());
					totalEdgeCount = totalEdgeCount + _groupVsEdges.get(group).size();
				}
				System.out.println("Total count of edges assigned to groups: "+totalEdgeCount);
			}
		}
		else {
			System.err.println("Format " + getFormat() + " is not supported!");
		}
		
		//Store the set in the class variable
		if(isA)
			setSetA(set);
		else
			setSetB(set);
	}
	
	/**
	 * An empty location keeps the set already given through setSetA or setSetB. Set C is
	 * overwritten with the intersection on every call.
	 */
	public void computeIntersection(){
		
		//Load set A if it was set
		if(!getLocationA().isEmpty()){
			loadItems(getLocationA(), true);
		}
		
		//Load set B if it was set
		if(!getLocationB().isEmpty()){
			loadItems(getLocationB(), false);
		}
		
		//Compute intersection
		Set<String> tmpSet = new HashSet<String>();
		
		tmpSet.addAll(getSetA());
		tmpSet.retainAll(getSetB());
		setIntersection(tmpSet.size());
		
		//Store set C.
		_setC = new HashSet<String>();
		// Set C keeps both directions of each edge. Only the counts are halved.
		_setC.addAll(tmpSet); //_setC currently contains the intersection
		
		//Compute union
		tmpSet = new HashSet<String>();
		tmpSet.addAll(getSetA());
		tmpSet.addAll(getSetB());
		setUnion(tmpSet.size());
		
		//Compute A minus B
		tmpSet = new HashSet<String>();
		tmpSet.addAll(_setA);
		tmpSet.removeAll(_setB);
		_aMinusB = tmpSet.size();
		
		//Compute B minus A
		tmpSet = new HashSet<String>();
		tmpSet.addAll(_setB);
		tmpSet.removeAll(_setA);
		_bMinusA = tmpSet.size();
		
		//Compute sizes of sets A and B
		double aSize = _setA.size();
		double bSize = _setB.size();
		
		//If we have an edge format, divide by two
		if(getFormat().equals(TRIPLET_SET_FORMAT) || getFormat().equals(EDGE_SET_FORMAT)){
			setUnion(getUnion()/2);
			setIntersection(getIntersection()/2);
			_aMinusB = _aMinusB/2;
			_bMinusA = _bMinusA/2;
			aSize = aSize/2;
			bSize = bSize/2;
		}
		
		System.out.println("A: "+aSize);
		System.out.println("B: "+bSize);
		System.out.println("A-B: "+_aMinusB);
		System.out.println("B-A: "+_bMinusA);
		
		
		//Compute Jaccard index
		setJaccard(getIntersection()/getUnion());
	}
	
	/**
	 * Writes the given set to resultLocation in the current format, skipping reverse edges.
	 */
	private void exportSet(String resultLocation, Set<String> toExport){
		
		System.out.println("Exporting set with "+toExport.size()+" items to "+resultLocation+" in format "+getFormat()+". Reverse edges will be removed, thus set size may halve.");
		
		if(_format.equals(TRIPLET_SET_FORMAT) || getFormat().equals(EDGE_SET_FORMAT)){	
			System.out.println("Assuming undirected graph...");
		}
		
		// Ensures each undirected edge is written once, in whichever direction the hash set yields
		// first.
		Set<String> edgesSeen = new HashSet<String>();
		
		PrintWriter printer = null;

		// An empty location writes nothing.
		if (!resultLocation.isEmpty()) {
			try {
				printer = new PrintWriter(new BufferedWriter(new FileWriter(resultLocation)));
				
				String factor = "";
				String edge = "";
				String source = "";
				String target = "";
				String revEdge = "";
				String groupString = "";
				
				for (String item : toExport) {
					
					if (_format.equals(TRIPLET_SET_FORMAT)) {

						int dash = item.indexOf("-", item.indexOf("->") + 2);
						edge = item.substring(0, dash);
						source = edge.split("->")[0];
						target = edge.split("->")[1];
						factor = item.substring(dash + 1);
						printer.print(source + "\t" + target + "\t"+factor+"\n");
						
					} else if (_format.equals(EDGE_SET_FORMAT)) {

						source = item.split("->")[0];
						target = item.split("->")[1];
						edge = source + "->" + target;
						revEdge = target + "->" + source;
						
						if (!edgesSeen.contains(edge) && !edgesSeen.contains(revEdge)) {
							
							//At this point, check if we need to export groups or not
							if (!isParseGroups()) {// no more columns
								printer.print(source + "\t" + target + "\n");
							} else {//With groups

								Set<String> groups = new HashSet<String>();
								// Groups may be keyed by either direction. An edge with no groups
								// gets an empty third column.
								if(_edgeVsGroups.containsKey(edge)){
									groups = _edgeVsGroups.get(edge);
								}
								else if(_edgeVsGroups.containsKey(revEdge)){
									groups = _edgeVsGroups.get(revEdge);
								}
								groupString = groups.toString();
								// One group is printed without brackets and several keep them, so
								// the parser reads the output back the same way.
								if(groups.size() < 2){
									//Remove brackets
									groupString =groupString.replace("[", "").replace("]", "");
								}
								printer.print(source + "\t" + target+"\t"+groupString + "\n");
							}
						}
					} else if (_format.equals(ITEM_SET_FORMAT)) {
						printer.print(item + "\n");
					}
					printer.flush();

					if (_format.equals(TRIPLET_SET_FORMAT) || _format.equals(EDGE_SET_FORMAT)) {
						// In item format edge and revEdge stay empty, so this adds nothing useful
						// there.
						edgesSeen.add(edge);
						edgesSeen.add(revEdge);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (printer != null) {
					printer.close();
				}
			}
		}
	}
	
	public void exportSetA(String resultLocation, boolean minusSetB){

		Set<String> toExport = new HashSet<String>();
		toExport.addAll(_setA);
		// With minusSetB, only items of A that are not in B are exported.
		if(minusSetB)
			toExport.removeAll(_setB);
		
		exportSet(resultLocation, toExport);
	}
	
	public void exportSetB(String resultLocation, boolean minusSetA){

		Set<String> toExport = new HashSet<String>();
		toExport.addAll(_setB);
		if(minusSetA)
			toExport.removeAll(_setA);
		
		exportSet(resultLocation, toExport);
	}
	
	public void exportIntersectionSet(String resultLocation){

		Set<String> toExport = new HashSet<String>();
		String revEdge = "";
		Set<String> edgesSeen = new HashSet<String>();
		
		// Set C holds the intersection only after computeIntersection has run; before that it is
		// empty.
		exportSet(resultLocation, _setC);
	}
	
	
	public String getLocationA() {
		return _locationA;
	}

	public void setLocationA(String _locationA) {
		this._locationA = _locationA;
	}

	public String getLocationB() {
		return _locationB;
	}

	public void setLocationB(String _locationB) {
		this._locationB = _locationB;
	}

	public String getFormat() {
		return _format;
	}

	public void setFormat(String _format) {
		this._format = _format;
	}

	public boolean isParseGroups() {
		return _parseGroups;
	}
	
	public void setParseGroups(boolean _groupWise) {
		this._parseGroups = _groupWise;
	}

	public boolean isAddCToB() {
		return _addCToB;
	}

	public void setAddCToB(boolean _addCToB) {
		this._addCToB = _addCToB;
	}

	public boolean isLoadGroupsFromB() {
		return _loadGroupsFromB;
	}

	public void setLoadGroupsFromB(boolean _loadGroupsFromB) {
		this._loadGroupsFromB = _loadGroupsFromB;
	}

	public boolean isRedundant() {
		return _redundant;
	}
	public void setRedundant(boolean _redundant) {
		this._redundant = _redundant;
	}
	public double getIntersection() {
		return _intersection;
	}

	private void setIntersection(double _intersection) {
		this._intersection = _intersection;
	}

	/**
	 * @return the _union
	 */
	public double getUnion() {
		return _union;
	}

	private void setUnion(double _union) {
		this._union = _union;
	}

	/**
	 * @return the _jaccard
	 */
	public double getJaccard() {
		return _jaccard;
	}

	private void setJaccard(double _jaccard) {
		this._jaccard = _jaccard;
	}

	/**
	 * @return the _locationC
	 */
	public String getLocationC() {
		return _locationC;
	}

	/**
	 * @param _locationC the _locationC to set
	 */
	public void setLocationC(String _locationC) {
		this._locationC = _locationC;
	}

	/**
	 * @return the _setA
	 */
	public Set<String> getSetA() {
		return _setA;
	}

	/**
	 * @param setA the _setA to set
	 */
	public void setSetA(Set<String> setA) {
		this._setA = setA;
	}

	/**
	 * @return the _setB
	 */
	public Set<String> getSetB() {
		return _setB;
	}

	/**
	 * @param setB the _setB to set
	 */
	public void setSetB(Set<String> setB) {
		this._setB = setB;
	}

	/**
	 * @return the _setC
	 */
	public Set<String> getSetC() {
		return _setC;
	}

	/**
	 * @param setC the _setC to set
	 */
	private void setSetC(Set<String> setC) {
		this._setC = setC;
	}

	public static void main(String[] args) {
		
		String locationA = "/data/results/Evaluation/Series2PValuesCoNet/evaluation_ensemble_final_6_pval0001.txt";
		String locationB = "/data/results/Evaluation/Analysis_ecotables_FN/Repetition/PvalLevels/evaluation_ensemble_final_26_pval1_all.gdl_0.0010.txt";
		Intersector intersector = new Intersector();
		
		intersector.setLocationA(locationA);
		intersector.setLocationB(locationB);
		
		intersector.setFormat(EDGE_SET_FORMAT);
		intersector.setParseGroups(false);
		intersector.setRedundant(false);
		
		intersector.computeIntersection();

		// Set C holds both directions, so integer halving gives the edge count.
		System.out.println("size intersection set "+intersector.getSetC().size()/2);
		System.out.println("intersection = "+intersector.getIntersection());
		System.out.println("union = "+intersector.getUnion());
		System.out.println("Jaccard = "+intersector.getJaccard());
	}

}
