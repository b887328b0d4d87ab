/*
 * Splits a genera matrix and a metadata matrix that share sample columns according to one metadata
 * row, the factor. In categorical mode, samples are grouped by the factor's value, and each
 * group's columns from both matrices are written as a pair of tab-separated files. Otherwise the
 * merged matrix's columns are reordered by the factor's value and optionally trimmed at the start.
 * The result then goes to a SlidingWindowMatrixSplitter, which writes the windows. All settings
 * live in fields filled through setters before stratify runs; the other public methods read the
 * same factor row or genera column sums and print what they find.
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
	
	private Matrix _vdpGenera = new Matrix();
	private Matrix _vdpMetadata = new Matrix();
	private String _factor = "";
	private String _outputFolder = "";
	private boolean _categoric = false;
	// Applies to categorical output only
	private boolean _transposeOut = false;
	/**
	 * Number of consecutive sorted samples per window; used by the splitter and by
	 * precomputeNumberOfWindows.
	 */
	private int _windowSize = 30;
	/**
	 * Shift between window starts; precomputeNumberOfWindows treats any value up to 1 as a shift
	 * of one column.
	 */
	private int _stepSize = 30;
	/**
	 * Count of leading columns of the sorted matrix dropped before windowing, so which end of the
	 * factor range is removed depends on the reverse flag.
	 */
	private int _startCutOff = 0;
	private boolean _reverseColumnOrder = false;
	
	public void stratify(){
		// Joins all metadata row names with "/" so the splitter receives them as one string; for
		// rows age and bmi the loop builds "/age/bmi", and the leading slash is then stripped to
		// give "age/bmi".
		String featureNames = "";
		for (String feat : this.getVdpMetadata().getRowNames()){
			featureNames += "/" + feat;
		}
		if (featureNames.startsWith("/"))
			featureNames = featureNames.replaceFirst("/", "");
		
		// Combining genera and metadata rows keeps each sample's metadata in the same column as
		// its genera, so reordering columns later moves both together.
		Matrix merged = MatrixToolsProvider.mergeMatricesRowWise(this.getVdpGenera(), this.getVdpMetadata());
		
		// The factor must be a metadata row name in both modes; a negative index stops the run
		// before any file is written.
		int indexOfFactor = this.getVdpMetadata().getIndexOfRowName(this.getFactor());
		if (indexOfFactor < 0){
			throw new IllegalArgumentException("The continuous factor " + this.getFactor() + " could not be found!");
		}
		
		if (isCategoric()){
			// Create subsets
			Map<String, List<String>> categoryVsSampleIds = new HashMap(); 
			String category = "";
			
			for (int colIndex = 0; colIndex < this.getVdpMetadata().getMatrix().columns(); colIndex++){
				category = this.getFactor() + "_" + this.getVdpMetadata().getMatrix().get(indexOfFactor, colIndex);
				// Sample column names are appended in metadata column order, so each list keeps
				// the input sample order.
				if (categoryVsSampleIds.containsKey(category)){
					categoryVsSampleIds.get(category).add(this.getVdpMetadata().getColName(colIndex));
				}
				else {
					List<String> samplesOfCategory = new ArrayList<String>();
					samplesOfCategory.add(this.getVdpMetadata().getColName(colIndex));
					categoryVsSampleIds.put(category, samplesOfCategory);
				}
			}
			
			// HashMap iteration means categories are processed and printed in no fixed order.
			for (String cat : categoryVsSampleIds.keySet()){
				System.out.println("Number of samples in category " + cat + ": " + categoryVsSampleIds.get(cat).size());
				System.out.println("Samples in category " + cat + ": " + categoryVsSampleIds.get(cat));
				// Columns are picked by metadata sample names, so the genera matrix needs columns
				// with the same names.
				Matrix categorySpecGeneraMatrix = MatrixToolsProvider.getSubMatrixWithColumns(this.getVdpGenera(), categoryVsSampleIds.get(cat));
				Matrix categorySpecMetadataMatrix = MatrixToolsProvider.getSubMatrixWithColumns(this.getVdpMetadata(), categoryVsSampleIds.get(cat));
				
				String generaOutputLocation = this.getOutputFolder() + File.separator + "vdp_genera_" + cat + ".txt";
				String metadataOutputLocatiohn = this.getOutputFolder() + File.separator + "vdp_metadata_" + cat + ".txt";
				
				// After transposing, samples are rows, so the sample-count check compares rows
				// instead of columns; either way both files of a category must cover the same
				// number of samples.
				if (this.isTransposeOut()){
					categorySpecGeneraMatrix = MatrixToolsProvider.getTransposedMatrix(categorySpecGeneraMatrix);
					categorySpecMetadataMatrix = MatrixToolsProvider.getTransposedMatrix(categorySpecMetadataMatrix);
					if (categorySpecGeneraMatrix.getMatrix().rows() != categorySpecMetadataMatrix.getMatrix().rows()){
						throw new IllegalArgumentException("Row number in genera sub-matrix not the same as in metadata sub-matrix!");
					}
				}
				else {
					if (categorySpecGeneraMatrix.getMatrix().columns() != categorySpecMetadataMatrix.getMatrix().columns()){
						throw new IllegalArgumentException("Column number in genera sub-matrix not the same as in metadata sub-matrix!");
					}
				}
				
				categorySpecGeneraMatrix.writeMatrix(generaOutputLocation, "\t", true, true);
				categorySpecMetadataMatrix.writeMatrix(metadataOutputLocatiohn, "\t", true, true);
			}
		}
		
		else {
		
			DoubleMatrix1D values = this.getVdpMetadata().getMatrix().viewRow(indexOfFactor);
	
			// Sort those values
			Object[][] indexVsValue = new Object[values.size()][2];
			for (int index = 0; index < values.size(); index++){
				indexVsValue[index][0] = index;
				indexVsValue[index][1] = values.get(index);
			}
			
			indexVsValue = ObjectQuickSort.quicksort(indexVsValue, 1);
			
			// Row names are copied once; column names and values are filled per column in the
			// loops below, so each column of the new matrix is set exactly once.
			Matrix sortedMatrix = new Matrix(merged.getMatrix().rows(), merged.getMatrix().columns());
			sortedMatrix.setRowNames(merged.getRowNames());
			int columnIndex = 0;
			
			// Sorted position k takes merged column indexVsValue[k][0]; if the sort yields indices
			// 1, 2, 0, then new column 0 is old column 1, new column 1 is old column 2, and so on.
			if (! this.isReverseColumnOrder()){
				for (int sortedIndex = 0; sortedIndex < values.size(); sortedIndex++){
						columnIndex = (Integer) indexVsValue[sortedIndex][0];
						sortedMatrix.setColName(sortedIndex, merged.getColName(columnIndex));
						sortedMatrix.setColumn(sortedIndex, merged.getMatrix().viewColumn(columnIndex).toArray());
				}
			}
			else {
				// Walks the sorted pairs from the last one back while filling target columns from
				// 0 upward, so sorted indices 1, 2, 0 produce the column order 0, 2, 1.
				int columnCounter = 0;
				for (int sortedIndex = values.size()-1; sortedIndex >= 0; sortedIndex--){
					columnIndex = (Integer) indexVsValue[sortedIndex][0];
					sortedMatrix.setColName(columnCounter, merged.getColName(columnIndex));
					sortedMatrix.setColumn(columnCounter, merged.getMatrix().viewColumn(columnIndex).toArray());
					columnCounter++;
				}
			}
			
			sortedMatrix.setName("vdpcrp");
			System.out.println("Sample number: " + sortedMatrix.getMatrix().columns());
			
			// Removes column indices 0 to cutoff-1 of the sorted matrix; with cutoff 3, columns 0,
			// 1 and 2 are dropped, and every window then starts from the fourth sorted sample.
			if (this.getStartCutOff() > 0){
				Set<Integer> indicesOfColumnsToRemove = new HashSet();
				for (int colIndex = 0; colIndex < this.getStartCutOff(); colIndex++){
					indicesOfColumnsToRemove.add(colIndex);
				}
				sortedMatrix = MatrixToolsProvider.getSubMatrixWithoutColIndices(sortedMatrix, indicesOfColumnsToRemove);
				System.out.println("Sample number after removal of the first " + this.getStartCutOff() + " samples: " + sortedMatrix.getMatrix().columns());
			}
			
			// The splitter gets the sorted and trimmed matrix, the slash-joined metadata row names
			// and the factor name; it does its own windowing and file output, and its toString is
			// printed afterwards.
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
	
	
	
	/**
	 * Colt's viewSorted orders the factor values ascending without changing the metadata, and the
	 * sorted vector is passed to PlotTools for an R bar plot at the given location.
	 */
	public void plotSortedValues(String plotLocation){
		
		int indexOfFactor = this.getVdpMetadata().getIndexOfRowName(this.getFactor());
				
		DoubleMatrix1D values = this.getVdpMetadata().getMatrix().viewRow(indexOfFactor);
		
		DoubleMatrix1D sortedValues = values.viewSorted();
		
		PlotTools.plotBarplotUsingR(sortedValues, null, "index", this.getFactor(), "Sorted values of " + this.getFactor(), plotLocation, true);
	}
	
	/**
	 * The comparison is inclusive: for factor values 1, 2 and 3 and threshold 2, the count printed
	 * is 2.
	 */
	public void printNumberOfValuesAboveThreshold(double threshold){
		
		int indexOfFactor = this.getVdpMetadata().getIndexOfRowName(this.getFactor());
				
		DoubleMatrix1D values = this.getVdpMetadata().getMatrix().viewRow(indexOfFactor);
		
		int counter = 0;
		for (int index = 0; index < values.size(); index++){
			if (values.get(index) >= threshold)
				counter++;
		}
		
		System.out.println("Number of values equal to or above " + threshold + " = " + counter);
	}
	
	public void printMinSampleSum(){
		// Takes one sum per genera column, that is per sample, and prints the smallest through
		// StatsProvider.
		DoubleMatrix1D colSums = MatrixToolsProvider.getSumVector(this._vdpGenera, true, true);
		System.out.println("Minimum sample sum: " + StatsProvider.getMin(colSums, false));
	}
	
	/**
	 * Simulates the window starts over the genera columns left after the start cutoff and counts
	 * full windows without building any matrix. With 100 columns, cutoff 0, window 30 and step 30,
	 * the starts 0, 30 and 60 give full windows; start 90 yields 10 columns, prints "10 columns
	 * remain." and ends with a count of 3.
	 */
	public void precomputeNumberOfWindows(){
		int startIndex = 0;
		int prevStartIndex = 0;
		int subMatrixCounter = 0;
		List<Integer> colIndices;
		int length = this.getVdpGenera().getMatrix().columns() - this.getStartCutOff();
		int lastIndex = length;
		for (int colIndex = 0; colIndex < length; colIndex++){
			colIndices = new ArrayList();
			startIndex = 0;
			// For steps above 1, each start is the previous start plus the step, independent of
			// colIndex after the first pass; for smaller steps the start is colIndex, so 100
			// columns and window 30 give 71 windows before start 71 yields only 29.
			if (this.getStepSize() > 1) {
				if (colIndex == 0)
					startIndex = colIndex;
				else 
					startIndex = prevStartIndex + this.getStepSize();
				prevStartIndex = startIndex;
			}
			else
				startIndex = colIndex;
			
			System.out.println("start index: " + startIndex);
			
			for (int selectedIndex = startIndex; selectedIndex < this.getWindowSize() + startIndex; selectedIndex++){
				if (selectedIndex < lastIndex)
					colIndices.add(selectedIndex);
			}
			
			if (colIndices.size() != this.getWindowSize()){
				System.out.println(colIndices.size() + " columns remain.");
				break;
			}
			else {
				subMatrixCounter++;
			}

		}
		System.out.println("Number of sub-matrices: " + subMatrixCounter);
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
	 * Reads the metadata and genera tables from fixed paths and runs stratify in categorical mode
	 * without transposing, writing a genera and metadata file per factor value to the output
	 * folder.
	 */
	public static void main(String[] args) {
		String vdpMetadataLocation = "/Users/exampleuser/Documents/Results/VDP3/Input/vdpmetadata_countscontinuous.txt";
		String vdpGeneraLocation = "/Users/exampleuser/Documents/Results/VDP3/Input/vdp_genera.txt";
		String outputLocation = "/Users/exampleuser/Documents/Results/VDP3/InputBSS/";
		String factorName = "stoole_score";
		
		Matrix metadata = new Matrix();
		metadata.readMatrix(vdpMetadataLocation, false);
		Matrix genera = new Matrix();
		genera.readMatrix(vdpGeneraLocation, false);
		
		VDPContinuousStratifier stratifier = new VDPContinuousStratifier();
		
		stratifier.setVdpMetadata(metadata);
		stratifier.setVdpGenera(genera);
		stratifier.setFactor(factorName);
		stratifier.setCategoric(true);
		stratifier.setTransposeOut(false);
		stratifier.setOutputFolder(outputLocation);
		stratifier.stratify();
	}

}
