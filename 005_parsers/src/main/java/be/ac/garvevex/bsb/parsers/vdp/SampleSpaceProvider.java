/*
 * Finds, for each query sample, its closest other samples in a space built from sample metadata.
 * computeNearestNeighbors runs three steps in a fixed order. Unless a stored matrix is to be read,
 * prefilter first trims the metadata matrix, and the optional non-ordered categoric one, with a
 * minimum-occurrence filter. computeDissim then builds a sample-by-sample dissimilarity matrix,
 * either weighted Gower or Pearson turned into a distance, or reads one from disk.
 * identifyNearestNeighbors then walks each query's row in sorted order; the metadata matrix is
 * expected with metadata as rows and samples as columns, and settings go in through setters before
 * the run, with results read back from getSampleVsNearestNeighbors.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.MeasureToolBox;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import cern.colt.matrix.DoubleMatrix1D;
import cern.jet.math.Functions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An instance keeps its inputs, the dissimilarity matrix and the results between calls; the
 * forbidden-neighbour set can grow during a run, so a reused instance carries those exclusions
 * into its next run.
 */
public class SampleSpaceProvider {
	
	/**
	 * These defaults are public static and not final; field initialisers read them when an
	 * instance is built, so changing them affects only instances created afterwards.
	 */
	public static Integer DEFAULT_MINOCC = 10;
	public static Integer DEFAULT_MAXLEVEL_ORDINAL = 100;
	public static Double DEFAULT_ASYM_PERCENTAGE = 60.;
	public static String DEFAULT_DISSIM_MEASURE = "gower";
	/**
	 * Used only to build the error message; the measure is chosen by string comparison in
	 * computeDissim, so adding a name here does not enable it.
	 */
	public static String[] SUPPORTED_SAMPLE_DISSIM_MEASURES = {"gower", "pearson"};
	/**
	 * When true, each accepted neighbour joins the forbidden set, so a later query in the same run
	 * cannot pick it again.
	 */
	public static boolean PREVENT_SELECTION_NEIGHBOR_TWICE = true;
	
	private Matrix _metadataMatrix = new Matrix();
	/**
	 * Filled only through setNonOrdCategoricMetadataMatrix; it is transposed and merged
	 * column-wise with the main matrix, so it is laid out the same way, metadata as rows and
	 * samples as columns.
	 */
	private Matrix _nonOrdCategoricMetadataMatrix = new Matrix();
	
	
	
	private Set<String> _samples = new HashSet<String>();
	
	/**
	 * Names forced to weight zero for Gower when a weight file is given, or dropped as columns for
	 * Pearson when no weight file is given.
	 */
	private Set<String> _metadataWithWeightZero = new HashSet<String>();
	/**
	 * Empty means no weight file: Gower then weights every column 1 and Pearson keeps every
	 * column.
	 */
	private String _metadataWeightLocation = "";
	private boolean _scaleWeightsToOne = false;
	
	/**
	 * Upper bound on neighbours per query; fewer are returned when candidates run out. A value of
	 * zero or below still admits at most one neighbour, because the stop test runs only after a
	 * candidate has been examined.
	 */
	private int _nearestNeighborsNumber = 1;
	/**
	 * Row names in the metadata matrix; a neighbour with a value above zero in any of these rows
	 * is passed over.
	 */
	private Set<String> _exclusionCriteria = new HashSet<String>();
	/**
	 * Samples never chosen as neighbours; with PREVENT_SELECTION_NEIGHBOR_TWICE on, this set,
	 * including one handed in by a caller, is added to during the run.
	 */
	private Set<String> _forbiddenNeighbors = new HashSet<String>();
	
	/**
	 * Serves two ways: the computed matrix is written to this path, and with _readDissim set it is
	 * the file read instead of computing.
	 */
	private String _sampleDissimLocation = "";
	private String _dissimMeasure = DEFAULT_DISSIM_MEASURE;
	private int _maxLevelsOrdinal = DEFAULT_MAXLEVEL_ORDINAL;
	private double _percAsym = DEFAULT_ASYM_PERCENTAGE;
	/**
	 * Kept as a string because it is handed straight to MatrixFilterer.setFilterNumbers.
	 */
	private String _minocc = DEFAULT_MINOCC.toString();
	
	/**
	 * When true, prefiltering and the dissimilarity computation are skipped and _dissim is loaded
	 * from _sampleDissimLocation.
	 */
	private boolean _readDissim = false;
	
	private boolean _nonordCategoricMetadataSet = false;
	
	/**
	 * Sample-by-sample matrix; identifyNearestNeighbors finds a query by row name and names each
	 * neighbour by column name, so both axes must list samples in matching form.
	 */
	private Matrix _dissim = new Matrix();
	
