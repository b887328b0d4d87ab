/*
 * Builds one matrix that joins OTU abundances with sample metadata for one individual, picked by
 * the age value, and for one body site or both sites merged. parse can first convert the biom
 * table into a temporary tab-delimited matrix through BiomTableParser, then reads that file back
 * and keeps the samples whose metadata row matches the age and body site. The metadata matrix must
 * be given through setMetadataMatrix before parse, and the result is read through getMergedMatrix.
 * In single-site mode both matrices are put in time point order by sortByTimePoints and then
 * joined by FeatureMatrixLoader. In two-site mode each shared time point becomes one column
 * holding saliva values, then stool values, then metadata.
 */
package be.ac.garvevex.bsb.parsers.david;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.parsers.util.BiomTableParser;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

/**
 * Set up through its setters and run with parse. In single-site mode parse rewrites the metadata
 * matrix: it prefixes row names and replaces the matrix with a sorted submatrix. A fresh metadata
 * matrix should therefore be set before each call.
 */
public class David14DataParser {

	/**
	 * Used by the constructor; parse turns any body site containing "stool" or "saliva", in any
	 * case, into "Stool" or "Saliva".
	 */
	public static String DEFAULT_BODYSITE = "Stool";
	
	/**
	 * Rows are samples; parse reads column 0 as the time point and compares column 11 with
	 * getAge().
	 */
	private Matrix _metadataMatrix = new Matrix();
	/**
	 * parse builds its temporary and metadata file names from this path by replacing ".txt".
	 */
	private String _biomTableLocation = "";
	/**
	 * When true, parse does not run BiomTableParser and expects the "-tmp.txt" file from an
	 * earlier run to exist already.
	 */
	private boolean _skipBiomParsing = false;
	/**
	 * 0 means not set; parse only prints a warning in that case and goes on.
	 */
	private int _age;
	private String _bodysite;
	/**
	 * Holds the result of parse; until then it is an empty matrix.
	 */
	private Matrix _mergedMatrix;
	
	
	public David14DataParser(){
		
		_age = 0;
		_bodysite = DEFAULT_BODYSITE;
		_mergedMatrix = new Matrix();
	}
	
	/**
	 * Returns a new matrix whose rows (rows=true) or columns are ordered by ascending time point.
	 * Only names found in nameVsTimePoint are kept. Example: columns s1->5, s2->2 and s3 with no
	 * entry give the columns s2, s1.
	 */
	private Matrix sortByTimePoints(Matrix matrix, Map<String, Integer> nameVsTimePoint, boolean rows){
		
		System.out.println("Sorting time points row-wise? " + rows);
		
		Map<String, DoubleMatrix1D> nameVsVector = new HashMap<String, DoubleMatrix1D>();
		// Inverted map: if two names share a time point, the one seen later in keySet order
		// replaces the other, so only one of them can be output.
		Map<Integer, String> timePointVsSampleName = new HashMap<Integer, String>();
		
		for(String name : nameVsTimePoint.keySet()) {
			timePointVsSampleName.put(nameVsTimePoint.get(name), name);
		}
		
		List<Integer> timePoints = new ArrayList<Integer>();
		String name = "";
		// Length of the dimension being sorted; the other dimension is copied unchanged.
		int endIndex = matrix.getMatrix().columns();
		
		if(rows){
			endIndex = matrix.getMatrix().rows();
		}
		
		for(int index = 0; index < endIndex; index++){
			
			if(rows){
				name = matrix.getRowName(index);
				nameVsVector.put(name, matrix.getMatrix().viewRow(index));
			} else{
				name = matrix.getColName(index);
				nameVsVector.put(name, matrix.getMatrix().viewColumn(index));
			}
			
			// Names with no time point are still stored in nameVsVector, but they are never
			// written to the output.
			if(nameVsTimePoint.containsKey(name)){
				
				// Each time point is listed only once. Its vector comes from
				// timePointVsSampleName, so it may belong to a different duplicate than the one
				// met first here.
				if(!timePoints.contains(nameVsTimePoint.get(name))){
					timePoints.add(nameVsTimePoint.get(name));
				} else{
					System.err.println("Skipping time point with repetitive sampling: " + nameVsTimePoint.get(name) + " for sample: " + name +  "...");
				}
			}
		}
		Collections.sort(timePoints);
		System.out.println(timePoints);
		
		Matrix sortedMatrix = new Matrix();
		
		if(!rows){
			// The sorted dimension is sized by the number of distinct time points, so it shrinks
			// when samples are dropped.
			sortedMatrix = new Matrix(matrix.getMatrix().rows(), timePoints.size());
		} else {
			sortedMatrix = new Matrix(timePoints.size(), matrix.getMatrix().columns());
		}

		int counter = 0;
		Integer sortedTimePoint;
		String sortedName;
		DoubleMatrix1D vec;
		
		for(Iterator<Integer> iterator = timePoints.iterator(); iterator.hasNext();){
			
			sortedTimePoint = iterator.next();
			sortedName = timePointVsSampleName.get(sortedTimePoint);
			vec = nameVsVector.get(sortedName);
			if(rows){
				// toArray copies the values out of the row or column view into the new matrix.
				sortedMatrix.setRow(counter, vec.toArray());
				sortedMatrix.setRowName(counter, sortedName);
			} else{
				sortedMatrix.setColumn(counter, vec.toArray());
				sortedMatrix.setColName(counter, sortedName);
			}
			
			counter++;
		}
		
		// Names along the dimension that was not sorted are carried over.
		if(rows){
			sortedMatrix.setColNames(matrix.getColNames());
		} else{
			sortedMatrix.setRowNames(matrix.getRowNames());
		}
		
		return sortedMatrix;
	}
	
