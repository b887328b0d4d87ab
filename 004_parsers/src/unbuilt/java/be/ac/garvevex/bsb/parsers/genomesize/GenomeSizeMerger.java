/*
 * Reduces a combined table of NCBI and IMG genome sizes to one size per taxon. Each input row
 * after header row 0 holds the NCBI size in column 0, the IMG size in 1, the NCBI taxon id in 2,
 * the NCBI name in 3, the IMG name in 4, the NCBI date in 5 and the IMG date in 6. Cell values are
 * gathered into locals as coordinates are visited, and reaching column 6 decides and writes the
 * row. A size of -100 means missing, and when both sizes exist but differ the merge strategy picks
 * the result. The output is a four-column table with its own header row.
 */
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

public class GenomeSizeMerger extends GenericObjectMatrixProcessor
{
	/**
	 * Strategies for when both sizes exist but differ: take IMG, take NCBI, drop the taxon,
	 * average both, or take the source with the later date.
	 */
	public static String IN_DOUBT_IMG = "img";
	public static String IN_DOUBT_NCBI = "ncbi";
	public static String IN_DOUBT_NONE = "none";
	public static String IN_DOUBT_AVERAGE = "img_ncbi";
	public static String IN_DOUBT_MORE_RECENT_GENOME = "most_recent";
	
	public static String DEFAULT_MERGE_STRATEGY = IN_DOUBT_MORE_RECENT_GENOME;
	
	/**
	 * Passed to ToolBox together with the year part of an IMG date to build a full year.
	 */
	public static int CURRENT_CENTURY = 2000;
	
	/**
	 * Labels written to the data_source column, telling which rule produced each merged size.
	 */
	public static String IMG_DATA_SOURCE_ONLY = "img_only";
	public static String IMG_PREFERRED = "img_pref";
	public static String NCBI_PREFERRED = "ncbi_pref";
	public static String NCBI_DATA_SOURCE_ONLY = "ncbi_only";
	public static String NCBI_DATA_SOURCE_MORE_RECENT = "ncbi_more_recent";
	public static String IMG_DATA_SOURCE_MORE_RECENT = "img_more_recent";
	public static String IMG_NCBI_AVG_SOURCE = "img_ncbi_avg";
	public static String IMG_NCBI_IDENTICAL_SOURCE = "img_ncbi_ident";

	/**
	 * Compared by equals against the IN_DOUBT constants. Any other value logs an error and drops
	 * every taxon whose two sizes differ.
	 */
	private String _mergeStrategy = DEFAULT_MERGE_STRATEGY;
	
