/*
 * Converts MetaCardis tab-separated tables of metabolites, godules, clinical metadata and genus
 * counts into parsed tab-delimited files, each table first read as a Matrix and transposed. The
 * godule and genus routes share filterMatrix, then optionally normalizeMatrix, always in that
 * order so normalization sees only retained rows. Metabolite rows containing negative values are
 * shifted through TaraMetadataPreparer, and genus lineage names are rewritten so that lineages
 * ending in '?' get distinct names. orderMetabolitesLikeGodules aligns a parsed metabolite file to
 * a parsed godule file, and printMetaboliteRows prints a file's row names.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.tara.TaraMetadataPreparer;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.HashSet;
import java.util.Set;

public class MetaCardisParser {

	
	/**
	 * Input locations read by the prepare methods; being public and static, they can be reassigned
	 * before a prepare call to read other files.
	 */
	public static String metaboliteLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Data/MetaCardis/MetaHit271.metabolites.tsv";
	public static String goduleMatrixLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Data/MetaCardis/MetaHit271.godules.tsv";
	public static String metadataMatrixLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Data/MetaCardis/MetaHit271.clinicalmetadata.tsv";
	public static String generaMatrixLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Data/MetaCardis/MetaHit271.count_genera.tsv";

	
	
	
	// is used for both godules and genera
	public static Matrix filterMatrix(Matrix unfilteredMatrix, boolean sumFilteredOnes){
		// Shared by prepareGodules and prepareGenera, so changing these thresholds changes both
		// outputs.
		MatrixFilterer mFilt = new MatrixFilterer();
		mFilt.setMatrix(unfilteredMatrix);
		// Methods and numbers pair up by position on '/': row_minocc uses 90 and col_minsum uses
		// 1000.
		mFilt.setFilterMethods("row_minocc/col_minsum");
		mFilt.setFilterNumbers("90/1000");
		// When true, removed rows are to be summed into an added row; prepareGenera skips a row
		// whose name starts with 'summed' when renaming.
		mFilt.setSumFilteredNonFeatRowsAndAddAsUnclassified(sumFilteredOnes);
		mFilt.filter();
		System.out.println(mFilt.toString());
		return mFilt.getFilteredMatrix();
	}
	
	
	public static Matrix normalizeMatrix(Matrix abundanceMatrix){
		AbundanceMatrixNormalizer mNorm = new AbundanceMatrixNormalizer();
		mNorm.setAbundanceMatrix(abundanceMatrix);
		// Callers pass an already filtered matrix, so each column sum covers only retained rows
		// plus any summed row.
		mNorm.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
		mNorm.normalize();
		return mNorm.getNormalizedAbundanceMatrix();
	}
	
	
	public static void prepareMetabolites(){
		Matrix metaboliteMatrix = new Matrix();
		metaboliteMatrix.readMatrix(metaboliteLocation, false);
		// After transposition each row of the transposed table is checked and copied as one
		// vector, keeping its row name.
		metaboliteMatrix = MatrixToolsProvider.getTransposedMatrix(metaboliteMatrix);
		// Built empty with the same dimensions so rows can be copied in one by one, shifted or as
		// read.
		Matrix parsedMatrix = new Matrix(metaboliteMatrix.getMatrix().rows(), metaboliteMatrix.getMatrix().columns());
		
		for(int row = 0; row < metaboliteMatrix.getMatrix().rows(); row ++){
			DoubleMatrix1D metaboliteVector = metaboliteMatrix.getMatrix().viewRow(row);
			if(TaraMetadataPreparer.hasNegativeValues(metaboliteVector)){
				System.out.println("Treating negative values in row "+metaboliteMatrix.getRowName(row));
				metaboliteVector = TaraMetadataPreparer.removeNegValuesByShift(metaboliteVector);
			} // only do something for rows with negative values
			// Row values and row name are copied per row; column names are copied once after the
			// loop.
			parsedMatrix.setRow(row, metaboliteVector.toArray());
			parsedMatrix.setRowName(row, metaboliteMatrix.getRowName(row));
		} // go through rows and parse them
		
		parsedMatrix.setColNames(metaboliteMatrix.getColNames());
		
		// Output goes to a fixed file name in the working directory, overwriting any earlier run's
		// file of that name.
		parsedMatrix.writeMatrix("MetaHit271_metabolites_parsed.txt", "\t", true, true);
		
	}
	
	public static void prepareGodules(boolean rowNormalize){
		Matrix goduleMatrix = new Matrix();
		goduleMatrix.readMatrix(goduleMatrixLocation, false);
		goduleMatrix = MatrixToolsProvider.getTransposedMatrix(goduleMatrix);
		
		System.out.println("Before filtering: "+goduleMatrix.getMatrix().rows()+" x "+goduleMatrix.getMatrix().columns());
		// rowNormalize also decides whether filtered-out rows are summed, so an unnormalized run
		// gets no summed row.
		Matrix filteredGodules = filterMatrix(goduleMatrix, rowNormalize);
		
		if(rowNormalize){
			filteredGodules = normalizeMatrix(filteredGodules);
		} // normalize columns by their sums
		
		filteredGodules.writeMatrix("MetaHit271_godules_filtered_parsed.txt", "\t", true, true);
	}
	
	/**
	 * Only transposes and writes the clinical table; the printed column names and dimensions are
	 * for checking the result.
	 */
	public static void prepareClinicMetadata(){
		Matrix metadataMatrix = new Matrix();
		metadataMatrix.readMatrix(metadataMatrixLocation, false);
		metadataMatrix = MatrixToolsProvider.getTransposedMatrix(metadataMatrix);
		System.out.println(ArrayTools.arrayToString(metadataMatrix.getColNames(), ", "));
		
		System.out.println(metadataMatrix.getMatrix().rows()+" x "+metadataMatrix.getMatrix().columns());
		metadataMatrix.writeMatrix("MetaHit271_clinical_parsed.txt", "\t", true, true);
	}
	
	public static void prepareGenera(boolean cutOffLineages){
		
		// rowNamesAlreadyUsed holds final names to detect clashes; higherLevelTaxaAlreadyUsed
		// holds last known ranks already used for '?' lineages.
		Set<String> rowNamesAlreadyUsed = new HashSet<String>();
		Set<String> higherLevelTaxaAlreadyUsed = new HashSet<String>();
		Set<Integer> lineageLengths = new HashSet<Integer>();
		int counterForNotNamedTaxa = 0; // because some taxa are called ?, ?, which would give the same rowname
		
		Matrix generaMatrix = new Matrix();
		generaMatrix.readMatrix(generaMatrixLocation, false);
		generaMatrix = MatrixToolsProvider.getTransposedMatrix(generaMatrix);
		
		System.out.println("Before filtering: "+generaMatrix.getMatrix().rows()+" x "+generaMatrix.getMatrix().columns());
		// Genera are always filtered with summing enabled and then normalized, unlike godules
		// where both follow one flag.
		Matrix filteredGodules = filterMatrix(generaMatrix, true); // keep sum of filtered rows!
		filteredGodules = normalizeMatrix(filteredGodules);
		
		String currentRowName = "";
		String newRowName = "";
		for(int i = 0; i < filteredGodules.getMatrix().rows(); i ++){
			currentRowName = filteredGodules.getRowName(i);
			
			if(! currentRowName.startsWith("summed")){ // that's the row holding the sum of the filtered-out rows
				
				// Repeated trailing semicolons are stripped one at a time with trimming, e.g.
				// 'A;B;;' becomes 'A;B', so the last split entry is the final rank.
				while(currentRowName.endsWith(";")){
					currentRowName = currentRowName.substring(0, currentRowName.length()-1).trim();
					System.out.println("Removed final semicolon of lineage "+currentRowName);
				} // sometimes, it ended with a ";" -> remove that.
				
				String[] splitted = currentRowName.split(";");
				// Distinct lineage lengths are collected only for the printout at the end of each
				// iteration.
				lineageLengths.add(splitted.length);
			// e.g. rows names:
				// Bacteria;Actinobacteria;Actinomycetales;Pseudonocardiaceae;Pseudonocardia
				// Bacteria;FCB_group/Bacteroidetes_group;Bacteroidetes;Flavobacterium;Flavobacterium
				// Bacteria;FCB_group/Bacteroidetes_group;Bacteroidetes;Flavobacterium;?
				// Bacteria;FCB_group/Bacteroidetes_group;Bacteroidetes;Flavobacterium;? -> not unique, so need alternative strategy
				if(currentRowName.endsWith("?")){
					// take the last that is not a ?
					String lastNotUnknownWord = "";
					// Searches from the last entry backwards; if every entry is '?', the loop ends
					// on the first entry, so the replacement starts with '?' itself.
					for(int splitAt = splitted.length-1; splitAt >= 0; splitAt --){
						lastNotUnknownWord = splitted[splitAt];
						if(! lastNotUnknownWord.equals("?")){
							break;
						} // if last not "?" is found
					} // search backwards
					// The suffix counter is shared across all taxa, so after 'Flavobacterium_0' a
					// later repeat of another taxon gets suffix 1, not 0.
					if(higherLevelTaxaAlreadyUsed.contains(lastNotUnknownWord)){
						lastNotUnknownWord = lastNotUnknownWord+"_"+counterForNotNamedTaxa;
						counterForNotNamedTaxa++;
					} else {
						higherLevelTaxaAlreadyUsed.add(lastNotUnknownWord);
					}
					String lastWordReplacement = lastNotUnknownWord+"_unclassified";
					// e.g. -> Flavobacterium_unclassified or if that one was already used: Flavobacterium_0_unclassified
					System.out.println("updated last lineage entry: "+lastWordReplacement);
					if(cutOffLineages){
					// With cutOffLineages the row name is only the replacement word, dropping all
					// higher ranks.
					newRowName = lastWordReplacement;
					} else {
						int innerCounter = 0;
						String updatedFullTreadi = "";
						// All entries but the last are kept and the last is replaced. The result
						// is joined by ";" without a leading one, e.g.
						// "Bacteria;...;Flavobacterium;Flavobacterium_unclassified".
						for(String taxon : splitted){
							// Only the last position is replaced, so any '?' entries before it
							// stay in the rebuilt lineage.
							if(innerCounter < splitted.length-1){
							updatedFullTreadi += ";"+taxon;
							} // include a standard word
							else {
								updatedFullTreadi += ";"+lastWordReplacement;
							} // add ";Flavobacterium_0_unclassified"
							innerCounter++;
						} // go through and re-generate entire lineage
						updatedFullTreadi = updatedFullTreadi.substring(1);
						System.out.println("updated lineage: "+updatedFullTreadi);
						newRowName = updatedFullTreadi;
					} // keep in full lineages
				} // if unclassified
				else {
					if(cutOffLineages){
					// Classified lineages keep either their last rank or the whole cleaned
					// lineage, without trailing semicolons.
					newRowName = splitted[splitted.length-1]; // e.g. "Pseudonocardia"
					} else 
					{
						newRowName = currentRowName;
					} // keep full lineage
				} // if classified
				// only now assign new row name, because it depends on several cases!
				if(rowNamesAlreadyUsed.contains(newRowName)){
					// On a clash the row keeps the name it was read with, and the new name is not
					// registered again.
					System.err.println("Row name "+newRowName+" not unique!");
				} else{
					filteredGodules.setRowName(i, newRowName);
					rowNamesAlreadyUsed.add(newRowName);
				}
			} // if not the "summed..." row
			System.out.println("Length of lineages: "+lineageLengths.toString());
		} // check all row names one by one
		
		
		
		filteredGodules.writeMatrix("MetaHit271_genera_parsed.txt", "\t", true, true);
	}
	
	public static void orderMetabolitesLikeGodules(String locationParsedGodules, String locationParsedMetabolites){
		// Output name is the input file name without its directory and with '.txt' replaced, e.g.
		// 'MetaHit271_metabolites_parsed.txt' becomes
		// 'MetaHit271_metabolites_parsed_reordered.txt', written in the working directory.
		String metaboliteOut = IOTools.getFileWithoutDir(locationParsedMetabolites).replace(".txt", "_reordered.txt");
		
		Matrix goduleMatrix = new Matrix();
		goduleMatrix.readMatrix(locationParsedGodules, false);
		
		Matrix metaboliteMatrix = new Matrix();
		metaboliteMatrix.readMatrix(locationParsedMetabolites, false);
		
		// The godule matrix is passed first and the metabolite matrix second, with feature
		// matching switched on before loading; the resulting feature matrix is what gets written.
		FeatureMatrixLoader fml = new FeatureMatrixLoader(goduleMatrix, metaboliteMatrix);
		fml.setMatchFeatures(true);
		fml.loadFeatures();
		fml.getFeatureMatrix().writeMatrix(metaboliteOut, "\t", true, true);
		
	}
	
	public static void printMetaboliteRows(String locationParsedMetabolites){
		Matrix metaboliteMatrix = new Matrix();
		metaboliteMatrix.readMatrix(locationParsedMetabolites, false);
		
		// Row names are joined with '/' on one line.
		System.out.println(ArrayTools.arrayToString(metaboliteMatrix.getRowNames(), "/"));
	}
	
	
	public static void main(String[] args) {
		String goduleLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/MetaCardis/Input/MetaHit271_godules_filtered_parsed.txt";
		String clinicalLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/MetaCardis/Input/MetaHit271_clinical_parsed.txt";
		
		// Runs a single step: prints the row names of the file at goduleLocation.
		printMetaboliteRows(goduleLocation);
		
	}

}
