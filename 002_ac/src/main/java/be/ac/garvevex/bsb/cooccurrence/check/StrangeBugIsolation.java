/*
 * Loads three whitespace-separated tables: row name to metadata columns, row name to numeric
 * values, and a matrix of forbidden row pairs. It prints how many pairs are forbidden, then builds
 * one lineage string per row and registers each with a TaxonRenormalizer. Rows whose lineage
 * contains "PH" or "summed-nonfeat-rows" are skipped. Pearson is then measured twice with
 * renormalization and the forbidden matrix. Each loader must run readData before close and
 * getData. Lineages and data rows are both taken in the key order of the numeric table, so index i
 * of each refers to the same row.
 */
package be.ac.garvevex.bsb.cooccurrence.check;

import be.ac.valtevel.mlg.utils.DefaultRenormalizer;
import be.ac.valtevel.mlg.utils.Measure;
import be.ac.valtevel.mlg.utils.Measurer;
import be.ac.valtevel.mlg.utils.measure.Pearson;
import be.ac.valtevel.mlg.utils.TaxonRenormalizer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.NaNTreatment;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

public class StrangeBugIsolation {

	private static final String META_FILE = "arctic_soil_metadata_2cols.txt";
	private static final String DATA_FILE = "arctic_soil_filteredInput.txt";
	private static final String FORBIDDEN_COMBIS_FILE = "arctic_soil_forbiddenCombis.txt";
	/**
	 * Passed to Measurer.setMaximumMissingValues once missing-value handling is switched on.
	 */
	private static final int MAX_MISSING_PAIR = 20;
	private static final String WORKING_DIRECTORY = "/Users/user/Documents/Documents_User/BSB_Lab/CoNetProject/ErrorReports/MysteriousBug/";

	/**
	 * Maps the first token of each line to the rest of its tokens, so LINEAGE (0) is the file's
	 * second column.
	 */
	static class MetaDataLoader extends HashMap<String, String[]> {

		private static final long serialVersionUID = 1L;

		public static final int LINEAGE = 0;
		public static final int TAXON = 1;

		private final Scanner scan;

		public MetaDataLoader(String filename) throws FileNotFoundException {
			scan = new Scanner(new FileInputStream(filename));
			// Scanner.nextLine throws NoSuchElementException if the file is empty.
			scan.nextLine(); // Ignore header
		}

		public void readData() {
			while (scan.hasNextLine()) {
				// A line starting with whitespace yields an empty first token, which becomes the
				// key.
				String[] ref = scan.nextLine().split("\\s+");
				put(ref[0], Arrays.copyOfRange(ref, 1, ref.length));
			}
		}

		public void close() {
			scan.close();
		}

		public String getData(String name, int meta) {
			// Throws NullPointerException for a name that was never read, and
			// ArrayIndexOutOfBoundsException if that line had too few columns.
			return get(name)[meta];
		}

		public String[] getData(String[] names, int meta) {
			String[] result = new String[names.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = getData(names[i], meta);
			}

			return result;
		}
	}

	/**
	 * Maps the first token of each line to the remaining tokens parsed as doubles; a repeated name
	 * overwrites the earlier row.
	 */
	static class DataLoader extends HashMap<String, double[]> {

		private static final long serialVersionUID = 1L;

		private final Scanner scan;

		public DataLoader(String filename) throws FileNotFoundException {
			scan = new Scanner(new FileInputStream(filename));
			scan.nextLine(); // Ignore columns header
			scan.nextLine(); // Ignore rows header
		}

		public void readData() {
			while (scan.hasNextLine()) {
				String[] ref = scan.nextLine().split("\\s+");
				double[] values = new double[ref.length - 1];

				for (int i = 0; i < values.length; i++) {
					// Any non-numeric token throws NumberFormatException and stops the whole read.
					values[i] = Double.parseDouble(ref[i + 1]);
				}
				put(ref[0], values);
			}
		}

		public void close() {
			scan.close();
		}

		public double[] getData(String name) {
			return get(name);
		}

		/**
		 * Rows come back in the order of names; an unknown name leaves a null row.
		 */
		public double[][] getData(String[] names) {
			double[][] result = new double[names.length][];

			for (int i = 0; i < result.length; i++) {
				result[i] = getData(names[i]);
			}

			return result;
		}
	}

	public static void println(double[][] data) {
		if (data == null) {
			System.out.println("NULL");
			return;
		}

		for (double[] row : data) {
			System.out.print("\t");
			for (double val : row) {
				System.out.printf("" + "   " + val);
			}
			System.out.println();
		}
	}

	/**
	 * The TreeSet both removes duplicates and sorts, so {"b","a","b"} gives {"a","b"}.
	 */
	private static String[] unique(String[] groups) {
		Set<String> unique = new TreeSet<>();

		for (String group : groups) {
			unique.add(group);
		}

		String[] result = new String[unique.size()];
		return unique.toArray(result);
	}

