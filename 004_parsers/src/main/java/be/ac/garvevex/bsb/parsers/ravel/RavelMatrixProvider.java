package be.ac.garvevex.bsb.parsers.ravel;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class RavelMatrixProvider {
	//Here we just aim to be able to load all the ravel-related matrices
	//such that we can reconstruct subject-specific networks.
	
	// Here, we assume that we already have a splitted Ravel feature and abundance matrix.
	// This abundance matrix may be "full" and contain all samples from all subjects.
	
	// However, here we will focus mostly on loading the abundance matrix and
	// splitting it into subject-specific abundance matrices (containing all samples from a certain subject).
	
	// + the resulting subject-specific abundance matrices may be filtered
	
	public static String SUBJECT_ID_FEATURE_NAME = "subject_id";
	
	/*
	 * Class attributes
	 */
	private Matrix _abundanceMatrix = new Matrix();
	private String _featureMatrixLocation = "";
	
	/*
	 * Class-specific methods
	 */
	public RavelMatrixProvider(){
		
	}
	
	public void prepareMatrices(){
		FeatureMatrixLoader loader = new FeatureMatrixLoader(this.getAbundanceMatrix(), this.getFeatureMatrixLocation(), false);
		loader.loadFeatures();
		this.setAbundanceMatrix(loader.getMatrixWithFeatures());
	}
	
	/**
	 * Call this after prepareMatrices, as main does, so that a row named subject_id can be found.
	 */
	public Set<Integer> getUniqueSubjectIds(){
		Set<Integer> subjectIds = new TreeSet<>();
		int subjectIdRowIndex = _abundanceMatrix.getIndexOfRowName(SUBJECT_ID_FEATURE_NAME);
		for(int colIndex=0; colIndex< _abundanceMatrix.getMatrix().columns();colIndex++){// go through all samples/columns
			// Values are truncated to int, for example 12.0 becomes 12. The TreeSet drops
			// duplicates and returns the ids in ascending order.
			subjectIds.add(Double.valueOf(_abundanceMatrix.getMatrix().get(subjectIdRowIndex, colIndex)).intValue());
		}
		System.out.println("Subject identifiers: " + subjectIds);
		return subjectIds;
	}

	public Matrix getSubMatrix(Integer subjectId) {
		// Assemble a subject-specific abundance matrix, i.e. a matrix containing
		// the samples taken from a certain subject.
		Map<String,DoubleMatrix1D> sampleIdVsAbundances = new TreeMap<>();// empty at start
		int subjectIdRowIndex = _abundanceMatrix.getIndexOfRowName(SUBJECT_ID_FEATURE_NAME);
		for(int colIndex=0; colIndex< _abundanceMatrix.getMatrix().columns();colIndex++){// go through all samples/columns
			// Subject ids are stored as doubles and compared exactly with the int id, so a column
			// is taken only when its value equals the id exactly.
			if(_abundanceMatrix.getMatrix().get(subjectIdRowIndex, colIndex)==subjectId.intValue()){// first, find all the columns that have the correct subjectId
				sampleIdVsAbundances.put(_abundanceMatrix.getColName(colIndex), _abundanceMatrix.getMatrix().viewColumn(colIndex));
			}
		}
		// Assign all the abundances to the subject-specific abundance matrix
		Matrix subjectSpecMatrix = new Matrix(_abundanceMatrix.getMatrix().rows(), sampleIdVsAbundances.keySet().size());
		int columnCounter=0;
		for(String sampleId : sampleIdVsAbundances.keySet()){
			subjectSpecMatrix.setColName(columnCounter, sampleId);
			// viewColumn gives a view of the full matrix, and toArray copies its values into the
			// submatrix.
			subjectSpecMatrix.setColumn(columnCounter,sampleIdVsAbundances.get(sampleId).toArray());
			columnCounter++;
		}
		subjectSpecMatrix.setRowNames(_abundanceMatrix.getRowNames());
		return subjectSpecMatrix;
	}
	
	public void saveAllSubjectSpecSubmatricesToFolder(String folder, boolean filter){
		ParserTools.checkFolder(folder);
		Set<Integer> subjectIds = getUniqueSubjectIds();
		Matrix subMatrix = new Matrix();
		String outputLocation = "";
		MatrixFilterer filterer = new MatrixFilterer();
		// One filterer with these settings serves every subject. Only the matrix is swapped on
		// each iteration.
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("1");
		
		for(Integer subjectId : subjectIds){
			System.out.println("Assembling specific abundance matrix for subject " + subjectId);
			subMatrix = this.getSubMatrix(subjectId);
			if(filter){
				// Weak filter: remove rows with a minimum occurrence below 1
				filterer.setMatrix(subMatrix);
				filterer.filter();
				subMatrix = filterer.getFilteredMatrix();
			}
			// One file per subject; for example, subject 5 is written to
			// folder/ravel_abundances_subj5.txt.
			outputLocation = folder + File.separator + "ravel_abundances_subj"+subjectId+".txt";
			subMatrix.writeMatrix(outputLocation, "\t", true, true);
		}
	}
	
	/*
	 * Getters-setters
	 */
	public void setAbundanceMatrix(Matrix _abundanceMatrix) {
		this._abundanceMatrix = _abundanceMatrix;
	}

	public Matrix getAbundanceMatrix() {
		return _abundanceMatrix;
	}

	public void setFeatureMatrixLocation(String _featureMatrixLocation) {
		this._featureMatrixLocation = _featureMatrixLocation;
	}

	public String getFeatureMatrixLocation() {
		return _featureMatrixLocation;
	}



	public static void main(String [] args){
		String featureMatrixLocation = "/Users/researcher/Documents/Data/ravel/Parsed/ravel_features_split.txt"; 
		String abundanceMatrixLocation = "/Users/researcher/Documents/Data/ravel/Parsed/ravel_abundances.txt";
		String subjectSpecAbundanceFolder = "/Users/researcher/Documents/Data/ravel/Parsed/subj-specific-filtered";

		Matrix abundanceMatrix = new Matrix();
		abundanceMatrix.readMatrix(abundanceMatrixLocation, false);
		// First filter the MAIN matrix to speed up the filtering based on only subject-specific abundances
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		filterer.setFilterNumbers("1");
		filterer.setMatrix(abundanceMatrix);
		filterer.filter();
		abundanceMatrix = filterer.getFilteredMatrix();
		// Second, split into subject-specific matrices
		RavelMatrixProvider provider = new RavelMatrixProvider();
		provider.setAbundanceMatrix(abundanceMatrix);
		provider.setFeatureMatrixLocation(featureMatrixLocation);
		provider.prepareMatrices();
		provider.saveAllSubjectSpecSubmatricesToFolder(subjectSpecAbundanceFolder, true);
	}
	
}
