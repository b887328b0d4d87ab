/*
 * Reads a delimited table whose first column holds a row id and whose other columns hold text
 * values, and turns each row into a numeric vector. Each distinct non-missing value in a row gets
 * an integer in order of first appearance, and cells matching a missing-value alias become NaN.
 * True/false, ja/neen and three-valued FAMILYMEMBER rows get fixed codes instead. processLine
 * fills two sorted maps, binary rows and other rows, and parse copies them into two matrices after
 * the parent's goThroughLines has run. A text summary of each row's categories builds up in
 * _categoryInfos.
 */
package be.ac.garvevex.bsb.parsers.util;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class ObjectToNumericConverter extends GenericDelimFlatFileParser {

	/**
	 * Both matrices start empty, so the getters return a non-null Matrix even when parse finds no
	 * qualifying rows.
	 */
	private Matrix _binaryMatrix = new Matrix();
	private Matrix _categoricMatrix = new Matrix();
	private String _categoryInfos = "";
	private Set<String> _missingValuesAliases = new HashSet<String>();
	/**
	 * Overwritten by every line, so the matrices' width comes from the last processed line; the
	 * code assumes every line has the same number of fields.
	 */
	private int _colNumber = 0;

	/**
	 * TreeMap keeps ids sorted, so matrix rows follow alphabetical id order rather than file
	 * order, and a repeated id keeps only the last vector.
	 */
	private TreeMap<String, DoubleMatrix1D> _binRowVsValues = new TreeMap<String, DoubleMatrix1D>();
	private TreeMap<String, DoubleMatrix1D> _catRowVsValues = new TreeMap<String, DoubleMatrix1D>();

	public ObjectToNumericConverter() {
		super.init();
	}

	@Override
	public void parse() {
		super.goThroughLines();
		
		if(!this._binRowVsValues.keySet().isEmpty()){
			_binaryMatrix = new Matrix(this._binRowVsValues.keySet().size(),
					this._colNumber);

			int counter = 0;
			for (String rowName : this._binRowVsValues.keySet()) {
				_binaryMatrix.setRowName(counter, rowName);
				_binaryMatrix.setRow(counter, this._binRowVsValues.get(rowName)
						.toArray());
				counter++;
			}
		}
		if(!_catRowVsValues.keySet().isEmpty()){
			_categoricMatrix = new Matrix(this._catRowVsValues.keySet().size(),
					this._colNumber);

			int counter = 0;
			for (String rowName : this._catRowVsValues.keySet()) {
				_categoricMatrix.setRowName(counter, rowName);
				_categoricMatrix.setRow(counter, this._catRowVsValues.get(
						rowName).toArray());
				counter++;
			}
		}
	}

	@Override
	protected String processLine(String line) {
		// The -1 limit keeps trailing empty fields, so a line ending in the delimiter still yields
		// an empty last cell, which counts as a category unless "" is a missing alias.
		String[] splitted = line.split(this.getInputDelimiter(), -1);

		this._colNumber = splitted.length - 1;
		String id = splitted[0];

		// Count the number of different elements
		TreeMap<String, Integer> categoriesVsInteger = new TreeMap<String, Integer>();
		HashMap<String, Integer> categoryVsCount = new HashMap<String, Integer>();
		Integer counter = 0;
		Integer missingValueCounter = 0;
		// Example: cells "a","NA","b","a" with NA as an alias give a->0 and b->1, counts a=2 and
		// b=1, and one missing value.
		for (int index = 1; index < splitted.length; index++) {
			if (this.getMissingValuesAliases().contains(splitted[index])) {
				missingValueCounter++;
			} else if (!categoriesVsInteger.containsKey(splitted[index])) {
				categoriesVsInteger.put(splitted[index], counter);
				categoryVsCount.put(splitted[index], 1);
				counter = counter + 1;
			} else {
				categoryVsCount.put(splitted[index],
						1 + categoryVsCount.get(splitted[index]));
			}
		}

		// Construct the new row in the new double vector sized based on the
		// number of columns
		// that are to be included
		DoubleMatrix1D vector = new DenseDoubleMatrix1D(this._colNumber);

		boolean binary = false;

		// Only distinct non-missing values count, so a row with two values plus missing cells is
		// still binary.
		if (categoriesVsInteger.keySet().size() == 2) {
			binary = true;
			System.out.println("Row " + id + " is binary.");
		} else {
			System.out.println("Row " + id + " has "
					+ categoriesVsInteger.keySet().size() + " categories.");
		}

		// Process the line: checks for missing values, constant attributes etc.
		double value = Double.NaN;
		Set<Double> valuesEncountered = new HashSet<Double>();
		// False binaries?
		boolean trueFalseBinary = false;
		boolean JaNeenBinary = false;
		boolean familyMemberCategoric = false;
		
		// Cells of such rows are parsed directly as numbers, so they must be numeric text or
		// Double.parseDouble throws NumberFormatException.
		if(splitted[0].startsWith("FAMILYMEMBER") && categoriesVsInteger.keySet().size() == 3)
			familyMemberCategoric = true;

		for (int index = 1; index < splitted.length; index++) {
			if (this.getMissingValuesAliases().contains(splitted[index])) {
				value = Double.NaN;
			} else {
				value = categoriesVsInteger.get(splitted[index]);

				// Check if a false corresponds to a 0 and a true to a 1
				// If that's the case, assign a different 0/1 pair
				if (binary && splitted[index].toUpperCase().equals("FALSE")) {
					value = 0;
					trueFalseBinary = true;
				}
				if (binary && splitted[index].toUpperCase().equals("NEEN")) {
					value = 0;
					JaNeenBinary = true;
				}
				if(familyMemberCategoric){
					value = Double.parseDouble(splitted[index]);	
				}
				if (binary && splitted[index].toUpperCase().equals("JA")) {
					value = 1;
					JaNeenBinary = true;
				}
				if (binary && splitted[index].toUpperCase().equals("TRUE")) {
					value = 1;
					trueFalseBinary = true;
				}			
			}
			// Column 0 is the id, so cell index is shifted down by one; missing cells are stored
			// as NaN.
			vector.set(index - 1, value);
			if (!Double.isNaN(value))
				valuesEncountered.add(value);
		}
		
		// Set the right order
		if(familyMemberCategoric){
			System.out.println("Setting category 0, 1 and 2 to correct values.");
			categoriesVsInteger = new TreeMap<String,Integer>();
			categoriesVsInteger.put("0", 0);
			categoriesVsInteger.put("1", 1);
			categoriesVsInteger.put("2", 2);
		}
		if (trueFalseBinary) {
			System.out.println("Setting true/false binary to correct values.");
			categoriesVsInteger = new TreeMap<String,Integer>();
			categoriesVsInteger.put("FALSE", 0);
			categoriesVsInteger.put("TRUE", 1);
		}
		if (JaNeenBinary) {
			System.out.println("Setting Ja/Neen binary to correct values.");
			categoriesVsInteger = new TreeMap<String,Integer>();
			categoriesVsInteger.put("Neen", 0);
			categoriesVsInteger.put("Ja", 1);
		}
		
		// A row with fewer than two distinct numeric codes is constant and is not stored, though
		// it still gets an entry in the category summary.
		if (valuesEncountered.size() > 1) {
			if (binary)
				this._binRowVsValues.put(id, vector);
			else
				this._catRowVsValues.put(id, vector);
		} else {
			System.out.println("Skipping constant row " + splitted[0]);
		}

		// Appends for every line, skipped rows included, so the summary grows with the whole file.
		setCategoryInfos(this.getCategoryInfos() + "Identifier: " + id
				+ "\nCategory integers: " + categoriesVsInteger.toString()
				+ "\nCategory counts: " + categoryVsCount
				+ "\nMissing value number: " + missingValueCounter + "\n");

		// Dummy return
		String dummy = "";
		if(splitted[0].equals("FAMILYMEMBER_Acne"))
		dummy = "";

		// The return value is always an empty string.
		return dummy;
	}

	public String getCategoryInfos() {
		return _categoryInfos;
	}

	private void setCategoryInfos(String _categoryInfos) {
		this._categoryInfos = _categoryInfos;
	}

	public Set<String> getMissingValuesAliases() {
		return _missingValuesAliases;
	}

	public void setMissingValuesAliases(Set<String> _missingValuesAliases) {
		this._missingValuesAliases = _missingValuesAliases;
	}

	public Matrix getCategoricMatrix() {
		return _categoricMatrix;
	}

	public Matrix getBinaryMatrix() {
		return _binaryMatrix;
	}

	/**
	 * With test set to true, main only loads a matrix, reports repeated column names and prints a
	 * few values, then returns; the converter runs only when test is false.
	 */
	public static void main(String[] args) {

		String categoricTableLocation = "/Users/exampleuser/Documents/Data/VDP/Parsed_Freeze1/Metadata/vdpmetadata_category_special.txt";

		// Test mode
		boolean test = true;
		
		// Missing values encoding
		Set<String> missingValueAliases = new HashSet<String>();
		missingValueAliases.add("not applicable");
		missingValueAliases.add("NL");
		missingValueAliases.add("NA");
		missingValueAliases.add("NaN");
		missingValueAliases.add("NULL");
		missingValueAliases.add("Null");
		missingValueAliases.add("Niet van toepassing");
		missingValueAliases.add("Weet ik niet");
		missingValueAliases.add("shortanswer.doesnot.apply");

		// Name test
		if (test) {
			Matrix check = new Matrix();
			check.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
			check.readMatrix(
					"/Users/exampleuser/Documents/Data/VDP/Parsed_Freeze1/Final/vdpmetadata_countscontinuous.txt",
					false);
			Set<String> colnamesAlreadySeen = new HashSet<String>();
			for (String colName : check.getColNames()) {
				if(colnamesAlreadySeen.contains(colName)){
					System.err.println("Already encountered column " + colName);
				}
				colnamesAlreadySeen.add(colName);
			}
			
			System.out.println("Rows: " + check.getMatrix().rows());
			System.out.println("Columns: " + check.getMatrix().columns());
			System.out.println(check.getColName(0));
			System.out.println(check.getRowName(0));
			// Printing this fixed cell requires at least 90 rows and 1106 columns, or the lookup
			// fails.
			int rowIndex = 89;
			System.out.println(check.getRowName(rowIndex));
			System.out.println(check.getMatrix().get(rowIndex, 1105));
			return;
		}

		// Setup the converter
		ObjectToNumericConverter converter = new ObjectToNumericConverter();
		converter.setInputLocation(categoricTableLocation);
		converter.setOutputLocation("");
		// Aliases must be set before parse, because processLine reads them for each line.
		converter.setMissingValuesAliases(missingValueAliases);
		converter.parse();
		System.out.println(converter.getCategoryInfos());

	}

}
