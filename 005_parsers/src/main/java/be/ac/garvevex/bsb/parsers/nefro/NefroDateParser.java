/*
 * Turns a delimited metadata file of sample dates and feces sampling and collection times into a
 * tab-delimited table of minutes. The inherited line walk feeds each line to processLine. The
 * first line is treated as a header and gets one extra column name, and each later line becomes
 * seven tab-separated fields. Every date goes through TimeSeriesHeaderProcessor.convertTimeStr,
 * whose result is read back from the static RESULT_CAL, so each value must be taken before the
 * next conversion. main writes the table, reads it back as a Matrix, transposes it and overwrites
 * the same file.
 */
package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.TimeSeriesHeaderProcessor;

import java.util.Date;

/**
 * A parser to transform the Nefro metadata dates file into
 * a tab delimited file.
 * Time will be given in minutes.
 *
 */
public class NefroDateParser extends GenericDelimFlatFileParser {
	
	/**
	 * Runs the base class init first; main sets the input and output locations only after
	 * construction.
	 */
	public NefroDateParser(){
		super.init();
	}
	
	@Override
	public void parse() {
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		// A line counter of 0 marks the header, which goes to the else branch unchanged apart from
		// the added column name.
		if(this.getLineCounter() > 0){			
			// Data lines need at least six fields; fewer makes one of the index reads below throw
			// ArrayIndexOutOfBoundsException.
			String[] splitted = line.split(super.getInputDelimiter());
			
			//sample date
			String sampleId = splitted[0];
			String dateStr = splitted[1];
			// The return value is ignored; the parsed date is read from the shared RESULT_CAL,
			// which the next convertTimeStr call overwrites.
			TimeSeriesHeaderProcessor.convertTimeStr(dateStr, TimeSeriesHeaderProcessor.NEFRO_DATE, "");
			Date dateObj = new Date();
            dateObj.setTime(TimeSeriesHeaderProcessor.RESULT_CAL.getTimeInMillis());
            // Milliseconds since the epoch become whole minutes by integer division, so seconds
            // are dropped; for example 125000 ms gives 2.
            Long date = TimeSeriesHeaderProcessor.RESULT_CAL.getTimeInMillis() / (1000*60);
			System.out.println("Date given: "+dateStr.toString());
			System.out.println("Date parsed: "+dateObj.toString());
			System.out.println("Date in minutes: "+date);
			
			//dialysis date
			String firstTimeDialysisDateStr = splitted[2];
			// The dialysis date is parsed with the VDP_DATES format, unlike the sample and RFF
			// dates, which use NEFRO_DATE.
			TimeSeriesHeaderProcessor.convertTimeStr(firstTimeDialysisDateStr, TimeSeriesHeaderProcessor.VDP_DATES, "");
            // dateObj is reused here only so the parsed date can be printed.
            dateObj.setTime(TimeSeriesHeaderProcessor.RESULT_CAL.getTimeInMillis());
            Long firstDialysis = TimeSeriesHeaderProcessor.RESULT_CAL.getTimeInMillis() / (1000*60);
			System.out.println("Dialysis date given: "+firstTimeDialysisDateStr.toString());
			System.out.println("Dialysis date parsed: "+dateObj.toString());
			System.out.println("Dialysis date in minutes: "+firstDialysis);
			
			//rff date
			String rffDateStr = splitted[3];
			TimeSeriesHeaderProcessor.convertTimeStr(rffDateStr, TimeSeriesHeaderProcessor.NEFRO_DATE, "");
            dateObj.setTime(TimeSeriesHeaderProcessor.RESULT_CAL.getTimeInMillis());
            Long rffDate = TimeSeriesHeaderProcessor.RESULT_CAL.getTimeInMillis() / (1000*60);
			System.out.println("RFF Date given: "+rffDateStr);
			System.out.println("RFF Date parsed: "+dateObj.toString());
			System.out.println("RFF Date in minutes: "+rffDate);
			
			
			//feces sampling and collection time in minutes
			//sampling
			String fecesSamplingTime = splitted[4];
			String samplingMinutesStr = "";
			Integer samplingMinutes = 0;
			Integer hours = 0;
			Integer minutes = 0;
			// The literal "NaN" marks a missing time and is passed through unchanged; otherwise
			// the value must be H:MM, so "14:30" gives 14*60+30 = 870.
			if(!fecesSamplingTime.equals("NaN")){
				hours = Integer.parseInt((fecesSamplingTime.split(":"))[0]);
				minutes = Integer.parseInt((fecesSamplingTime.split(":"))[1]);
				samplingMinutes = (hours*60)+minutes;
				samplingMinutesStr = samplingMinutes.toString();
				System.out.println("feces sampling: "+fecesSamplingTime+", in minutes: "+samplingMinutes);
			} else {
				samplingMinutesStr = "NaN";
			}
			
			//collection
			String fecesCollectionTime = splitted[5];
			String collectionMinutesStr = "";
			Integer collectionMinutes = 0;
			// Same H:MM rule as for sampling; a value without a colon throws
			// ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
			if(!fecesCollectionTime.equals("NaN")){
				hours = Integer.parseInt((fecesCollectionTime.split(":"))[0]);
				minutes = Integer.parseInt((fecesCollectionTime.split(":"))[1]);
				collectionMinutes = (hours*60)+minutes;
				collectionMinutesStr = collectionMinutes.toString();
				System.out.println("feces collection: "+fecesCollectionTime+", in minutes: "+collectionMinutes);
			} else {
				collectionMinutesStr = "NaN";
			}
			
			//time from sampling to collection
			String timeSinceSamplingStr = "NaN";
			// The interval is computed only when both times are present; otherwise it stays "NaN".
			if(!fecesCollectionTime.equals("NaN") && !fecesSamplingTime.equals("NaN")){
				Integer timeSinceSampling = collectionMinutes - samplingMinutes;
				// A negative difference is read as collection on the next day: sampling 23:00
				// (1380) and collection 01:30 (90) give 1440-1380+90 = 150. Gaps of more than a
				// day cannot be expressed.
				if (timeSinceSampling < 0){
					//sampled before midnight, collected after midnight
					Integer timeUntilMidnight = 1440-samplingMinutes;
					Integer timeSinceMidnight = collectionMinutes;
					timeSinceSampling = timeUntilMidnight+timeSinceMidnight;
				}
				timeSinceSamplingStr = timeSinceSampling.toString();
			} 
			
			// The column order is sample id, sample date, first dialysis date, RFF date, sampling
			// minutes, collection minutes, and minutes between them.
			return sampleId+"\t"+date+"\t"+firstDialysis+"\t"+rffDate+"\t"
			    	+samplingMinutesStr+"\t"+collectionMinutesStr+"\t"+timeSinceSamplingStr+"\n";
		} else {
			// Adds the header name for the seventh, computed column, so the header has one more
			// name than the raw header line.
			line+="\t"+"minutes_between_sampling_and_collection";
			return line+"\n";
		}
	}
	
	public static void main(String[] args){
		String dateFileLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Data/Nephrology_project/Parsed/TempMetadata/nf_metadata_dates.txt";
		String output = "nefro_dates_parsed.txt";
		NefroDateParser dateParser = new NefroDateParser();
		dateParser.setInputLocation(dateFileLocation);
		dateParser.setOutputLocation(output);
		dateParser.parse();
		Matrix dateMatrix = new Matrix();
		// The just-written output is read back with the same path, so parse must finish writing
		// before this call.
		dateMatrix.readMatrix(output, false);
        System.out.println("Rows: "+dateMatrix.getMatrix().rows());
        System.out.println("Columns: "+dateMatrix.getMatrix().columns());
		// After transposing, the file is rewritten in place with row and column names.
		dateMatrix = MatrixToolsProvider.getTransposedMatrix(dateMatrix);
		dateMatrix.writeMatrix(output, "\t", true, true);
	}
	
}