	public void parse(){
		
		// output location for the parsed matrix
		String output = IOTools.getFileWithoutDir(getBiomTableLocation()).replace(".txt", "_processed.txt");
		// Example: "x.txt" gives "x-tmp.txt" and "x-metadata.txt". replace changes every ".txt" in
		// the path, not only the ending.
		String tmpOutput = getBiomTableLocation().replace(".txt", "-tmp.txt");
		String metadataLocation = getBiomTableLocation().replace(".txt", "-metadata.txt");
		// With no ".txt" in the path, replace changes nothing, so the suffixes are appended
		// instead: "t.biom" becomes "t.biom-tmp.txt".
		if(tmpOutput.equals(getBiomTableLocation())){
			tmpOutput = getBiomTableLocation() + "-tmp.txt";
			metadataLocation = getBiomTableLocation() + "-metadata.txt";
		}
		
		// check input format
		
		if(!getBodysite().isEmpty()){
			// An unrecognized value is only reported and stays as it is; the single-site branch
			// then uses it as a substring to match row names.
			if(getBodysite().toLowerCase().contains("stool")){
				setBodysite("Stool");
			} else if(getBodysite().toLowerCase().contains("saliva")){
				setBodysite("Saliva");
			} else{
				System.err.println("Recognized body sites are: stool or saliva. You can also set the body site to the empty string, to parse both.");
			}
		}
		
		// Only a warning; an age of 0 would then match metadata rows whose column 11 is 0.
		if(getAge() == 0){
			System.err.println("Select either individual A (26) or B (36).");
		}
		
		// read OTU table in biom file format 
		
		if(!isSkipBiomParsing()){
			
			System.out.println("Reading biom table");
			
			// BiomTableParser writes the OTU matrix to tmpOutput and metadata to metadataLocation.
			// Only tmpOutput is read back here; metadata always comes from setMetadataMatrix.
			BiomTableParser parser = new BiomTableParser();
			
			parser.setInputLocation(getBiomTableLocation());
			parser.setOutputLocation(tmpOutput);
			parser.setMetadataFileLocation(metadataLocation);
			
			parser.parse();
			
			System.out.println("Got lineages? " + parser.isContainsTaxonomy());
			
		}
		
		// read from temporary output file (OTU matrix)
		
		Matrix matrix = new Matrix();
		// Read whether or not conversion ran, so the temporary file must exist when
		// skipBiomParsing is true.
		matrix.readMatrix(tmpOutput, false);
		
		System.out.println("After parsing, OTU matrix has dim: " + matrix.getMatrix().rows() + " x " + matrix.getMatrix().columns());
		
		// select only samples of individual and body site of interest
		
		List<String> selectedOTUColumns = new ArrayList<String>();
		List<String> selectedMetadataRows = new ArrayList<String>();
		Map<String, Integer> sampleNameVsMetadataTimePoint = new HashMap<String, Integer>();
		Map<String, Integer> sampleNameVsOTUTimePoint = new HashMap<String, Integer>();
		String rowName = "";
		String colName = "";
		int timePoint = 0;
		double age = Double.NaN;
		// Collects time points so that repeated sampling can be reported.
		Set<Integer> timePoints = new HashSet<Integer>();
		
		// An empty body site selects the two-site merge.
		if(getBodysite().isEmpty()){
			
			System.out.println("Parsing taxon-bodysite pairs for stool and saliva.");
			
			// Two-site mode accepts only age 26.
			if(getAge() != 26){
				throw new IllegalArgumentException("Only one bodysite available for individual B! Please choose individual A.");
			}
			
			// also have to select body site!
			// in this case, no check along columns required any more, as each column already pertains to the sample of interest!
			
			Map<String, Integer> stoolSampleIdVsTimePoint = new HashMap<String, Integer>();
			Map<String, Integer> salivaSampleIdVsTimePoint = new HashMap<String, Integer>();
			Map<Integer, String> timePointVsSampleId = new HashMap<Integer, String>();
			Map<String, List<Double>> sampleNameVsMergedOTUVector = new HashMap<String, List<Double>>();
			List<Double> mergedOTUVector = new ArrayList<Double>();
			
			for(int rowIndex = 0; rowIndex < getMetadataMatrix().getMatrix().rows(); rowIndex++){
				rowName = getMetadataMatrix().getRowName(rowIndex);
				// The age is compared exactly as a double with the int age. The time point in
				// column 0 is truncated to an int.
				age = getMetadataMatrix().getMatrix().get(rowIndex, 11);
				timePoint = Double.valueOf(getMetadataMatrix().getMatrix().get(rowIndex, 0)).intValue();
				
				if(age == getAge()){
					// Saliva is checked first, so a name containing both words counts as saliva.
					if(rowName.toLowerCase().contains("saliva")){
						salivaSampleIdVsTimePoint.put(rowName, timePoint);
					} else if(rowName.toLowerCase().contains("stool")){
						stoolSampleIdVsTimePoint.put(rowName, timePoint);
					}					
				}
			}
			
			System.out.println("Parsed " + salivaSampleIdVsTimePoint.keySet().size() +" saliva samples from the metadata.");
			System.out.println("Parsed " + stoolSampleIdVsTimePoint.keySet().size() +" stool samples from the metadata.");
			
			int stoolTimepoint = 0;
			int indexOfStoolSample = 0;
			int indexOfStoolSampleInMetadata = 0;
			int indexOfSalivaSample = 0;
			int rows = 0;
			
			for(String stoolSample : stoolSampleIdVsTimePoint.keySet()){
				stoolTimepoint = stoolSampleIdVsTimePoint.get(stoolSample);
				for(String salivaSample : salivaSampleIdVsTimePoint.keySet()){
					// stoolTimepoint is an int, so the Integer from the map is unboxed and
					// compared by value, not by reference.
					if(salivaSampleIdVsTimePoint.get(salivaSample) == stoolTimepoint){
						
						System.out.println("Matched stool sample " + stoolSample + " to saliva sample " + salivaSample + " for time point " + stoolTimepoint);
						
						mergedOTUVector = new ArrayList<Double>();
						// OTU column names carry a "SAMPLE_" prefix, while metadata row names in
						// this branch do not.
						indexOfStoolSample = matrix.getIndexOfColName("SAMPLE_" + stoolSample);
						indexOfSalivaSample = matrix.getIndexOfColName("SAMPLE_" + salivaSample);
						indexOfStoolSampleInMetadata = getMetadataMatrix().getIndexOfRowName(stoolSample);
						
						if(indexOfSalivaSample >= 0 && indexOfStoolSample >= 0){
							
							double[] salivaArray = matrix.getMatrix().viewColumn(indexOfSalivaSample).toArray();
							double[] stoolArray = matrix.getMatrix().viewColumn(indexOfStoolSample).toArray();
							// Metadata comes from the stool sample's row. Vector layout: saliva
							// OTUs, then stool OTUs, then metadata. With 100 OTUs and 12 metadata
							// columns it has 212 entries.
							double[] metadataArray = getMetadataMatrix().getMatrix().viewRow(indexOfStoolSampleInMetadata).toArray();
							
							for(double salivaVal : salivaArray){
								mergedOTUVector.add(salivaVal);
							}
							for(double stoolVal : stoolArray){
								mergedOTUVector.add(stoolVal);
							}
							for(double metadataVal : metadataArray){
								mergedOTUVector.add(metadataVal);
							}
							// Every vector is built from the same matrices, so the length of the
							// last one gives the row count for all of them.
							rows = mergedOTUVector.size();
							
							// Keyed by time point, so when several saliva samples match one stool
							// time point, the last one processed is kept.
							sampleNameVsMergedOTUVector.put("SAMPLE_" + stoolTimepoint, mergedOTUVector);
							sampleNameVsOTUTimePoint.put("SAMPLE_" + stoolTimepoint, stoolTimepoint);
							timePointVsSampleId.put(stoolTimepoint, "SAMPLE_" + stoolTimepoint);
							
							
						} else{
							if(indexOfSalivaSample < 0){
								System.err.println("Could not find saliva sample " + salivaSample + " in OTU matrix (index: " + indexOfSalivaSample + ")!");
							}
							if(indexOfStoolSample < 0){
								System.err.println("Could not find stool sample " + stoolSample + " in OTU matrix!");
							}
						}
					}	
				}	
			}
			
			System.out.println("Got " + timePointVsSampleId.keySet().size() + " time points with both saliva and stool samples.");
			
			// If no pair matched, rows is still 0 and the merged matrix has no rows or columns.
			_mergedMatrix = new Matrix(rows, timePointVsSampleId.keySet().size());
			List<Integer> timepointList = new ArrayList<Integer>();
			timepointList.addAll(timePointVsSampleId.keySet());
			// Columns are written in ascending time point order.
			Collections.sort(timepointList);
			
			int counter = 0;
			for(Integer time : timepointList){
				_mergedMatrix.setColName(counter, timePointVsSampleId.get(time));
				_mergedMatrix.setColumn(counter, ArrayTools.toArray_2(sampleNameVsMergedOTUVector.get(timePointVsSampleId.get(time))));
				counter++;
			}
			
			// Row names follow the vector layout: "saliva-" plus the OTU name, then "stool-" plus
			// the OTU name, then metadata column names. otuNameIndex restarts at each block. With
			// 3 OTUs, rows 0–2 are saliva, 3–5 stool, and 6 onward metadata.
			int otuNameIndex = 0;
			for(int rowIndex = 0; rowIndex < _mergedMatrix.getMatrix().rows(); rowIndex++){
				if(rowIndex < matrix.getRowNames().length){
					_mergedMatrix.setRowName(rowIndex, "saliva-" + matrix.getRowName(otuNameIndex));
				} else if(rowIndex < 2*matrix.getRowNames().length){
					if(rowIndex == matrix.getRowNames().length){
						otuNameIndex = 0;
					}
					_mergedMatrix.setRowName(rowIndex, "stool-" + matrix.getRowName(otuNameIndex));
				} else{
					if(rowIndex == 2*matrix.getRowNames().length){
						otuNameIndex = 0;
					}
					_mergedMatrix.setRowName(rowIndex, getMetadataMatrix().getColName(otuNameIndex));
				}
				otuNameIndex++;
			}
				
		} else{
		
			// select samples
			
			for(int rowIndex = 0; rowIndex < getMetadataMatrix().getMatrix().rows(); rowIndex++){
				// Single-site branch: metadata row names get the "SAMPLE_" prefix in place so they
				// match the OTU column names.
				getMetadataMatrix().setRowName(rowIndex,"SAMPLE_" + getMetadataMatrix().getRowName(rowIndex));
				rowName = getMetadataMatrix().getRowName(rowIndex);
				// The body site is matched as a case-insensitive substring of the sample name.
				if(rowName.toLowerCase().contains(_bodysite.toLowerCase())){
					age = getMetadataMatrix().getMatrix().get(rowIndex, 11);
					if(age == getAge()){
						selectedMetadataRows.add(rowName);
						
						timePoint = Double.valueOf(getMetadataMatrix().getMatrix().get(rowIndex, 0)).intValue();
						sampleNameVsMetadataTimePoint.put(rowName, timePoint);
						// A repeated time point is only reported here; sortByTimePoints later
						// keeps one sample for it.
						if(timePoints.contains(timePoint)){
							System.err.println("Time point " + timePoint + " of sample " + rowName + " already sampled!");
						}
						timePoints.add(timePoint);
					}
				}
			}
			
			System.out.println("Before body site selection, metadata matrix has dim: " + getMetadataMatrix().getMatrix().rows() + " x " + getMetadataMatrix().getMatrix().columns());
			
			// adapt metadata
			_metadataMatrix = MatrixToolsProvider.getSubMatrix(_metadataMatrix, selectedMetadataRows);
			
			System.out.println("After body site selection, metadata matrix has dim: " + getMetadataMatrix().getMatrix().rows() + " x " + getMetadataMatrix().getMatrix().columns());
			
			// Keeps the OTU columns that match a selected metadata row and gives each one that
			// row's time point.
			for(int colIndex = 0; colIndex < matrix.getMatrix().columns(); colIndex++){
				colName = matrix.getColName(colIndex);
				if(sampleNameVsMetadataTimePoint.containsKey(colName)){
					selectedOTUColumns.add(colName);
					sampleNameVsOTUTimePoint.put(colName, sampleNameVsMetadataTimePoint.get(colName));
				}
			}
			
			System.out.println("Before body site selection, OTU matrix has dim: " + matrix.getMatrix().rows() + " x " + matrix.getMatrix().columns());
			
			// adapt OTU matrix
			matrix = MatrixToolsProvider.getSubMatrixWithColumns(matrix, selectedOTUColumns);
			
			System.out.println("After body site selection, OTU matrix has dim: " + matrix.getMatrix().rows() + " x " + matrix.getMatrix().columns());
			
			// sort time points by ID in ascending order
			
			System.out.println("Sorting time points...");
			
			// Both matrices are put in the same ascending time point order, metadata along rows
			// and OTUs along columns, before they are joined.
			_metadataMatrix = sortByTimePoints(getMetadataMatrix(), sampleNameVsMetadataTimePoint, true);
			matrix = sortByTimePoints(matrix, sampleNameVsOTUTimePoint, false);
			
			// merge with metadata
			
			System.out.println("Matching metadata...");
			
			// The join is left to FeatureMatrixLoader with its transpose and feature-matching
			// flags set; its logger is limited to warnings.
			FeatureMatrixLoader metadataMatcher = new FeatureMatrixLoader(matrix, getMetadataMatrix());
			metadataMatcher.setTransposeFeatures(true);
			metadataMatcher.setMatchFeatures(true);
			metadataMatcher.getLogger().setLevel(Level.WARN);
			metadataMatcher.loadFeatures();
			
			// This is what getMergedMatrix returns after a single-site parse.
			setMergedMatrix(metadataMatcher.getMatrixWithFeatures());
			
			System.out.println(metadataMatcher.toString());
		}
	
	}
	public String getBiomTableLocation() {
		return _biomTableLocation;
	}
	public void setBiomTableLocation(String _biomTableLocation) {
		this._biomTableLocation = _biomTableLocation;
	}
	public boolean isSkipBiomParsing() {
		return _skipBiomParsing;
	}
	public void setSkipBiomParsing(boolean _skipBiomParsing) {
		this._skipBiomParsing = _skipBiomParsing;
	}
	public Matrix getMetadataMatrix() {
		return _metadataMatrix;
	}
	/**
	 * parse reads this in both branches, so it must be set before parse.
	 */
	public void setMetadataMatrix(Matrix _metadataMatrix) {
		this._metadataMatrix = _metadataMatrix;
	}
	public int getAge() {
		return _age;
	}
	public void setAge(int _age) {
		this._age = _age;
	}
	public String getBodysite() {
		return _bodysite;
	}
	public void setBodysite(String _bodysite) {
		this._bodysite = _bodysite;
	}
	public Matrix getMergedMatrix() {
		return _mergedMatrix;
	}
	public void setMergedMatrix(Matrix _mergedMatrix) {
		this._mergedMatrix = _mergedMatrix;
	}
	
