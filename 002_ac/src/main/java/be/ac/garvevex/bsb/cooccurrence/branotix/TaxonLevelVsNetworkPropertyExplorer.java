/*
 * Builds a per-taxon summary table from a set of co-occurrence networks and abundance matrices at
 * one chosen taxonomic level. createTable first loads each network, splits it into copresence and
 * mutualExclusion arcs, and adds node degrees to per-taxon lists while collecting every raw
 * annotation spelling under a shortened taxon key. It then scans each matrix for rows matching
 * those spellings to count matrices and samples per taxon. Last, it writes one row per taxon with
 * summed degree, PEP, matrix count and sample count, and prints the taxa in degree-sorted order.
 * The folder, name, level and format setters must be called before createTable, and the
 * accumulating maps are never cleared, so a second run adds to the first.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphImporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import branotix.util.IOProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Computes for each taxon at a certain taxonomic level its summed degree,
 * PEP (percentage of positive cooccurrences) and
 * the number of samples and matrices where it is present
 */
public class TaxonLevelVsNetworkPropertyExplorer extends GenericTableGenerator{

	private String _taxonomicLevel = "";
	private String _matrixFolder = "";
	
	private List<String> _matrixNames = new ArrayList<String>();
	private List<String> _networkNames = new ArrayList<String>();
	private String _networkFormat = "";
	private String _networkFolder = "";
	private boolean _export = false;
	/**
	 * Keyed by the shortened taxon name; each list gets one degree value per node carrying that
	 * taxon in each loaded full network, later summed into the Degree column; the two maps below
	 * hold the same for the positive and negative subnetworks.
	 */
	private Map<String,List<Double>> _taxonVsDegreeValues = new TreeMap<String, List<Double>>();
	private Map<String,List<Double>> _taxonVsPosDegreeValues = new TreeMap<String, List<Double>>();
	private Map<String,List<Double>> _taxonVsNegDegreeValues = new TreeMap<String, List<Double>>();
	
	/**
	 * Maps each shortened taxon name to every raw annotation string that shortened to it, so
	 * matrix rows can be looked up under any of those spellings.
	 */
	private Map<String,Set<String>> _taxonVsAltNames = new TreeMap<String, Set<String>>();
	
	
	/**
	 * Number of matrices in which at least one spelling of the taxon is a row name.
	 */
	private Map<String,Integer> _taxonVsNumBiomes = new TreeMap<String, Integer>();
	/**
	 * Total, over all matrices, of sample columns where the taxon has a positive value in any of
	 * its rows.
	 */
	private Map<String,Integer> _taxonVsNumSamples = new TreeMap<String, Integer>(); 
	
	/**
	 * Returns null when the file does not exist, which createTable treats as "skip this network".
	 */
	private GraphDataLinker loadNetwork(int networkIndex){
		GraphDataLinker network  = null;
		
		String location = getNetworkFolder()+File.separator+getNetworkNames().get(networkIndex);
		// With format "gdl" the name is used as is; any other format appends ".txt", so in main
		// the name "canyon.gdl" with format "flat" reads "canyon.gdl.txt".
		File file = new File(this.getNetworkFormat().equals("gdl") ? location : location+".txt");
		if (file.exists()){
			System.out.println("Loading network "+getNetworkNames().get(networkIndex));
			ArrayList<String> nodeAttribs = new ArrayList<String>();
			nodeAttribs.add("Label");
			nodeAttribs.add("degree");
			nodeAttribs.add("genus");
			nodeAttribs.add("family");
			nodeAttribs.add("order");
			nodeAttribs.add("class");
			nodeAttribs.add("phylum");
			ArrayList<String> edgeAttribs = new ArrayList<String>();
			edgeAttribs.add("interactionType");
			edgeAttribs.add("weight");
			edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD);
			edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.METHOD_NUMBER);
			edgeAttribs.add(CooccurrenceNetworkBuilder.P_VALUE);
			edgeAttribs.add(CooccurrenceNetworkBuilder.Q_VALUE);
			edgeAttribs.add(CooccurrenceFromEnsembleNetworkBuilder.COOCMETHOD_AND_INTERACTIONTYPE);
			edgeAttribs.add(EnsembleMultiEdgeNetworkMerger.COOCMETHODNAMES_AND_PVALUES);
		
