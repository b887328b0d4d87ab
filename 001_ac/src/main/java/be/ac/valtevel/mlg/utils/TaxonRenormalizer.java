package be.ac.valtevel.mlg.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * Renormalization method which uses taxonomic data. The rows of the input are
 * normalized at the lowest taxonomic level and then aggregated by their
 * highest taxon.
 * </p>
 * <p>
 * This class is not thread safe, concurrent access must be locked externally.
 * </p>
 */
public class TaxonRenormalizer extends DefaultRenormalizer {

	/**
	 * <p>
	 * Maps the upper-case name of a taxon to its index in the matrices.
	 * </p>
	 */
	private final Map<String, Integer> str2ID;

	/**
	 * <p>
	 * Taxon index of each row returned by the input normalization. Null while
	 * no input normalization has been done.
	 * </p>
	 */
	private int[] resultMapping;

	/**
	 * <p>
	 * For each taxon index, the indexes of its children. An empty array means
	 * the taxon is at the lowest level.
	 * </p>
	 */
	private int[][] topDown;

	/**
	 * <p>
	 * For each taxon index, the indexes of its parents. An empty array means
	 * the taxon is at the highest level.
	 * </p>
	 */
	private int[][] bottomUp;

	/**
	 * <p>
	 * Indexes of the taxa added as limits.
	 * </p>
	 */
	private int[] growLimit;

	/**
	 * <p>
	 * Divider of each column. A value of 0 means that the sum of the column is
	 * used as divider.
	 * </p>
	 */
	private double[] specifiRenorms;

	/**
	 * <p>
	 * Taxon index of each input row.
	 * </p>
	 */
	private int[] taxa;

	public TaxonRenormalizer() {
		this.str2ID = new HashMap<>();
		this.reset();
	}

	/**
	 * Empty all content of the Reanormalizer.
	 */
	public void reset() {
		this.str2ID.clear();
		this.topDown = new int[0][];
		this.bottomUp = new int[0][];
		this.growLimit = new int[0];
		this.specifiRenorms = new double[0];
		this.resultMapping = null;
	}

	/**
	 * <p>
	 * Adds a known taxon to the list of limits.
	 * </p>
	 */
	public void addTaxaLimit(String taxa) {
		this.growLimit = Arrays.copyOf(this.growLimit, this.growLimit.length + 1);
		// Names are trimmed and upper-cased as in addTaxa. An unknown name gives a null that
		// unboxes into a NullPointerException.
		this.growLimit[this.growLimit.length - 1] = this.str2ID.get(taxa.toUpperCase().trim());
	}

	/**
	 * <p>
	 * Sets a fixed divider for a column, used instead of the sum of the column
	 * when the input is normalized.
	 * </p>
	 *
	 * @param column
	 *        Index of the column.
	 * @param divider
	 *        is the value which must be used as divider before making measure.
	 */
	public void setNormalizer(int column, double divider) {
		if (this.specifiRenorms.length <= column) {
			// New slots are 0, which means "use the column sum". For example, setNormalizer(3,
			// 2.5) on an empty array gives [0, 0, 0, 2.5].
			this.specifiRenorms = Arrays.copyOf(this.specifiRenorms, column + 1);
		}
		this.specifiRenorms[column] = divider;
	}

	/**
	 * Empty the taxa restriction.
	 */
	public void clearTaxaLimit() {
		this.growLimit = new int[0];
	}

	/**
	 * <p>
	 * Check if the given taxon has no child.
	 * </p>
	 *
	 * @param taxa
	 *        Name of the taxon.
	 * @return Answer to the class type test.
	 */
	public boolean isLowLevel(String taxa) {
		// An unknown name throws NullPointerException when unboxed. The same applies to the two
		// methods below.
		return this.isLowLevel(this.str2ID.get(taxa.toUpperCase()).intValue());
	}

	/**
	 * <p>
	 * Check if the given taxon has children.
	 * </p>
	 *
	 * @param taxa
	 *        Name of the taxon.
	 * @return Answer to the class type test.
	 */
	public boolean isHighLevel(String taxa) {
		return this.isHighLevel(this.str2ID.get(taxa.toUpperCase()).intValue());
	}

	/**
	 * <p>
	 * Check if the given taxon has no parent.
	 * </p>
	 *
	 * @param taxa
	 *        Name of the taxon.
	 * @return Answer to the class type test.
	 */
	public boolean isHighestLevel(String taxa) {
		return this.isHighestLevel(this.str2ID.get(taxa.toUpperCase()).intValue());
	}

