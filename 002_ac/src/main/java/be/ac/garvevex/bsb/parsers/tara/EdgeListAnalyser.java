/*
 * Counts, for each target, the distinct directed edges listed in a tab-separated edge table.
 * analyse() builds the inner parser on the configured location and has it group edges by the
 * target column, optionally keeping only mutual exclusions. It then prints one count line per
 * target.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EdgeListAnalyser {
	
	private String _edgeTableLocation;
	/**
	 * When true, only rows whose interaction type is exactly "mutualExclusion" are counted.
	 */
	private boolean _exclusionsOnly;
	
	public class TaraEdgeTableParser extends GenericDelimFlatFileParser{
		
		/**
		 * Target value to directed edges "node1->node2"; A->B and B->A count as two edges.
		 */
		public Map<String, Set<String>> targetVsEdges;
		
		public TaraEdgeTableParser(){
			super();
			this.targetVsEdges = new HashMap<String, Set<String>>();
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		/**
		 * Builds a label from type, layer and size fraction, e.g. "euk", "SUR", "20_180" gives
		 * "Euk_20_180_SUR", while interfrac puts the layer before the size; a leading "prok_" is
		 * dropped from the size.
		 */
		private String getExpId (String type, String layer, String sizeFrac) {
			if(type.equals("interfrac"))
				type = "Interfrac";
			else if(type.equals("euk"))
				type = "Euk";
			else if(type.equals("prok_euk"))
				type = "ProkEuk";
			if(sizeFrac.startsWith("prok_"))
				sizeFrac = sizeFrac.replace("prok_", "");
			String expId = "";
			if(type.equals("Interfrac"))
				expId = type + "_" + layer + "_" + sizeFrac;
			else
				expId = type + "_" + sizeFrac + "_" + layer;
			return expId;
		}

		@Override
		protected String processLine(String line) {
			// Every line is processed, including the first, and columns 3, 4, 5 and 7 must exist
			// or the access throws.
			String[] splitted = line.split("\t");
			String interactionType = splitted[3];
			String node1 = splitted[4];
			String node2 = splitted[5];
			String target = splitted[7];
			String edge = node1 + "->" + node2;
			if(!isExclusionsOnly() || interactionType.equals("mutualExclusion")) {
				if(this.targetVsEdges.containsKey(target))
					this.targetVsEdges.get(target).add(edge);
				else {
					Set<String> edges = new HashSet<String>();
					edges.add(edge);
					this.targetVsEdges.put(target, edges);
				}
			}
			return "";
		}
		
	}

	public EdgeListAnalyser() {
		this._edgeTableLocation = "";
		this._exclusionsOnly = false;
	}

	public void analyse() {
		TaraEdgeTableParser parser = new TaraEdgeTableParser();
		parser.setInputLocation(this.getEdgeTableLocation());
		parser.parse();
		
		// Prints one line per target in HashMap order, which is unspecified.
		for(String target: parser.targetVsEdges.keySet())
			System.out.println("target " + target + " involves " + parser.targetVsEdges.get(target).size() + " " + "polycystinea edges");
		
	}

	public boolean isExclusionsOnly() {
		return _exclusionsOnly;
	}

	public void setExclusionsOnly(boolean _exclusionsOnly) {
		this._exclusionsOnly = _exclusionsOnly;
	}

	public String getEdgeTableLocation() {
		return _edgeTableLocation;
	}

	public void setEdgeTableLocation(String _edgeTableLocation) {
		this._edgeTableLocation = _edgeTableLocation;
	}

	/**
	 * Runs the analysis on a fixed edge table, counting mutual exclusions only.
	 */
	public static void main(String[] args) {
		
		String edgeListLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling2/EdgePlots/Polycystinea/Polycystinea.modif.txt";
		EdgeListAnalyser analyser = new EdgeListAnalyser();
		analyser.setEdgeTableLocation(edgeListLocation);
		analyser.setExclusionsOnly(true);
		analyser.analyse();

	}

}
