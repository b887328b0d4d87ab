/*
 * Rewrites selected rows of a delimited table of dates into numeric columns, according to a
 * date-treatment mode. parse first turns the reference date string into minutes. In calorie mode
 * it then reads the row of sampling times in a separate pass over the same input with an inner
 * collector. Finally it runs the base class line loop, which hands lines to processLine.
 * processLine converts only rows whose line counter is in the index set, writing minutes relative
 * to the reference, seconds, or NaN; in sampling-date mode it also emits season, month, one-hot
 * season and weekday rows. The reference minutes and sampling times are shared fields, so parse
 * must set them before processLine reads them.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.TimeSeriesHeaderProcessor;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VDPDateParser extends GenericDelimFlatFileParser{

	public static String DEFAULT_REF_DATE = "01/01/2015";
	public static String DEFAULT_DATE_TREATMENT = TimeSeriesHeaderProcessor.VDP_DATES;
	/**
	 * Lists the modes callers may pick; parse and processLine also branch on VDP_STOPWORK_DATE,
	 * which is not in this array.
	 */
	public static String[] SUPPORTED_DATE_TREATMENTS = 
			new String[] {TimeSeriesHeaderProcessor.VDP_DATES, TimeSeriesHeaderProcessor.VDP_SAMPLING_TIME, 
					TimeSeriesHeaderProcessor.VDP_SAMPLING_DATE, TimeSeriesHeaderProcessor.VDP_CALORY_TIME};
	
	/**
	 * Line counter values of the rows to convert; every other row yields an empty string from
	 * processLine.
	 */
	private Set<Integer> _indices = new HashSet<Integer>();
	/**
	 * Line counter value of the row whose entries hold calorie sampling times, column for column;
	 * only calorie mode reads that row.
	 */
	private int _calorieSamplingTimeIndex = 0;
	private String _refDateString= DEFAULT_REF_DATE;
	private String _dateTreatment = DEFAULT_DATE_TREATMENT;
	/**
	 * Reference date in minutes, set by parse for every mode except VDP_SAMPLING_TIME; it stays
	 * null in that mode, whose branch never reads it.
	 */
	private Long _refMinutes;
	/**
	 * Split row of calorie sampling times, filled by the collector; entry i pairs with column i of
	 * each converted row.
	 */
	private String[] _calorieSamplingTimes;
	
	
	public VDPDateParser() {
		super();
		super.init();
	}
	
	/**
	 * Integer division truncates toward zero, so 90000 ms gives 1 and -90000 ms gives -1.
	 */
	public Long convertMsToMinutes(Long ms){
		return ms/(1000*60);
	}
	
	public Long convertMsToSeconds(Long ms){
		return ms/1000;
	}
	
	/**
	 * Collects the calorie sampling times from the row at the calorie sampling time index.
	 */
	private class CalorieSamplingTimesCollector extends GenericDelimFlatFileParser{

		public CalorieSamplingTimesCollector() {
			super();
			super.init();
		}

		@Override
		protected String processLine(String line) {
			// Only the row at the configured index is kept; its columns line up with the converted
			// rows only if both parsers split on the same delimiter.
			if(this.getLineCounter() == getCalorieSamplingTimeIndex()){
				_calorieSamplingTimes = line.split(super.getInputDelimiter());
			}
			// The collector produces no output text of its own.
			return "";
		}
		
		@Override
		public void parse(){
			// Calls goThroughLines directly rather than the outer parse, so no reference-date work
			// happens in this pass.
			super.goThroughLines();
		}
	}
	
	@Override
	public void parse(){
		// Modes that measure against the reference date need it in minutes before any line is
		// processed; VDP_SAMPLING_TIME skips this.
		if(this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_DATES) || 
				this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_CALORY_TIME) || 
				this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_STOPWORK_DATE) ||
				this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_SAMPLING_DATE)){
			Long refMs = TimeSeriesHeaderProcessor.convertTimeStr(this.getRefDateString(), TimeSeriesHeaderProcessor.VDP_DATES, "");
			_refMinutes = this.convertMsToMinutes(refMs);
			System.out.println("Reference time in minutes: "+_refMinutes);
		}
		if(this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_CALORY_TIME)){
			// The sampling times must be loaded before the main pass, since processLine indexes
			// into them for every converted entry.
			CalorieSamplingTimesCollector collector = new CalorieSamplingTimesCollector();
			collector.setInputLocation(this.getInputLocation());
			collector.parse();
			System.out.println("Parsed " + _calorieSamplingTimes.length + " calorie sampling times.");
		}
		super.goThroughLines();
	}
	
	/**
	 * Maps the weekday abbreviation from Date.toString to 1 for Monday through 7 for Sunday; an
	 * unknown key gives null, and unboxing it throws NullPointerException.
	 */
	private int getWeekDayInteger(String day){
		Map<String, Integer> dayVsInt =  new HashMap<String, Integer>();
		dayVsInt.put("Mon", 1);
		dayVsInt.put("Tue", 2);
		dayVsInt.put("Wed", 3);
		dayVsInt.put("Thu", 4);
		dayVsInt.put("Fri", 5);
		dayVsInt.put("Sat", 6);
		dayVsInt.put("Sun", 7);
		return dayVsInt.get(day);
	}
	
	/**
	 * Groups month abbreviations into seasons: Dec to Feb give 1, Mar to May 2, Jun to Aug 3, Sep
	 * to Nov 4, matching the winter, spring, summer and autumn one-hot rows below.
	 */
	private int getSeasonInteger(String month){
		Map<String, Integer> monthVsInt =  new HashMap<String, Integer>();
		monthVsInt.put("Jan", 1);
		monthVsInt.put("Feb", 1);
		monthVsInt.put("Mar", 2);
		monthVsInt.put("Apr", 2);
		monthVsInt.put("May", 2);
		monthVsInt.put("Jun", 3);
		monthVsInt.put("Jul", 3);
		monthVsInt.put("Aug", 3);
		monthVsInt.put("Sep", 4);
		monthVsInt.put("Oct", 4);
		monthVsInt.put("Nov", 4);
		monthVsInt.put("Dec", 1);
		return monthVsInt.get(month);
	}
	
	@Override
	protected String processLine(String line){
		String splitLine = "";
		String yearComplementorStr = "";
		
		// century prefix used to complete the years, depending on the kind of row
		if(line.contains("Consultation")){
			yearComplementorStr = "20";
		}
		else if(line.contains("date.of.birth")){
			yearComplementorStr = "19";
		}
		
		// In sampling-date mode every branch appends to all eight builders, so the extra rows keep
		// the same column count as the converted row.
		if(this.getIndices().contains(this.getLineCounter())){
			// convert the dates of this row according to the date treatment
			String[] splitted = line.split(super.getInputDelimiter());
			// The first column is kept unchanged as the row label.
			String updatedLine = splitted[0];
			String springLine = "spring.sample";
			String summerLine = "summer.sample";
			String autumnLine = "autumn.sample";
			String winterLine = "winter.sample";
			String seasonLine = "sample.season";
			String monthLine = "sample.month";
			String weekLine = "sample.week.day";
			System.out.println("Processing row: "+updatedLine+" of length: " +splitted.length);
			for(int i= 1; i<splitted.length; i++){
				// blank entry
				if(splitted[i].isEmpty()){
					updatedLine += super.getOutputDelimiter()+"NaN";
					weekLine += super.getOutputDelimiter()+"NaN";
					seasonLine += super.getOutputDelimiter()+"NaN";
					springLine += super.getOutputDelimiter()+"NaN";
					summerLine += super.getOutputDelimiter()+"NaN";
					autumnLine += super.getOutputDelimiter()+"NaN";
					winterLine += super.getOutputDelimiter()+"NaN";
					monthLine += super.getOutputDelimiter()+"NaN";
				}
				else if(splitted[i].contains("nm") || 
						splitted[i].equals("NaN") || splitted[i].equals("NA")){
					updatedLine += super.getOutputDelimiter()+"NaN";
					weekLine += super.getOutputDelimiter()+"NaN";
					seasonLine += super.getOutputDelimiter()+"NaN";
					springLine += super.getOutputDelimiter()+"NaN";
					summerLine += super.getOutputDelimiter()+"NaN";
					autumnLine += super.getOutputDelimiter()+"NaN";
					winterLine += super.getOutputDelimiter()+"NaN";
					monthLine += super.getOutputDelimiter()+"NaN";
				}
				else{
					// Make a difference between the different time processing modes
					if(this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_CALORY_TIME)){
						// Each value is joined with a dash to the sampling time from the same
						// column before conversion, so the sampling-time row must have at least as
						// many columns as this one.
						Long ms = TimeSeriesHeaderProcessor.convertTimeStr(splitted[i]+"-"+this._calorieSamplingTimes[i],
								TimeSeriesHeaderProcessor.VDP_CALORY_TIME, "");
						// SPECIAL CASE:
						// This time variable should refer to the time before the actual calory quantity sampling.
						// As such we need to subtract rather than add the time.
						if(ms != Long.MIN_VALUE){
							ms = _refMinutes - convertMsToMinutes(ms);
						}
						if(ms >= 0){
							updatedLine+= super.getOutputDelimiter()+ms;
						}
						else{
							updatedLine+= super.getOutputDelimiter()+"NaN";
						}
					}
					else{
						 // Passes the century prefix chosen above; the calorie branch passes an
						 // empty prefix instead.
						 Long ms = TimeSeriesHeaderProcessor.convertTimeStr(splitted[i], this.getDateTreatment(), yearComplementorStr);
						if(ms != Long.MIN_VALUE){
							if(this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_DATES) || 
									this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_STOPWORK_DATE)){
								// The date variables that are marked with this treatment indicate times since
								// a certain reference point (eg stop of work date).
								// As such, we want to convert these values to negative times prior to the reference date.
								// This means we need to deduct the time in stead of adding it to the reference.
								if(ms < 0){
									ms = Math.abs(convertMsToMinutes(ms));
									ms = ms+_refMinutes;
								}
								else{
									ms = this._refMinutes - convertMsToMinutes(ms);
								}
								System.out.println("Time in minutes since reference: "+ ms);
								// minutes since reference point
								if(ms >= 0){
									updatedLine+= super.getOutputDelimiter()+ms;
								}
								else{
									updatedLine += super.getOutputDelimiter()+"NaN";
								}
							}
							else if(this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_SAMPLING_DATE)){
								// A sampling date after the reference gives a negative difference,
								// which is logged and written as NaN in all eight rows.
								ms = this._refMinutes - convertMsToMinutes(ms);
								if(ms < 0){
									System.err.println("Problematic date for line "+this.getLineCounter() +" and sample "+i+"!");
									updatedLine += super.getOutputDelimiter()+"NaN";
									weekLine += super.getOutputDelimiter()+"NaN";
									seasonLine += super.getOutputDelimiter()+"NaN";
									springLine += super.getOutputDelimiter()+"NaN";
									summerLine += super.getOutputDelimiter()+"NaN";
									autumnLine += super.getOutputDelimiter()+"NaN";
									winterLine += super.getOutputDelimiter()+"NaN";
									monthLine += super.getOutputDelimiter()+"NaN";
								}
								else{
									String dateStr = splitted[i];
									updatedLine+= super.getOutputDelimiter()+ms;
									// Values are read as DDMMYYYY; a seven-character value lacks
									// the leading day zero, so 1032015 becomes 01032015, which is
									// day 1, month index 2, year 2015.
									if(splitted[i].length() < 8){
										dateStr = "0"+dateStr;
									}
									int year = Integer.parseInt(dateStr.substring(4, 8));
									int month = Integer.parseInt(dateStr.substring(2, 4))-1;
									int day = Integer.parseInt(dateStr.substring(0, 2));
									// Calendar months are zero-based, hence the minus one above
									// and plus one when writing the month row; Date.toString
									// starts with English weekday and month abbreviations, which
									// the two lookups read from fields 0 and 1.
									Calendar cal = Calendar.getInstance();
									cal.set(year, month, day);
									Date date = new Date();
									date.setTime(cal.getTimeInMillis());
									int season = getSeasonInteger(date.toString().split(" ")[1]);
									weekLine += super.getOutputDelimiter()+getWeekDayInteger(date.toString().split(" ")[0]);
									monthLine += super.getOutputDelimiter()+(month+1);
									seasonLine += super.getOutputDelimiter()+season;
									// One-hot season rows: exactly one of the four gets 1.0 for
									// each entry.
									if(season == 1){
										winterLine += super.getOutputDelimiter()+"1.0";
									}
									else{
										winterLine += super.getOutputDelimiter()+"0.0";
									}
									if(season == 2){
										springLine += super.getOutputDelimiter()+"1.0";
									}
									else{
										springLine += super.getOutputDelimiter()+"0.0";
									}
									if(season == 3){
										summerLine += super.getOutputDelimiter()+"1.0";
									}
									else{
										summerLine += super.getOutputDelimiter()+"0.0";
									}
									if(season == 4){
										autumnLine += super.getOutputDelimiter()+"1.0";
									}
									else{
										autumnLine += super.getOutputDelimiter()+"0.0";
									}
								}
							}
							else{
								// VDP_SAMPLING_TIME and any other mode write the converted value
								// in seconds, with no reference applied.
								updatedLine+= super.getOutputDelimiter()+convertMsToSeconds(ms);
							}
						}
						else{ // placeholder value for NaN entry
							updatedLine+= super.getOutputDelimiter()+"NaN";
							weekLine += super.getOutputDelimiter()+"NaN";
							seasonLine += super.getOutputDelimiter()+"NaN";
							springLine += super.getOutputDelimiter()+"NaN";
							summerLine += super.getOutputDelimiter()+"NaN";
							autumnLine += super.getOutputDelimiter()+"NaN";
							winterLine += super.getOutputDelimiter()+"NaN";
							monthLine += super.getOutputDelimiter()+"NaN";
						}
					}
				}
			}
			splitLine = updatedLine;
			// If we're treating sampling dates, we want to print 
			// the extracted sample season and week day also
			if(this.getDateTreatment().equals(TimeSeriesHeaderProcessor.VDP_SAMPLING_DATE)){
				// Output is the converted row followed by season, month, the four one-hot season
				// rows and weekday, one per line.
				splitLine = updatedLine +"\n"+seasonLine+"\n"+
						monthLine +"\n"+
						springLine +"\n"+
						summerLine +"\n"+
						autumnLine +"\n"+
						winterLine+"\n"+
						weekLine;
			}
			splitLine += "\n";
		}
		// Empty for rows outside the index set; converted rows end with a newline.
		return splitLine;
	}

	public Set<Integer> getIndices() {
		return _indices;
	}

	public void setIndices(Set<Integer> _indices) {
		this._indices = _indices;
	}

	public String getRefDateString() {
		return _refDateString;
	}

	public void setRefDateString(String _refDateString) {
		this._refDateString = _refDateString;
	}

	public String getDateTreatment() {
		return _dateTreatment;
	}

	public void setDateTreatment(String _dateTreatment) {
		this._dateTreatment = _dateTreatment;
	}

	public int getCalorieSamplingTimeIndex() {
		return _calorieSamplingTimeIndex;
	}

	public void setCalorieSamplingTimeIndex(int _calorieSamplingTimeIndex) {
		this._calorieSamplingTimeIndex = _calorieSamplingTimeIndex;
	}
	
	/**
	 * Runs one conversion on a fixed table: each true flag adds its row indices, and because the
	 * mode setters below run in order, the last true flag decides the treatment. After parsing, it
	 * loads a parsed table as a Matrix and prints its column count.
	 */
	public static void main(String[] args){
		String dateTableLocation = "/Users/researcher/Documents/BSB_Lab/Data/VDP_data/Parsed_Freeze1/Metadata/vdpmetadata_dates.txt";
		Set<Integer> dateIndices = new HashSet<Integer>();
		boolean date = false;
		boolean sampleTime = false;
		boolean calorieDate = false;
		boolean samleDate = false;
		// Only the stop-work flag is on, so only row 9 is converted, in VDP_STOPWORK_DATE mode.
		boolean stopWorkDate = true;
		if(date){
			dateIndices.add(0);
			dateIndices.add(1);
			dateIndices.add(2);
			dateIndices.add(3);
			dateIndices.add(4);
			dateIndices.add(5);
		}
		if(sampleTime){
			dateIndices.add(6);
		}
		if(calorieDate){
			dateIndices.add(8);
		}
		if(samleDate){
			dateIndices.add(8);
		}
		if(stopWorkDate){
			dateIndices.add(9);
		}
		String outputLocation = "vdpmetadata_dates.txt";
		VDPDateParser parser = new VDPDateParser();
		parser.setInputLocation(dateTableLocation);
		parser.setOutputLocation(outputLocation);
		parser.setIndices(dateIndices);
		// Sampling times come from the row at counter 7; only calorie mode reads them.
		parser.setCalorieSamplingTimeIndex(7);
		if(date){
			parser.setDateTreatment(TimeSeriesHeaderProcessor.VDP_DATES);
		}
		if(sampleTime){
			parser.setDateTreatment(TimeSeriesHeaderProcessor.VDP_SAMPLING_TIME);
		}
		if(calorieDate){
			parser.setDateTreatment(TimeSeriesHeaderProcessor.VDP_CALORY_TIME);
		}
		if(samleDate){
			parser.setDateTreatment(TimeSeriesHeaderProcessor.VDP_SAMPLING_DATE);
		}
		if(stopWorkDate){
			parser.setDateTreatment(TimeSeriesHeaderProcessor.VDP_STOPWORK_DATE);
		}
		parser.parse();
		outputLocation = "/Users/researcher/Documents/BSB_Lab/Data/VDP_data/Parsed_Freeze1/Metadata/vdpmetadata_dates_parsed.txt";
		Matrix dateMat = new Matrix();
		dateMat.readMatrix(outputLocation, false);
		System.out.println("Columns: "+dateMat.getMatrix().columns());
		
		
	}
}
