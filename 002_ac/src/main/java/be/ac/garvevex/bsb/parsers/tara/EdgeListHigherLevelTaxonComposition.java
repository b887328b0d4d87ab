/*
 * Counts how often each higher-level taxon occurs among the endpoints of an edge list and writes
 * the counts or percentages, largest last-sorted first. EdgeTableParser fills the shared _edges
 * set from the edge list, keeping one direction per node pair. loadLineageTable then fills
 * _otuVsLineage, and countHigherLevelTaxa looks up each endpoint's lineage, cuts out the taxon at
 * _taxonLevel through getHigherLevelTaxon, and tallies it. Both structures are instance fields
 * that are never cleared, so a second run on the same instance adds to the first run's edges and
 * reuses its lineages.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counts the absolute number of higher-level taxa present in an edge list at a certain taxonomic level, 
 * based on the OTU vs lineage string file. Only looks at OTUs that occur as "source" or "target" and does not 
 * state the interaction type or sign.
 * OTU ids should be the same in both lineage file and edge list!
 *
 */
public class EdgeListHigherLevelTaxonComposition {

	private String _edgeListLocation = "";
	private String _lineageLocation = "";
	private int _taxonLevel = 1; //domain: 0, kingdom:1, phylum:2 etc
	private boolean _uniqueTaxa = false; // whether each OTU should only be counted once.
	/**
	 * Undirected edges as "source->target" strings, filled by EdgeTableParser and read by
	 * countHigherLevelTaxa.
	 */
	private Set<String> _edges = new HashSet<String>();

	/**
	 * Maps an OTU id to its lineage string; filled only while empty.
	 */
	private Map<String,String> _otuVsLineage = new HashMap<String,String>();
	/**
	 * Skips the first line and reads source and target from the first two tab-separated columns
	 * into the outer _edges set.
	 */
	public class EdgeTableParser extends GenericDelimFlatFileParser{

		public EdgeTableParser(){
			super.init();
		}

		@Override
		public void parse() {
			super.goThroughLines();
			System.out.println("Number of edges parsed: "+_edges.size());
		}

		@Override
		protected String processLine(String line) {
			if(this.getLineCounter() >0){
				String[] splitted = line.split("\t");
				String source = splitted[0];
				String target = splitted[1];
				String forwardEdge = source+"->"+target;
				String revEdge = target+"->"+source;
				// Keeps one direction per pair: after "a->b", a later "b->a" is not stored.
				if(!_edges.contains(revEdge)){
					_edges.add(forwardEdge);
				}

			}
			return "";
		}

	}


	/**
	 * Loads only while the map is empty, so a later call with another location has no effect on
	 * the same instance.
	 */
	protected void loadLineageTable(String lineageTableLocation){
		if(_otuVsLineage.isEmpty()){
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(lineageTableLocation);
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_otuVsLineage = parser.parse();
			System.out.println("Loaded "+_otuVsLineage.keySet().size()+" OTU lineages.");
		}
	}

	/**
	 * For a ";" lineage, level n picks field n-1, so "A;B;C" at level 2 gives "B" and level 0
	 * gives "". Otherwise it splits on "|" and picks field n, so "X|Y" at level 1 gives "Y". A
	 * missing field yields "", and that taxon is not counted.
	 */
	private String getHigherLevelTaxon(String lineage){
		String higherLevelTaxon = "";

		if(lineage.contains(";")){
			String[] splitted = lineage.split(";");

			if(this._taxonLevel > 0 && splitted.length > this._taxonLevel-1){
				higherLevelTaxon = splitted[this._taxonLevel-1];
			}
		}else{//for simple taxon name like Flavobacteriia|Bacteriodales: adjust taxon level here!
			String[] splitted = lineage.split("\\|");
			if(splitted.length > this._taxonLevel){
				higherLevelTaxon = splitted[this._taxonLevel];
			}
		}

		return higherLevelTaxon;
	}