	public static void main(String[] args) throws Exception {

		boolean doRenorm = true;
		boolean printData = false;
		String lineageSeparator = "--";
		boolean updateLineageNames = true;
		int iterationNumber = 2;

		MetaDataLoader metaLoader = new MetaDataLoader(new StringBuilder()
				.append(WORKING_DIRECTORY).append(META_FILE).toString());
		metaLoader.readData();
		metaLoader.close();

		DataLoader dataLoader = new DataLoader(new StringBuilder()
				.append(WORKING_DIRECTORY).append(DATA_FILE).toString());
		dataLoader.readData();
		dataLoader.close();

		String[] rowNames = new String[dataLoader.size()];
		// HashMap key order is arbitrary but fixed here, and every later array is built in this
		// order.
		rowNames = dataLoader.keySet().toArray(rowNames);
		List<String> taxa = new ArrayList<String>();
		String[] lineages = metaLoader.getData(rowNames,
				MetaDataLoader.LINEAGE);

		// Load forbidden combis matrix
		Matrix mat = new Matrix();
		mat.readMatrix(new StringBuilder().append(WORKING_DIRECTORY)
				.append(FORBIDDEN_COMBIS_FILE).toString(), false);
		boolean[][] forbiddenCombis = ArrayTools.doubleToBooleanArray(mat
				.getMatrix().toArray());
		int numberOfForbiddenCombis = 0;
		int totalCombis = mat.getMatrix().rows() * mat.getMatrix().columns();
		System.out.println("Total number of row combinations: " + totalCombis);
		for (int rowIndex = 0; rowIndex < forbiddenCombis.length; rowIndex++) {
			for (int colIndex = 0; colIndex < forbiddenCombis[rowIndex].length; colIndex++) {
				// Counts every cell that equals the forbidden state, including cells on the
				// diagonal.
				if (forbiddenCombis[rowIndex][colIndex] == NaNTreatment.ROW_COMBINATION_FORBIDDEN_STATE) {
					numberOfForbiddenCombis += 1;
				}
			}
		}
		System.out.println("Number of forbidden row combinations: "
				+ numberOfForbiddenCombis);
		// One cell per row is also subtracted, e.g. a 10x10 matrix with 20 forbidden cells reports
		// 100-20-10 = 70.
		System.out.println("Number of allowed row combinations: "
				+ (totalCombis - numberOfForbiddenCombis - mat.getMatrix()
						.rows()));

		double[][] data = dataLoader.getData(rowNames);

		DefaultRenormalizer renorm = new TaxonRenormalizer();
		int counter = 0;
		String taxon = "";
		for (String lineage : lineages) {

			// Skipped rows still advance counter below, which keeps rowNames[counter] aligned with
			// the current lineage.
			if (!(lineage.contains("PH") || lineage.contains("summed-nonfeat-rows"))) {
				String[] splitted = lineage.split(lineageSeparator);
				String[] splittedUpdate;
				HashSet<String> taxaAlreadySeen = new HashSet<String>();
				int taxonCounter = 1;
				splittedUpdate = new String[splitted.length];
				if (updateLineageNames) {
					for (int taxonIndex = 0; taxonIndex < splitted.length; taxonIndex++) {
						// A repeat gets the running counter appended: "A--B--A" becomes
						// "A--B--A1". The renamed label is recorded too, so a third "A" becomes
						// "A2".
						if (taxaAlreadySeen.contains(splitted[taxonIndex])) {
							System.err
									.println("Taxon "
											+ splitted[taxonIndex]
											+ " occurs twice in this lineage. The second occurrence is renamed to "
											+ splitted[taxonIndex]
											+ taxonCounter + ".");
							splitted[taxonIndex] += taxonCounter;
							taxonCounter += 1;
						} else {
							splitted[taxonIndex] = splitted[taxonIndex];
						}
						taxaAlreadySeen.add(splitted[taxonIndex]);
					}
				}
				// Reassemble the lineage string from the taxon labels
				String updatedLineage = "";
				// Index 0 is left out, so "A--B--A1" becomes "--B--A1" before the leading
				// separator is stripped.
				for (int lineageIndex = 1; lineageIndex < splitted.length; lineageIndex++) {
					updatedLineage = updatedLineage + lineageSeparator
							+ splitted[lineageIndex];
				}
				lineage = updatedLineage.replaceFirst(lineageSeparator, "");
				taxon = rowNames[counter];
				// in case of leaf-level input: add the terminal taxon to avoid
				// having identical lineages
				if (!lineage.isEmpty()) {
					// Row "X" with lineage "B--A1" becomes "B--A1--X"; a lineage already ending in
					// "X" is kept as is.
					if (!lineage.endsWith(taxon)) {
						lineage += lineageSeparator + taxon;
					}
				} else {
					// A one-level lineage "A" has nothing left after index 0, so it becomes
					// "A--X".
					lineage = splitted[0] + lineageSeparator + taxon;
				}
				taxa.add(taxon);
				((TaxonRenormalizer) renorm).addTaxa(lineage);
			}
			counter++;

		}
		System.out.println("Number of taxa added: " + taxa.size());
		((TaxonRenormalizer) renorm).setTaxa(ArrayTools.toArray_3(taxa));
		Measurer measurer = new Measurer();
		measurer.setMaximumMissingValues(MAX_MISSING_PAIR);
		// With doRenorm, the renormalizer does pair shuffling; otherwise the Measurer itself
		// pre-shuffles and shuffles.
		if (doRenorm) {
			renorm.usePairShuffle(true);
			measurer.setRenormalizer(renorm);
		} else {
			measurer.usePreShuffle(true);
			measurer.useShuffling(true);
		}
		measurer.setNumberOfThreads(1);
		measurer.setHandelingMissingValues(true);
		Map<Measure, double[][]> res;
		// Each iteration measures the same data again; only the class names of the result keys are
		// printed.
		for (int iteration = 0; iteration < iterationNumber; iteration++) {
			System.out.println("Iteration: " + iteration);
			res = measurer.measure(data, new Measure[] { new Pearson() }, forbiddenCombis);
			for (Measure m : res.keySet()) {
				double[][] result = res.get(m);
				System.out.println(m.getClass().getSimpleName());
			}
		}
	}
}
