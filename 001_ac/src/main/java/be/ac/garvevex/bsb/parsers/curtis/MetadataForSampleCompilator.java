/*
 * Reads a one-column list of sample ids and a tab-separated metadata matrix whose first row holds
 * sample ids. Each listed sample that is absent from that row is marked for omission. The matching
 * columns are then dropped from an abundance matrix, which is written out.
 * compileMetadataForGivenSamples must run before removeSamplesFromAbundanceMatrix, because the
 * omit set it fills is the only link between the two steps; otherwise no column is removed.
 */
package be.ac.garvevex.bsb.parsers.curtis;

import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnListParser;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;

/**
 * Determines which of the given samples have no metadata and removes
 * these samples from an abundance matrix.
 *
 */
public class MetadataForSampleCompilator {


	private Matrix _metadataMatrix = MatrixFactory.emptyMatrix();
	private List<String> _givenSampleIds = new ArrayList<String>();
	/**
	 * Filled only by compileMetadataForGivenSamples; being a set, a sample id listed twice is
	 * stored once, though it is counted twice in the log lines.
	 */
	private Set<String> _samplesToOmit = new HashSet<String>();

	/**
	 * Leaves the list and matrix empty, so compiling finds nothing to omit.
	 */
	public MetadataForSampleCompilator(){};
	
	
	public MetadataForSampleCompilator(String sampleListFile, String metadataFile){
		OneColumnListParser parser = new OneColumnListParser(sampleListFile);
		this._givenSampleIds = parser.parse();
		try {
			// A read failure is raised as an IllegalStateException, so that an empty matrix never
			// marks every given sample for omission.
			_metadataMatrix = MatrixFactory.importFromFile(FileFormat.CSV, metadataFile, "\t");
		} catch (MatrixException e) {
			throw new IllegalStateException("Could not read metadata file " + metadataFile, e);
		} catch (IOException e) {
			throw new IllegalStateException("Could not read metadata file " + metadataFile, e);
		}
	}

	
	public void compileMetadataForGivenSamples(){
		int rowIndex = 0;
		String sampleId = "";
		System.out.println("Number of given samples: " + this._givenSampleIds.size());
		int samplesPresentInMetadata = 0;
		boolean givenSampleIdPresent = false;
		for (String givenSampleId : _givenSampleIds){
			givenSampleIdPresent = false;
			// sample ids are in the first row of the metadata matrix
			for (long[] pos : this._metadataMatrix.allCoordinates()){
				sampleId = "";
				rowIndex = Long.valueOf(pos[0]).intValue();
				if (rowIndex == 0){
					sampleId = _metadataMatrix.getAsString(pos);
					if (sampleId.equals(givenSampleId)){
						givenSampleIdPresent = true;
						// A given id matching several row-0 cells is counted once per match; for
						// example, 10 given ids with 8 found leave 2 to omit.
						samplesPresentInMetadata++;
					}
				}
				if (rowIndex > 0){
					break;
				}
			}
			if (givenSampleIdPresent == false){
				// The id_ prefix puts the id in the form passed to getSubMatrixWithoutColNames as
				// abundance column names; a sample without that prefix in the abundance file stays
				// in.
				this._samplesToOmit.add("id_" + givenSampleId);
			}
		}
		System.out.println(samplesPresentInMetadata + " of " + this._givenSampleIds.size() + " are present in the given metadata matrix.");
		System.out.println("Column number of metadata "+ this._metadataMatrix.getSize()[1]);
		System.out.println("Number of given samples absent from metadata " + this._samplesToOmit.size());
		System.out.println("Given samples that are not present in metadata: " + this._samplesToOmit.toString());
				
	}


	public void removeSamplesFromAbundanceMatrix(String abundanceMatrixLocation, String filteredAbundanceMatrixLocation){
		// read microbial abundance file
		be.ac.garvevex.bsb.cooccurrence.measures.Matrix abundanceMatrix = new be.ac.garvevex.bsb.cooccurrence.measures.Matrix(); 
		abundanceMatrix.readMatrix(abundanceMatrixLocation, false);
		
		System.out.println("Columns in abundance matrix: " + abundanceMatrix.getMatrix().columns());
		
		// Returns a new matrix that replaces the one read, so the column counts printed before and
		// after show how many columns were dropped.
		abundanceMatrix = MatrixToolsProvider.getSubMatrixWithoutColNames(abundanceMatrix, this._samplesToOmit);
		
		System.out.println("Columns in abundance matrix after filtering: " + abundanceMatrix.getMatrix().columns());
	
		abundanceMatrix.writeMatrix(filteredAbundanceMatrixLocation, "\t", true, true);
	}
	
	
	/**
	 * Runs the constructor, compilation and removal in the order the shared omit set requires.
	 */
	public static void main(String[] args){
		String sampleIdsInNonNorm = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Data/HMP/HMP_full/Study_Phylotypes/RefSet3.0/unnormalized/sampleIdsNonNorm.txt";
		String normMetadata = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Data/HMP/HMP_full/Study_Phylotypes/RefSet3.0/normalized/metadata_study.txt";
		String abundanceMatrixNonNormLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Data/HMP/HMP_full/Study_Phylotypes/RefSet3.0/unnormalized/hmp_phylotype_abundances.txt";
		String filteredAbundanceMatrixNoNorm = "hmp_phylotype_abundances_filtered.txt";
		
		MetadataForSampleCompilator compilator = new MetadataForSampleCompilator(sampleIdsInNonNorm, normMetadata);
		compilator.compileMetadataForGivenSamples();
		compilator.removeSamplesFromAbundanceMatrix(abundanceMatrixNonNormLocation, filteredAbundanceMatrixNoNorm);
	}
	
}
