package be.ac.garvevex.bsb.parsers.ravel;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

/**
 * Each data line of the Ravel table is split two ways. Columns 0 to 8 become a feature row, which
 * is kept in memory until saveFeatureMatrix. Columns 10 onward become an abundance row, which is
 * returned to the line loop of the base class. Column 9 goes to neither output.
 */
public class RavelMatrixPreparer extends GenericDelimFlatFileParser{

	
	/*
	 * This class is used to prepare the Ravel feature matrix
	 * which is originally a flat file in tab-delimited format,
	 * such that it only contains the features up to the total read count.
	 * This class also splits the original feature:abundance file into a features file
	 * and an abundances file.
	 */
	
	// Feature indices in the ravel feature file
	public static int SAMPLE_ID_INDEX = 0;
	public static int TIME_INDEX = 1;
	public static int SUBJECR_ID_INDEX = 2;
	public static int RACE_INDEX = 3;
	public static int AGE_INDEX = 4;
	public static int NUGENT_SCORE_INDEX = 5;
	public static int NUGENT_CATEGORY_INDEX = 6;
	public static int COMMUNITY_STATE_TYPE_INDEX = 7;
	public static int TOTAL_READ_COUNT_INDEX = 8;
	
	/*
	 * The class attributes
	 */
	private String _featureMatrixString = "";
	/*
	 * Class-specific methods
	 */
	public RavelMatrixPreparer(){
		super.init();
	}

	public void parse() {
		super.setInputDelimiter("\t");//the input file is TAB-delimited
		super.setOutputDelimiter("\t");//we will write the output files in TAB-delimited format
		super.goThroughLines();
		
		
	}

	@Override
	protected String processLine(String line) {
		String abundanceLine = "";
		// Parse the original input line in order to extract only the desired columns
		String[] splitted = line.split(super.getInputDelimiter());
		// --> create two files: 1 feature file, 1 "pure" abundance matrix file
		if(this.getLineCounter() > 0){// skip the header
			// Store the feature values in the Ravel-feature matrix file (up to the read count)
			String id = "ID_" + splitted[0];// make sure the row names do not start with a digit (e.g. the sample IDs)
			for(int index = 0; index <= TOTAL_READ_COUNT_INDEX; index++){
				if(index == 0 ){
					_featureMatrixString += id + super.getOutputDelimiter();
				}else{
					_featureMatrixString += splitted[index];
					if(index < TOTAL_READ_COUNT_INDEX){
						_featureMatrixString += super.getOutputDelimiter();
					}
				}
			}
			_featureMatrixString += "\n";
			// Store the abundances in the Ravel-abundance matrix file
			for(int index = TOTAL_READ_COUNT_INDEX+2; index < splitted.length; index++){
				if(index < splitted.length -1) // not last column
					abundanceLine += splitted[index] + super.getOutputDelimiter();
				else// last column
					abundanceLine += splitted[index];
			}
			abundanceLine = id + super.getOutputDelimiter() + abundanceLine + "\n";//add OTU id at the start, and a new line
		}else{// header of the original file
			// The header uses the same column range as the data rows (from index 10 on), so
			// abundance column names line up with their values.
			for(int index = TOTAL_READ_COUNT_INDEX+2; index < splitted.length;index++){
				if(index < splitted.length -1) // not last column
					abundanceLine += splitted[index] + super.getOutputDelimiter();
				else
					abundanceLine += splitted[index];
			}
			abundanceLine = "col_names" + super.getOutputDelimiter() + abundanceLine + "\n";// add dummy name for row names (OTU ids) at the start, and a new line
		}
		return abundanceLine;
	}

	public void saveFeatureMatrix(String location) {
		String header = "sample_id\ttime\tsubject_id\trace\tage\tnugent-score\tnugent-category\tcommunity-state\ttotal-read-count\n";
		// This prepends the header on every call, so call it once, after parse() has gone through
		// all lines.
		_featureMatrixString = header + _featureMatrixString;
		IOTools.exportStringToFile(_featureMatrixString, location);
		
	}
	
	
	
	public static void main(String [] args){
		String ravelInputLocation = "/Users/researcher/Documents/Data/ravel/relabundances_S2.txt"; //the full Ravel feature + abundance matrix
		
		RavelMatrixPreparer ravelPreparer = new RavelMatrixPreparer();
		ravelPreparer.setInputLocation(ravelInputLocation);
		ravelPreparer.setOutputLocation("ravel_abundances.txt"); // location of the abundance matrix split from the Ravel feature+abundance matrix
		ravelPreparer.parse();
		ravelPreparer.saveFeatureMatrix("ravel_features.txt"); // location of the feature matrix split from the Ravel feature+abundance matrix
		// Transpose the matrix because the format does not comply with the used format in the co-occurrence-measure package
		Matrix ravelAbundances = new Matrix();//create an empty matrix object
		ravelAbundances.readMatrix("ravel_abundances.txt", false);
		ravelAbundances = MatrixToolsProvider.getTransposedMatrix(ravelAbundances);
		System.out.println("rows=" + ravelAbundances.getMatrix().rows());
		System.out.println("columns=" + ravelAbundances.getMatrix().columns());
		ravelAbundances.writeMatrix("ravel_abundances_transposed.txt", "\t", true, true);
		//further processing of the transposed matrix will be done with the RavelMatrixProvider
		Matrix test = new Matrix();
		test.readMatrix("ravel_abundances_transposed.txt", false);
	}

	
	
}
