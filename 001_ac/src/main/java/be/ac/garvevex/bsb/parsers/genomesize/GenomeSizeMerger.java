package be.ac.garvevex.bsb.parsers.genomesize;

import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.util.GenericObjectMatrixProcessor;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.ujmp.core.Matrix;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

/**
 * Merges genome sizes from different sources, namely NCBI and IMG. Creates new
 * Table without duplicates (i.e. genome sizes for same taxa come from different
 * sources).
 * <br /> 
 * Merging strategies: <br /> 
 * - img: prefer IMG data in case of doubt <br /> 
 * - ncbi: prefer NCBI data in case of doubt <br /> 
 * - img_ncbi: calculate average <br /> 
 * - most_recent: choose most recently uploaded genome <br /> 
 * - none: if two genomes are not identical, ignore taxon<br /> 
 *
 */
public class GenomeSizeMerger extends GenericObjectMatrixProcessor {

	public static String IN_DOUBT_IMG = "img";
	public static String IN_DOUBT_NCBI = "ncbi";
	public static String IN_DOUBT_NONE = "none";
	public static String IN_DOUBT_AVERAGE = "img_ncbi";
	public static String IN_DOUBT_MORE_RECENT_GENOME = "most_recent";

	public static String DEFAULT_MERGE_STRATEGY = IN_DOUBT_MORE_RECENT_GENOME;

	/**
	 * Passed to ToolBox to complete the partial years of IMG dates.
	 */
	public static int CURRENT_CENTURY = 2000;

	public static String IMG_DATA_SOURCE_ONLY = "img_only";
	public static String IMG_PREFERRED = "img_pref";
	
	public static String NCBI_PREFERRED = "ncbi_pref";
	public static String NCBI_DATA_SOURCE_ONLY = "ncbi_only";

	public static String NCBI_DATA_SOURCE_MORE_RECENT = "ncbi_more_recent";
	public static String IMG_DATA_SOURCE_MORE_RECENT = "img_more_recent";
	
	public static String IMG_NCBI_AVG_SOURCE = "img_ncbi_avg";
	public static String IMG_NCBI_IDENTICAL_SOURCE = "img_ncbi_ident";
	
	
	private String _mergeStrategy = DEFAULT_MERGE_STRATEGY;

	

	
	/**
	 * For the merging of the different colums of the genome size matrix the
	 * genome sizes are linked to taxa, that is why only corresponding genome
	 * sizes are within one row.
	 * 
	 * @param combinedGenomeSizes
	 */
	public GenomeSizeMerger(Matrix combinedGenomeSizes) {
		super.setInputMatrix(combinedGenomeSizes);
	}

	/*
	 * Transforms the string of the imgdate in the imgTable to a date.
	 */
	private Date imgStringToDate(String imgDateString) {
		Date imgDate = new Date();
		if (imgDateString == null || (imgDateString.equals("NaN"))
				|| imgDateString.isEmpty()
				|| imgDateString.startsWith("Add")
				|| imgDateString.startsWith("Univ")
				|| imgDateString.startsWith("OpGen")) {
			// Missing or marker values yield the current time, so under most_recent such a date
			// counts as newer than any parsed past date.
			return imgDate;
		}
		int date = 0;
		int month = 0;
		int year = 0;
		// Expects day-Mon-yy, with the two-digit year completed using CURRENT_CENTURY. A month not
		// found in the map unboxes null and throws NullPointerException; a non-numeric day throws
		// NumberFormatException.
		String[] dateSplitters = imgDateString.split("-");
		for (int index = 0; index < dateSplitters.length; index++) {
			if (index == 0) {
				date = Integer.parseInt(dateSplitters[index]);
			}
			if (index == 1) {
				month = ToolBox.getThreeLetterMonthsVsNumberMap().get(
						dateSplitters[index].toLowerCase());
			}
			if (index == 2) {
				year = ToolBox.getFullForPartialYearGivenCentury(dateSplitters[index],
						CURRENT_CENTURY);
			}
		}
		Calendar cal = new GregorianCalendar();
		// Only year, month and day are set, so the time of day is midnight.
		cal.clear();
		cal.set(year, month, date);
		imgDate = cal.getTime();
		return imgDate;

	}

