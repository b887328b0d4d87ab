/*
 * Rewrites a delimited metadata table line by line. The inherited goThroughLines loop passes each
 * line to processLine, which returns a tab-joined line. The first line is treated as the header
 * and gets matching column names. On every other line, the sampling-date column is replaced by
 * five derived time columns and the birthday column by its month. Any parse failure ends the run
 * with the line number.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.Calendar;
import java.util.Date;

public class VDPMetadataParser extends GenericDelimFlatFileParser {
	
	private int DATE_OF_SAMPLING_INDEX = 4;
	private int DATE_OF_BIRTHDAY_INDEX = 6;
	
	public VDPMetadataParser(){
		super.init();
	}
	
	@Override
	public void parse() {
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		
		try{
		
			String [] splitted = line.split(super.getInputDelimiter());
			String updatedLine = "";
			int index = 0;
			
			// A line counter of zero marks the header line, which takes the else branch and only
			// has its two date columns renamed.
			if(super.getLineCounter() > 0){
				
				String vdpId = splitted[0];
				String sampleDateString = splitted[DATE_OF_SAMPLING_INDEX];
				String birthdayString = splitted[DATE_OF_BIRTHDAY_INDEX];
			
				//Parse date of sampling
				String [] timeDescrStrParts = sampleDateString.split("/");
								
				// For "15/03/14 09:30" this gives day 15, month 2, year 2014, hour 9 and minute
				// 30. Calendar months start at 0, and the month column is written in that
				// zero-based form.
				int day = Integer.parseInt(timeDescrStrParts[0]);
				int month = Integer.parseInt(timeDescrStrParts[1]) - 1; //begin counting at 0 here		
				int year = 0;
				String yearSubstr = timeDescrStrParts[2].split(" ")[0];
				// The year is chosen by substring match on the part before the space. Any other
				// text leaves year at 0 and only prints a warning, so the line is still written.
				if(yearSubstr.contains("13")){
					year = 2013;
				}
				else if(yearSubstr.contains("14")){
					year = 2014;
				}
				else{
					System.err.println("Did not recognize year in line " + this.getLineCounter() + "!");
				}
				
				String hourSubstr = timeDescrStrParts[2].split(" ")[1];
				int hour = Integer.parseInt(hourSubstr.split(":")[0]);
				int minute = Integer.parseInt(hourSubstr.split(":")[1]);
				
				Calendar cal = Calendar.getInstance();
				Date expDate = new Date();
				
				cal.set(year, month, day, hour, minute);
				
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				
				Long timeInMs = cal.getTimeInMillis();
				// Integer division by 3,600,000 gives whole hours since the epoch, so minutes past
				// the hour are dropped.
				Long timeInHours = timeInMs/(1000*60*60);
				
				expDate.setTime(cal.getTimeInMillis());
				
				System.out.println("Sample date: " + sampleDateString);
				System.out.println("Parsed sample date: " + expDate.toString());
				
				//Parse date of birthday
				
				String [] birthdayStrParts = birthdayString.split("/");
				
				// Unlike the sampling month, the birthday month is kept as written, starting at 1.
				int birthmonth = Integer.parseInt(birthdayStrParts[1]);
				
				// Every field gets a leading tab, and the extra tab at the start of the line is
				// stripped below. Date columns are swapped in place, so column order matches the
				// header built in the else branch.
				for(String field : splitted){
					if(index == DATE_OF_SAMPLING_INDEX){
						updatedLine += "\t" + hour + "\t" + day + "\t" + dayOfWeek + "\t" + month + "\t" + timeInHours;
					}
					else if(index == DATE_OF_BIRTHDAY_INDEX){
						updatedLine += "\t" + birthmonth;
					}
					else{
						updatedLine += "\t" + field;
					}
					
					index++;
				}
				
				line = updatedLine;
			
			}
			else{
				
				for(String field : splitted){
					if(index == DATE_OF_SAMPLING_INDEX){
						updatedLine += "\thour.of.sampling\tday.of.sampling\tday.in.week.of.sampling\tmonth.of.sampling\tabsolute.sampling.date.in.hours";
					}
					else if(index == DATE_OF_BIRTHDAY_INDEX){
						updatedLine += "\tmonth.of.birthday";
					}
					else{
						updatedLine += "\t" + field;
					}
					
					index++;
				}
				
				line = updatedLine;
				
			}
			
		
		}
		catch(Exception e){
			
			// The exception is rethrown with the line number attached, so a malformed line, such
			// as one with too few fields or a non-numeric hour, leaves processLine with an error
			// instead of output.
			System.err.println("Exception in line " + this.getLineCounter());
			e.printStackTrace();
			throw new RuntimeException("Could not process line " + this.getLineCounter(), e);
			
		}
		
		if(line.startsWith("\t")){
			line = line.replaceFirst("\t", "");
		}
		
		return line + "\n";
	}
	
	/**
	 * Parses the metadata file, then loads an OTU matrix, prints its dimensions, transposes it and
	 * filters it.
	 */
	public static void main(String [] args){
		
		String inputLocation = "/Users/user01/Documents/Documents_User01/Lab/Data/VDP_for_user01/Parsed/param_selection.txt";
		String outputLocation = "params_vdp_parsed.txt";
		
		VDPMetadataParser parser = new VDPMetadataParser();
		parser.setInputLocation(inputLocation);
		parser.setOutputLocation(outputLocation);
		parser.parse();
		
		//read the number of samples contained in an otu matrix
		
		String otuMatrixLocation = "/Users/user01/Documents/Documents_User01/Lab/Results/VDP/Input/otus_vdp.txt";
		Matrix otuMatrix = new Matrix();
		otuMatrix.readMatrix(otuMatrixLocation, false);
		
		System.out.println(otuMatrix.getMatrix().rows() + " x " +  otuMatrix.getMatrix().columns());
		
		otuMatrix = MatrixToolsProvider.getTransposedMatrix(otuMatrix);
		
		MatrixFilterer filterer = new MatrixFilterer();
		filterer.setMatrix(otuMatrix);
		// Filter methods and their thresholds are paired by position in the slash-separated
		// strings.
		filterer.setFilterMethods("row_minocc/col_minsum");
		filterer.setFilterNumbers("90/1000");
		filterer.setSumFilteredNonFeatRowsAndAddAsUnclassified(true);
		filterer.filter();
		
		otuMatrix = filterer.getFilteredMatrix();
		
	}

}