	// query sample to list of nearest neighbour samples
	private Map<String, List<String>> _sampleVsNearestNeighbors = new HashMap<String, List<String>>();
	
	public SampleSpaceProvider() {
	}
	
	/**
	 * Applies the row_minocc filter with the _minocc threshold to the main matrix and, when one
	 * was set, to the non-ordered categoric matrix, replacing each with its filtered copy. Since
	 * the filtered copy replaces the input, the exclusion-criteria lookup later sees only the rows
	 * that survived.
	 */
	private void prefilter() {
		MatrixFilterer filterer = new MatrixFilterer(this.getMetadataMatrix());	
		filterer.setFilterMethods("row_minocc");
		filterer.setFilterNumbers(this.getMinocc());		
		filterer.filter();
		this.setMetadataMatrix(filterer.getFilteredMatrix());
		System.out.println(filterer.toString());
		if (this._nonordCategoricMetadataSet) {
			System.out.println("Filtering non-ordered categoric metadata matrix...");
			filterer = new MatrixFilterer(this.getNonOrdCategoricMetadataMatrix());
			filterer.setFilterMethods("row_minocc");
			filterer.setFilterNumbers(this.getMinocc());		
			filterer.filter();
			this.setNonOrdCategoricMetadataMatrix(filterer.getFilteredMatrix());
			System.out.println(filterer.toString());
		}
	}
	