	/**
	 * Example run: reads the metadata, skips biom conversion so the temporary file must already
	 * exist, parses both body sites for age 26 and writes the merged matrix.
	 */
	public static void main(String[] args) {
	
		String biomTableLocation = "/Users/researcher/Documents/Data/David2014/otu_table.txt";
		String metadataLocation = "/Users/researcher/Documents/Data/David2014/david2014_selected_metadata.txt";
	
		Matrix metadata = new Matrix();
		metadata.readMatrix(metadataLocation, false);
		System.out.println(ArrayTools.arrayToString(metadata.getColNames(), ", "));
		
		David14DataParser parser = new David14DataParser();
		parser.setBiomTableLocation(biomTableLocation);
		parser.setSkipBiomParsing(true);
		parser.setAge(26);
		parser.setMetadataMatrix(metadata);
		parser.setBodysite(""); // use Stool, Saliva or empty string, in the latter case, parses both sample types
		parser.parse();
		
		String individual = "A";
		String bodysite = "stool";
		
		// After parse the body site holds its normalized spelling, so "Saliva" is checked with a
		// capital S.
		if(parser.getBodysite().equals("Saliva")){
			bodysite = "saliva";
		}
		
		if(parser.getBodysite().isEmpty()){ // if both were parsed (empty string for bodysite passed to parser)
			bodysite = "saliva_stool";
		}
		
		if(parser.getAge() == 36){
			individual = "B";
		}
		
		// For the settings above the file name becomes "david14_otus_metadata_saliva_stool_A.txt",
		// written tab-delimited.
		parser.getMergedMatrix().writeMatrix("david14_otus_metadata_" + bodysite + "_" + individual + ".txt", "\t", true, true);
	}

}
