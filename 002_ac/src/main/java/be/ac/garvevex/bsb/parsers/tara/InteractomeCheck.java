/*
 * Reads a tab-separated edge table, one edge per row with score, interaction type,
 * interaction-information, triplet, ocean, size-fraction and source-matrix columns, tallies the
 * edges by category, and can rewrite each row and write a per-node attribute file. parse() first
 * loads an optional id-to-lineage map and an optional list of test edges, then rejects conflicting
 * options, then drives the inherited line loop, which calls processLine once per row. processLine
 * updates the counters and sets held on the instance, and its return value is the output row.
 * parse prints the totals at the end, so one instance serves one run.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class InteractomeCheck extends GenericDelimFlatFileParser {
	/**
	 * Stands in for the ", " separator when setToString flattens a set, so "[MEDI, NAO]" becomes
	 * "MEDI___NAO".
	 */
	public static String COMMA_EMULATOR = "___";
	
	private String _lineageLocation = "";
	private String _edgeListToCheck = "";
	private boolean _wrapAttribsWithInconsistentTypes = false;
	private boolean _removeSets = false;
	private String _nodeAttribFileLocation = "";
	private boolean _replaceCommasByDots = false;
	/**
	 * A negative level, as in this default, leaves the higher-level taxon column out of node
	 * attribute rows, because processLine checks for a level of at least 0.
	 */
	private int _taxonLevel = -99;
		
	/**
	 * Counters filled by processLine and printed by parse; the "negIIFree" ones count rows whose
	 * interaction-information column contains "none".
	 */
	private int interactionInfoEdgeCounter = 0;
	private int edgeCounter = 0;
	private int negIIFreeEukEdgeCounter = 0;
	
	private int negIIFreePosEdgeCounter = 0;
	private int negIIFreeNegEdgeCounter = 0;
	
	private int negIIFreeInterfracInfFreeEukEdgeCounter = 0;
	
	private int tripletCounter = 0;
	private int oceanCounter = 0;
	private int oceanNegIIFreeCounter = 0;
	
	/**
	 * Keys are the whole ocean column as rewritten by the wrap or remove-sets option, so the same
	 * oceans give different keys under different options.
	 */
	private Map<String, Integer> oceanVsCount = new HashMap<String, Integer>();
	private Map<String, Integer> oceanVsPosCount = new HashMap<String, Integer>();
	/**
	 * Counts rows whose edge, in either direction, was already met in an earlier row.
	 */
	private int doubleEdges = 0;
	
	/**
	 * Holds both orientations of each test edge, so lookups ignore direction, and parse halves its
	 * size to report the count.
	 */
	private Set<String> _edgesToCheck = new HashSet<String>();
	/**
	 * Filled by processLine with ocean-driven MEDI edges whose interaction info is "none" and that
	 * are not in the test list.
	 */
	private Set<String> _absentEdgesToCheck = new HashSet<String>();
	private Set<String> _edgesSeen = new HashSet<String>();
	private Map<String, String> _idVsLineage = new HashMap<String, String>();
	private Set<String> _nodesAlreadySeen = new HashSet<String>();
	/**
	 * Opened by parse only when a node attribute location is set; processLine writes to it only
	 * under the same condition.
	 */
	private PrintWriter _nodeAttribFileWriter;

	
	/**
	 * Reads the test edge list; each data line must contain "->", or the index 1 after the split
	 * is out of range and throws.
	 */
	public class TableParser extends GenericDelimFlatFileParser{
		
		public TableParser(){
			super.init();
		}

		@Override
		public void parse() {
			System.out.println("Parsing edge list from file: " + getInputLocation());
			super.setInputDelimiter("\t");
			super.goThroughLines();
			System.out.println("Parsed " + _edgesToCheck.size() / 2 +" test edges...");
		}

		@Override
		protected String processLine(String line) {
			// Comment and header lines add nothing.
			if(line.startsWith("#") || line.startsWith("node1") || line.startsWith("source")){
				return "";
			}
			
			String node1 = line.split("->")[0];
			String node2 = line.split("->")[1];
			
			String forwardItem = node1 + "->" + node2;
			String reverseItem = node2 + "->" + node1;
			
			// Both directions go into the outer instance's set, e.g. "A->B" also adds "B->A".
			_edgesToCheck.add(forwardItem);
			_edgesToCheck.add(reverseItem);
			return "";
		}
	}

	
	public InteractomeCheck(){
		super.init();
	}
	
	public void parse(){
		// The lineage file maps column 0 (node id) to column 1 (lineage); processLine reads this
		// map only when a lineage location is set.
		if(!getLineageLocation().isEmpty()){
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getLineageLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_idVsLineage = parser.parse();
			System.out.println("Loaded " + _idVsLineage.keySet().size() + " lineages...");
		}
		
		// Test edges must be loaded before the main loop, because processLine looks up each MEDI
		// edge in them.
		if(!_edgeListToCheck.isEmpty()){
			TableParser parser = new TableParser();
			parser.setInputLocation(_edgeListToCheck);
			parser.parse();
		}
		
		// Adding lineages rebuilds the row from the input line, so it cannot be combined with the
		// wrap or remove-sets rewrite; these checks run only after both files are loaded.
		if(!getLineageLocation().isEmpty() && isWrapAttribsWithInconsistentTypes()){
			throw new IllegalArgumentException("Add the lineages first and then wrap attribute values with inconsistent types.");
		}
		if(!getLineageLocation().isEmpty() && _removeSets){
			throw new IllegalArgumentException("Add the lineages first and then remove sets.");
		}
		if(isWrapAttribsWithInconsistentTypes() && _removeSets){
			throw new IllegalArgumentException("Cannot both remove sets and wrap inconsistent attribute types.");
		}
		
		// The writer must exist before the loop. finally closes it even if the loop throws; on an
		// IOException the stack trace is printed and the summary is skipped.
		if(!getNodeAttribFileLocation().isEmpty()){
			try {
				_nodeAttribFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(getNodeAttribFileLocation())));
				super.goThroughLines();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}finally{
				if(_nodeAttribFileWriter != null){
					_nodeAttribFileWriter.close();
				}
			}
			
		}else{
			super.goThroughLines();
		}


		
		if(_absentEdgesToCheck.size() > 0){
			System.err.println(_absentEdgesToCheck.size() + " edges absent!");
		}
		else if(!_edgeListToCheck.isEmpty()) System.out.println("All tested edges are present :)");
		
		System.out.println("Total taxon edge number: " + edgeCounter);
		System.out.println("Double edges: " + doubleEdges);
		System.out.println("environmentally driven taxon edges according to triplets " + tripletCounter);
		System.out.println("environmentally driven taxon edges according to negative interaction info " + interactionInfoEdgeCounter);
		// Non-driven edges are all counted rows minus those whose interaction info is not "none".
		System.out.println("Non-driven taxon edges according to neg II: " + (edgeCounter - interactionInfoEdgeCounter));
		System.out.println("Non-driven positive taxon edges according to neg II: " + negIIFreePosEdgeCounter);
		System.out.println("Non-driven negative taxon edges according to neg II: " + negIIFreeNegEdgeCounter);
		System.out.println("neg-II-free euk edges: " + negIIFreeEukEdgeCounter);
		System.out.println("neg-II-free euk edges without interfrac and 08-inf: " + negIIFreeInterfracInfFreeEukEdgeCounter);
		System.out.println("ocean-driven taxon edges " + oceanCounter);
		System.out.println("ocean-driven taxon edges not driven by the environment according to II " + oceanNegIIFreeCounter);
		System.out.println("Ocean vs count after removal of indirect edges according to neg II\n " + oceanVsCount);
		System.out.println("Ocean vs positive count after removal of indirect edges according to neg II\n " + oceanVsPosCount);
	}
	

	/**
	 * Strips the brackets and swaps ", " for COMMA_EMULATOR, e.g. "[a, b]" gives "a___b"; a value
	 * without brackets only has its separators swapped.
	 */
	private String setToString(String set) {
		String setStr = "";
		setStr = set.replace("[", "");
		setStr = setStr.replace("]", "");
		setStr = setStr.replace(", ", COMMA_EMULATOR);
		return setStr;
	}

	/**
	 * Semicolon lineages are indexed from 1 and pipe lineages from 0: level 2 on
	 * "Eukaryota;Alveolata;Dinophyceae" gives "Alveolata", and on "a|b|c" it gives "c". A level
	 * out of range, or an empty field, gives "none".
	 */
	private String getHigherLevelTaxon(String lineage) {
		String higherLevelTaxon = "";
		if(lineage.contains(";")){
			String[] splitted = lineage.split(";");
			if(getTaxonLevel() >= 1 && splitted.length > getTaxonLevel()-1)higherLevelTaxon = splitted[getTaxonLevel()-1];
		}else{
			String[] splitted = lineage.split("\\|");
			if(splitted.length > getTaxonLevel())higherLevelTaxon = splitted[getTaxonLevel()];
		}
		if(higherLevelTaxon.isEmpty()) higherLevelTaxon = "none";
		return higherLevelTaxon;
	}
	
	private String getRGBColorGivenDomain(String domain){
		if(domain.equals("Bacteria"))return "252,61,202";
		else if(domain.equals("Archaea"))return "204,202,43";
		else if(domain.equals("Eukaryota"))return "106,204,253";
		else if(domain.equals("Bacteriophage"))return "151,50,14";
		else return "203,203,203";
	}

	/**
	 * The "ph-" id prefix wins over any lineage; after it, the domains are tested by substring in
	 * the order Eukaryota, Bacteria, Archaea.
	 */
	private String getDomainFromLineage(String nodeId, String lineageOfNode) {
		String domain = "";
		if(nodeId.startsWith("ph-")){
			domain = "Bacteriophage"; 
		}else if(lineageOfNode.contains("Eukaryota")){
			domain = "Eukaryota";
		}else if(lineageOfNode.contains("Bacteria")){
			domain = "Bacteria";
		}else if(lineageOfNode.contains("Archaea")){
			domain = "Archaea";
		}else{
			domain = "Unknown";
		}
		return domain;
	}

	@Override
	protected String processLine(String line){
		String outLine = "";
		// Header rows, starting with "node" in any case, return "" and change no counter.
		if(!line.toLowerCase().startsWith("node")){
			edgeCounter++;
			
			// Rows need at least 12 tab fields; fields 12 and 13, when present, hold the lineages
			// of tail and head.
			String[] splitted = line.split("\t");
			String tail = splitted[0];
			String head = splitted[1];
			String bestKLD = splitted[2];
			String bestSpear = splitted[3];
			String bestQ = splitted[4];
			String edge = tail + "->" + head;
			
			String interactionType = splitted[5];
			
			String interactionInfo = splitted[6];
			String triplets = splitted[7];
			String oceans = splitted[8];

			String sizeFracNode1 = splitted[9];
			String sizeFracNode2 = splitted[10];
			String sourceMatrix = splitted[11];
			Set<String> sources = new HashSet<String>();
			// The brackets are stripped here, so the wrap option below always adds them back, and
			// the remove-sets check on this field finds none.
			sourceMatrix = sourceMatrix.replace("[", "").replace("]", "");
			sources = DiverseTools.stringToSet(sourceMatrix, ", ");
			String lineage1 = "";
			String lineage2 = "";
			String edgeColor = "gray";
			
			// Only rows whose interaction info is "none" get a colour: green for copresence, red
			// for mutualExclusion, gray otherwise; the colour appears only in rewritten rows.
			if(interactionInfo.contains("none")){
					if(interactionType.equals("copresence")){
						edgeColor = "green";
					}else if(interactionType.equals("mutualExclusion")){
						edgeColor = "red";
					}
			}
			
			// Turns decimal commas into dots in the three score columns only, e.g. "0,05" becomes
			// "0.05".
			if(isReplaceCommasByDots()){
				bestQ = bestQ.replace(",", ".");
				bestKLD = bestKLD.replace(",", ".");
				bestSpear = bestSpear.replace(",", ".");
			}
			
			if(splitted.length>12){
				lineage1 = splitted[12];
				if(splitted.length>13)lineage2 = splitted[13];
			}
			
			if(isWrapAttribsWithInconsistentTypes()){
				if(!sizeFracNode1.contains("["))sizeFracNode1 = "[" + sizeFracNode1 + "]";
				if(!sizeFracNode2.contains("["))sizeFracNode2 = "[" + sizeFracNode2 + "]";
				if(!oceans.contains("[")) oceans = "[" + oceans + "]";
				if(!sourceMatrix.contains("["))sourceMatrix = "[" + sourceMatrix + "]";
			}else if(isRemoveSets()){
				if(sizeFracNode1.contains("["))sizeFracNode1 = setToString(sizeFracNode1);
				if(sizeFracNode2.contains("["))sizeFracNode2 = setToString(sizeFracNode2);
				if(oceans.contains("["))oceans = setToString(oceans);
				if(sourceMatrix.contains("["))sourceMatrix = setToString(sourceMatrix);
				if(triplets.contains("["))triplets = setToString(triplets);
			}
			
			// The check comes before both directions are added, so each repeat of an edge, or of
			// its reverse, adds one.
			if(_edgesSeen.contains(edge))doubleEdges++;
			_edgesSeen.add(tail + "->" + head);
			_edgesSeen.add(head + "->" + tail);
			
			if(interactionInfo.contains("none")){
				
				// Any type other than copresence counts as negative.
				if(interactionType.equals("copresence")) negIIFreePosEdgeCounter++;
				else negIIFreeNegEdgeCounter++;
				
				boolean isEuk = false;
				boolean isInterfracInfFreeEuk = false;
				// A source holding "euk" but not "prokeuk" makes the edge eukaryotic, and also
				// "inf-free" if it lacks "inf"; an "interfrac" source makes it eukaryotic only. So
				// "euk-inf" sets only isEuk, and a source holding only "prokeuk" sets neither.
				for(String source: sources){
					if(source.contains("euk") && !source.contains("prokeuk")){
						if(!source.contains("inf"))isInterfracInfFreeEuk = true;
						isEuk = true;
					}else if(source.contains("interfrac")){
						isEuk = true;
					}
				}
				if(isEuk){
					negIIFreeEukEdgeCounter++;	
				}
				if(isInterfracInfFreeEuk){
					negIIFreeInterfracInfFreeEukEdgeCounter++;
				}
				
			}else{
				interactionInfoEdgeCounter++;
			}

			if(!triplets.contains("none")){
				tripletCounter++;
			}
			if(!oceans.contains("none")){
				oceanCounter++;
				if(interactionInfo.contains("none")){
					// With no test list loaded, every such MEDI edge is printed and counted as
					// absent.
					if(oceans.contains("MEDI") && ! _edgesToCheck.contains(edge)){
						System.out.println(line);
						_absentEdgesToCheck.add(edge);
					}
					oceanNegIIFreeCounter++;
					if(oceanVsCount.containsKey(oceans)){
						oceanVsCount.put(oceans, oceanVsCount.get(oceans) + 1);
						
					}else{
						oceanVsCount.put(oceans, 1);
					}
					if(interactionType.equals("copresence")){
						if(oceanVsPosCount.containsKey(oceans)){
							oceanVsPosCount.put(oceans, oceanVsPosCount.get(oceans) + 1);
						}else{
							oceanVsPosCount.put(oceans, 1);
						}
					}
				}
			}

			// The lineage option keeps the input row, removes every "NA\tNA" in it, and appends
			// the mapped lineages; an id missing from the map is appended as the text "null" by
			// string concatenation.
			if(!getLineageLocation().isEmpty()){
				if(!super.getOutputLocation().isEmpty()){
					
					String lineageNode1= _idVsLineage.get(tail);
					String lineageNode2= _idVsLineage.get(head);
					line = line.replace("NA\tNA", "");
					line += lineageNode1 + "\t" + lineageNode2 + "\n";
					outLine = line;
				}
			}else if(isWrapAttribsWithInconsistentTypes() || isRemoveSets()){
					if(!super.getOutputLocation().isEmpty()){
						outLine = tail + "\t" + 
							  	head + "\t" + 
							  	bestKLD + "\t" +
								bestSpear + "\t" + 
								bestQ + "\t" + 
								interactionType + "\t" +
								interactionInfo + "\t" +
								triplets + "\t" +
								oceans + "\t" +
								sizeFracNode1 + "\t" + 
								sizeFracNode2 + "\t" + 
								sourceMatrix + "\t" + 
								edgeColor;
						
						if(!lineage1.isEmpty() && getNodeAttribFileLocation().isEmpty()){
							outLine += "\t" + lineage1 + "\t" + lineage2;
						}
						outLine += "\n";
					}
			}
			
			
			// Each node gets one row at its first appearance: id, domain, the higher taxon when
			// the level is at least 0, and the lineage, or just the id without a lineage. The seen
			// set is updated after both checks, so a self-loop on a new node writes two rows.
			if(!getNodeAttribFileLocation().isEmpty()){
				if(!_nodesAlreadySeen.contains(tail)){
					String tailLine = tail;
					
					if(!lineage1.isEmpty()){
						if(getTaxonLevel()>=0){
							tailLine += "\t" + getDomainFromLineage(tail, lineage1) + "\t" + getHigherLevelTaxon(lineage1)+ "\t"+lineage1;
						}else{
							tailLine += "\t" + getDomainFromLineage(tail, lineage1) + "\t"+ lineage1;
						}
					}
					
					_nodeAttribFileWriter.println(tailLine);
					_nodeAttribFileWriter.flush();
				}
				if(!_nodesAlreadySeen.contains(head)){
					String headLine = head;
					if(!lineage2.isEmpty()){
						if(getTaxonLevel()>=0){
							headLine += "\t" + getDomainFromLineage(head, lineage2) + "\t" + getHigherLevelTaxon(lineage2)+ "\t"+lineage2;
						}else{
							headLine += "\t" + getDomainFromLineage(head, lineage2) + "\t"+ lineage2;
						}
					}
					_nodeAttribFileWriter.println(headLine);
					_nodeAttribFileWriter.flush();
				}
				
				_nodesAlreadySeen.add(tail);
				_nodesAlreadySeen.add(head);
			}
		}
		return outLine;
	}

	public String getEdgeListToCheck() {
		return _edgeListToCheck;
	}

	public void setEdgeListToCheck(String _edgeListToCheck) {
		this._edgeListToCheck = _edgeListToCheck;
	}

	public String getLineageLocation() {
		return _lineageLocation;
	}

	public void setLineageLocation(String _lineageLocation) {
		this._lineageLocation = _lineageLocation;
	}

	public boolean isWrapAttribsWithInconsistentTypes() {
		return _wrapAttribsWithInconsistentTypes;
	}

	public void setWrapAttribsWithInconsistentTypes(boolean _wrapAttribsWithInconsistentTypes) {
		this._wrapAttribsWithInconsistentTypes = _wrapAttribsWithInconsistentTypes;
	}

	public boolean isRemoveSets() {
		return _removeSets;
	}

	public void setRemoveSets(boolean _removeSets) {
		this._removeSets = _removeSets;
	}

	public String getNodeAttribFileLocation() {
		return _nodeAttribFileLocation;
	}

	public void setNodeAttribFileLocation(String _nodeAttribFileLocation) {
		this._nodeAttribFileLocation = _nodeAttribFileLocation;
	}


	public boolean isReplaceCommasByDots() {
		return _replaceCommasByDots;
	}

	public void setReplaceCommasByDots(boolean _replaceCommasByDots) {
		this._replaceCommasByDots = _replaceCommasByDots;
	}

	public int getTaxonLevel() {
		return _taxonLevel;
	}

	public void setTaxonLevel(int _taxonLevel) {
		this._taxonLevel = _taxonLevel;
	}

	/**
	 * Example run that checks the test edges, removes sets, fixes decimal commas, uses taxon level
	 * 4 and writes both the rewritten table and the node file.
	 */
	public static void main(String[] args) {
		String mediEdges = "/Users/someuser/Documents/Documents_someuser/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/TableUpdate/network_table/mediEdges.txt";
		String interactomeTableLocation = "/Users/someuser/Documents/Documents_someuser/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/InteractionInfoTable1_Corrections/TableUpdate/network_table/ST7.txt";
		String lineageLocation = "/Users/someuser/Documents/Documents_someuser/BSB_Lab/Results/TARA-indirect-disentangling3/PhylogenyVsEnvironment/Lineages/allLineages.txt";
		
		InteractomeCheck check = new InteractomeCheck();
		check.setInputLocation(interactomeTableLocation);
		check.setEdgeListToCheck(mediEdges);
		check.setRemoveSets(true);
		check.setReplaceCommasByDots(true);
		check.setTaxonLevel(4);
		check.setNodeAttribFileLocation("ST7_nodes.txt");
		check.setOutputLocation("ST7_nosets.txt");
		check.parse();
		String a = "a";
		String b = "a";
		if(a != b){
			System.out.println("different");
		}else{
			System.out.println("the same");
		}
	}
}