			if (this.getNetworkFormat().equals("gdl")){
				network = GraphDataLinker.newGraphDataLinker(location);
			}
			else{
				GraphImporter importer = new GraphFlatFileImporter(location+".txt");
				importer.setEdgeAttributesToImport(edgeAttribs);
				importer.setNodeAttributesToImport(nodeAttribs);
				// Arcs are imported as directed.
				importer.directed = true;
				importer.parse();
				network = importer.getParsedGraphDataLinker();
			}
				
			// Tags the graph with its list name so it is identifiable after loading.
			network.getGraph().setIdentifier(getNetworkNames().get(networkIndex));
			System.out.println("Loaded network "+getNetworkNames().get(networkIndex));
			// When export is on, the loaded network is written as tab-separated text to the
			// location plus ".txt", with the same node and edge attributes listed above.
			if (this.isExport()){
				IOProvider.handleOutput(network, location+".txt", "tab", nodeAttribs, edgeAttribs, false);
			}
			
		}
		return network;
	}
	
	/**
	 * Despite the parameter name, the index selects from the matrix name list, not the network
	 * list.
	 */
	private Matrix loadMatrix(int networkIndex){
		Matrix matrix = new Matrix();
		matrix.readMatrix(getMatrixFolder()+File.separator+getMatrixNames().get(networkIndex), false);
		return matrix;	
	}
	
	/**
	 * The flags pick which degree map gets the values: pos wins if both are set, and neither means
	 * the full-network map.
	 */
	private void analyseNetwork(GraphDataLinker network, boolean pos, boolean neg, int networkIndex){
		
		double degree = Double.NaN;
		for (Node node : network.getGraph().getNodes()){
			// Nodes without an annotation at the chosen level are ignored entirely and add nothing
			// to any map.
			if (network.hasDataAnnotation(node.getIdentifier(), getTaxonomicLevel())){
				String query = network.getDataAnnotation(node.getIdentifier(), getTaxonomicLevel()).toString();
				String taxon = query;
				
				// The key is shortened to its first word after hyphens become spaces and "
				// (class)" is dropped; for example "Fusobacteria-(class)" becomes "Fusobacteria
				// (class)", then "Fusobacteria", while the raw string is kept as an alternative
				// name.
				if (taxon.contains("-")){
					taxon = taxon.replace("-"," ");
				}
				taxon = taxon.replace(" (class)","");
				if (taxon.contains(" ")){
					taxon = taxon.split(" ")[0];
				}
				
				if (_taxonVsAltNames.containsKey(taxon)){
					_taxonVsAltNames.get(taxon).add(query);
				}
				else{
					Set<String> altNames = new HashSet<>();
					altNames.add(query);
					_taxonVsAltNames.put(taxon, altNames);
				}
	
				// Degree is taken from the graph passed in, so for a subnetwork it reflects only
				// the arcs kept there.
				degree = network.getGraph().getDegree(node);
				
				if (pos){
					if (_taxonVsPosDegreeValues.containsKey(taxon)){
						_taxonVsPosDegreeValues.get(taxon).add(degree);
					}
					else{
						List<Double> values = new ArrayList<>();
						values.add(degree);
						_taxonVsPosDegreeValues.put(taxon, values);
					}
				}
				else if (neg){
					if (_taxonVsNegDegreeValues.containsKey(taxon)){
						_taxonVsNegDegreeValues.get(taxon).add(degree);
					}
					else{
						List<Double> values = new ArrayList<>();
						values.add(degree);
						_taxonVsNegDegreeValues.put(taxon, values);
					}
				}
				else{
					if (_taxonVsDegreeValues.containsKey(taxon)){
						_taxonVsDegreeValues.get(taxon).add(degree);
					}
					else{
						List<Double> values = new ArrayList<>();
						values.add(degree);
						_taxonVsDegreeValues.put(taxon, values);
					}
				}				
			}		
		}
	}
	
	/**
	 * Only taxa seen in the full networks are examined, and every such key also has an entry in
	 * the alternative-name map because both are filled in the same pass.
	 */
	private void fillTaxonMatrixCounts(int matrixIndex){
		Matrix inputMatrix = loadMatrix(matrixIndex);
		for (String taxon : this._taxonVsDegreeValues.keySet()){
			Set<String> altNames = new HashSet<>();
			Set<Integer> indices = new HashSet<>();
			altNames = this._taxonVsAltNames.get(taxon);
			for (String altName:altNames){
				int index = inputMatrix.getIndexOfRowName(altName);
				if (index >= 0){
					indices.add(index);
				}	
			}
			// A matrix counts toward a taxon only if at least one spelling matches a row.
			if (!indices.isEmpty()){
				//update the number of matrices the taxon is present in
				if (this._taxonVsNumBiomes.containsKey(taxon)){
					this._taxonVsNumBiomes.put(taxon, this._taxonVsNumBiomes.get(taxon)+1);
				}
				else {
					this._taxonVsNumBiomes.put(taxon, 1);
				}		
			}
			// Each column is counted at most once per taxon even if several rows match; e.g. rows
			// A=0 and B=3 in one column add one sample.
			int sampleNumber = 0;
			for (int colIndex=0; colIndex< inputMatrix.getMatrix().columns();colIndex++){
				boolean present = false; 
				for (int index : indices){
					if (inputMatrix.getMatrix().get(index, colIndex) > 0){
						present = true;
						break;
					}
				}
				if (present){
					sampleNumber++;
				}
			}
			
			// A taxon with no matching rows still gets a sample entry, with 0 added, but no
			// matrix-count entry.
			if (this._taxonVsNumSamples.containsKey(taxon)){
				this._taxonVsNumSamples.put(taxon, this._taxonVsNumSamples.get(taxon)+sampleNumber);
			}
			else{
				this._taxonVsNumSamples.put(taxon, sampleNumber);
			}
		}
	}
	

	
	@Override
	public void createTable(String location) {
		
		//Create preliminary data structures
		System.out.println("Number of networks provided: "+this._networkNames.size());
		System.out.println("Number of matrices provided: "+this._matrixNames.size());
		
		// Networks must all be processed before the matrices, because the matrix pass relies on
		// the alternative names collected here.
		for (int networkIndex=0;networkIndex<getNetworkNames().size();networkIndex++){
			GraphDataLinker network = loadNetwork(networkIndex);
			if (network != null){
	
				//full network
				analyseNetwork(network,false,false,networkIndex);
				
				// positive cooccurrences
				GraphDataLinker posNetwork = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(network, "interactionType", "copresence", true);
				analyseNetwork(posNetwork, true, false,networkIndex);
				
				//negative cooccurrences
				GraphDataLinker negNetwork = GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(network, "interactionType", "mutualExclusion", true);
				analyseNetwork(negNetwork, false, true,networkIndex);
			
			}		
		}
		//manual fix: add the class-level name variant of Fusobacteria
		if (this._taxonVsAltNames.containsKey("Fusobacteria")){
			this._taxonVsAltNames.get("Fusobacteria").add("Fusobacteria-(class)");
		}
		// Prints each merged taxon with its collected spellings, to check how names were grouped.
		System.out.println("Merged taxon names");
		for (String taxon : this._taxonVsAltNames.keySet()){
			System.out.println(taxon+" "+this._taxonVsAltNames.get(taxon).toString());
		}
		
		for (int matrixIndex=0;matrixIndex<getMatrixNames().size();matrixIndex++){
			fillTaxonMatrixCounts(matrixIndex);	
		}
		
		//Create the table
		super.setFileName(location);
		// A title already set by the caller is kept; only an empty one is replaced.
		if (super.getTableTitle().isEmpty()){
			setTableTitle("Taxon-level node properties from "+this._networkFolder);
		}	
		super.setHeader("");
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("Taxon");
		columnNames.add("Degree");
		columnNames.add("PEP");
		columnNames.add("Matrix number");
		columnNames.add("Sample number");
		super.setColumnNames(columnNames);		
		super.open();
		// The key set of a TreeMap, so rows come out in alphabetical order of taxon.
		Set<String> taxa = this._taxonVsDegreeValues.keySet();
		double onePerc, pep;
		double oneHundred = (double) 100;
		double degreeSum, posDegreeSum, negDegreeSum;
		int biomeNumber, sampleNumber;
		int taxonNumber = 0;
		// Placeholder taxa "NA" and "none" are counted out here to size the sort array; the filter
		// below must stay identical or the array index will overrun or leave empty slots.
		for (String taxon : taxa){
			if (!(taxon.equals("NA") || taxon.equals("none"))){
				taxonNumber++;
			}
		}
		int top = taxonNumber ;
		int counter = 0;
		Object[][] toSort = new Object[taxonNumber][2]; // taxon,degree
		Map<String,Double> taxonVsPep = new HashMap<>();
		for (String taxon : taxa){
			if (!(taxon.equals("NA") || taxon.equals("none"))){
				degreeSum = 0;
				posDegreeSum = 0;
				negDegreeSum = 0;
				pep = 0.0;
				biomeNumber = 0;
				sampleNumber = 0;
				if (this._taxonVsDegreeValues.get(taxon).size() > 0){
					degreeSum = StatsProvider.getSum(new DenseDoubleMatrix1D(ArrayTools.toArray_2(this._taxonVsDegreeValues.get(taxon))),false); 
				}
				if (this._taxonVsPosDegreeValues.containsKey(taxon) && this._taxonVsPosDegreeValues.get(taxon).size() > 0){
					posDegreeSum = StatsProvider.getSum(new DenseDoubleMatrix1D(ArrayTools.toArray_2(this._taxonVsPosDegreeValues.get(taxon))),false);
				}
				if (this._taxonVsNegDegreeValues.containsKey(taxon) && this._taxonVsNegDegreeValues.get(taxon).size() > 0){
					negDegreeSum = StatsProvider.getSum(new DenseDoubleMatrix1D(ArrayTools.toArray_2(this._taxonVsNegDegreeValues.get(taxon))),false);
				}
				// PEP is the positive degree as a percentage of the total degree: total 40 and
				// positive 30 give onePerc 0.4 and PEP 75.
				onePerc = degreeSum/oneHundred;
				
				if (this._taxonVsNumBiomes.containsKey(taxon)){
					biomeNumber = this._taxonVsNumBiomes.get(taxon);
				}
				else{
					// Reached for taxa whose spellings matched no row in any matrix; the column
					// then shows 0.
					System.err.println("No matrix number for taxon "+taxon);
				}
				if (this._taxonVsNumSamples.containsKey(taxon)){
					sampleNumber = this._taxonVsNumSamples.get(taxon);
				}
				else{
					System.err.println("No sample number for taxon "+taxon);
				}
				
				// Guards the division, so a taxon with zero total or zero positive degree keeps
				// PEP 0.
				if (degreeSum>0 && posDegreeSum>0){
					pep = posDegreeSum/onePerc;
				}		
				
				this._columnVsCurrentValue.put("Taxon", taxon);		
				this._columnVsCurrentValue.put("Degree", degreeSum);
				this._columnVsCurrentValue.put("PEP", pep);
				this._columnVsCurrentValue.put("Matrix number", biomeNumber);
				this._columnVsCurrentValue.put("Sample number", sampleNumber);
	
				super.printCurrentLine();
				toSort[counter][0] = taxon; //taxon
				toSort[counter][1] = degreeSum; //degree
				taxonVsPep.put(taxon, pep);
				counter++;
			}
			
		}
		super.close();
		// Rows are sorted on the degree column, index 1.
		toSort = ObjectQuickSort.quicksort(toSort, 1);
		
		System.out.println("Printing top degree taxa:");
		String separator = " ";
		// Since top equals taxonNumber, every non-placeholder taxon is printed, walking the sorted
		// array from its last entry to its first, with degree, PEP, matrix count and sample count.
		for (int index=taxonNumber ; index > taxonNumber - top ; index--){
			System.out.println((toSort[index-1][0]+separator+toSort[index-1][1]+separator+taxonVsPep.get(toSort[index-1][0])+separator+this._taxonVsNumBiomes.get(toSort[index-1][0])+separator+this._taxonVsNumSamples.get(toSort[index-1][0])));
		}
	}
	
	public String getMatrixFolder() {
		return _matrixFolder;
	}

	public void setMatrixFolder(String _matrixFolder) {
		this._matrixFolder = _matrixFolder;
	}

	public List<String> getMatrixNames() {
		return _matrixNames;
	}

	public void setMatrixNames(List<String> _matrixNames) {
		this._matrixNames = _matrixNames;
	}

	public String getTaxonomicLevel() {
		return _taxonomicLevel;
	}

	public void setTaxonomicLevel(String _taxonomicLevel) {
		this._taxonomicLevel = _taxonomicLevel;
	}
	
	public String getNetworkFormat() {
		return _networkFormat;
	}
	
	public void setNetworkFormat(String _networkFormat) {
		this._networkFormat = _networkFormat;
	}
	
	public List<String> getNetworkNames() {
		return _networkNames;
	}

	public void setNetworkNames(List<String> _networkNames) {
		this._networkNames = _networkNames;
	}

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}
	
	public boolean isExport() {
		return _export;
	}

	public void setExport(boolean _export) {
		this._export = _export;
	
	}

	/**
	 * Runs the class-level table over twenty networks and twenty matrices, reading flat network
	 * files and writing to "classNodeProps.txt".
	 */
	public static void main(String[] args) {
		String taxonomicLevel = "class";	
		
		String networkFolder = "/Users/exampleuser/Documents/Documents_User/BSB_Lab/Results/Quiime/FINAL_NETWORKS";
		String matrixFolder = "/Users/exampleuser/Documents/Documents_User/BSB_Lab/Results/Quiime/InputEnvSpec/classes";

		List<String> networkNames = new ArrayList<>();
		
		networkNames.add("canyon.gdl");
		networkNames.add("cryocarb.gdl");
		networkNames.add("coniferousforests.gdl");
		networkNames.add("grasslands.gdl");
		networkNames.add("moistforests.gdl");
		networkNames.add("tundra.gdl");
		networkNames.add("volcano.gdl");
		
		networkNames.add("intestine_houston.gdl");
		networkNames.add("intestine_stlouis.gdl");
		networkNames.add("intestine.gdl");
		networkNames.add("nasalcavity_houston.gdl");
		networkNames.add("nasalcavity_stlouis.gdl");
		networkNames.add("oralcavity_houston.gdl");
		networkNames.add("oralcavity_stlouis.gdl");
		networkNames.add("oralcavity.gdl");
		networkNames.add("skin_houston.gdl");
		networkNames.add("skin_stlouis.gdl");
		networkNames.add("skin.gdl");
		networkNames.add("vagina_houston.gdl");
		networkNames.add("vagina_stlouis.gdl");
		
		
		List<String> matrixNames = new ArrayList<>();
		matrixNames.add("canyon.txt");
		matrixNames.add("cryocarb.txt");
		matrixNames.add("coniferousforests.txt");
		matrixNames.add("grasslands.txt");
		matrixNames.add("moistforests.txt");
		matrixNames.add("tundra.txt");
		matrixNames.add("volcano.txt");
		
		matrixNames.add("intestine_houston.txt");
		matrixNames.add("intestine_stlouis.txt");
		matrixNames.add("intestine.txt");
		matrixNames.add("nasalcavity_houston.txt");
		matrixNames.add("nasalcavity_stlouis.txt");
		matrixNames.add("oralcavity_houston.txt");
		matrixNames.add("oralcavity_stlouis.txt");
		matrixNames.add("oralcavity.txt");
		matrixNames.add("skin_houston.txt");
		matrixNames.add("skin_stlouis.txt");
		matrixNames.add("skin.txt");
		matrixNames.add("vagina_houston.txt");
		matrixNames.add("vagina_stlouis.txt");
		
		TaxonLevelVsNetworkPropertyExplorer explorer = new TaxonLevelVsNetworkPropertyExplorer();
		explorer.setFormat("text");
		explorer.setNetworkFolder(networkFolder);
		explorer.setNetworkNames(networkNames);
		explorer.setTaxonomicLevel(taxonomicLevel);
		explorer.setMatrixFolder(matrixFolder);
		explorer.setMatrixNames(matrixNames);
		// Any value other than "gdl" selects the flat-file importer.
		explorer.setNetworkFormat("flat");	
		explorer.createTable(taxonomicLevel+"NodeProps.txt");
	}
}
