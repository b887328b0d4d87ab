/*
 * Converts a folder of tab-delimited environmental metadata tables, one per water layer, into
 * cleaned tables in an output folder. parse() first loads an optional pump matrix and an optional
 * set of selected parameter names, then passes each input file whose name ends with
 * METADATA_SUFFIX to parseFile. parseFile takes a layer tag from the file name, may append pump
 * rows to the input file itself, and then runs the inner line parser on it. The first file
 * processed fills the reference set of row names, and later files are checked against that same
 * set. Each data row is filtered, its NA entries become NaN, the two season rows merge into one
 * time-in-year row, negative values may be shifted, and the row name is cleaned before the row is
 * written.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.FileTools;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaraMetadataPrepareNew {
	/**
	 * Only plain file names ending with this text are parsed; the match is done with endsWith.
	 */
	public String METADATA_SUFFIX = "spring_summer2";
	private String _selectedEnvParamsLocation = "";
	private String _pumpMetadataLocation = "";
	private String _inputFolder = "";
	private String _outputFolder = "";
	private boolean _omitLatAndLong = false;
	private boolean _treatAllNegValues = false;
	private Matrix _pumpMatrix = new Matrix();
	private Set<String> _selectedEnvParams = new HashSet<String>();
	/**
	 * Counts the files handed to parseFile so far; zero marks the first file, whose row names
	 * become the reference set.
	 */
	private int _fileCounter = 0;
	/**
	 * Row names collected from the first parsed file; every later parser receives this same set
	 * object.
	 */
	private Set<String> _referenceRowNames = new HashSet<String>();

	/**
	 * Turns each input line into an output line; rows it rejects come back as an empty string
	 * rather than a newline-terminated line.
	 */
	public class TaraMetadataParser extends GenericDelimFlatFileParser {
		public String FLAG_SEASON = "FLAG_SEASON_1-4_(Spring-Summer-Autumn-Winter)";
		public String SEASON_PART = "SEASON_PART_1-3_(early_middle_late)";
		public Integer MINOCC = 10; // take rows that have min 10 values
		public String LAYER = "";
		public Set<String> ROW_NAMES = new HashSet<String>();
		/**
		 * Rows with these names keep their negative values unless treatAllNegValues is set; with
		 * omitLatAndLong, any line containing one of them is skipped.
		 */
		public String[] OMIT_FROM_NEGVAL_CORRECTION = new String[] { "lat_orig_45_days", "lon_orig_45days", "Mean_Lat", "Mean_Long" };
		public boolean omitLatAndLong = false;
		public Set<String> selectedParams = new HashSet<String>();
		public boolean treatAllNegValues = false;
		public boolean fillRowNames = false;

		/**
		 * Holds the season codes from the FLAG_SEASON row so the SEASON_PART row can be combined
		 * with them, which relies on the FLAG_SEASON row appearing earlier in the file.
		 */
		private DoubleMatrix1D _seasonsVector = new DenseDoubleMatrix1D(0);

		public TaraMetadataParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			String modifiedLine = "";
			String[] parts = line.split(super.getInputDelimiter());

			String valStr = "";
			String rowName = parts[0].trim();
			// The exclusion set is rebuilt for every line and stays empty when treatAllNegValues
			// is true, which also turns the omitLatAndLong check below into a no-op.
			Set<String> toBeExcludedFromTreatmentOfNegVals = new HashSet<String>();
			if (!treatAllNegValues) {
				toBeExcludedFromTreatmentOfNegVals.addAll(ArrayTools.arrayToSet(OMIT_FROM_NEGVAL_CORRECTION));
			}

			int nanCounter = 0;
			// Number of value columns, not counting the leading name column.
			int length = parts.length - 1;

			// check if row must be omitted
			if (omitLatAndLong) {
				// Matching is by substring on the whole raw line and runs before the header is
				// handled.
				for (String toBeExcludedFromNegValTreatment : toBeExcludedFromTreatmentOfNegVals) {
					if (line.contains(toBeExcludedFromNegValTreatment)) {
						System.out.println("Skipping latitude- or longitude-related parameter " + toBeExcludedFromNegValTreatment);
						return "";
					}
				}
			}

			// if this is the first line
			if (super.getLineCounter() == 0) {
				// The header becomes "col_names" followed by each non-empty label suffixed with
				// the layer, so "st1" in layer DCM becomes "st1-DCM"; dropping empty cells keeps
				// an empty corner cell from adding a column.
				modifiedLine = "col_names";
				for (String part : parts) {
					if (!part.isEmpty()) {
						modifiedLine += "\t" + part + "-" + LAYER;
					}
				}
			} else {
				// check if row must be omitted
				if (!selectedParams.isEmpty()) {
					if (!selectedParams.contains(rowName)) {
						System.out.println("Skipping non-selected parameter " + rowName + ".");
						return "";
					}
				}

				// The rename happens before the reference-name bookkeeping, so every file records
				// the same spelling.
				if (rowName.equals("Mean_Flux_150"))
					rowName = "Mean_Flux_150m";

				// The first file records its names; later files only warn about unknown names and
				// still keep the row.
				if (fillRowNames) {
					ROW_NAMES.add(rowName);
				} else {
					if (!ROW_NAMES.contains(rowName)) {
						System.err.println("Previously not seen row name " + rowName + " encountered!");
					}
				}

				// for each time point in line
				DoubleMatrix1D vector = new DenseDoubleMatrix1D(length);
				double value = Double.NaN;
				for (int index = 1; index < parts.length; index++) {
					String part = parts[index];
					valStr = part.trim();
					// Only an exact "NA" is converted; any other non-numeric text makes
					// parseDouble throw NumberFormatException.
					if (valStr.equals("NA")) {
						valStr = valStr.replace("NA", "NaN");
					}
					value = Double.parseDouble(valStr);

					vector.set(index - 1, value);

					if (Double.isNaN(value)) {
						nanCounter++;
					}
				}

				// check for minimum number of time points with value
				if ((length - nanCounter) < MINOCC) {
					System.err.println("Skipping row " + rowName + " because it has less than " + MINOCC + " non-NaN values!");
					return "";
				}

				// The season row is stored for the SEASON_PART row and is not written itself.
				if (line.contains(FLAG_SEASON)) {
					_seasonsVector = vector;
					return "";
				}

				// Season (1 to 4) and part of season combine into a position in the year: base 0,
				// 3, 6 or 9 plus the floored part, so season 3, part 2 gives 6 + 2 = 8. A season
				// code outside 1 to 4 keeps the base from the previous column, or NaN at the first
				// column.
				if (line.contains(SEASON_PART)) {
					DoubleMatrix1D combinedSeasonsVector = new DenseDoubleMatrix1D(vector.size());
					double timeInSeason = Double.NaN;
					double season = Double.NaN;
					double base = Double.NaN;
					double timeInYear = Double.NaN;
					for (int index = 0; index < vector.size(); index++) {
						timeInSeason = Math.floor(vector.get(index));
						season = Math.floor(_seasonsVector.get(index));
						if (season == 1)
							base = 0;
						else if (season == 2)
							base = 3;
						else if (season == 3)
							base = 6;
						else if (season == 4)
							base = 9;
						timeInYear = base + timeInSeason;
						combinedSeasonsVector.set(index, timeInYear);
					}
					vector = combinedSeasonsVector;
					rowName = "time-in-year";
				}

				// Check if we need to treat Negative values in this vector
				if (TaraMetadataPreparer.hasNegativeValues(vector) && !toBeExcludedFromTreatmentOfNegVals.contains(rowName)) {
					System.out.println("Treating negative values in row " + rowName);
					vector = TaraMetadataPreparer.removeNegValuesByShift(vector);
				}

				// Replace all special characters
				rowName = DiverseTools.replaceSpecialChars(rowName, ToolBox.getCoNetSpecialCharsReplacementTable());
				rowName = rowName.replace("(", "-").replace(")", "-").replace(":", "-").replace("[", "").replace("]", "").replace(".", "");
				// Only one trailing dash is trimmed, so "depth-m-" becomes "depth-m".
				if (rowName.endsWith("-")) {
					rowName = rowName.substring(0, rowName.length() - 1);
				}
				// A single replace pass turns "---" into "--", not "-".
				if (rowName.contains("--")) {
					rowName = rowName.replace("--", "-");
				}

				modifiedLine = rowName;
				for (int index = 0; index < vector.size(); index++) {
					modifiedLine += "\t" + vector.get(index);
				}
			}

			// Both header and data rows end with a newline here; rejected rows returned ""
			// earlier.
			return modifiedLine + "\n";
		}

	}

	/**
	 * Reads the first column of the selection file into the set that every per-file parser later
	 * receives.
	 */
	private void parseSelectedEnvParams() {
		OneColumnSetParser parser = new OneColumnSetParser(getSelectedEnvParamsLocation());
		parser.setColumnIndex(0);
		_selectedEnvParams = parser.parse();
		System.out.println("Parsed " + _selectedEnvParams.size() + " environmental parameters...");
	}

	private void parseFile(String fileLocation) {
		String layer = "";
		String fileName = IOTools.getFileWithoutDir(fileLocation);

		// Layer names are tested in the order DCM, MES, SUR; a name containing none of them leaves
		// the layer empty, and processing still goes on.
		if (fileName.contains("DCM")) {
			layer = "DCM";
		} else if (fileName.contains("MES")) {
			layer = "MES";
		} else if (fileName.contains("SUR")) {
			layer = "SUR";
		} else {
			System.err.println("Missing layer for metadata file " + fileLocation + "!");
		}

		// The header is read on its own here so that pump values can be matched to the station
		// columns.
		String headerLine = FileTools.getFirstNLineOfFile(fileLocation, 1, "\n");
		System.out.println(headerLine);

		List<String> header = new ArrayList<String>();

		// parse header
		for (String headerPiece : headerLine.split("\t")) {
			if (!headerPiece.isEmpty()) {
				header.add(headerPiece.trim());
			}
		}

		System.out.println(header.toString());

		if (!getPumpMetadataLocation().isEmpty()) {
			// is pump data contained in the file?
			String matrixString = IOTools.fileContentToString(fileLocation);
			// A file that already contains this AMODIS column name gets no pump rows.
			if (!matrixString.contains("AMODIS:PAR8d.Einsteins/m-2/d-1")) {
				// Get the variables to add
				System.out.println("Appending pump metadata to file " + fileLocation);
				String rowName = "";
				int i = 0;
				String extraLines = "";
				// Each pump column becomes one appended row: its name, then for each header
				// station the value at pump row "<station>_<layer>", such as "st1_SUR", or NaN
				// when that row is missing.
				for (int colIndex = 0; colIndex < _pumpMatrix.getMatrix().columns(); colIndex++) {
					extraLines += _pumpMatrix.getColName(colIndex);
					for (int rowIndex = 0; rowIndex < header.size(); rowIndex++) {
						if (!header.get(rowIndex).isEmpty()) {
							rowName = header.get(rowIndex) + "_" + layer;
							i = _pumpMatrix.getIndexOfRowName(rowName);

							if (i >= 0) {
								extraLines += "\t" + _pumpMatrix.getMatrix().get(i, colIndex);
							} else {
								extraLines += "\tNaN";
								System.err.println("Could not find index of row " + rowName + " in the pump matrix.");
							}
						}
					}
					extraLines += "\n";
				}
				// The input file itself is extended before parsing, so the appended rows pass
				// through processLine like the rest.
				IOTools.appendStringToFile(extraLines, fileLocation);
			}
		}

		System.out.println("Parsing TARA metadata table " + fileLocation);
		// Parse
		TaraMetadataParser parser = new TaraMetadataParser();
		parser.setInputLocation(fileLocation);
		String outputFile = getOutputFolder() + File.separator + fileName + ".parsed.txt";
		parser.setOutputLocation(outputFile);
		parser.LAYER = layer;

		// The first file builds the reference names; later parsers share and only check them.
		if (_fileCounter == 0) {
			parser.fillRowNames = true;
		} else {
			parser.ROW_NAMES = _referenceRowNames;
			parser.fillRowNames = false;
		}

		parser.selectedParams = _selectedEnvParams;

		parser.treatAllNegValues = isTreatAllNegValues();
		parser.omitLatAndLong = isOmitLatAndLong();

		parser.parse();

		if (_fileCounter == 0) {
			// Keeps the first file's names as the reference for all later files.
			_referenceRowNames = parser.ROW_NAMES;
			System.out.println("Reference row names: " + parser.ROW_NAMES.toString());
		}
	}

	/**
	 * Pump matrix and selection must be loaded before the files, because parseFile reads both.
	 * File.list returns names in no guaranteed order, so which file becomes the reference depends
	 * on that order. Throws IllegalArgumentException when the input folder is not a readable
	 * directory.
	 */
	public void parse() {
		if (!getPumpMetadataLocation().isEmpty()) {
			_pumpMatrix.readMatrix(getPumpMetadataLocation(), false);
			System.out.println("Pump matrix with " + _pumpMatrix.getMatrix().columns() + " parameters parsed");
		}

		if (!getSelectedEnvParamsLocation().isEmpty()) {
			parseSelectedEnvParams();
		}

		File rootFolder = new File(getInputFolder());
		if (rootFolder.isDirectory() && rootFolder.canRead()) {
			for (String file : rootFolder.list()) {
				if (file.endsWith(METADATA_SUFFIX)) {
					parseFile(rootFolder + File.separator + file);
					_fileCounter++;
				}
			}
			System.out.println("DONE");
		} else {
			throw new IllegalArgumentException("Please provide a readable folder as input folder.");
		}
	}

	public String getInputFolder() {
		return _inputFolder;
	}

	public void setInputFolder(String _inputFolder) {
		this._inputFolder = _inputFolder;
	}

	public String getOutputFolder() {
		return _outputFolder;
	}

	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}

	public boolean isOmitLatAndLong() {
		return _omitLatAndLong;
	}

	public void setOmitLatAndLong(boolean _omitLatAndLong) {
		this._omitLatAndLong = _omitLatAndLong;
	}

	public boolean isTreatAllNegValues() {
		return _treatAllNegValues;
	}

	public void setTreatAllNegValues(boolean _treatAllNegValues) {
		this._treatAllNegValues = _treatAllNegValues;
	}

	public String getSelectedEnvParamsLocation() {
		return _selectedEnvParamsLocation;
	}

	public void setSelectedEnvParamsLocation(String _selectedEnvParamsLocation) {
		this._selectedEnvParamsLocation = _selectedEnvParamsLocation;
	}

	public String getPumpMetadataLocation() {
		return _pumpMetadataLocation;
	}

	public void setPumpMetadataLocation(String _pumpMetadataLocation) {
		this._pumpMetadataLocation = _pumpMetadataLocation;
	}

	/**
	 * Runs the preparer with fixed folders, a selection file and treatment of all negative values;
	 * no pump location is set on the preparer, so no pump rows are appended, and the pump matrix
	 * is only read afterwards.
	 */
	public static void main(String[] args) {
		String inputFolder = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling2/Input/ori/envDataFinal/may";
		String outputFolder = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling2/Input/envProcessed2";
		String pumpMetadataLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling2/Input/ori/envDataFinal/AMODIS_NPP_subset.txt";

		TaraMetadataPrepareNew parser = new TaraMetadataPrepareNew();
		parser.setInputFolder(inputFolder);
		parser.setOutputFolder(outputFolder);
		parser.setOmitLatAndLong(false);
		parser.setTreatAllNegValues(true);
		parser.setSelectedEnvParamsLocation("/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling2/Input/ori/envDataFinal/may/env.param.selection.txt");
		parser.parse();
		// Test on matrix:
		Matrix pumpMatrix = new Matrix();
		pumpMatrix.readMatrix(pumpMetadataLocation, false);
	}
}