	/*
	 * Transforms the string of the ncbidate in the ncbiTable to a date.
	 */
	private Date ncbiStringToDate(String ncbiDateString) {
		Date ncbiDate = new Date();
		if (ncbiDateString == null || (ncbiDateString.equals("NaN"))
				|| ncbiDateString.isEmpty()
				|| ncbiDateString.startsWith("Add")
				|| ncbiDateString.startsWith("Univ")
				|| ncbiDateString.startsWith("OpGen")) {
			return ncbiDate;
		}
		int date = 0;
		int month = 0;
		int year = 0;
		int splitterCounter = 0;
		String dateSplitter = "";
		// Expects "Mon dd yyyy". Empty pieces from repeated spaces are skipped, tokens after the
		// third are ignored, and the year is taken as written.
		String[] dateSplitters = ncbiDateString.split(" ");
		for (int index = 0; index < dateSplitters.length; index++) {
			dateSplitter = dateSplitters[index].trim();
			if (!dateSplitter.isEmpty()) {
				if (splitterCounter == 0) {
					month = ToolBox.getThreeLetterMonthsVsNumberMap().get(
							dateSplitter.toLowerCase());
				}
				if (splitterCounter == 1) {
					date = Integer.parseInt(dateSplitter);
				}
				if (splitterCounter == 2) {
					year = Integer.parseInt(dateSplitter);
				}
				splitterCounter++;

			}
		}
		Calendar cal = new GregorianCalendar();
		cal.clear();
		cal.set(year, month, date);
		ncbiDate = cal.getTime();
		return ncbiDate;

	}
	
	@Override
	public void processMatrix(){
		mergeGenomeSizes();
	}

