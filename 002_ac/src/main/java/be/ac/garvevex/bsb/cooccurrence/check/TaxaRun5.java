/*
 * Reads a taxon-to-lineage table with TwoColumnHashMapParser and a numeric matrix. The matrix is
 * read either through DataLoader or as a whole Matrix with rows looked up by name. It prints the
 * data dimensions and the first column, then builds a lineage string for every taxon and registers
 * it with a TaxonRenormalizer. Pearson is then measured twice, with missing-value handling off and
 * no forbidden-pair matrix. Unlike the other check, no lineage is skipped, so every taxon in the
 * lineage file must have a data row.
 */
package be.ac.garvevex.bsb.cooccurrence.check;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.mlg.utils.DefaultRenormalizer;
import be.ac.valtevel.mlg.utils.Measure;
import be.ac.valtevel.mlg.utils.Measurer;
import be.ac.valtevel.mlg.utils.measure.Pearson;
import be.ac.valtevel.mlg.utils.TaxonRenormalizer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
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

public class TaxaRun5 {

	private static final String META_FILE = "test_lineages.txt";
	private static final String DATA_FILE = "test_parsed_higherleveltaxa.txt";
	private static final String WORKING_DIRECTORY = "/Users/user/Documents/Documents_User/BSB_Lab/CoNetProject/ErrorReports/Reporter/Input/";

	/**
	 * Maps the first token of each line to the rest of its tokens; this loader is not used by
	 * main.
	 */
	static class MetaDataLoader extends HashMap<String, String[]> {

		private static final long serialVersionUID = 1L;

		public static final int LINEAGE = 0;
		public static final int TAXON = 1;

		private final Scanner scan;

		public MetaDataLoader(String filename) throws FileNotFoundException {
			scan = new Scanner(new FileInputStream(filename));
			scan.nextLine(); // Ignore header
		}

		public void readData() {
			// Each line is split on whitespace; the first token is the key and the rest become the
			// mapped array.
			while (scan.hasNextLine()) {
				String[] ref = scan.nextLine().split("\\s+");
				put(ref[0], Arrays.copyOfRange(ref, 1, ref.length));
			}
		}

		public void close() {
			scan.close();
		}

