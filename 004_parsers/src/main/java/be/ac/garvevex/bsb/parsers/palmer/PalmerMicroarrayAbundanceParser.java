/*
 * Rewrites a taxon-by-sample abundance matrix into standard names. parse turns each sample header
 * "<index> - <date>" into "Baby<index>-<hours>h" and stores the baby index and life event as
 * column annotations. It drops columns starting with "BABY" and, unless kept, non-baby samples. It
 * renames taxon rows to "TaxonID-<dotted lineage>" with the taxon name annotated, and can keep a
 * single lineage depth, drop late time points and remove the weight row and column. Each filtering
 * step replaces the shared data matrix through setData. parse must run before
 * getSubMatrixForGivenBaby and the export, because they match on the rewritten "Baby<n>" names.
 */
package be.ac.garvevex.bsb.parsers.palmer;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class PalmerMicroarrayAbundanceParser
{
	public static String[] TIME_POINT_SUFFICES = new String[]{" (Avg)", "r", " : 1d PF", " +1d Am/Cl + Az (Avg)", " : PF + 9d", " : 25d PF", " : 32d PF", " 7 : PF + 9d", " : PF", " : PF2", " : PF3", " : 6d post Amox", " : 1d post Amox", "B", "Br"};
	
	public static String[] TIME_POINTS = new String[]{"Day ~0", 
													  "Day 1B", 
													  "Day 3",
													  "Day 4",
													  "Day 5",
													  "Day 6",
													  "Day 7",
													  "Day 8",
													  "Day 9",
													  "Day 10",
													  "Day 11",
													  "Day 12",
													  "Day 13",
													  "Week 3",
													  "Week 3.5",
													  "Week 4",
													  "Week 5",
													  "Week 5.5",
													  "Week 6",
													  "Week 7",
													  "Week 8",
													  "Week 8.5",
													  "Week 9",
													  "Week 9.5",
													  "Week 10.5",
													  "Week 11",
													  "Week 11.5",
													  "Week 12",
													  "Week 12.5",
													  "Week 13",
													  "Week 14",
													  "Week 15",
													  "Week 16",
													  "Week 17",
													  "Month 4",
													  "Month 4.75",
													  "Month 5",
													  "Month 5.5",
													  "Month 6",
													  "Month 6.25",
													  "Month 7",
													  "Week 19",
													  "Week 20",
													  "Year 1",
													  "Year 1.25",
													  "Year 1.5"};
	
	/**
	 * Words that parse strips from the date part of a header. A header containing any of them
	 * counts as a non-baby sample.
	 */
	public static String[] INSTANCES = new String[]{"Mom", "Dad", "Sib", "Vag", "Vag/R", "Vag (Avg)", "Milk"};
	
	public static String DOMAIN = "domain";
	public static String PHYLUM = "phylum";
	public static String CLASS = "class";
	public static String ORDER = "order";
	public static String FAMILY = "family";
	public static String GENUS = "genus";
	public static String SPECIES = "species";
	
	/**
	 * The position in this array plus one is the number of dotted lineage parts a row needs to be
	 * kept at that level, e.g. GENUS at index 5 needs 6 parts.
	 */
	public static String[] SUPPORTED_TAXONOMIC_LEVELS = new String[]{DOMAIN, PHYLUM, CLASS, ORDER, FAMILY, GENUS, SPECIES};
	
	private static String BABY_INDEX_ATTRIBUTE = "baby_index"; //defined during the parsing
	private static String LIFE_EVENT_ATTRIBUTE = "event";
	
	private static String TAXON_NAME_ATTRIBUTE = "taxon_name";
	
	private static String BABY_PREFIX = "Baby";
	private static String BABY_SEPARATOR = "BABY";
	
	/**
	 * Event markers looked for in the date part of a header. The one that matches is stored as the
	 * column's event annotation.
	 */
	private static String AVG_EVENT = "(Avg)";
	private static String R_EVENT = "r";
	private static String B_EVENT = "B";
	private static String BR_EVENT = "Br";
	
	//-----------------------------------
	// Class members
	//-----------------------------------
	//the raw or the parsed data matrix
	private Matrix _data = new Matrix();
	//alignment of time points between babies; currently unused
	private boolean _alignBabies = false;
	//if it is set to true, the parser will also keep the samples where it is not clear to which baby they belong (e.g. the one with colsuffix Vag (Avg))
	private boolean _keepNonBabySamples = false;
	//if set to value greater than 0, only samples up to the specified value (in hours) will be kept
	private int _maxTimePointInHours = 0;
	//put to "" if discard nothing - otherwise, keep particular taxonomic level during parsing (for instance: genus, species...)
	private String _keepTaxonomicLevel = "";
	//indicates whether the GWEIGHT and EWEIGHT rows should be removed
	private boolean _removeGAndEWeight = false;
	//indicates whether the matrix has been parsed
	private boolean _parsed = false;
	private Logger _logger = Logger.getLogger(this.getClass().getPackage().getName());
	
	public PalmerMicroarrayAbundanceParser() {}
	
	/**
	 * Loads the matrix only. Names stay raw until parse is called.
	 */
	public PalmerMicroarrayAbundanceParser(String matrixLocation)
	{
		getData().readMatrix(matrixLocation, false);
	}
	
	//-----------------------------------
	// Getters & setters
	//-----------------------------------
	public void setData(Matrix data) {_data = data;}
	public Matrix getData() {return _data;}
	
	//-----------------------------------
	// Class methods
	//-----------------------------------
	//DAY - WEEK - MONTH - YEAR
	private double converteDateStringToTimeInHours(String date)
	{
		// Stays NaN when the date is empty, the number cannot be parsed or the unit is not Day,
		// Week, Month or Year. A month counts as 30 days and a year as 365.
		double timeInHours = Double.NaN;
		if(!date.isEmpty())
		{	
			String timeUnit = date.split(" ")[0].trim();
			try
			{
				// Expects "<unit> <number>". For example, "Week 3.5" gives 3.5 * 24 * 7 = 588
				// hours.
				double multiplicator = Double.parseDouble(date.split(" ")[1].trim());
				if(timeUnit.equals("Day"))
					timeInHours = multiplicator * 24;
				else if(timeUnit.equals("Week"))
					timeInHours = multiplicator * 24 * 7;
				else if(timeUnit.equals("Month"))
					timeInHours = multiplicator * 24 * 30;
				else if(timeUnit.equals("Year"))
					timeInHours = multiplicator * 24 * 365;
			}
			catch(NumberFormatException e) {System.err.println("Could not parse date " + date);}
		}
		else System.err.println("Empty date!");
		return timeInHours;
	}
	
	private double getHoursFromParsedColumnName(String colName)
	{
		// Inverse of the name built in parse. "Baby3-588.0h" splits on "-" into "588.0h", which
		// gives 588.0. A name built from NaN hours gives "NaNh", which parses back to NaN.
		String hours = colName.split("-")[1];
		hours = hours.replace("h", "");
		return Double.parseDouble(hours);
	}
	
	//change column names from "Sample Name" to BabyX-TimeInHours
	public void parse()
	{
		_logger.info("Start parsing Palmer matrix...");
		String columnName = "";
		String dateString = "";
		String babyIndexStr = "";
		int babyIndex = 0;
		double hours = 0;
		
		ArrayTools.arrayToSet(TIME_POINT_SUFFICES);
		Set prefixes = ArrayTools.arrayToSet(INSTANCES);
		
		String event = "";
		
		Set<Integer> columnIndicesToRemove = new HashSet<Integer>();

		for(int colIndex=0; colIndex < _data.getMatrix().columns(); colIndex++)
		{
			columnName = getData().getColName(colIndex);
			event = "";
			// The GWEIGHT column keeps its name and gets no annotations. Later steps skip or drop
			// column 0 as that column.
			if(!columnName.equals("GWEIGHT"))
			{
				// Columns whose name starts with "BABY" are not renamed and are always removed.
				if(!columnName.startsWith(BABY_SEPARATOR))
				{
					// "3 - Week 3.5" gives baby 3. The combined label "14/15" is mapped to 29,
					// which lies outside the 1..15 range used for export.
					babyIndexStr = columnName.split(" - ")[0].trim();
					if(!babyIndexStr.equals("14/15"))
						babyIndex = Integer.parseInt(babyIndexStr);
					else
						babyIndex = 29;
					
					dateString = columnName.split(" - ")[1];
					//Detect events
					if(dateString.contains(":"))
					{
						event = dateString.split(":")[1].trim();
						dateString = dateString.split(":")[0].trim();
					}
					else if(dateString.contains(AVG_EVENT))
					{
						dateString = dateString.replace(AVG_EVENT, "").trim();
						event = AVG_EVENT;
					}
					else if(dateString.endsWith(R_EVENT) && !dateString.endsWith(BR_EVENT))
					{
						dateString = dateString.substring(0, dateString.length() - 1);
						event = R_EVENT;
					}
					else if(dateString.endsWith(B_EVENT))
					{
						dateString = dateString.replace(B_EVENT, "").trim();
						event = B_EVENT;
					}
					else if(dateString.endsWith(BR_EVENT))
					{
						dateString = dateString.replace(BR_EVENT, "").trim();
						event = BR_EVENT;
					}
					else if(dateString.contains("~"))
					{
						dateString = dateString.replace("~", "");
						 _logger.warn("Date " + dateString + " contained a tilde.");
					}
				
					//Strip dateString from the instance (replace "Mom" "Dad" ...)
					for(Object prefix : prefixes)
					{
						// Set iteration order is unspecified, and every contained prefix is
						// stripped in turn. A date left ending in "/R" is emptied, so its hours
						// become NaN.
						if(dateString.contains(prefix.toString()))
						{
							dateString = dateString.replace(prefix.toString(), "").trim();
							if(dateString.endsWith("/R"))
								dateString = "";
							// The column is still renamed and annotated here, and is removed with
							// the others after the loop.
							if(!_keepNonBabySamples)
							{
								_logger.info("Removing non-baby sample from " + prefix);
								columnIndicesToRemove.add(colIndex);
							}
						}
					}
				
					hours = converteDateStringToTimeInHours(dateString);
					
					// The hours are a double, so 588 hours gives the name "Baby3-588.0h".
					columnName = BABY_PREFIX + babyIndex + "-" + hours + "h";
					getData().setColName(colIndex, columnName);
					getData().setColumnMetaAnnotation(colIndex, BABY_INDEX_ATTRIBUTE, babyIndex);
					getData().setColumnMetaAnnotation(colIndex, LIFE_EVENT_ATTRIBUTE, event);
				}
				else
					columnIndicesToRemove.add(colIndex);//column with average baby - deselect
			}
		}
		//remove the columnns with indices that were added to the columnIndicesToRemove set
		setData(MatrixToolsProvider.getSubMatrixWithoutColIndices(getData(), columnIndicesToRemove)); // set minus of column indices to remove
			
		//Removing rows
		Set<String> rowsToRemove = new HashSet<String>();
		// EWEIGHT is removed as a row by name, while GWEIGHT is handled as column 0 at the end.
		if(isRemoveGAndEWeight())
			rowsToRemove.add("EWEIGHT");
		
		// Holds the dotted lineage parts of the current data row and is only read for rows after
		// row 0.
		String[] taxonLevels = (String[])null;
		
		//change rownames into TaxonID, following the additional column
		//split rowName by taxon names: domain.phylum.class.order.family.genus.species
		String rowName="";
		String taxonName = "";
		for(int rowIndex=0; rowIndex < getData().getMatrix().rows(); rowIndex++)
		{	
			// Row 0 is the weights row and keeps its name, with an empty taxon name annotation.
			rowName = getData().getRowName(rowIndex);
				
			//the first row is the list of weights
			if(rowIndex > 0)
			{
				// "a.b.c.d.e.f Name" gives the taxon name "Name", six lineage parts and the row
				// name "TaxonID-a.b.c.d.e.f". Only the first word after the first space is kept as
				// the name.
				taxonName = rowName.split(" ")[1].trim();
				rowName = rowName.split(" ")[0].trim();
				taxonLevels = rowName.split("\\.");
				rowName = "TaxonID-"+rowName;
			}
				
			getData().setRowName(rowIndex, rowName);
			getData().setRowMetaAnnotation(rowIndex, TAXON_NAME_ATTRIBUTE, taxonName);
			
			// The names stored for removal are the renamed "TaxonID-" names, which match the rows
			// because setRowName has already run. A level string not listed here removes nothing.
			if(!getKeepTaxonomicLevel().isEmpty())
			{
				if(rowIndex > 0)
				{
					//discard rows with rowID that does not belong to the specified taxonomic level
					if(getKeepTaxonomicLevel().equals(DOMAIN))
					{
						if(taxonLevels.length != 1)
							rowsToRemove.add(rowName);
					}
					else if(getKeepTaxonomicLevel().equals(PHYLUM))
					{
						if(taxonLevels.length != 2)
							rowsToRemove.add(rowName);
					}
					else if(getKeepTaxonomicLevel().equals(CLASS))
					{
						if(taxonLevels.length != 3)
							rowsToRemove.add(rowName);
					}
					else if(getKeepTaxonomicLevel().equals(ORDER))
					{
						if(taxonLevels.length != 4)
							rowsToRemove.add(rowName);
					}
					else if(getKeepTaxonomicLevel().equals(FAMILY))
					{
						if(taxonLevels.length != 5)
							rowsToRemove.add(rowName);
					}
					else if(getKeepTaxonomicLevel().equals(GENUS))
					{
						if(taxonLevels.length != 6)
							rowsToRemove.add(rowName);
					}
					else if(getKeepTaxonomicLevel().equals(SPECIES))
					{
						if(taxonLevels.length != 7)
							rowsToRemove.add(rowName);
					}
				}
			}
		}
		
		// The row submatrix is built only when a row could have been queued for removal.
		if(!getKeepTaxonomicLevel().isEmpty() || isRemoveGAndEWeight())
		{
			setData(MatrixToolsProvider.getSubmatrixWithoutRows(getData(), rowsToRemove));
		}
		
		//remove columns with time superior to a given threshold
		if(getMaxTimePointInHours() > 0)
		{
			Set<Integer> colIndicesToDiscard = new HashSet<Integer>();
			double timeInHours = 0;
			//1) select columns that contain timepoints above the maximum
			for(int colIndex=1; colIndex < getData().getMatrix().columns(); colIndex++)
			{
				timeInHours = getHoursFromParsedColumnName(getData().getColName(colIndex));
				System.out.println("column " + getData().getColName(colIndex));
				// With 2016 hours (12 weeks), "Baby3-2184.0h" (13 weeks) is discarded. A NaN time
				// compares false here, so columns with unparsed dates are kept.
				if(timeInHours > getMaxTimePointInHours())
				{
					colIndicesToDiscard.add(colIndex);
					System.out.println("discarding time in hours " + timeInHours);
				}
				else
					System.out.println("keeping time in hours " + timeInHours);
			}
			//2) create new submatrix without those columns
			System.out.println("Discarding columns " + colIndicesToDiscard);
			setData(MatrixToolsProvider.getSubMatrixWithoutColIndices(getData(), colIndicesToDiscard));
		}
		
		//Remove GWEIGHT
		if(isRemoveGAndEWeight())
		{
			// Copies every column except column 0 into a new matrix, then carries over the row
			// names, metadata and matrix name.
			Matrix subMatrix = new Matrix(getData().getMatrix().rows(), getData().getMatrix().columns() - 1);
			int subMatColCounter = 0;
			for(int colIndex=1; colIndex < getData().getMatrix().columns(); colIndex++)
			{
				subMatrix.setColName(subMatColCounter, getData().getColName(colIndex));
				subMatrix.setColumn(subMatColCounter, getData().getMatrix().viewColumn(colIndex).toArray());
				subMatColCounter++;
			}
			subMatrix.setRowNames(getData().getRowNames());
			getData().copyMetadataToTargetMatrix(subMatrix);
			subMatrix.setName(getData().getName());
			setData(subMatrix);
		}
		
		// Checked by getSubMatrixForGivenBaby, which only logs an error when parse has not run.
		_parsed = true;
	}//END: parse method
	
	//Accepts a taxonomic type
	public void setKeepTaxonomicLevel(String _keepTaxonomicLevel) {this._keepTaxonomicLevel = _keepTaxonomicLevel;}
	public String getKeepTaxonomicLevel() {return _keepTaxonomicLevel;}
	
	public void setRemoveGAndEWeight(boolean _removeGAndEWeight) {this._removeGAndEWeight = _removeGAndEWeight;}
	public boolean isRemoveGAndEWeight() {return _removeGAndEWeight;}
	
	public void setMaxTimePointInHours(int _maxTimePointInHours) {this._maxTimePointInHours = _maxTimePointInHours;}
	public int getMaxTimePointInHours() {return _maxTimePointInHours;}
	
	
	/**
	 * Out-of-range indices and unparsed data are logged but still processed. The comparison is on
	 * the whole part before "-", so baby 1 matches "Baby1-24.0h" but not "Baby10-24.0h".
	 */
	public Matrix getSubMatrixForGivenBaby(int babyIndex)
	{
		if(!_parsed)
			_logger.error("Parse matrix first to standardize column names!");
		if(babyIndex < 1 || babyIndex > 15)
			_logger.error("The baby index should range from 1 to 15!");
		
		String colName = "";
		String babyIndexPart = "";
		Set<Integer> columnsToKeep = new HashSet<Integer>();
		for(int colIndex=0; colIndex < getData().getMatrix().columns(); colIndex++)
		{
			colName = getData().getColName(colIndex);
			babyIndexPart = colName.split("-")[0];
			if(babyIndexPart.equals(BABY_PREFIX + babyIndex))
				columnsToKeep.add(colIndex);
		}
		return MatrixToolsProvider.getSubMatrixWithColIndices(getData(), columnsToKeep);
	}//END: getSubMatrixForGivenBaby method
	
	//TODO: implement iterator to allow for loop instead of hard-coding number of iterations!
	public void exportSubmatricesForAllBabiesToGivenFolder(String folderLocation, boolean writeRowNames, boolean writeColNames)
	{
		Matrix subMatrix = null;
		// Writes one file "Baby<n>.txt" for each index from 1 to 15, whatever columns each baby
		// has. Columns of index 29 are never exported.
		for(int babyIndex = 1; babyIndex <= 15; babyIndex++)
		{
			subMatrix = getSubMatrixForGivenBaby(babyIndex);
			subMatrix.writeMatrix(folderLocation + PathwayinferenceConstants.PATH_SEPARATOR + BABY_PREFIX + babyIndex + ".txt", "\t", writeRowNames, writeColNames);
		}
	}
	
	/**
	 * Reads the matrix, prints a few corner entries with their row and column names, then parses
	 * and exports one file per baby.
	 */
	public static void main(String[] args)
	{
		String palmerInput = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Collaborations/Partner_Lab/Data/Palmer_PLoSBiology_2007/Palmer_PLoSBio_S4_cut.txt";
		
		Matrix palmerMatrix = new Matrix();
		palmerMatrix.readMatrix(palmerInput, false);
		System.out.println("Entry 0,0 (should be NaN):");
		System.out.println(palmerMatrix.getRowName(0));
		System.out.println(palmerMatrix.getColName(0));
		System.out.println(palmerMatrix.getMatrix().get(0, 0));
		System.out.println("Entry 0,1:");
		System.out.println(palmerMatrix.getRowName(0));
		System.out.println(palmerMatrix.getColName(1));
		System.out.println(palmerMatrix.getMatrix().get(0, 1));
		System.out.println("Entry 1,1:");
		System.out.println(palmerMatrix.getRowName(1));
		System.out.println(palmerMatrix.getColName(1));
		System.out.println(palmerMatrix.getMatrix().get(1, 1));
		System.out.println("Entry 1,2:");
		System.out.println(palmerMatrix.getRowName(1));
		System.out.println(palmerMatrix.getColName(2));
		System.out.println(palmerMatrix.getMatrix().get(1, 2));
		
		//Test PalmerParser
		PalmerMicroarrayAbundanceParser parser = new PalmerMicroarrayAbundanceParser();
		parser.setData(palmerMatrix);
		parser.setRemoveGAndEWeight(true);//remove GWEIGHT and EWEIGHT
		// 24 * 7 * 12 = 2016 hours.
		parser.setMaxTimePointInHours(24*7*12);//only keep samples that are at most twelve weeks old
		parser.setKeepTaxonomicLevel(PalmerMicroarrayAbundanceParser.GENUS);//discard taxa not at genus level
		parser.parse();
		String babyFolder = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Collaborations/Partner_Lab/Data/Palmer_PLoSBiology_2007/PalmerParsed/babies-genus-level-truncated-named";
		parser.exportSubmatricesForAllBabiesToGivenFolder(babyFolder, true, true);//write names on both rows and columns
	}
}
