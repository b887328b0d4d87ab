/*
 * Fills in missing genome sizes in a taxon table whose row 0 is a header, and leaves the input
 * matrix untouched by writing into a dense copy. Four passes over the rows share maps keyed by
 * trimmed taxon names. The first collects ranks, the second gathers positive species sizes under
 * each lineage member, and the third aggregates them for ranks above species. The fourth writes an
 * aggregate into a row without a size, or, if enabled, gives a species row the value of its lowest
 * eligible super taxon. Each written size also sets the column right after the size column.
 */
package be.ac.garvevex.bsb.parsers.genomesize;

import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyComparator;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.util.GenericObjectMatrixProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ujmp.core.Matrix;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

/**
 * Assigns genome sizes to higher taxa of a taxon table (row 0 is the header): a taxon
 * of a rank up to the maximal allowed rank gets the mean or median genome size of the
 * species whose lineage contains it. Optionally, species without genome size get the
 * size of their lowest super taxon (up to the maximal replacement rank) that has one;
 * the data source column (next to the genome size column) then says GENOME_SIZE_SET_FROM_SUPER_TAXON.
 */
public class GenomeSizeToHigherTaxaAssigner extends GenericObjectMatrixProcessor {

	public static String MEAN = "mean";
	public static String MEDIAN = "median";
	public static String DEFAULT_AGGREGATING_STRATEGY = MEDIAN;
	public static String GENOME_SIZE_SET_FROM_SUPER_TAXON = "set_from_super_taxon";

	private int _taxonIdColumn;
	private int _genomeSizeColumn;
	/**
	 * Column defaults of -100 make cell return "" for every row, so unless the rank column is set
	 * no row counts as a species and the output equals the input.
	 */
	private int _taxonRankColumn = -100;
	private int _taxonLineageColumn = -100;
	private int _lineageRankColumn = -100;
	private String _lineageMemberSeparator = ",";
	private String _aggregatingStrategy = DEFAULT_AGGREGATING_STRATEGY;
	private String _maxAllowedTaxonLevel = TaxonomyProvider.SUPERKINGDOM;
	private String _maximalReplacementTaxonRank = TaxonomyProvider.FAMILY;
	private boolean _fillMissingValuesWithNextHigherTaxonValue = false;
	private TaxonomyComparator _comparator = new TaxonomyComparator();

	public GenomeSizeToHigherTaxaAssigner(Matrix taxonTable, int taxonIdColumn, int genomeSizeColumn) {
		super.setInputMatrix(taxonTable);
		_taxonIdColumn = taxonIdColumn;
		_genomeSizeColumn = genomeSizeColumn;
	}

	private String cell(Matrix m, long row, int column) {
		// Out-of-range columns, including the negative defaults, read as an empty string instead
		// of throwing.
		Object value = column < 0 || column >= m.getColumnCount() ? null : m.getAsObject(row, column);
		return value == null ? "" : value.toString().trim();
	}

