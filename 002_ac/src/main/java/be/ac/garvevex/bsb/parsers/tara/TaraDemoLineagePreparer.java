package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

/**
 * For each taxon that is a row of the demo matrix, writes one line: the id plus group suffix, the
 * level columns, the joined lineage, the taxon id and the group.
 */
public class TaraDemoLineagePreparer extends GenericDelimFlatFileParser {

	private Matrix _demoMatrix = new Matrix();
	private String _groupSuffix = "";
	public static String[] LEVELS = new String[] { "Rank1", "Rank2", "Rank3",
			"Rank4", "Rank5", "Rank6", "Rank7", "Rank8" };
	public static String METADATA_ITEMS = "Rank1"+"/"+"Rank2"+"/"+"Rank3"+
			"/"+"Rank4"+"/"+"Rank5"+"/"+"Rank6"+"/"+"Rank7"+"/"+"Rank8"+
			"/"+"lineage"+"/"+"taxon"+"/"+"group";
	
	//taxa of the demo matrix and those already written to the output
	private Set<String> _demoMatrixTaxa = new HashSet<String>();
	private Set<String> _demoMatrixTaxaAlreadySeen = new HashSet<String>();
	
	public TaraDemoLineagePreparer() {
		super.init();
	}

	@Override
	public void parse() {
		// processLine filters on _demoMatrixTaxa, so this set must be filled before
		// goThroughLines. A row name "123_08_5" gives the id "123".
		for (int rowIndex = 0; rowIndex < getDemoMatrix().getMatrix().rows(); rowIndex++){
			String taxonName = getDemoMatrix().getRowName(rowIndex);
			//taxon id is the part of the row name before the first "_"
			taxonName = taxonName.split("_")[0];
			_demoMatrixTaxa.add(taxonName);
		}
		super.goThroughLines();
	}

	public boolean startsWithLowerCase(String word) {
		if (word.isEmpty() == false) {
			char[] charArray = word.toCharArray();
			if (Character.isLowerCase(charArray[0]) == true) {
				System.out.println(word + " starts with lower case.");
				return true;
			}
		}
		return false;

	}
	@Override
	protected String processLine(String line) {
		String[] splitted = line.split(super.getInputDelimiter());
		String taxonId = splitted[0];
		
		// Ids that were already written, or that are not in the demo matrix, return "" and produce
		// no output.
		if (_demoMatrixTaxaAlreadySeen.contains(taxonId)==false) {
		String lineage = splitted[1];
		String lineageProcessed = "";
		String outputLine = "";
		String[] lineageParts;
		//POSSIBLE PROBLEM WITH | SEPARATOR AND THE SPLITTING
		if (lineage.contains("|")) {
			lineage = lineage.replaceFirst("^\\|", "");
			// split takes a regular expression, so "|" has to be escaped.
			lineageParts = lineage.split("\\|");
		} else {
			lineageParts = lineage.split(";");
		}
		outputLine = taxonId+"_"+getGroupSuffix();
		if (_demoMatrixTaxa.contains(taxonId)) {
			//mark taxon id as already treated => avoids glitch when a taxon is repeated
			//in the lineage file >> would be written into demo lineage file twice
			_demoMatrixTaxaAlreadySeen.add(taxonId);
			boolean start = true;
			int levelIndex = 0;
			int levelCounter = 0;
			// Reads at most LEVELS.length parts, which is eight.
			for (levelIndex = 0; levelIndex < lineageParts.length
					&& levelIndex != LEVELS.length; levelIndex++) {
				String lineagePart = lineageParts[levelIndex];
				
				// a level starting with lower case is joined to its parent level,
				// except for dinoflagellate
				if (levelIndex > 0 && startsWithLowerCase(lineagePart)
						&& !lineagePart.equals("dinoflagellate")) {
					// The lower-case part is merged with the part before it, so "Abc", "def"
					// becomes "Abc+def". The parent still keeps its own column.
					lineagePart = lineageParts[levelIndex - 1] + "+"
							+ lineageParts[levelIndex];
					System.out.println("Taxon level: " + lineagePart);
				}
				// put here the empty lineage element test
				// INSTEAD OF ADDING EMPTY STRINGS HERE
				// YOU ADD NONE AFTER THE LOOP
				if (lineagePart.isEmpty() == false) {
					outputLine = outputLine + super.getOutputDelimiter() + lineagePart;
					levelCounter++;
					if (start == true) {
						lineageProcessed = lineagePart;
						start = false;
					} else {
						lineageProcessed = lineageProcessed
								+ CooccurrenceAnalyser.LINEAGE_SEPARATOR
								+ lineagePart;
					}
				}
			}

			// For example, five non-empty parts stop the loop at index 5, and indexes 5 to 7 add
			// three "none" entries, making levelCounter 8. Eight or more parts add no padding.
			if (levelIndex != LEVELS.length) {
				// if lineage has less levels, then there should be extra none
				// entries
				for (; levelIndex < LEVELS.length; levelIndex++) {
					outputLine = outputLine+super.getOutputDelimiter()+"none";
					levelCounter++;
				}
			}
			//add one more none entry if fewer levels than defined were written
			if (levelCounter < LEVELS.length) {
				outputLine = outputLine + super.getOutputDelimiter() + "none";
			}
				
			// The joined lineage always ends with the taxon id taken from column 0.
			lineageProcessed = lineageProcessed
					+ CooccurrenceAnalyser.LINEAGE_SEPARATOR + splitted[0];
			outputLine = outputLine + super.getOutputDelimiter()
					+ lineageProcessed + super.getOutputDelimiter()+taxonId+super.getOutputDelimiter()+getGroupSuffix()+"\n";
			//return taxon id+lineage+metadata in defined order
			return outputLine;
		}
		}
		return "";
	}
	
	public Matrix getDemoMatrix() {
		return _demoMatrix;
	}

	public void setDemoMatrix(Matrix _demoMatrix) {
		this._demoMatrix = _demoMatrix;
	}

	public String getGroupSuffix() {
		return _groupSuffix;
	}

	public void setGroupSuffix(String _groupSuffix) {
		this._groupSuffix = _groupSuffix;
	}

	
	public static void main (String[] args){
		String lineageLocation = "/Users/user/Documents/Documents_user/BSB_Lab/Results/TARA-indirect-disentangling3/Input/lineages/parsed/allLineages.txt";
		boolean dcm20180 = false;
		String demoMatrixLocation = "20_180_DCM.matrix_counts.txt";
		if (dcm20180 == false){
			demoMatrixLocation = "08_5_DCM.matrix_counts.txt";
		}
		Matrix demoMatrix = new Matrix();
		demoMatrix.readMatrix(demoMatrixLocation, false);
		
		TaraDemoLineagePreparer lineagePreparer = new TaraDemoLineagePreparer();
		lineagePreparer.setDemoMatrix(demoMatrix);
		lineagePreparer.setInputLocation(lineageLocation);
		if (dcm20180 == true){
			lineagePreparer.setOutputLocation("demoLineage_20_180_DCM.txt");
		} else{
			lineagePreparer.setOutputLocation("demoLineage_08_5_DCM.txt");
		}
		if (dcm20180 == true){
			lineagePreparer.setGroupSuffix("20_180");
		} else{
			lineagePreparer.setGroupSuffix("08_5");
		}
		lineagePreparer.parse();
	}
}
