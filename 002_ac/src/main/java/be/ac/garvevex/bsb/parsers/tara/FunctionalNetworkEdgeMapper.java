/*
 * Marks which rows of one edge table also occur in a second table. highlightEdges runs
 * EdgeTableReader twice. The first pass goes over the table to map and only collects its edges
 * into a set. The second pass goes over the main table, shares that set, appends presence and
 * color columns to each row and writes the result. The collecting pass must run first, because the
 * marking pass only looks edges up in the set.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

public class FunctionalNetworkEdgeMapper {
	
	private String _edgeTableLocation = "";
	private String _edgeTableToMapLocation = "";
	private String _matchedEdgeTableLocation = "";
	
	
	public class EdgeTableReader extends GenericDelimFlatFileParser {
		
		/**
		 * Holds each collected edge in both directions, so a main-table row matches whatever the
		 * order of its two nodes.
		 */
		public Set<String> edges = new HashSet<String>();
		public boolean collectEdges = false;
		private boolean headerSeen = false;
		
		public EdgeTableReader() {
			super.init();
		}
		
		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// The first row holds column names, so it is never stored or matched as an edge.
			if(!headerSeen){
				headerSeen = true;
				// In the collecting pass nothing is written for the header; in the marking pass
				// the header gains the two new column names.
				if(collectEdges) return "";
				return line + "\tpresence\tcolor\n";
			}
			String[] split = line.split("\t");
			// The two nodes sit at indices 3 and 4, so every data row needs at least five columns.
			String source = split[3];
			String target = split[4];
			
			String edge = source + "->" + target;
			String revEdge = target + "->" + source;
			
			
			if(collectEdges){
				edges.add(edge);
				edges.add(revEdge);
				line = "";
			}
			else{
				// Found edges are green for copresence and red for any other interaction type in
				// column 2; edges not found are marked absent and grey.
				String color = "red";
				String interactionType = split[1];
				if(interactionType.equals("copresence")) color = "green";
				
				if(edges.contains(edge)) line += "\tpresent\t" + color + "\n";
				else line += "\tabsent\tgrey\n";
			}
			
			
			return line;
		}
		
	}
	
	public void highlightEdges(){
		
		EdgeTableReader reader = new EdgeTableReader();
		reader.setInputLocation(getEdgeTableToMapLocation());
		reader.collectEdges = true;
		reader.parse();
		Set<String> edgesToMap = reader.edges;
		
		reader = new EdgeTableReader();
		reader.setInputLocation(getEdgeTableLocation());
		// Hands the collected set to the new reader. That reader's own headerSeen starts false, so
		// the main table's header is handled as a header again.
		reader.edges = edgesToMap;
		reader.setOutputLocation(getMatchedEdgeTableLocation());
		reader.parse();
		
	}

	public String getEdgeTableLocation() {
		return _edgeTableLocation;
	}

	public void setEdgeTableLocation(String _edgeTableLocation) {
		this._edgeTableLocation = _edgeTableLocation;
	}

	public String getEdgeTableToMapLocation() {
		return _edgeTableToMapLocation;
	}

	public void setEdgeTableToMapLocation(String _edgeTableToMapLocation) {
		this._edgeTableToMapLocation = _edgeTableToMapLocation;
	}

	public String getMatchedEdgeTableLocation() {
		return _matchedEdgeTableLocation;
	}

	public void setMatchedEdgeTableLocation(String _matchedEdgeTableLocation) {
		this._matchedEdgeTableLocation = _matchedEdgeTableLocation;
	}

	public static void main(String[] args){
		
		String edgeTableToMatch = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/FunctionalGroupsFigure/edgesToMatch.txt";
		String edgeTable = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/FunctionalGroupsFigure/oriEdges.txt";
		String output = "matchedEdges.txt";
		
		FunctionalNetworkEdgeMapper mapper = new FunctionalNetworkEdgeMapper();
		mapper.setEdgeTableLocation(edgeTable);
		mapper.setEdgeTableToMapLocation(edgeTableToMatch);
		mapper.setMatchedEdgeTableLocation(output);
		mapper.highlightEdges();
		
	}
}