	/**
	 * <p>
	 * Check if the given taxon has no child, using the topDown field.
	 * </p>
	 *
	 * @param taxa
	 *        Taxa where we will seek (Index)
	 * @return Answer to the class type test.
	 */
	public boolean isLowLevel(int taxa) {
		if (this.topDown[taxa].length < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * Check if the given taxon has children, using the topDown field.
	 * </p>
	 *
	 * @param taxa
	 *        Taxa where we will seek (Index)
	 * @return Answer to the class type test.
	 */
	public boolean isHighLevel(int taxa) {
		if (this.topDown[taxa].length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * Check if the given taxon has no parent, using the bottomUp field.
	 * </p>
	 *
	 * @param taxa
	 *        Taxa where we will seek (Index)
	 * @return Answer to the class type test.
	 */
	public boolean isHighestLevel(int taxa) {
		if (this.bottomUp[taxa].length < 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * Sets the taxon of each input row. The taxa must have been added before.
	 * </p>
	 *
	 * @param taxas
	 *        Name of the taxon of each row.
	 */
	public void setTaxa(String[] taxas) {
		this.taxa = new int[taxas.length];
		for (int i = 0; i < taxas.length; i++) {
			// Every name must already be known through addTaxa, otherwise NullPointerException.
			this.taxa[i] = this.str2ID.get(taxas[i].toUpperCase().trim()).intValue();
		}
	}

	/**
	 * <p>
	 * Adds a taxon to the database. One call per taxon.
	 * </p>
	 *
	 * @param taxa
	 *        Taxonomical lineage, levels separated by "--", from the highest
	 *        to the lowest. The last element is the added taxon.
	 */
	public void addTaxa(String taxa) {
		String[] hierarchical = taxa.split("--");
		/* Names are stored trimmed and in upper case */
		String taxaName;
		int newTaxa = 0;// Number of taxa not known yet

		for (int i = 0; i < hierarchical.length; i++) {
			// Normalized before lookup, so case and surrounding spaces never create a second entry
			// for the same taxon.
			hierarchical[i] = hierarchical[i].trim().toUpperCase();
			if (!this.str2ID.containsKey(hierarchical[i])) {
				newTaxa++;
			}
		}

		this.grow(newTaxa);
		/* Index of the first new row */
		newTaxa = this.topDown.length - newTaxa;

		this.str2ID.put(hierarchical[hierarchical.length - 1], new Integer(newTaxa));
		// An empty child list marks the added taxon as lowest level.
		this.topDown[newTaxa] = new int[0];

		// From the lowest level up, so that each child is known before its parent is linked.
		for (int i = hierarchical.length - 2; i >= 0; i--) {
			taxaName = hierarchical[i + 1];
			int childIndex = this.str2ID.get(taxaName).intValue();

			int newRowNumber;
			if (this.str2ID.containsKey(hierarchical[i])) {
				newRowNumber = this.str2ID.get(hierarchical[i]).intValue();
				this.topDown[newRowNumber] = Arrays.copyOf(this.topDown[newRowNumber], this.topDown[newRowNumber].length + 1);
			} else {
				/* Taxon does not exist yet, it takes the next new row */
				newRowNumber = ++newTaxa;
				this.str2ID.put(hierarchical[i], new Integer(newRowNumber));
			}
			// Fills the last slot. For a known parent, that is the slot just added. For a new row,
			// it is the single slot created by grow.
			this.topDown[newRowNumber][this.topDown[newRowNumber].length - 1] = childIndex;
			this.bottomUp[childIndex][this.bottomUp[childIndex].length - 1] = newRowNumber;
		}

		// An empty parent list marks the first element of the lineage as highest level.
		this.bottomUp[this.str2ID.get(hierarchical[0]).intValue()] = new int[0];
	}

	/**
	 * <p>
	 * Increase the size of the topDown and bottomUp matrices.
	 * </p>
	 *
	 * @param size
	 *        How many taxa will be added.
	 */
	private void grow(int size) {
		this.topDown = this.grow(size, this.topDown);
		this.bottomUp = this.grow(size, this.bottomUp);
	}

	/**
	 * <p>
	 * Returns a copy of the given array with additional rows, each new row
	 * holding one element.
	 * </p>
	 *
	 * @param size
	 *        how many elements will be added.
	 * @param array
	 *        Which contain the value. It is not modified.
	 * @return The expanded copy, sharing the existing rows.
	 */
	private int[][] grow(int size, int[][] array) {
		// Existing rows are shared, not copied. Each new row holds one 0 slot, to be overwritten
		// or replaced later.
		int[][] expanded = new int[array.length + size][];
		int index;

		for (index = 0; index < array.length; index++) {
			expanded[index] = array[index];
		}
		for (; index < expanded.length; index++) {
			expanded[index] = new int[1];
		}
		return expanded;
	}

	@Override
	public double[][] normalizeInput(double[][] input) {
		/* Maps a taxon to its highest ancestor */
		Map<Integer, Integer> lowerHighest = new HashMap<>();
		Set<Integer> highests = new TreeSet<>();
		// All rows are taken to have the width of row 0. An empty input throws
		// ArrayIndexOutOfBoundsException.
		double[] sum = new double[input[0].length];

		/*
		 * Sum of each column over the low level rows, and highest ancestor of
		 * their taxa.
		 */
		int i, j;
		for (i = 0; i < input.length; i++) {
			if (this.isLowLevel(this.taxa[i])) {
				for (j = 0; j < sum.length; j++) {
					sum[j] += input[i][j];
				}
				Integer taxa = new Integer(this.taxa[i]);
				if (!lowerHighest.containsKey(taxa)) {
					Integer highest = this.seekHighest(taxa);
					lowerHighest.put(taxa, highest);
					highests.add(highest);
				}
			}
		}
		/*
		 * A divider set by hand replaces the sum of its column.
		 */
		for (i = 0; i < this.specifiRenorms.length; i++) {
			// A divider set for a column beyond the input width throws
			// ArrayIndexOutOfBoundsException here.
			if (this.specifiRenorms[i] != 0) {
				sum[i] = this.specifiRenorms[i];
			}
		}
		/*
		 * Normalize the low level rows.
		 */
		for (i = 0; i < input.length; i++) {
			if (this.isLowLevel(this.taxa[i])) {
				for (j = 0; j < sum.length; j++) {
					// Divides in place, so the caller's array is modified. A divider of 0 gives
					// NaN or infinity.
					input[i][j] /= sum[j];
				}
			}
		}
		/*
		 * Build the mapping of the result rows to the highest taxa.
		 */
		this.resultMapping = new int[highests.size()];
		i = 0;
		for (Integer highest : highests) {
			this.resultMapping[i++] = highest.intValue();
			// Maps each highest taxon to itself, so its own row finds an entry below.
			lowerHighest.put(highest, highest);
		}
		double[][] newInput = new double[this.resultMapping.length][sum.length];
		boolean[] finished = new boolean[this.resultMapping.length];
		for (i = 0; i < input.length; i++) {
			Integer taxa = lowerHighest.get(new Integer(this.taxa[i]));
			// Result row of the highest taxon (resultMapping is sorted, it comes from a TreeSet).
			int row = (taxa == null) ? -1 : Arrays.binarySearch(this.resultMapping, taxa.intValue());

			// Rows whose taxon has no entry are skipped. Once a highest-level row has been copied,
			// later rows are no longer added to it.
			if ((taxa != null) && !finished[row]) {
				if (this.isLowLevel(this.taxa[i])) {
					for (j = 0; j < newInput[row].length; j++) {
						newInput[row][j] += input[i][j];
					}
				} else if (this.isHighestLevel(this.taxa[i])) {
					finished[row] = true;
					for (j = 0; j < newInput[row].length; j++) {
						newInput[row][j] = input[i][j];
					}
				}
			}
		}
		return newInput;
	}

	/**
	 * <p>
	 * Follows the first parent of the given taxon up to a taxon without
	 * parent. A loop in the hierarchy makes the recursion endless.
	 * </p>
	 *
	 * @param taxa
	 *        The taxa where we will up.
	 * @return ID of highest parent
	 */
	private Integer seekHighest(int taxa) {
		// Follows only the first parent.
		if (this.bottomUp[taxa].length < 1) {
			return new Integer(taxa);
		} else {
			return this.seekHighest(this.bottomUp[taxa][0]);
		}
	}

	/**
	 * <p>
	 * Returns the taxonomic position of computed values.
	 * </p>
	 *
	 * @return Name of the taxon of each result row, or null when no input
	 *         normalization has been done.
	 */
	public String[] getNamedResult() {
		if (this.resultMapping == null) {
			return null;
		}
		String[] names = new String[this.resultMapping.length];
		Set<String> taxa = this.str2ID.keySet();
		for (int i = 0; i < names.length; i++) {
			// Linear scan per row. The name is null when no key maps to that index.
			names[i] = TaxonRenormalizer.seek(this.str2ID, taxa, new Integer(this.resultMapping[i]));
		}
		return names;
	}

	/**
	 * <p>
	 * Searches the name associated to the given index in str2ID.
	 * </p>
	 *
	 * @param taxaNames
	 *        All keys of the map.
	 * @param taxaID
	 *        We search the key of which the given value is associated.
	 * @return The key when found, null otherwise.
	 */
	private static final String seek(Map<String, Integer> str2ID, Set<String> taxaNames, Integer taxaID) {
		for (String name : taxaNames) {
			if (str2ID.get(name).equals(taxaID)) {
				return name;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * Returns the taxonomic position of computed values.
	 * </p>
	 *
	 * @return Copy of the taxon index of each result row, or null when no input
	 *         normalization has been done.
	 */
	public int[] getIndexResult() {
		if (this.resultMapping == null) {
			return null;
		}
		// A copy, so callers cannot change the mapping.
		return Arrays.copyOf(this.resultMapping, this.resultMapping.length);
	}

	@Override
	public double[][] normalizeOutput(double[][] input, double[][] output, Measure measure) {
		return output;
	}

	@Override
	public boolean hasNativeImplementation() {
		return false;
	}

	@Override
	public boolean processInput() {
		return true;
	}

	@Override
	public boolean processOutput() {
		return false;
	}

}