	private double size(Matrix m, long row) {
		String value = cell(m, row, _genomeSizeColumn);
		try {
			double size = Double.parseDouble(value);
			// Zero, negative and unparsable values all count as missing (NaN).
			return size > 0 ? size : Double.NaN;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Only ever called with a non-empty list, since each key of the species size map gets a value
	 * when it is created. Any strategy other than MEAN falls through to the median.
	 */
	private double aggregate(List<Double> sizes) {
		if (_aggregatingStrategy.equals(MEAN)) {
			double sum = 0.0;
			for (double size : sizes) {
				sum += size;
			}
			return sum / sizes.size();
		}
		// Sorts the caller's list in place. Worked example: [3, 1, 4, 2] sorts to [1, 2, 3, 4],
		// middle is 2, and the even count gives (2 + 3) / 2 = 2.5.
		Collections.sort(sizes);
		int middle = sizes.size() / 2;
		return sizes.size() % 2 == 1 ? sizes.get(middle) : (sizes.get(middle - 1) + sizes.get(middle)) / 2.0;
	}

	@Override
	public void processMatrix() {
		Matrix input = super.getInputMatrix();
		Matrix output = new DefaultDenseObjectMatrix2D(input);
		long rows = input.getRowCount();
		// ranks of the taxa (from the rank column, else from the lineage ranks)
		Map<String, String> taxonVsRank = new HashMap<String, String>();
		Map<String, List<Double>> taxonVsSpeciesSizes = new HashMap<String, List<Double>>();
		for (long row = 1; row < rows; row++) {
			String[] lineage = cell(input, row, _taxonLineageColumn).split(_lineageMemberSeparator);
			String[] lineageRanks = cell(input, row, _lineageRankColumn).split(_lineageMemberSeparator);
			for (int i = 0; i < lineage.length && i < lineageRanks.length; i++) {
				// Keeps the first rank seen for a lineage member, so later rows cannot change it.
				if (!taxonVsRank.containsKey(lineage[i].trim())) {
					taxonVsRank.put(lineage[i].trim(), lineageRanks[i].trim());
				}
			}
			// Unconditional put, so a row's own rank column overrides any rank taken from lineages
			// for the same taxon.
			taxonVsRank.put(cell(input, row, _taxonIdColumn), cell(input, row, _taxonRankColumn));
		}
		for (long row = 1; row < rows; row++) {
			double size = size(input, row);
			// Only species rows with a valid size feed the aggregates, so aggregates are never
			// built from other aggregates.
			if (!Double.isNaN(size) && TaxonomyProvider.SPECIES.equals(cell(input, row, _taxonRankColumn))) {
				for (String member : cell(input, row, _taxonLineageColumn).split(_lineageMemberSeparator)) {
					if (!taxonVsSpeciesSizes.containsKey(member.trim())) {
						taxonVsSpeciesSizes.put(member.trim(), new ArrayList<Double>());
					}
					taxonVsSpeciesSizes.get(member.trim()).add(size);
				}
			}
		}
		// aggregated sizes of the higher taxa up to the maximal allowed rank
		Map<String, Double> taxonVsSize = new HashMap<String, Double>();
		for (String taxon : taxonVsSpeciesSizes.keySet()) {
			String rank = taxonVsRank.containsKey(taxon) ? taxonVsRank.get(taxon) : "";
			// Ranks missing from the comparator's list get index -1 and fail the species test, so
			// "" and "no rank" are skipped. Worked example: genus (index 1) is above species (0)
			// and no higher than the default superkingdom (6), so it is kept.
			if (_comparator.compare(rank, TaxonomyProvider.SPECIES) > 0 && _comparator.compare(rank, _maxAllowedTaxonLevel) <= 0) {
				taxonVsSize.put(taxon, aggregate(taxonVsSpeciesSizes.get(taxon)));
			}
		}
		for (long row = 1; row < rows; row++) {
			String taxon = cell(input, row, _taxonIdColumn);
			// Sizes are read from the input, so values written in this pass never affect later
			// rows.
			if (Double.isNaN(size(input, row)) && taxonVsSize.containsKey(taxon)) {
				output.setAsDouble(taxonVsSize.get(taxon), row, _genomeSizeColumn);
				output.setAsString(_aggregatingStrategy, row, _genomeSizeColumn + 1);
			} else if (_fillMissingValuesWithNextHigherTaxonValue && Double.isNaN(size(input, row))
					&& TaxonomyProvider.SPECIES.equals(cell(input, row, _taxonRankColumn))) {
				String replacement = null;
				for (String member : cell(input, row, _taxonLineageColumn).split(_lineageMemberSeparator)) {
					String rank = taxonVsRank.get(member.trim());
					// The lowest rank wins among eligible members. With equal ranks, the strict
					// comparison keeps the member that comes first in the lineage.
					if (taxonVsSize.containsKey(member.trim()) && _comparator.compare(rank, _maximalReplacementTaxonRank) <= 0
							&& (replacement == null || _comparator.compare(rank, taxonVsRank.get(replacement)) < 0)) {
						replacement = member.trim();
					}
				}
				// A species with no eligible super taxon keeps its original, missing value.
				if (replacement != null) {
					output.setAsDouble(taxonVsSize.get(replacement), row, _genomeSizeColumn);
					output.setAsString(GENOME_SIZE_SET_FROM_SUPER_TAXON, row, _genomeSizeColumn + 1);
				}
			}
		}
		super.setOutputMatrix(output);
	}

	public void setAggregatingStrategy(String aggregatingStrategy) {
		_aggregatingStrategy = aggregatingStrategy;
	}

	public void setMaxAllowedTaxonLevel(String maxAllowedTaxonLevel) {
		_maxAllowedTaxonLevel = maxAllowedTaxonLevel;
	}

	public void setTaxonRankColumn(int taxonRankColumn) {
		_taxonRankColumn = taxonRankColumn;
	}

	public void setTaxonLineageColumn(int taxonLineageColumn) {
		_taxonLineageColumn = taxonLineageColumn;
	}

	public void setLineageMemberSeparator(String lineageMemberSeparator) {
		_lineageMemberSeparator = lineageMemberSeparator;
	}

	public void setFillMissingValuesWithNextHigherTaxonValue(boolean fill) {
		_fillMissingValuesWithNextHigherTaxonValue = fill;
	}

	public void setLineageRankColumn(int lineageRankColumn) {
		_lineageRankColumn = lineageRankColumn;
	}

	public void setMaximalReplacementTaxonRank(String maximalReplacementTaxonRank) {
		_maximalReplacementTaxonRank = maximalReplacementTaxonRank;
	}
}