	/**
	 * The first column gives the metadata name and the second its weight; values stay as objects
	 * and are parsed later with Double.parseDouble on their string form, so a non-numeric weight
	 * throws NumberFormatException there.
	 */
	private Map<String, Object> parseMetadataWeights() {
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this._metadataWeightLocation);
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		Map<String, Object> metadataWeights = parser.parse();
		System.out.println(new StringBuilder("Loaded ").append(metadataWeights.keySet().size()).append(" metadata weights.").toString());
		return metadataWeights;
	}
	
	/**
	 * Either computes the dissimilarity from the metadata, with weights and column types prepared
	 * first, and optionally writes it out, or reads a stored square matrix. Any measure other than
	 * gower or pearson throws after the weights are prepared.
	 */
	private void computeDissim() {
		
		if (!this.isReadDissim()) {
			
			// Pearson cannot handle non-ordered categoric data, these have to be binarized first
			
			if (this.getDissimMeasure().equals("pearson") && this._nonordCategoricMetadataSet) {
				throw new IllegalArgumentException("You cannot use Pearson on non-ordered categoric data. Please binarize them first.");
			} 
			
			if (this.getDissimMeasure().equals("pearson") && this.isScaleWeightsToOne()) {
				System.err.println("Rescaling weights does not make sense for Pearson and is ignored.");
				this.setReadDissim(false);
			}
			
			// Transposing puts samples in rows and metadata in columns, the layout the type
			// detection and both measures work on.
			Matrix tmpMetadata = MatrixToolsProvider.getTransposedMatrix(this.getMetadataMatrix());
			
			
			// these are the datatypes of the metadata in the input file
			String[] dataTypes = MeasureToolBox.getDataTypes(tmpMetadata, this.getMaxLevelsOrdinal(), this.getPercAsym());
			
			// metadata columns kept for Pearson
			Set<String> metadataToKeep = new HashSet<String>();
			
			// these are the datatypes of the metadata in the matrix for non-ordered categorical variables, if this matrix is given
			if (this._nonordCategoricMetadataSet) {
				
				Matrix nonOrdCategoric = MatrixToolsProvider.getTransposedMatrix(this._nonOrdCategoricMetadataMatrix);
				
				// Every categoric column is typed CATEGORIC and appended after the detected types,
				// so the array lists the main columns first and the categoric ones after, the
				// order in which the two matrices are passed to the merge below.
				List<String> dataTypesTmp = ArrayTools.arrayToList(dataTypes);
				
				for (String col : nonOrdCategoric.getColNames()) {
					dataTypesTmp.add(MatrixToolsProvider.CATEGORIC);
				}
				dataTypes = ArrayTools.toArray_3(dataTypesTmp);
				
				System.out.println(new StringBuilder("Passing matrix with ").append(nonOrdCategoric.getMatrix().columns()).append(" non-ordered categorical metadata").toString());
				tmpMetadata = MatrixToolsProvider.mergeMatricesColumnWise(tmpMetadata, nonOrdCategoric);
			}
			
			// One weight per merged column, indexed like tmpMetadata's columns.
			Double[] weights = new Double[tmpMetadata.getMatrix().columns()];
			// set to zero, so metadata that are not present in vector file have weight zero
			for (int weightIndex = 0; weightIndex < weights.length; weightIndex++) {
				weights[weightIndex] = (Double)0.;
			}
			
			// metadata which have a weight in the vector file, but are not in the matrix
			// we just print them
			
			Map<String, Object> metadataVsWeight = new HashMap<String, Object>();
				
			if (!this.getMetadataWeightLocation().isEmpty()) {
				
				int numberMetadataNotFound = 0;
				metadataVsWeight = this.parseMetadataWeights();
				
				if (this.getDissimMeasure().equals("pearson")) {
					
					Set<String> colNames = ArrayTools.arrayToSet(tmpMetadata.getColNames());
					
					// For Pearson the weight values are ignored; the file only selects columns. A
					// name found as a column is kept as is; otherwise every column whose name
					// starts with it is kept as a binarized form, so an entry diet would keep
					// diet_a and diet_b.
					for (String metadata : metadataVsWeight.keySet()) {
						int indexInMerged = tmpMetadata.getIndexOfColName(metadata);
						
						if (indexInMerged < 0) {
							// there are two possibilities:
							// metadata was binarized
							// metadata is not present in matrix
							// Prompt a warning in the first case
							// prompt an error message in the second case
							boolean binarized = false;
							for (String colName : colNames) {
								if (colName.startsWith(metadata)) {
									binarized = true;
									metadataToKeep.add(colName);
									System.out.println(new StringBuilder("Matched ").append(metadata).append(" to binarized column ").append(colName).toString());
								}
							}
							if (!binarized) {
								System.err.println(new StringBuilder("Could not find metadata ").append(metadata).append(" in metadata matrix. Metadata item will be discarded.").toString());
								numberMetadataNotFound++;
							}
						} else {
							metadataToKeep.add(metadata);
						}
					}
					System.out.println(new StringBuilder("Number of metadata not found: ").append(numberMetadataNotFound).toString());
					
				} else {

					// when scaling the weights to one, only metadata present in the matrix
					// and not forced to weight zero contribute to the sum of all weights

					if (this.isScaleWeightsToOne()) {
						
						Map<String, Object> tmpMetadataVsWeight = new HashMap<String, Object>();
						double weightSum = 0.;
						
						// First pass sums only names present as columns and not in the weight-zero
						// set; absent names not forced to zero are counted as not found.
						for (String metadata : metadataVsWeight.keySet()) {
							if (tmpMetadata.getIndexOfColName(metadata) >= 0 && !this.getMetadataWithWeightZero().contains(metadata)) {
								weightSum += Double.parseDouble(metadataVsWeight.get(metadata).toString());
							} else {
								if (!this.getMetadataWithWeightZero().contains(metadata)) {
									numberMetadataNotFound++;
								}
							}
						}
						
						System.out.println(new StringBuilder("Number of metadata not found: ").append(numberMetadataNotFound).toString());
						
						// Dividing by one percent of the sum and then by 100 gives weight over
						// sum: present weights 2, 3 and 5 give a sum of 10 and a one-percent value
						// of 0.1, so 2 becomes 20 and then 0.2, and the three become 0.2, 0.3 and
						// 0.5.
						double onePercOfWeightSum = weightSum/100.;
						
						System.out.println(new StringBuilder("Sum of weights of metadata present in the matrix (those absent will have a weight set to zero): ").append(weightSum).toString());
						
						// The rebuilt map holds only scaled weights of present, non-zeroed names,
						// so absent and zeroed names drop out and keep their initial weight of
						// zero.
						for (String metadata : metadataVsWeight.keySet()) {
							if (tmpMetadata.getIndexOfColName(metadata) >= 0 && !this.getMetadataWithWeightZero().contains(metadata)) {
								double metadataWeight = Double.parseDouble(metadataVsWeight.get(metadata).toString());
								double percOfWeight = metadataWeight/onePercOfWeightSum;
								double scaledPercOfWeight = percOfWeight/100.;
								System.out.println(new StringBuilder("Weight percentage of metadata ").append(metadata).append(": ").append(scaledPercOfWeight).toString());
								tmpMetadataVsWeight.put(metadata, scaledPercOfWeight);
							} else if (this.getMetadataWithWeightZero().contains(metadata)) {
								System.out.println(new StringBuilder("Setting metadata ").append(metadata).append(" weight to zero.").toString());
							}
						}
						metadataVsWeight = tmpMetadataVsWeight;
						
						// Sums the scaled weights again as a printed check; by construction this
						// comes to 1 up to rounding.
						weightSum = 0.;
						for (String metadata : metadataVsWeight.keySet()) {
							if (tmpMetadata.getIndexOfColName(metadata) >= 0) {
								weightSum += Double.parseDouble(metadataVsWeight.get(metadata).toString());
							}
						}
						System.out.println(new StringBuilder("Updated sum of weights of metadata present in the matrix:  ").append(weightSum).toString());
					
					}
					
					System.out.println(new StringBuilder("Metadata with weight zero: ").append(this.getMetadataWithWeightZero()).toString());
					
					// Copies each weight to the column index of its name; names in the weight-zero
					// set keep the zero set at initialisation. After scaling, the map holds only
					// present names, so this loop finds no new misses.
					for (String metadata : metadataVsWeight.keySet()) {
						
						int indexInMerged = tmpMetadata.getIndexOfColName(metadata);
						
						if (indexInMerged < 0) {
							System.err.println(new StringBuilder("Could not find metadata ").append(metadata).append(" in metadata matrix. Metadata item will have a weight of zero.").toString());
							numberMetadataNotFound++;
						} else {
							if (this.getMetadataWithWeightZero().contains(metadata)) {
								System.out.println(new StringBuilder("Setting metadata ").append(metadata).append(" weight to zero.").toString());
								// this is already zero
							} else {
								weights[indexInMerged] = Double.parseDouble(metadataVsWeight.get(metadata).toString());
								System.out.println(new StringBuilder("The weight of ").append(metadata).append(" is ").append(weights[indexInMerged]).toString());
							}
						}
					}
					
					// When scaling, the not-found count was already printed in the scaling block.
					if (!this._scaleWeightsToOne) {
						System.out.println(new StringBuilder("Number of metadata not found: ").append(numberMetadataNotFound).toString());
					}
				}
			} else {
				// Without a weight file every column gets weight 1, including names in the
				// weight-zero set; for Gower those are not zeroed in this case.
				for (int weightIndex = 0; weightIndex < weights.length; weightIndex++) {
					weights[weightIndex] = (Double) 1.;
				}
			}
			if (this.getDissimMeasure().equals("gower")) {
				
				boolean KR = true; // selects the formula used for the binary dissimilarity in Gower

				// check out filtered matrix
				System.out.println(new StringBuilder("Number of rows in metadata matrix: ").append(this.getMetadataMatrix().getMatrix().rows()).toString());
				System.out.println(new StringBuilder("Number of columns in metadata matrix: ").append(this.getMetadataMatrix().getMatrix().columns()).toString());
				int counter = 0;
				for (String type : dataTypes) {
					System.out.println(new StringBuilder("Data type of column ").append(tmpMetadata.getColName(counter)).append(": ").append(type).toString());
					counter++;
				}
				
				// Gower receives the merged matrix with one weight and one data type per column,
				// in the same column order.
				this._dissim = MatrixToolsProvider.getGower(tmpMetadata, weights, dataTypes, KR);
			} else if (this.getDissimMeasure().equals("pearson")) {
				// With a weight file, only the columns matched above enter the correlation, and
				// the weight-zero set is not applied; without one, the next block drops the
				// weight-zero columns instead.
				if (!this.getMetadataWeightLocation().isEmpty()) {	
					// keeps only the metadata listed in the weight file
					System.out.println(new StringBuilder("Keeping ").append(metadataToKeep.size()).append(" metadata for Pearson...").toString());
					tmpMetadata = MatrixToolsProvider.getSubMatrixWithColumns(tmpMetadata, metadataToKeep);
					System.out.println(new StringBuilder("Number of columns in metadata matrix: ").append(tmpMetadata.getMatrix().columns()).toString());
					System.out.println(new StringBuilder("Number of rows in metadata matrix: ").append(tmpMetadata.getMatrix().rows()).toString());
					System.out.println(new StringBuilder("Row: ").append(tmpMetadata.getRowName(0)).toString());
				}
				if (this.getMetadataWeightLocation().isEmpty() && !this.getMetadataWithWeightZero().isEmpty()) {
					System.out.println(new StringBuilder("Removing metadata: ").append(this.getMetadataWithWeightZero()).toString());
					tmpMetadata = MatrixToolsProvider.getSubMatrixWithoutColNames(tmpMetadata, this._metadataWithWeightZero);
					System.out.println(new StringBuilder("Remaining metadata columns: ").append(tmpMetadata.getMatrix().columns()).toString());
				}
				// The three assign steps below add 1, subtract 2 and take the absolute value,
				// giving |r - 1| = 1 - r: r = 0.5 becomes 1.5, then -0.5, then 0.5; r = -1 becomes
				// 2; r = 1 becomes 0.
				Matrix pearson = MatrixToolsProvider.getPearsonUsingJSC(tmpMetadata);
				// we convert into dissimilarity we rescale to range from 0 to 2
				// i.e. highest dissim 2 <--> 1 --> 0 for normalised Pearson <--> -1
				pearson.setMatrix(pearson.getMatrix().assign(MatrixToolsProvider.Functions_2.plus(1)));
				pearson.setMatrix(pearson.getMatrix().assign(MatrixToolsProvider.Functions_2.minus(2)));
				pearson.setMatrix(pearson.getMatrix().assign(Functions.abs));
				this._dissim = pearson;
				// Names come from tmpMetadata's rows, the samples, so identifyNearestNeighbors can
				// find queries and neighbours by sample name.
				this._dissim.setColNames(tmpMetadata.getRowNames());
				this._dissim.setRowNames(tmpMetadata.getRowNames());
				// check: no values smaller 0 or larger 2
				System.out.println(new StringBuilder("Minimum: ").append(MatrixToolsProvider.getMin(pearson)).toString());
				System.out.println(new StringBuilder("Maximum: ").append(MatrixToolsProvider.getMax(pearson)).toString());
			} else {
				throw new IllegalArgumentException(new StringBuilder("Only ").append(ArrayTools.arrayToString(SUPPORTED_SAMPLE_DISSIM_MEASURES, ", ")).append(" supported for computing sample metadata space!").toString());
			}
			
			// Writing here lets a later run set readDissim with the same location and load this
			// file instead of recomputing.
			if (!this.getSampleDissimLocation().isEmpty()) {
				this._dissim.writeMatrix(this.getSampleDissimLocation(), "\t", true, true);
			}
			
		} else {
			// Reading needs a location; the metadata settings and weights play no part in this
			// branch.
			if (this._sampleDissimLocation.isEmpty()) {
				throw new IllegalArgumentException("No dissimilarity matrix location provided!");
			}
			this._dissim = new Matrix();
			this._dissim.readMatrix(this._sampleDissimLocation, false);
			System.out.println(new StringBuilder("Number of rows in parsed dissimilarity matrix: ").append(this._dissim.getMatrix().rows()).toString());
			System.out.println(new StringBuilder("Number of columns in parsed dissimilarity matrix: ").append(this._dissim.getMatrix().columns()).toString());
			// Queries are found by row and neighbours by column index, so a matrix that is not
			// square is rejected.
			if (this._dissim.getMatrix().rows() != this._dissim.getMatrix().columns()) {
				throw new IllegalArgumentException("The dissimilarity matrix should have as many rows as columns!");
			}
		}
	}
	
	/**
	 * For each query, ranks all columns of its dissimilarity row and takes candidates in that
	 * order, skipping the query itself, forbidden samples and samples failing an exclusion
	 * criterion, until the requested number is reached. Queries missing from the matrix only get a
	 * warning.
	 */
	private void identifyNearestNeighbors() {
		
		for (String querySample : this.getSamples()) {
			
			int sampleIndex = this._dissim.getIndexOfRowName(querySample);
			if (sampleIndex < 0) {
				System.err.println(new StringBuilder("Sample ").append(querySample).append(" not present in matrix!").toString());
			} else {
				System.out.println(new StringBuilder("Selecting closest neighbors for query sample ").append(querySample).toString());
				
				DoubleMatrix1D neighbors = this._dissim.getMatrix().viewRow(sampleIndex);
				
				// distance, neighbor sample
				Object[][] neighborDistance = new Object[neighbors.size()][2];
				// Pairs each distance with its column's sample name so that sorting on column 0
				// keeps the names attached.
				for (int index = 0; index < neighbors.size(); index++) {
					neighborDistance[index][0] = this._dissim.getMatrix().get(sampleIndex, index);
					neighborDistance[index][1] = this._dissim.getColName(index);
				}
				// The order produced by sorting on the distance column decides which candidates
				// are taken first.
				neighborDistance = ObjectQuickSort.quicksort(neighborDistance, 0);
				
				List<String> nearestNeighbors = new ArrayList<>();
				int neighborCounter = 0;
				// the query sample itself is skipped by name, wherever ties place it
				for (int index = 0; index < neighbors.size(); index++) {
					
					String nearestNeighbor = (String) neighborDistance[index][1];
					if (querySample.equals(nearestNeighbor)) {
						continue;
					}
					System.out.println(new StringBuilder("Distance of neighbor ").append(nearestNeighbor).append(": ").append(neighborDistance[index][0]).toString());
					if (!this.getForbiddenNeighbors().contains(nearestNeighbor)) {
						if (this.getExclusionCriteria().isEmpty()) {
							nearestNeighbors.add(nearestNeighbor);
							neighborCounter++;
						} else {
							// check the criteria of exclusion
							// find the neighbor in the metadata matrix
							// if the neighbor is not present in the matrix, the sample is automatically added
							boolean neighborOK = true;	
							// In the metadata matrix samples are columns and criteria are rows, so
							// the neighbour is looked up by column name.
							int indexNeighborInMetadataMatrix = this._metadataMatrix.getIndexOfColName(nearestNeighbor);
							if (indexNeighborInMetadataMatrix >= 0) {
								
								for (String exclusionCriterium : this.getExclusionCriteria()) {
									// check the exclusion criteria
									int indexExclusionCriterium = this._metadataMatrix.getIndexOfRowName(exclusionCriterium);
									if (indexExclusionCriterium < 0) {
										System.err.println(new StringBuilder("Did not find criterium ").append(exclusionCriterium).append(" in filtered metadata matrix!").toString());
									} else {
										double exclusionCriteriumValue = this._metadataMatrix.getMatrix().get(indexExclusionCriterium, indexNeighborInMetadataMatrix);
										// Any positive value excludes the neighbour; zero or a
										// negative value passes, and a criterion row that is
										// missing is skipped with a warning.
										if (exclusionCriteriumValue > 0) {
											// neighbor does not pass the exclusion criteria
											neighborOK = false;
											System.out.println(new StringBuilder("Sample ").append(nearestNeighbor).append(" does not pass exclusion criterium ").append(exclusionCriterium).append(". The next-nearest neighbor is tested.").toString());
											break;
										}
									}
								}
							} else {
								System.err.println(new StringBuilder("Did not find neighbor ").append(nearestNeighbor).append(" in filtered metadata matrix! Sample ").append(nearestNeighbor).append(" is not filtered.").toString());
							}
							
							if (neighborOK) {
								nearestNeighbors.add(nearestNeighbor);
								neighborCounter++;
							}
						} 
						
						// Only accepted neighbours are in the list, so only they become forbidden;
						// the effect falls on queries handled later, in the iteration order of the
						// samples set.
						if (PREVENT_SELECTION_NEIGHBOR_TWICE && nearestNeighbors.contains(nearestNeighbor)) {
							this.getForbiddenNeighbors().add(nearestNeighbor);
						}
						
					} else {
						System.out.println(new StringBuilder("Skipping forbidden neighbor ").append(nearestNeighbor).toString());
					}
					
					
					// The test runs after every examined candidate except the query itself,
					// whether or not that candidate was accepted.
					if (neighborCounter >= this._nearestNeighborsNumber) {
						break;
					}
				}
				// Replaces any earlier entry for the same query.
				this.getSampleVsNearestNeighbors().put(querySample, nearestNeighbors);
				System.out.println(new StringBuilder("Nearest neighbors of query ").append(querySample).append(": ").append(nearestNeighbors).toString());
			}
	    }
	}
	

	/**
	 * Reading a stored matrix skips prefilter, so the exclusion criteria then see the unfiltered
	 * metadata matrix.
	 */
	public void computeNearestNeighbors() {
		
		if (!this.isReadDissim()) {
			this.prefilter();
		}
		
		this.computeDissim();
		this.identifyNearestNeighbors();
	}
	
	
	public Matrix getMetadataMatrix() {
		return _metadataMatrix;
	}

	public void setMetadataMatrix(Matrix _metadataMatrix) {
		this._metadataMatrix = _metadataMatrix;
	}

	public Matrix getNonOrdCategoricMetadataMatrix() {
		return _nonOrdCategoricMetadataMatrix;
	}

	/**
	 * The flag set here is never cleared, so once a categoric matrix is given, every later run
	 * merges it and Pearson is refused.
	 */
	public void setNonOrdCategoricMetadataMatrix(Matrix _nonOrdCategoricMetadataMatrix) {
		this._nonOrdCategoricMetadataMatrix = _nonOrdCategoricMetadataMatrix;
		this._nonordCategoricMetadataSet = true;
	}

	public Set<String> getSamples() {
		return _samples;
	}

	/**
	 * Sample names must match the dissimilarity matrix's row names to be processed.
	 */
	public void setSamples(Set<String> _samples) {
		this._samples = _samples;
	}

	public int getNearestNeighborsNumber() {
		return _nearestNeighborsNumber;
	}

	public void setNearestNeighborsNumber(int nearestNeighborsNumber) {
		this._nearestNeighborsNumber = nearestNeighborsNumber;
	}

	public Set<String> getExclusionCriteria() {
		return _exclusionCriteria;
	}

	public void setExclusionCriteria(Set<String> _exclusionCriteria) {
		this._exclusionCriteria = _exclusionCriteria;
	}

	public Set<String> getForbiddenNeighbors() {
		return _forbiddenNeighbors;
	}

	public void setForbiddenNeighbors(Set<String> _forbiddenNeighbors) {
		this._forbiddenNeighbors = _forbiddenNeighbors;
	}

	public String getMinocc() {
		return _minocc;
	}

	public void setMinocc(String _minocc) {
		this._minocc = _minocc;
	}

	public int getMaxLevelsOrdinal() {
		return _maxLevelsOrdinal;
	}

	public void setMaxLevelsOrdinal(int _maxLevelsOrdinal) {
		this._maxLevelsOrdinal = _maxLevelsOrdinal;
	}

	public double getPercAsym() {
		return _percAsym;
	}

	public void setPercAsym(double _percAsym) {
		this._percAsym = _percAsym;
	}

	public String getSampleDissimLocation() {
		return _sampleDissimLocation;
	}

	public void setSampleDissimLocation(String _gowerDissimLocation) {
		this._sampleDissimLocation = _gowerDissimLocation;
	}

	public boolean isReadDissim() {
		return _readDissim;
	}

	public void setReadDissim(boolean _readDissim) {
		this._readDissim = _readDissim;
	}

	public Matrix getDissim() {
		return _dissim;
	}

	/**
	 * computeNearestNeighbors always reassigns _dissim, so a matrix set here is replaced; a stored
	 * matrix is loaded through readDissim and a location instead.
	 */
	public void setDissim(Matrix _dissim) {
		this._dissim = _dissim;
	}

	public String getDissimMeasure() {
		return _dissimMeasure;
	}

	public void setDissimMeasure(String _dissimMeasure) {
		this._dissimMeasure = _dissimMeasure;
	}

	public String getMetadataWeightLocation() {
		return _metadataWeightLocation;
	}

	public void setMetadataWeightLocation(String _metadataWeightLocation) {
		this._metadataWeightLocation = _metadataWeightLocation;
	}

	public Set<String> getMetadataWithWeightZero() {
		return _metadataWithWeightZero;
	}

	public void setMetadataWithWeightZero(Set<String> _metadataWithWeightZero) {
		this._metadataWithWeightZero = _metadataWithWeightZero;
	}

	public boolean isScaleWeightsToOne() {
		return _scaleWeightsToOne;
	}

	public void setScaleWeightsToOne(boolean _scaleWeightsToOne) {
		this._scaleWeightsToOne = _scaleWeightsToOne;
	}
	
	/**
	 * Returns the live map, which holds one entry per processed query.
	 */
	public Map<String, List<String>> getSampleVsNearestNeighbors() {
		return _sampleVsNearestNeighbors;
	}
	
	@Override
	public String toString() {
		
		Date today = new Date();
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		String params = new StringBuilder(commentSymbol).append("SampleSpaceProvider").append(endOfLine).toString(); 
		params = new StringBuilder(params).append(commentSymbol).append("Date").append(paramValSeparator).append(today.toString()).append(endOfLine).toString(); 
		params = new StringBuilder(params).append(commentSymbol).append("INPUT").append(endOfLine).toString(); 
		params = new StringBuilder(params).append(commentSymbol).append("Rows in (filtered) metadata matrix").append(paramValSeparator).append(this.getMetadataMatrix().getMatrix().rows()).append(endOfLine).toString();
		params = new StringBuilder(params).append(commentSymbol).append("Columns in (filtered) metadata matrix").append(paramValSeparator).append(this.getMetadataMatrix().getMatrix().columns()).append(endOfLine).toString();
		
		if (this._nonordCategoricMetadataSet) {
			params = new StringBuilder(params).append(commentSymbol).append("Rows in (filtered) categoric metadata matrix").append(paramValSeparator).append(this.getNonOrdCategoricMetadataMatrix().getMatrix().rows()).append(endOfLine).toString();
			params = new StringBuilder(params).append(commentSymbol).append("Columns in (filtered) categoric metadata matrix").append(paramValSeparator).append(this.getNonOrdCategoricMetadataMatrix().getMatrix().columns()).append(endOfLine).toString();
		}

		params = new StringBuilder(params).append(commentSymbol).append("PARAMETER").append(endOfLine).toString(); 
		params = new StringBuilder(params).append(commentSymbol).append("Dissimilarity measure (Pearson rescaled to have min 0 and max 2)").append(paramValSeparator).append(this.getDissimMeasure()).append(endOfLine).toString(); 
		params = new StringBuilder(params).append(commentSymbol).append("Number of nearest neighbors per sample requested").append(paramValSeparator).append(this.getNearestNeighborsNumber()).append(endOfLine).toString(); 
		if (this.isReadDissim()) {
			params = new StringBuilder(params).append(commentSymbol).append("Location of dissimilarity matrix").append(paramValSeparator).append(this.getSampleDissimLocation()).append(endOfLine).toString(); 
		} else {
			params = new StringBuilder(params).append(commentSymbol).append("Minimum occurrence of metadata").append(paramValSeparator).append(this.getMinocc()).append(endOfLine).toString(); 
			if (!this.getMetadataWeightLocation().isEmpty()) {
				params = new StringBuilder(params).append(commentSymbol).append("Metadata weight location (metadata not in this list are not considered)").append(paramValSeparator).append(this.getMetadataWeightLocation()).append(endOfLine).toString(); 
			}
			params = new StringBuilder(params).append(commentSymbol).append("Metadata with weights set to zero").append(paramValSeparator).append(this.getMetadataWithWeightZero().toString()).append(endOfLine).toString(); 
			if (this.getDissimMeasure().equals("gower")) {
				params = new StringBuilder(params).append(commentSymbol).append("Weights scaled to one").append(paramValSeparator).append(this.isScaleWeightsToOne()).append(endOfLine).toString();
				params = new StringBuilder(params).append(commentSymbol).append("Percentage of zeros above which metadata should be treated as asymmetric binary").append(paramValSeparator).append(this.getPercAsym()).append(endOfLine).toString(); 
				params = new StringBuilder(params).append(commentSymbol).append("Number of levels below which metadata should be treated as ordinal").append(paramValSeparator).append(this.getMaxLevelsOrdinal()).append(endOfLine).toString(); 
			}
		}
		return params;
	}
	
	/**
	 * Example run on local files with a single query sample and one metadata name forced to weight
	 * zero.
	 */
	public static void main(String[] args) {
		String metadataMatrixLocation = "/Users/example/Documents/Results/VDP3/Input/vdp_selected_processed_metadata.txt";	
		String nonOrdCategoricMetadataMatrixLocation = "/Users/example/Documents/Results/VDP3/Input/vdp_categoric_metadata.txt";
		Matrix nonOrdCategoricMetadataMatrix = new Matrix();
		nonOrdCategoricMetadataMatrix.readMatrix(nonOrdCategoricMetadataMatrixLocation, false);
		String metadataWeightLocation = "/Users/example/Documents/Results/VDP3/SampleSpace/metadatum_toplistgenderagerp19082015_Rcolumn.txt";
		Set<String> querySamples = new HashSet<String>();
		querySamples.add("VDP.01025");
		Set<String> weightZeroMetadata = new HashSet<String>();
		
		weightZeroMetadata.add("stoole_score");
		
		// With pearson and useSelected both true, this run uses Pearson, a minocc of 1, no
		// categoric matrix and no weight file.
		boolean pearson = true;
		boolean useSelected = true;
		boolean transposeMetadata = true;
		
		if (pearson && !useSelected) {
			metadataMatrixLocation = "/Users/example/Documents/Results/VDP3/Input/vdpmetadata.txt";
		}
		
		System.out.println(new StringBuilder("Loading metadata from: ").append(metadataMatrixLocation).toString());
		Matrix metadataMatrix = new Matrix();
		metadataMatrix.readMatrix(metadataMatrixLocation, false);
		// Transposed so that samples become columns, the layout the class expects.
		if (transposeMetadata) {
			metadataMatrix = MatrixToolsProvider.getTransposedMatrix(metadataMatrix);
		}
		
		
		SampleSpaceProvider sampleSpaceProvider = new SampleSpaceProvider();
		sampleSpaceProvider.setNearestNeighborsNumber(1);
		if (!useSelected) {
			sampleSpaceProvider.setMinocc("50");
		} else {
			sampleSpaceProvider.setMinocc("1");
		}
		sampleSpaceProvider.setDissimMeasure("pearson");
		sampleSpaceProvider.setPercAsym(100.);
		sampleSpaceProvider.setMaxLevelsOrdinal(3);
		sampleSpaceProvider.setSamples(querySamples);
		sampleSpaceProvider.setMetadataWithWeightZero(weightZeroMetadata);
		sampleSpaceProvider.setMetadataMatrix(metadataMatrix);
		// The categoric matrix is passed only for Gower, since computeDissim refuses it with
		// Pearson.
		if (!pearson) {
			sampleSpaceProvider.setNonOrdCategoricMetadataMatrix(nonOrdCategoricMetadataMatrix);
		}
		// The non-short-circuit & gives the same result as && for these two booleans.
		if (!(pearson & useSelected)) {
			sampleSpaceProvider.setMetadataWeightLocation(metadataWeightLocation);
		}
		sampleSpaceProvider.setReadDissim(false);
		
		
		sampleSpaceProvider.setScaleWeightsToOne(false);
		
		sampleSpaceProvider.computeNearestNeighbors();
		
		// Prints each query's neighbour list again from the result map.
		for (String query : sampleSpaceProvider.getSampleVsNearestNeighbors().keySet()) {
			System.out.println(new StringBuilder("Nearest neighbors of query ").append(query).append(": ").append(sampleSpaceProvider.getSampleVsNearestNeighbors().get(query)).toString());
		}
	}
	

}
