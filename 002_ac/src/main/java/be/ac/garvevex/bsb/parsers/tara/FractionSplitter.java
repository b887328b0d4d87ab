/*
 * Splits each combined size-fraction abundance matrix in a folder into one matrix per size
 * fraction. splitFractionMatrices scans the folder and works out the fraction pair and the layer
 * from each matrix file name. It then loads the matching metadata through parseFractions into the
 * shared _taxonVsFraction map and calls splitFractionMatrix, which groups taxa by fraction and
 * writes one sub-matrix per group. The map is replaced for every matrix, so parseFractions has to
 * run before each split.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * A tool to split global fractions matrices into fraction-specific matrices.
 */
public class FractionSplitter {
	
	// location of the folder holding the matrices that have to be split
	private String _matrixFolderLocation;
	/**
	 * Output folder for the per-fraction matrices; it is read only when building the file names in
	 * splitFractionMatrix.
	 */
	private String _splitMatrixFolderLocation;
	
	// stores the mapping of taxa to size fractions
	private Map<String,Object> _taxonVsFraction = new HashMap<String,Object>();
	
	/**
	 * Replaces the whole taxon-to-fraction map with the first two columns of the metadata file, so
	 * entries from an earlier matrix do not carry over.
	 */
	private void parseFractions(String metadataLocation){
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(metadataLocation);
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		
		this._taxonVsFraction = parser.parse();
	}
	
	private void splitFractionMatrix(String fractionMatrixLocation, String layer, String fractions){
		// Read the matrix
		Matrix fractionMatrix = new Matrix();
		fractionMatrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		fractionMatrix.readMatrix(fractionMatrixLocation, false);
		
		// split it
		String queryTaxon = ""; 
		// Inverts the taxon-to-fraction map into fraction-to-taxa sets. Taxon names switch
		// underscores to hyphens, e.g. OTU_12 becomes OTU-12, to match the matrix row names.
		Map<String, Set<String>> fractionVsTaxa = new HashMap<String, Set<String>>();
		for(String taxon : _taxonVsFraction.keySet()){
			queryTaxon = taxon.replace("_","-");
			if(fractionVsTaxa.containsKey(_taxonVsFraction.get(taxon))){
				fractionVsTaxa.get(_taxonVsFraction.get(taxon)).add(queryTaxon);
			}
			else{
				Set<String> fracSpecTaxa = new HashSet<String>();
				fracSpecTaxa.add(queryTaxon);
				fractionVsTaxa.put(_taxonVsFraction.get(taxon).toString(), fracSpecTaxa);
			}
		}
		
		/* Do the row checks: 
		 *  - all rows have to present in one of the specific-fraction matrices
		 */
		boolean rowAbsent = true;
		// Reports each matrix row that no fraction claims, without stopping. Rows carrying the
		// summed-nonfeat-rows marker are exempt, since each fraction gets its own summed row
		// below.
		for(String row : fractionMatrix.getRowNames()){
			rowAbsent = true;
			for(String fraction : fractionVsTaxa.keySet()){
				if(fractionVsTaxa.get(fraction).contains(row)) rowAbsent = false;
			}
			if(rowAbsent && !row.contains("===summed-nonfeat-rows")) System.err.println("Row " + row + " is in none of the fraction-specific matrices!");
		}
		
		// split the matrices
		Set<String> taxaInCurrentFraction = new HashSet<String>();
		String summedRowName = "";
		for(String fraction : fractionVsTaxa.keySet()){
			
			taxaInCurrentFraction = fractionVsTaxa.get(fraction);
			summedRowName = fraction + "===summed-nonfeat-rows";
			// Adds this fraction's summed row so the sub-matrix keeps it; this also grows the set
			// stored in fractionVsTaxa.
			taxaInCurrentFraction.add(summedRowName);
			
			Matrix subMatrix = MatrixToolsProvider.getSubMatrix(fractionMatrix, taxaInCurrentFraction);
			System.out.println("Exporting sub-matrix for fraction " + fraction);
			
			// The file name puts the fraction before the layer and the original pair. For example,
			// fraction F from the DCM matrix of 08_5_vs_20_180 gives
			// F.DCM.matrix_08_5_vs_20_180_eukfrac.txt.
			subMatrix.writeMatrix(getSplitMatrixFolderLocation() 
					+ File.separator + fraction + "." + layer + ".matrix_" + fractions + "_eukfrac.txt", "\t", true, true);
		}

	}
	
	public void splitFractionMatrices(){
		
		// obtain names of fraction parts
		String fractions = "";
		String layer = "DCM";
		String metadataLocation = "";
		
		File matrixFolder = new File(getMatrixFolderLocation());
		
		for(String child : matrixFolder.list()){
			
			// Only matrix text files are split. For a name like 08_5_vs_20_180.DCM.matrix.txt the
			// fraction pair is 08_5_vs_20_180, the layer is DCM, and the metadata read is
			// 08_5_vs_20_180.DCM_metadata.txt in the same folder.
			if(child.contains("matrix") && child.endsWith(".txt")){
				
				fractions = (child.split("\\."))[0];
				// Any name without DCM is treated as SUR.
				if(child.contains("DCM")) layer = "DCM";
				else layer = "SUR";
				
				metadataLocation = fractions + "." + layer +"_metadata.txt";
				
				System.out.println("Splitting matrix " + child);
				
				// parse the size fractions
				parseFractions(getMatrixFolderLocation() 
						+ File.separator + metadataLocation);
				
				System.out.println(_taxonVsFraction.keySet().size()
						+ " taxa and their fractions parsed");
				
				// split the matrix
				splitFractionMatrix(getMatrixFolderLocation() + File.separator + child , layer, fractions);
				
			}
		}
	}

	public String getMatrixFolderLocation() {
		return _matrixFolderLocation;
	}

	public void setMatrixFolderLocation(String _matrixFolderLocation) {
		this._matrixFolderLocation = _matrixFolderLocation;
	}

	public String getSplitMatrixFolderLocation() {
		return _splitMatrixFolderLocation;
	}

	public void setSplitMatrixFolderLocation(String _splitMatrixFolderLocation) {
		this._splitMatrixFolderLocation = _splitMatrixFolderLocation;
	}
	
	public static void main(String[] args) {
		
		FractionSplitter fracSplit = new FractionSplitter();
		fracSplit.setMatrixFolderLocation("/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/Input/ori_names/interfrac/");
		
		fracSplit.setSplitMatrixFolderLocation("/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/Input/ori_names/interfrac/splitted/");
		fracSplit.splitFractionMatrices();
		
		// Loads a network file and prints its arc count; this runs separately from the split
		// above.
		String location = 
				"/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/TaxonEnvNetworks/SUR_phages_taxonenv.gdl";
		String node = "bact-to-filter";
		GraphDataLinker testNetwork = GraphDataLinker.newGraphDataLinker(location);
		
		System.out.println(testNetwork.getGraph().getNumArcs());
		
	}
}