	public GenomeSizeMerger(Matrix combinedGenomeSizes)
	{
		super.setInputMatrix(combinedGenomeSizes);
	}
	
	
	/**
	 * Reads an IMG date of the form day-month-year, for example 15-mar-12: 15 becomes the day, mar
	 * is looked up lower-cased in the three-letter month map, and 12 is expanded with
	 * CURRENT_CENTURY. Null, NaN, empty strings and strings starting with Add, Univ or OpGen give
	 * the current time instead. Under the most-recent strategy, a missing date therefore beats any
	 * earlier parsed one.
	 */
	private Date imgStringToDate(String imgDateString)
	{
		Date imgDate = new Date();
		
		if (imgDateString == null || imgDateString.equals("NaN") || imgDateString.isEmpty() || imgDateString.startsWith("Add") || imgDateString.startsWith("Univ") || imgDateString.startsWith("OpGen"))
		{
			return imgDate;
		}
		
		int date = 0;
		int month = 0;
		int year = 0;
		
		String[] dateSplitters = imgDateString.split("-");
		
		// Parts past the third are ignored, and missing parts leave the day, month or year at 0.
		for (int index=0; index<dateSplitters.length; index++)
		{
			if (index==0)
				date = Integer.parseInt(dateSplitters[index]);
			
			if (index==1)
				month = ToolBox.getThreeLetterMonthsVsNumberMap().get(dateSplitters[index].toLowerCase());
			
			if (index==2)
				year = ToolBox.getFullForPartialYearGivenCentury(dateSplitters[index], CURRENT_CENTURY);
		}
		
		// Only year, month and day are set, so the time of day is midnight.
		Calendar cal = new GregorianCalendar();
		cal.clear();
		cal.set(year, month, date);
		imgDate = cal.getTime();
		return imgDate;
	}
	
	
	/**
	 * Reads an NCBI date of the form month day year, split on spaces, for example Mar  5 2012.
	 * Empty tokens from repeated spaces are skipped, so splitterCounter counts only real tokens:
	 * mar gives the month, 5 the day and 2012 the year, which is taken as a full year. The same
	 * fallback strings as in the IMG reader give the current time.
	 */
	private Date ncbiStringToDate(String ncbiDateString)
	{
		Date ncbiDate = new Date();
		
		if (ncbiDateString == null || ncbiDateString.equals("NaN") || ncbiDateString.isEmpty() || ncbiDateString.startsWith("Add") || ncbiDateString.startsWith("Univ") || ncbiDateString.startsWith("OpGen"))
		{
			return ncbiDate;
		}
		
		int date = 0;
		int month = 0;
		int year = 0;
		
		int splitterCounter = 0;
		String dateSplitter = "";
		String[] dateSplitters = ncbiDateString.split(" ");
		
		for (int index=0; index<dateSplitters.length; index++)
		{
			dateSplitter = dateSplitters[index].trim();
			
			if(!dateSplitter.isEmpty())
			{
				if (splitterCounter==0)
					month = ToolBox.getThreeLetterMonthsVsNumberMap().get(dateSplitter.toLowerCase());
				
				if (splitterCounter==1)
					date = Integer.parseInt(dateSplitter);
				
				if (splitterCounter==2)
					year = Integer.parseInt(dateSplitter);
				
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
	public void processMatrix()
	{
		mergeGenomeSizes();
	}
	
	public void mergeGenomeSizes()
	{
		
		
		int rowIndex = 0;
		int colIndex = 0;
		
		int ncbiGenomeSize = 0;
		int imgGenomeSize = 0;
		
		double mergedGenomeSize = 0.;
		
		String mergedTaxonName = "";
		String ncbiTaxonName = "";
		String imgTaxonName = "";
		
		int ncbiTaxonId = 0;
		
		Date ncbiDate = new Date();
		Date imgDate = new Date();
		
		
		
		int mergedTableRowCounter = 0;
		double two = 2.;
		String source = "";
		
		// Sized to the input row count, which covers the header plus one row per taxon. Rows of
		// dropped taxa are never written, so the tail of the table can stay empty.
		super.setOutputMatrix(new DefaultDenseObjectMatrix2D(new long[] {super.getInputMatrix().getSize()[0],4}));
		
		super.getOutputMatrix().setAsString("NCBI_taxon_id", new long[] {mergedTableRowCounter, 0});
		super.getOutputMatrix().setAsString("taxon_name", new long[] {mergedTableRowCounter, 1});
		super.getOutputMatrix().setAsString("genome_size", new long[] {mergedTableRowCounter, 2});
		super.getOutputMatrix().setAsString("data_source", new long[] {mergedTableRowCounter, 3});
		
		mergedTableRowCounter += 1;
	
		for (long[] pos : super.getInputMatrix().allCoordinates()) 	
		{
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			
			// Row 0 of the input holds column titles.
			if (rowIndex <= 0)
				continue;
			
			if (colIndex == 0)
				ncbiGenomeSize = super.getInputMatrix().getAsInt(pos);
			
			if (colIndex == 3)
				ncbiTaxonName = super.getInputMatrix().getAsString(pos);
			
			if (colIndex == 2)
				ncbiTaxonId = super.getInputMatrix().getAsInt(pos);
			
			if (colIndex == 1)
				imgGenomeSize = super.getInputMatrix().getAsInt(pos);
			
			if (colIndex == 4)
				imgTaxonName = super.getInputMatrix().getAsString(pos);
			
			if (colIndex == 6)
				imgDate = this.imgStringToDate(super.getInputMatrix().getAsString(pos));
			
			if (colIndex == 5)
				ncbiDate = this.ncbiStringToDate(super.getInputMatrix().getAsString(pos));
			
			// Column 6 is the last one read, so by now every value of this row is set. This
			// depends on the cells of a row being visited in column order.
			if (colIndex == 6)
			{
				
				// -100 marks a missing size. If one source lacks it, the other source is used, and
				// if both lack it the taxon is dropped.
				if (ncbiGenomeSize == -100 || imgGenomeSize == -100)
				{
					if (ncbiGenomeSize != -100)
					{
						mergedGenomeSize = ncbiGenomeSize;
						mergedTaxonName = ncbiTaxonName;
						source = NCBI_DATA_SOURCE_ONLY;	
					}
					else if (imgGenomeSize != -100)
					{
						mergedGenomeSize = imgGenomeSize;
						mergedTaxonName = imgTaxonName;
						source = IMG_DATA_SOURCE_ONLY;
					}
					else
						mergedGenomeSize = -100; // no genome size in either source, omit this taxon
				}
				else if (ncbiGenomeSize != imgGenomeSize)
				{
					
					if (getMergeStrategy().equals(IN_DOUBT_MORE_RECENT_GENOME))
					{
						// Only a strictly later date wins. Equal dates fall through to the
						// average: for example, 4000000 and 4100000 give 4050000.0.
						if (ncbiDate.after(imgDate))
						{
							mergedTaxonName = ncbiTaxonName;
							mergedGenomeSize = ncbiGenomeSize;
							source = NCBI_DATA_SOURCE_MORE_RECENT;
						}
						else
						{
							if (imgDate.after(ncbiDate))
							{
								mergedTaxonName = imgTaxonName;
								mergedGenomeSize = imgGenomeSize;
								source = IMG_DATA_SOURCE_MORE_RECENT;
							}
							else
							{
								this.getLogger().warn("Genome size for "+ncbiTaxonName+" in NCBI is "+ncbiGenomeSize+", in IMG "+imgGenomeSize+" Both genomes have the same date. The average genome size is caluclated now.");
								
								mergedTaxonName = ncbiTaxonName;
								mergedGenomeSize = (Integer.valueOf(ncbiGenomeSize).doubleValue()+Integer.valueOf(imgGenomeSize).doubleValue())/two;
								source = IMG_NCBI_AVG_SOURCE;
							}
							
						}
					}
					else if (getMergeStrategy().equals(IN_DOUBT_AVERAGE))
					{
						mergedGenomeSize = (Integer.valueOf(ncbiGenomeSize).doubleValue()+Integer.valueOf(imgGenomeSize).doubleValue())/two;
						mergedTaxonName = ncbiTaxonName;
						source = IMG_NCBI_AVG_SOURCE;
					}
					else if (getMergeStrategy().equals(IN_DOUBT_NONE))
						mergedGenomeSize = -100;
					else if (getMergeStrategy().equals(IN_DOUBT_IMG))
					{
						mergedGenomeSize = imgGenomeSize;
						mergedTaxonName = imgTaxonName;
						source = IMG_PREFERRED;
					}
					else if (getMergeStrategy().equals(IN_DOUBT_NCBI))
					{
						mergedGenomeSize = ncbiGenomeSize;
						mergedTaxonName = ncbiTaxonName;
						source = NCBI_PREFERRED;
					}
					else
						{
						this.getLogger().error("Merging strategy "+getMergeStrategy()+" unknown! Genomes for taxon "+ncbiTaxonName+" are omitted.");
						mergedGenomeSize = -100;
						}
				}
				else
				{
					// The sizes are equal, so the NCBI name is kept and the source label marks
					// that both sources agree.
					mergedGenomeSize = ncbiGenomeSize;
					mergedTaxonName = ncbiTaxonName;
					source = IMG_NCBI_IDENTICAL_SOURCE;
				}
				
			
				// Only kept taxa take an output row, so output rows are packed with no gaps. The
				// NCBI id is stored as an int and the size as a double, because averages can be
				// fractional.
				if (mergedGenomeSize != -100)
				{
					super.getOutputMatrix().setAsInt(ncbiTaxonId, new long[] {mergedTableRowCounter, 0});
					super.getOutputMatrix().setAsString(mergedTaxonName, new long[] {mergedTableRowCounter, 1});
					super.getOutputMatrix().setAsDouble(mergedGenomeSize, new long[] {mergedTableRowCounter, 2});
					super.getOutputMatrix().setAsString(source, new long[] {mergedTableRowCounter, 3});
					mergedTableRowCounter += 1;
				}
			}
		}
	}
	
	public void setMergeStrategy(String mergeStrategy)
	{
		this._mergeStrategy = mergeStrategy;
	}
	
	
	public String getMergeStrategy()
	{
		return _mergeStrategy;
	}
	
	public static void main(String args[])
	{
		String ncbiGenomeSizeLocation = "/Users/user/Documents/projects/Data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		String imgGenomeSizeLocation = "/Users/user/Documents/projects/Data/IMG/genome_export_finished_microbes_viruses_merged.csv";
		
		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(ncbiGenomeSizeLocation,";");
		preprocessor.processMatrix();
		
		// The preprocessor reworks the NCBI file, and the parser then combines it with the IMG
		// file into the table the merger reads.
		GenomeSizeParser parser = new GenomeSizeParser(ncbiGenomeSizeLocation, imgGenomeSizeLocation, preprocessor.getOutputMatrix());
		parser.combineGenomeSizes();
		
		GenomeSizeMerger merger = new GenomeSizeMerger(parser.getOutputMatrix());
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