	/**
	 * 
	 * @param resultLocation output location
	 * @param percentages if true, nodes are shown as percent values, otherwise as raw counts
	 */
	public void countHigherLevelTaxa(String resultLocation, boolean percentages){
		// Edges must be parsed before lineages are loaded or counted, since the loop below walks
		// _edges.
		EdgeTableParser parser = new EdgeTableParser();
		parser.setInputLocation(this.getEdgeListLocation());
		parser.parse();


		this.loadLineageTable(this.getLineageLocation());

		Map<String,Integer> higherLevelTaxonVsNumber = new HashMap<String,Integer>();
		Set<String> nodesAlreadySeen = new HashSet<String>();
		String source = "";
		String target = "";
		String linSource = "";
		String linTarget = "";
		String higherLevelTaxonSource = "";
		String higherLevelTaxonTarget = "";
		for(String edge: this._edges){
			source = edge.split("->")[0];
			target = edge.split("->")[1];
			if(this._otuVsLineage.containsKey(source)){
				linSource = this._otuVsLineage.get(source);
			}else{
				linSource = "";
			}

			if(this._otuVsLineage.containsKey(target)){
				linTarget = this._otuVsLineage.get(target);
			}else{
				linTarget = "";
			}

			// An edge is skipped only when neither endpoint has a lineage; if just one has one,
			// that endpoint is still counted.
			if(!this._otuVsLineage.containsKey(source) && !this._otuVsLineage.containsKey(target)){
				System.err.println("Either source or target lineage missing for edge "+edge+"!");
				continue;
			}
			if(!linSource.isEmpty()){
				higherLevelTaxonSource = this.getHigherLevelTaxon(linSource);
			}else{
				higherLevelTaxonSource = "";
			}

			if(!linTarget.isEmpty()){
				higherLevelTaxonTarget = this.getHigherLevelTaxon(linTarget);
			}else{
				higherLevelTaxonTarget = "";
			}

			// With unique taxa on, a node is counted only at its first edge: for edges a->b and
			// a->c, a adds 1, not 2. Without it, every appearance counts.
			if(!higherLevelTaxonTarget.isEmpty() && !(nodesAlreadySeen.contains(target) && isUniqueTaxa())){
				if(higherLevelTaxonVsNumber.containsKey(higherLevelTaxonTarget)){
					higherLevelTaxonVsNumber.put(higherLevelTaxonTarget, higherLevelTaxonVsNumber.get(higherLevelTaxonTarget)+1);
				}else{
					higherLevelTaxonVsNumber.put(higherLevelTaxonTarget, 1);
				}
			}

			if(!higherLevelTaxonSource.isEmpty() && !(nodesAlreadySeen.contains(source) && isUniqueTaxa())){
				if(higherLevelTaxonVsNumber.containsKey(higherLevelTaxonSource)){
					higherLevelTaxonVsNumber.put(higherLevelTaxonSource, higherLevelTaxonVsNumber.get(higherLevelTaxonSource)+1);
				}else{
					higherLevelTaxonVsNumber.put(higherLevelTaxonSource, 1);
				}
			}
			nodesAlreadySeen.add(source);
			nodesAlreadySeen.add(target);
		}

		System.out.println("Higher-level taxon composition of edge set: ");
		Object[][] toBeSorted = new Object[higherLevelTaxonVsNumber.keySet().size()][2];
		int totalNodeCount = 0;
		int counter = 0;
		for(String higherLevelTaxon: higherLevelTaxonVsNumber.keySet()){
			toBeSorted[counter][0] = higherLevelTaxon;
			toBeSorted[counter][1] = higherLevelTaxonVsNumber.get(higherLevelTaxon);
			totalNodeCount+=higherLevelTaxonVsNumber.get(higherLevelTaxon);
			counter++;
		}
		// Sorts the rows on column 1, the count; the loop below walks them from last to first.
		toBeSorted = ObjectQuickSort.quicksort(toBeSorted, 1);
		String resString = "";
		double count = Double.NaN;
		double perc = Double.NaN;
		double totalCount = Double.valueOf(totalNodeCount);
		// Percent is count divided by one hundredth of the total: counts 3 and 1 give a total of
		// 4, a divisor of 0.04, and 75.0 and 25.0. With no counted taxa the array is empty and
		// nothing is written to resString.
		double onePercTotalCount = totalCount/100.0;
		for(int index=toBeSorted.length-1; index>=0; index--){
			count = Double.valueOf((int)toBeSorted[index][1]);
			perc = count/onePercTotalCount;
			if(percentages){
				resString += toBeSorted[index][0]+"\t"+perc+"\n";	
			}else{
				resString += toBeSorted[index][0]+"\t"+toBeSorted[index][1]+"\n";
			}

		}

		// An empty result location prints the totals only.
		if(!resultLocation.isEmpty()){
			IOTools.exportStringToFile(resString, resultLocation);
		}

		// The total counts node appearances, which equals distinct nodes only when unique taxa is
		// on.
		System.out.println("Total node count: "+totalNodeCount+" (excluding phages and taxa without lineage or unknown status) ");
	}



	public String getEdgeListLocation() {
		return _edgeListLocation;
	}


	public void setEdgeListLocation(String _edgeListLocation) {
		this._edgeListLocation = _edgeListLocation;
	}


	public String getLineageLocation() {
		return _lineageLocation;
	}


	public void setLineageLocation(String _lineageLocation) {
		this._lineageLocation = _lineageLocation;
	}

	public int getTaxonLevel() {
		return _taxonLevel;
	}


	public void setTaxonLevel(int _taxonLevel) {
		this._taxonLevel = _taxonLevel;
	}


	public boolean isUniqueTaxa() {
		return _uniqueTaxa;
	}

	public void setUniqueTaxa(boolean _uniqueTaxa) {
		this._uniqueTaxa = _uniqueTaxa;
	}



	/**
	 * Hard-coded run at level 2, with each OTU counted once and output as percentages written
	 * relative to the working directory.
	 */
	public static void main(String[] args){
		String lineageLocation = "/Users/u0000000/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/PhylogenyVsEnvironment/Lineages/allLineages.txt";
		String edgeList = "/Users/u0000000/Documents/Documents_Analyst/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/negIIFreeEdgesWithAttribs.txt";
		String output = "negIIFreePhylumCompositionPerc.txt";
		EdgeListHigherLevelTaxonComposition composition = new EdgeListHigherLevelTaxonComposition();
		composition.setEdgeListLocation(edgeList);
		composition.setLineageLocation(lineageLocation);
		composition.setTaxonLevel(2);
		composition.setUniqueTaxa(true);
		composition.countHigherLevelTaxa(output,true);
	}

}