		public String getData(String name, int meta) {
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
	 * Maps the first token of each line to the remaining tokens parsed as doubles, after skipping
	 * two header lines.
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

	/**
	 * Prints each row on one line, starting with a tab, with three spaces before every value.
	 */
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
		boolean useLoader = false;
		boolean doRenorm = true;
		boolean printData = false;
		
		List<String> taxa = new ArrayList<String>();
		// The constructor opens the file and reads two lines even when useLoader is false, so the
		// file must exist with at least two lines.
		DataLoader dataLoader = new DataLoader(new StringBuilder()
		.append(WORKING_DIRECTORY).append(DATA_FILE).toString());
		Matrix inputMatrix = new Matrix();
				
		if(useLoader){
			dataLoader.readData();
			dataLoader.close();
		}else{
			// With useLoader false, the matrix file is read whole; its rows are looked up by name below.
			inputMatrix.readMatrix(new StringBuilder().append(WORKING_DIRECTORY).append(DATA_FILE).toString(), false);
			dataLoader.close();
		}

		Map<String, Object> taxonVsLineage = new HashMap<String, Object>();
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(new StringBuilder()
		.append(WORKING_DIRECTORY).append(META_FILE).toString());
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		// Column 0 becomes the key and column 1 the value; main reads each value through toString.
		taxonVsLineage = parser.parse();
		// rowNames and lineages are filled in one pass over the same key set, so index i of both
		// refers to the same taxon; the data rows are then taken in rowNames order.
		String[] rowNames = new String[taxonVsLineage.keySet().size()];
		String[] lineages = new String[taxonVsLineage.keySet().size()];
		int lineageCounter = 0;
		for(String taxonItem : taxonVsLineage.keySet()){
			rowNames[lineageCounter] = taxonItem;
			lineages[lineageCounter] = taxonVsLineage.get(taxonItem).toString();
			lineageCounter++;
		}
		double[][] data = null;
		
		if(useLoader){
			data = dataLoader.getData(rowNames);
		}else{
			// Each row is copied into a fresh double array in rowNames order.
			data = new double[rowNames.length][];
			for(int i = 0; i < rowNames.length; i++){
				data[i] = inputMatrix.getMatrix().viewRow(inputMatrix.getIndexOfRowName(rowNames[i])).toArray();
			}
		}
		System.out.println("rows: "+data.length);
		// With no taxa, data[0] throws ArrayIndexOutOfBoundsException.
		System.out.println("columns: "+data[0].length);
		System.out.println("Check: column 0:");
		for(int i= 0;  i < data.length; i++){
			System.out.println(data[i][0]);
		}
		boolean updateLineageNames = true;
		
		DefaultRenormalizer renorm = new TaxonRenormalizer();
		int counter = 0;
		String taxon = "";
		
		for (String lineage : lineages) {		
						// A repeated label gets the running counter appended, so "A--B--A" becomes
						// "A--B--A1", and a third "A" becomes "A2".
						String[] splitted = lineage.split("--");
						String[] splittedUpdate;
						HashSet<String> taxaAlreadySeen = new HashSet<String>();
						int taxonCounter = 1;
						splittedUpdate = new String[splitted.length];
						if(updateLineageNames){
						for( int taxonIndex = 0 ; taxonIndex < splitted.length ; taxonIndex++){
							if(taxaAlreadySeen.contains(splitted[taxonIndex])){
								System.err.println("Taxon "+splitted[taxonIndex]+" occurs twice in this lineage. The second occurrence is renamed to "+splitted[taxonIndex]+taxonCounter+".");
								splitted[taxonIndex]+=taxonCounter;
								taxonCounter += 1;
							}else{
								splitted[taxonIndex] = splitted[taxonIndex];
							}
							taxaAlreadySeen.add(splitted[taxonIndex]);
						}
						}
						// Reassemble the lineage string from the taxon labels
						String updatedLineage = "";
						// Index 0 is left out, so "A--B--A1" becomes "--B--A1" until replaceFirst
						// strips the leading separator.
						for( int lineageIndex = 1 ; lineageIndex < splitted.length ; lineageIndex++){
							updatedLineage = updatedLineage+"--"+splitted[lineageIndex];
						}				
						lineage = updatedLineage.replaceFirst("--", "");
						taxon = rowNames[counter];
						// in case of leaf-level input: add the terminal taxon to avoid
						// having identical lineages
						if(!lineage.isEmpty()){
							// Taxon "X" with lineage "B--A1" becomes "B--A1--X"; a lineage already
							// ending in "X" is kept.
							if(!lineage.endsWith(taxon)){
								lineage += "--" + taxon;
							}
						} else {
							// A one-level lineage "A" has nothing left after index 0, so it
							// becomes "A--X".
							lineage = splitted[0] + "--" + taxon;
						}
					taxa.add(taxon);
						
						((TaxonRenormalizer) renorm).addTaxa(lineage);
				// counter advances for every lineage because none is skipped, which keeps
				// rowNames[counter] in step.
				counter++;
			}
		System.out.println("Number of taxa added: " + taxa.size());
		((TaxonRenormalizer) renorm).setTaxa(ArrayTools.toArray_3(taxa));
		Measurer measurer = new Measurer();
		// With doRenorm, the renormalizer does pair shuffling; otherwise the Measurer pre-shuffles
		// and shuffles.
		if (doRenorm) {
					renorm.usePairShuffle(true);
					measurer.setRenormalizer(renorm);
				} else {
					measurer.usePreShuffle(true);
					measurer.useShuffling(true);
				}
				measurer.setNumberOfThreads(1);
				// Missing-value handling is off and no maximum is set, unlike the run that passes
				// forbidden pairs.
				measurer.setHandelingMissingValues(false);
				int iterationNumber = 2;
				Map<Measure, double[][]> res;
				for(int iteration = 0 ; iteration < iterationNumber ; iteration++){
					System.out.println("Iteration: "+iteration);
					// No forbidden-pair matrix is passed, so Pearson is measured over all rows;
					// only the result key class names are printed.
					res = measurer.measure(data, new Measure[] { new Pearson() });
					for (Measure m : res.keySet()) {
						double[][] result = res.get(m);
						System.out.println(m.getClass().getSimpleName());
					}
				}

			
		}
}