	/**
	 * Merges the genome sizes found in NCBI and IMG. Colums of input genome
	 * size table:
	 * <ol>
	 * <li>NCBI genome size
	 * <li>IMG genome size
	 * <li>NCBI taxon id
	 * <li>NCBI taxon name
	 * <li>IMG taxon name
	 * <li>NCBI date
	 * <li>IMG date
	 * </ol>
	 */
	public void mergeGenomeSizes() {
		int rowIndex = 0;
		int colIndex = 0;

		int ncbiGenomeSize = 0;
		int imgGenomeSize = 0;
		double mergedGenomeSize = 0;

		String mergedTaxonName = "";
		String ncbiTaxonName = "";
		String imgTaxonName = "";
		int ncbiTaxonId = 0;

		Date ncbiDate = new Date();
		Date imgDate = new Date();

		int mergedTableRowCounter = 0;
		double two = 2.0;
		String source = "";
		// initialize mergedTable
		long[] dimensions = new long[2];
		dimensions[0] = super.getInputMatrix().getSize()[0];
		// Four output columns. The row count equals the input's, which is enough because each data
		// row adds at most one row after the header. Rows left unfilled when taxa are omitted stay
		// at the end.
		dimensions[1] = 4;

		super.setOutputMatrix(new DefaultDenseObjectMatrix2D(dimensions));
		super.getOutputMatrix().setAsString("NCBI_taxon_id", mergedTableRowCounter, 0);
		super.getOutputMatrix().setAsString("taxon_name", mergedTableRowCounter, 1);
		super.getOutputMatrix().setAsString("genome_size", mergedTableRowCounter, 2);
		super.getOutputMatrix().setAsString("data_source", mergedTableRowCounter, 3);

		++mergedTableRowCounter;

		// Merging relies on a row's coordinates being visited in column order, so columns 0 to 5
		// are read before column 6 triggers the merge. The column 6 date block must stay before
		// the merge block for the same reason.
		for (long[] pos : super.getInputMatrix().allCoordinates()) {
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			if (rowIndex > 0) { // skip the header row
				if (colIndex == 0) {
					ncbiGenomeSize = super.getInputMatrix().getAsInt(pos);
				}
				if (colIndex == 3) {
					ncbiTaxonName = super.getInputMatrix().getAsString(pos);
				}
				if (colIndex == 2) {
					ncbiTaxonId = super.getInputMatrix().getAsInt(pos);
				}
				if (colIndex == 1) {
					imgGenomeSize = super.getInputMatrix().getAsInt(pos);
				}
				if (colIndex == 4) {
					imgTaxonName = super.getInputMatrix().getAsString(pos);
				}
				if (colIndex == 6) {
					imgDate = imgStringToDate(super.getInputMatrix().getAsString(pos));
				}

				if (colIndex == 5) {
					ncbiDate = ncbiStringToDate(super.getInputMatrix().getAsString(pos));
				}
				if (colIndex == 6) { // for the last entry of the table
					// -100 marks a missing genome size. Resetting here means a row with neither
					// size, or one dropped by the strategy, adds no output row; name and source
					// may keep the previous row's values but are then not written.
					mergedGenomeSize = -100;
					if (ncbiGenomeSize != -100 && imgGenomeSize != -100) {
						// case 1: genome size in both tables present
						if (ncbiGenomeSize != imgGenomeSize) {
							// case 1.1: genome size different, look for most
							// recent genome sequencing
							if (getMergeStrategy().equals(IN_DOUBT_MORE_RECENT_GENOME)) {
								// take younger genome
								if (ncbiDate.after(imgDate)) {
									mergedTaxonName = ncbiTaxonName;
									mergedGenomeSize = ncbiGenomeSize;
									source = NCBI_DATA_SOURCE_MORE_RECENT;
								} else if (imgDate.after(ncbiDate)) {
									mergedTaxonName = imgTaxonName;
									mergedGenomeSize = imgGenomeSize;
									source = IMG_DATA_SOURCE_MORE_RECENT;
								} else {
									// case 1.2: both genomes have same date
									getLogger().warn(
											"Genome size for " + ncbiTaxonName
											+ " in NCBI is " + ncbiGenomeSize
											+ ", in IMG "
											+ imgGenomeSize
											+ " Both genomes have the same date. "+
											"The average genome size is caluclated now.");

									// take average of both readings
									mergedTaxonName = ncbiTaxonName;
									// Doubles keep the half and avoid int overflow in the sum,
									// e.g. 4000001 and 4000002 give 4000001.5.
									mergedGenomeSize = ((Integer.valueOf(ncbiGenomeSize).doubleValue() + Integer
											.valueOf(imgGenomeSize).doubleValue()) / two);
									source = IMG_NCBI_AVG_SOURCE;
								}
								// case 1.3 if genome sizes are different calculate
								// average
							} else if (getMergeStrategy().equals(IN_DOUBT_AVERAGE)) {
								mergedGenomeSize = ((Integer.valueOf(ncbiGenomeSize).doubleValue() + Integer
										.valueOf(imgGenomeSize).doubleValue()) / two);
								mergedTaxonName = ncbiTaxonName;
								source = (IMG_NCBI_AVG_SOURCE);
								// case 1.4 if genome sizes are different, add no
								// genome size to table
							} else if (getMergeStrategy().equals(IN_DOUBT_NONE)) {
								mergedGenomeSize = -100;
								// case 1.5 if genome sizes are different take IMG
								// genome sizes
							} else if (getMergeStrategy().equals(IN_DOUBT_IMG)) {
								mergedGenomeSize = imgGenomeSize;
								mergedTaxonName = imgTaxonName;
								source = IMG_PREFERRED;
								// case 1.6 if genome sizes are different take NCBI
								// genome sizes
							} else if (getMergeStrategy().equals(IN_DOUBT_NCBI)) {
								mergedGenomeSize = ncbiGenomeSize;
								mergedTaxonName = ncbiTaxonName;
								source = NCBI_PREFERRED;
							} else {
								getLogger().error(
										"Merging strategy " + getMergeStrategy()
										+ " unknown! Genomes for taxon "
										+ ncbiTaxonName + " are omitted.");
								mergedGenomeSize = -100;
							}
							// case 2: if genome sizes are identical take the
							// NCBI entry
						} else {
							mergedGenomeSize = ncbiGenomeSize;
							mergedTaxonName = ncbiTaxonName;
							source = IMG_NCBI_IDENTICAL_SOURCE;
						}
						// case 3: if one of the two genome sizes is not found
						// take the one found
					} else if (ncbiGenomeSize != -100) {
						mergedGenomeSize = ncbiGenomeSize;
						mergedTaxonName = ncbiTaxonName;
						source = NCBI_DATA_SOURCE_ONLY;
					} else if (imgGenomeSize != -100) {
						mergedGenomeSize = imgGenomeSize;
						mergedTaxonName = imgTaxonName;
						source = IMG_DATA_SOURCE_ONLY;
					}

					// add new row to table
					if (mergedGenomeSize != -100) {
						// Column 0 always holds the NCBI taxon id, also when the IMG size or name
						// was chosen.
						super.getOutputMatrix().setAsInt(ncbiTaxonId, mergedTableRowCounter, 0);
						super.getOutputMatrix().setAsString(mergedTaxonName, mergedTableRowCounter, 1);
						super.getOutputMatrix().setAsDouble(mergedGenomeSize, mergedTableRowCounter, 2);
						super.getOutputMatrix().setAsString(source, mergedTableRowCounter, 3);
						++mergedTableRowCounter;
					}
					// if no valid genome size is found omit
				}
			}
		}
	}

	/**
	 * Compared with equals, so the value must match one of the IN_DOUBT constants exactly; any
	 * other value drops every taxon whose two sizes differ. It takes effect only if set before
	 * mergeGenomeSizes.
	 */
	public void setMergeStrategy(String _mergeStrategy) {
		this._mergeStrategy = _mergeStrategy;
	}

	public String getMergeStrategy() {
		return _mergeStrategy;
	}
	
	
	public static void main(String[] args){
		String ncbiGenomeSizeLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		String imgGenomeSizeLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Data/IMG/genome_export_finished_microbes_viruses_merged.csv";

		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(ncbiGenomeSizeLocation, ";");
		preprocessor.processMatrix();
		GenomeSizeParser parser = new GenomeSizeParser(imgGenomeSizeLocation, ";", preprocessor.getOutputMatrix());
		parser.combineGenomeSizes();
		GenomeSizeMerger merger = new GenomeSizeMerger(parser.getOutputMatrix());
		// Same work as processMatrix, which only delegates here.
		merger.mergeGenomeSizes();
		try {
			merger.getOutputMatrix().exportToFile("mergedMat.txt");
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
