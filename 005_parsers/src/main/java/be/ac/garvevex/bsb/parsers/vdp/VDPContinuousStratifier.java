/*
 * Splits a genera matrix into groups of sample columns by one metadata row (the factor) and writes
 * each group to a tab-separated file. The caller fills the matrices and options through the
 * setters, then calls stratify(). That method can first keep the columns of one gender, then
 * merges genera and metadata row-wise. It then either groups columns by exact factor value, or
 * sorts them by factor value and cuts them into predefined value bins or sliding windows. The
 * other public methods only print or plot summaries of the current matrices.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.SlidingWindowMatrixSplitter;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VDPContinuousStratifier {
	
	/**
	 * Default name of the row in the binary metadata matrix that holds gender; it seeds _gender.
	 */
	public static String GENDER = "Gender";
	
	private Matrix _vdpGenera;
	private Matrix _vdpMetadata;
	private Matrix _vdpBinaryMetadata;
	private String _factor;
	private String _gender;
	private boolean _maleOnly;
	private boolean _femaleOnly;
	private String _outputFolder;
	private boolean _categoric;
	private boolean _transposeOut;
	private int _windowSize;
	private int _stepSize;
	private int _startCutOff;
	/**
	 * Read in list order as exclusive upper bounds of factor-value bins, so ascending order is
	 * expected; an empty list makes stratify() use sliding windows instead.
	 */
	private List<Double> _predefBins;
	private boolean _reverseColumnOrder;
	
	
	public VDPContinuousStratifier() {
		_vdpGenera = new Matrix();
		_vdpMetadata = new Matrix();
		_vdpBinaryMetadata = new Matrix();
		_factor = "";
		_gender = GENDER;
		_maleOnly = false;
		_femaleOnly = false;
		_outputFolder = "";
		_categoric = false;
		_transposeOut = false;
		_windowSize = 30;
		_stepSize = 30;
		_startCutOff = 0;
		_predefBins = new ArrayList<Double>();
		_reverseColumnOrder = false;
	}
	
	public void stratify() {
		// Sort columns according to the factor.
		// Stratify columns according to increasing factor values.
		String featureNames = "";
		// Joins metadata row names with slashes, e.g. rows Age and BMI give "Age/BMI"; the string
		// is handed to the window splitter as its feature list.
		for(String feat : this.getVdpMetadata().getRowNames()) {
			featureNames += "/" + feat;
		} if(featureNames.startsWith("/")) {
			featureNames = featureNames.replaceFirst("/", "");
		}
		if(_femaleOnly || _maleOnly) {
			// Keep only columns of the selected gender (1 = female, 0 = male).
			int indexOfGender = this.getVdpBinaryMetadata().getIndexOfRowName(_gender);
			if(indexOfGender < 0) {
				throw new IllegalArgumentException("The gender row "+_gender+" was not found in the binary metadata matrix!");
			}
			Set<String> samplesToKeep = new HashSet<String>();
			for(int colIndex = 0; colIndex < this.getVdpGenera().getMatrix().columns(); colIndex++) {
				double genderVal = this.getVdpBinaryMetadata().getMatrix().get(indexOfGender, colIndex);
				// With both flags set, columns coded 1.0 or 0.0 are kept and any other code is
				// dropped; the binary metadata itself is not subset.
				if((this._femaleOnly && genderVal == 1.0) || (this._maleOnly && genderVal == 0.0)) {
					samplesToKeep.add(this.getVdpGenera().getColName(colIndex));
				}
			}
			// Genera and metadata are cut to the same sample-name set so their columns stay
			// paired.
			this.setVdpGenera(MatrixToolsProvider.getSubMatrixWithColumns(_vdpGenera, samplesToKeep));
			this.setVdpMetadata(MatrixToolsProvider.getSubMatrixWithColumns(_vdpMetadata, samplesToKeep));
		}
		// Each merged column carries a sample's genus values together with its metadata values;
		// this is what the sorted and binned outputs contain.
		Matrix merged = MatrixToolsProvider.mergeMatricesRowWise(_vdpGenera,_vdpMetadata);
		// Looked up in the already filtered metadata, so a missing factor fails before any file is
		// written.
		int indexOfFactor = this.getVdpMetadata().getIndexOfRowName(this.getFactor());
		if(indexOfFactor < 0) {
			throw new IllegalArgumentException("The continuous factor "+this.getFactor()+" could not be found!");
		}
		if(this.isCategoric()) {
			// Categorize data according to the factor values and write output files
			Map<String,List<String>> categoryVsSampleIds = new HashMap<String,List<String>>();
			String category = "";
			for(int colIndex = 0; colIndex < this.getVdpMetadata().getMatrix().columns(); colIndex++) {
				// Each distinct value becomes its own category, e.g. factor Age with value 35
				// gives the key "Age_35.0".
				category = this.getFactor()+"_"+this.getVdpMetadata().getMatrix().get(indexOfFactor, colIndex);
				if(categoryVsSampleIds.containsKey(category)) {
					categoryVsSampleIds.get(category).add(this.getVdpMetadata().getColName(colIndex));
				} else {
					List<String> samplesOfCategory = new ArrayList<String>();
					samplesOfCategory.add(this.getVdpMetadata().getColName(colIndex));
					categoryVsSampleIds.put(category, samplesOfCategory);
				}
			}
			// HashMap order, so files are written in no fixed category order.
			for(String cat : categoryVsSampleIds.keySet()) {
				System.out.println("Number of samples in category "+cat+": "+categoryVsSampleIds.get(cat).size());
				System.out.println("Samples in category "+cat+": "+categoryVsSampleIds.get(cat));
				// Categoric output is written from the separate genera and metadata matrices, not
				// from the merged one.
				Matrix categorySpecGeneraMatrix = MatrixToolsProvider.getSubMatrixWithColumns(getVdpGenera(), categoryVsSampleIds.get(cat));
				Matrix categorySpecMetadataMatrix = MatrixToolsProvider.getSubMatrixWithColumns(getVdpMetadata(), categoryVsSampleIds.get(cat));
				String generaOutputLocation = this.getOutputFolder()+File.separator+"vdp_genera"+"_"+cat+".txt";
				String metadataOutputLocatiohn = this.getOutputFolder()+File.separator+"vdp_metadata"+"_"+cat+".txt";
				// After transposing, samples are rows, so the pairing check compares row counts
				// instead of column counts.
				if(isTransposeOut()) {
					categorySpecGeneraMatrix = MatrixToolsProvider.getTransposedMatrix(categorySpecGeneraMatrix);
					categorySpecMetadataMatrix = MatrixToolsProvider.getTransposedMatrix(categorySpecMetadataMatrix);
					if(categorySpecGeneraMatrix.getMatrix().rows() != categorySpecMetadataMatrix.getMatrix().rows()) {
						throw new IllegalArgumentException("Row number in genera sub-matrix not the same as in metadata sub-matrix!");
					}
				} else {
					if(categorySpecGeneraMatrix.getMatrix().columns() != categorySpecMetadataMatrix.getMatrix().columns()) {
						throw new IllegalArgumentException("Column number in genera sub-matrix not the same as in metadata sub-matrix!");
					}
				}
				categorySpecGeneraMatrix.writeMatrix(generaOutputLocation, "\t", true, true);
				categorySpecMetadataMatrix.writeMatrix(metadataOutputLocatiohn, "\t", true, true);
			}
		} else {
			// Position i in this row is taken to be column i of the merged matrix, so metadata and
			// merged columns must share their order.
			DoubleMatrix1D values = this.getVdpMetadata().getMatrix().viewRow(indexOfFactor);
			Object[][] indexVsValue = new Object[values.size()][2];
			for(int index = 0; index < values.size(); index++) {
				indexVsValue[index][0] = index;
				indexVsValue[index][1] = values.get(index);
			}
			// Sorts the [original column index, value] pairs on element 1, so element 0 still says
			// which merged column each value came from.
			indexVsValue = ObjectQuickSort.quicksort(indexVsValue, 1);
			Matrix sortedMatrix = new Matrix(merged.getMatrix().rows(), merged.getMatrix().columns());
			sortedMatrix.setRowNames(merged.getRowNames());
			int columnIndex = 0;
			if(!isReverseColumnOrder()) {
				for(int sortedIndex = 0; sortedIndex < values.size(); sortedIndex++) {
					columnIndex = (Integer) indexVsValue[sortedIndex][0];
					sortedMatrix.setColName(sortedIndex, merged.getColName(columnIndex));
					sortedMatrix.setColumn(sortedIndex, merged.getMatrix().viewColumn(columnIndex).toArray());
				}
			} else {
				int columnCounter = 0;
				// Walks the sorted pairs from the end while filling output columns from 0, e.g.
				// sorted values 20, 30, 40 come out as 40, 30, 20.
				for(int sortedIndex = values.size()-1; sortedIndex >= 0; sortedIndex--) {
					columnIndex = (Integer) indexVsValue[sortedIndex][0];
					sortedMatrix.setColName(columnCounter, merged.getColName(columnIndex));
					sortedMatrix.setColumn(columnCounter, merged.getMatrix().viewColumn(columnIndex).toArray());
					columnCounter++;
				}
			}
			sortedMatrix.setName(getFactor());
			
			System.out.println("Sample number: "+sortedMatrix.getMatrix().columns());
			
			// Cut off start of sorted matrix.
			if(this.getStartCutOff() > 0 ) {
				// Removes the first N columns of the sorted order, e.g. a cut-off of 3 drops
				// indices 0, 1 and 2.
				Set<Integer> indicesOfColumnsToRemove = new HashSet<Integer>();
				for(int colIndex = 0; colIndex < this.getStartCutOff(); colIndex++) {
					indicesOfColumnsToRemove.add(colIndex);
				}
				sortedMatrix = MatrixToolsProvider.getSubMatrixWithoutColIndices(sortedMatrix, indicesOfColumnsToRemove);
				System.out.println("Sample number after removal of the first "+this.getStartCutOff()+" samples: "+sortedMatrix.getMatrix().columns());
			}

			// Walks the sorted columns once, closing a bin whenever a value reaches its bound.
			// With bounds 35, 45, 55 and values 20, 30, 40, 50: 40 writes Age_35.0 with 2 columns,
			// then 50 writes Age_45.0 with 1 column. The final write after the loop gives Age_55.0
			// with 1 column. A value that skips a bin writes that bin as an empty file. The last
			// bound must exceed every value, otherwise get() runs past the list end.
			if(!this._predefBins.isEmpty()) {
				int valCounter = 0;
				double currentVal = Double.NaN;
				double endVal = this._predefBins.get(valCounter);
				List<Integer> selectedColumns = new ArrayList<Integer>();
				// The factor row sits at a different position in the merged matrix than in the
				// metadata, so it is looked up again.
				int indexOfFactorInMerged = sortedMatrix.getIndexOfRowName(this.getFactor());
				for(int colIndex = 0; colIndex < sortedMatrix.getMatrix().columns(); colIndex++) {
					currentVal = sortedMatrix.getMatrix().get(indexOfFactorInMerged, colIndex);
					while(currentVal >= endVal) {
						// Write out current sub-matrix.
						Matrix subMatrix = MatrixToolsProvider.getSubMatrixWithColIndices(sortedMatrix, selectedColumns);
						System.out.println("Writing matrix for bin "+endVal+" with "+selectedColumns.size()+" columns...");
						subMatrix.writeMatrix(this.getOutputFolder()+File.separator+this.getFactor()+"_"+endVal+".txt", "\t", true, true);
						selectedColumns = new ArrayList<Integer>();
						valCounter++;
						endVal = this._predefBins.get(valCounter);
					}
					selectedColumns.add(colIndex);
				}
				// Write final sub-matrix.
				if(!selectedColumns.isEmpty()) {
					System.out.println("Writing matrix for bin "+endVal+" with "+selectedColumns.size()+" columns...");
					Matrix subMatrix = MatrixToolsProvider.getSubMatrixWithColIndices(sortedMatrix, selectedColumns);
					subMatrix.writeMatrix(this.getOutputFolder()+File.separator+this.getFactor()+"_"+endVal+".txt", "\t", true, true);
				}
			} else {
				// The splitter receives the sorted, cut matrix, so each window covers a run of
				// neighbouring factor values.
				SlidingWindowMatrixSplitter splitter = new SlidingWindowMatrixSplitter();
				splitter.setInputMatrix(sortedMatrix);
				splitter.setWindowSize(this.getWindowSize());
				splitter.setStepSize(this.getStepSize());
				splitter.setFeatures(featureNames);
				splitter.setOutputFolder(this.getOutputFolder());
				splitter.setPrintSumOfFeature(this.getFactor());
				splitter.split();
				System.out.println(splitter.toString());
			}
		}
	}
	
	public void plotSortedValues(String plotLocation) {
		// Unlike stratify(), this does not check for a missing factor row; after a gender-filtered
		// stratify() it plots only the kept samples.
		int indexOfFactor = this.getVdpMetadata().getIndexOfRowName(this.getFactor());
		DoubleMatrix1D values = this.getVdpMetadata().getMatrix().viewRow(indexOfFactor);
		DoubleMatrix1D sortedValues = values.viewSorted();
		PlotTools.plotBarplotUsingR(sortedValues, null, "index", this.getFactor(), "Sorted values of "+this.getFactor(), plotLocation, true);
	}
	
	public void printNumberOfValuesAboveThreshold(double threshold) {
		// The threshold is inclusive: a value equal to it is counted.
		int indexOfFactor = this.getVdpMetadata().getIndexOfRowName(this.getFactor());
		DoubleMatrix1D values = this.getVdpMetadata().getMatrix().viewRow(indexOfFactor);
		int counter = 0;
		for(int index = 0; index < values.size(); index++) {
			if(values.get(index) >= threshold) {
				counter++;
			}
		}
		System.out.println("Number of values equal to or above "+threshold+" = "+counter);
	}
	
	public void printMinSampleSum() {
		// The minimum of the sum vector returned for the genera matrix is printed as the minimum
		// sample sum.
		DoubleMatrix1D colSums = MatrixToolsProvider.getSumVector(_vdpGenera, true, true);
		System.out.println("Minimum sample sum: "+StatsProvider.getMin(colSums,false));
	}
	
	/**
	 * Counts windows without writing anything. Windows start at 0, step, 2×step… when step > 1,
	 * and at every column when step ≤ 1. Counting stops at the first window with fewer than
	 * windowSize columns. E.g. 100 columns, cut-off 0, window 30, step 30: windows start at 0, 30
	 * and 60, then 90 yields 10 columns, so 3 is printed.
	 */
	public void precomputeNumberOfWindows() {
		int prevStartIndex = 0;
		int subMatrixCounter = 0;

		// Uses the current genera column count, which is only gender-filtered if stratify() ran
		// first.
		int length = this.getVdpGenera().getMatrix().columns() - this.getStartCutOff();
		int lastIndex = length;
		for(int colIndex = 0; colIndex < length; colIndex++) {
			List<Integer> colIndices = new ArrayList<Integer>();
			int startIndex = 0;
			if(this.getStepSize() > 1) {
				if(colIndex == 0) {
					startIndex = colIndex;
				} else {
					startIndex = prevStartIndex + this.getStepSize();
				}
				prevStartIndex = startIndex;
			} else {
				startIndex =  colIndex;
			}
			System.out.println("start index: "+startIndex);
			// Indices at or past the end are skipped, so a window near the end comes out short and
			// ends the count.
			for(int selectedIndex = startIndex; selectedIndex < this.getWindowSize()+startIndex; selectedIndex++) {
				if(selectedIndex < lastIndex) {
					colIndices.add(selectedIndex);
				} 
			}
			if(!(colIndices.size() == this.getWindowSize())) {
				System.out.println(colIndices.size() +" columns remain.");
				break;
			} else {
				subMatrixCounter++;
			}
		}
		
		System.out.println("Number of sub-matrices: "+subMatrixCounter);
	}

	/**
	 * @return the _vdpGenera
	 */
	public Matrix getVdpGenera() {
		return _vdpGenera;
	}

	/**
	 * @param _vdpGenera the _vdpGenera to set
	 */
	public void setVdpGenera(Matrix _vdpGenera) {
		this._vdpGenera = _vdpGenera;
	}

	/**
	 * @return the _vdpMetadata
	 */
	public Matrix getVdpMetadata() {
		return _vdpMetadata;
	}

	/**
	 * @param _vdpMetadata the _vdpMetadata to set
	 */
	public void setVdpMetadata(Matrix _vdpMetadata) {
		this._vdpMetadata = _vdpMetadata;
	}

	/**
	 * @return the _vdpBinaryMetadata
	 */
	public Matrix getVdpBinaryMetadata() {
		return _vdpBinaryMetadata;
	}

	/**
	 * @param _vdpBinaryMetadata the _vdpBinaryMetadata to set
	 */
	public void setVdpBinaryMetadata(Matrix _vdpBinaryMetadata) {
		this._vdpBinaryMetadata = _vdpBinaryMetadata;
	}

	/**
	 * @return the _factor
	 */
	public String getFactor() {
		return _factor;
	}

	/**
	 * @param _factor the _factor to set
	 */
	public void setFactor(String _factor) {
		this._factor = _factor;
	}

	/**
	 * @return the _gender
	 */
	public String getGender() {
		return _gender;
	}

	/**
	 * @param _gender the _gender to set
	 */
	public void setGender(String _gender) {
		this._gender = _gender;
	}

	/**
	 * @return the _maleOnly
	 */
	public boolean isMaleOnly() {
		return _maleOnly;
	}

	/**
	 * @param _maleOnly the _maleOnly to set
	 */
	public void setMaleOnly(boolean _maleOnly) {
		this._maleOnly = _maleOnly;
	}

	/**
	 * @return the _femaleOnly
	 */
	public boolean isFemaleOnly() {
		return _femaleOnly;
	}

	/**
	 * @param _femaleOnly the _femaleOnly to set
	 */
	public void setFemaleOnly(boolean _femaleOnly) {
		this._femaleOnly = _femaleOnly;
	}

	/**
	 * @return the _categoric
	 */
	public boolean isCategoric() {
		return _categoric;
	}

	/**
	 * @param _categoric the _categoric to set
	 */
	public void setCategoric(boolean _categoric) {
		this._categoric = _categoric;
	}

	/**
	 * @return the _transposeOut
	 */
	public boolean isTransposeOut() {
		return _transposeOut;
	}

	/**
	 * @param _transposeOut the _transposeOut to set
	 */
	public void setTransposeOut(boolean _transposeOut) {
		this._transposeOut = _transposeOut;
	}

	/**
	 * @return the _outputFolder
	 */
	public String getOutputFolder() {
		return _outputFolder;
	}

	/**
	 * @param _outputFolder the _outputFolder to set
	 */
	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}

	/**
	 * @return the _windowSize
	 */
	public int getWindowSize() {
		return _windowSize;
	}

	/**
	 * @param _windowSize the _windowSize to set
	 */
	public void setWindowSize(int _windowSize) {
		this._windowSize = _windowSize;
	}

	/**
	 * @return the _stepSize
	 */
	public int getStepSize() {
		return _stepSize;
	}

	/**
	 * @param _stepSize the _stepSize to set
	 */
	public void setStepSize(int _stepSize) {
		this._stepSize = _stepSize;
	}

	/**
	 * @return the _startCutOff
	 */
	public int getStartCutOff() {
		return _startCutOff;
	}

	/**
	 * @param _startCutOff the _startCutOff to set
	 */
	public void setStartCutOff(int _startCutOff) {
		this._startCutOff = _startCutOff;
	}

	/**
	 * @return the _reverseColumnOrder
	 */
	public boolean isReverseColumnOrder() {
		return _reverseColumnOrder;
	}

	/**
	 * @param _reverseColumnOrder the _reverseColumnOrder to set
	 */
	public void setReverseColumnOrder(boolean _reverseColumnOrder) {
		this._reverseColumnOrder = _reverseColumnOrder;
	}

	/**
	 * @return the _predefBins
	 */
	public List<Double> getPredefBins() {
		return _predefBins;
	}

	/**
	 * @param _predefBins the _predefBins to set
	 */
	public void setPredefBins(List<Double> _predefBins) {
		this._predefBins = _predefBins;
	}
	
    public static void main(String[] args) {
    	
    	String vdpMetadataLocation = "/Users/analyst/Documents/Results/VDP3/Input/vdpmetadata_countscontinuous.txt";
    	String vdpBinMetadataLocation = "/Users/analyst/Documents/Results/VDP3/Input/vdpmetadata_binary.txt";
    	String vdpGeneraLocation = "/Users/analyst/Documents/Results/VDP3/Input/vdp_genera.txt";
    	String outputLocation = "/Users/analyst/Documents/Results/VDP3/InputAge/";
    	String factorName = "Age";
    	// Controls both reading the binary metadata and setting the gender filter.
    	boolean filterGender = true;
    	
    	Matrix metadata = new Matrix();
    	metadata.readMatrix(vdpMetadataLocation,false);
    	Matrix binMetadata = new Matrix();
    	if(filterGender) {
    		binMetadata.readMatrix(vdpBinMetadataLocation, false);
    	}
    	Matrix genera = new Matrix();
    	genera.readMatrix(vdpGeneraLocation,false);
    	// Upper bounds of the predefined bins for age
    	List<Double> predefBins = new ArrayList<Double>();
    	// Gives files Age_35.0 through Age_150.0; the last bound of 150 keeps every age below the
    	// final bound.
    	predefBins.add(35.0);
    	predefBins.add(45.0);
    	predefBins.add(55.0);
    	predefBins.add(65.0);
    	predefBins.add(150.0);
    	
    	VDPContinuousStratifier stratifier = new VDPContinuousStratifier();
    	stratifier.setVdpMetadata(metadata);
    	stratifier.setVdpGenera(genera);
    	if(filterGender) {
    		stratifier.setVdpBinaryMetadata(binMetadata);
    		stratifier.setMaleOnly(false);
    		// Keeps columns whose binary gender value is 1.0.
    		stratifier.setFemaleOnly(true);
    	}
    	stratifier.setFactor(factorName);
    	stratifier.setCategoric(false);
    	stratifier.setTransposeOut(false);
    	stratifier.setOutputFolder(outputLocation);
    	stratifier.setPredefBins(predefBins);
    	stratifier.stratify();
    }
}
