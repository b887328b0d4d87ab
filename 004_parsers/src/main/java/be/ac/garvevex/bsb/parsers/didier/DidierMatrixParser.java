package be.ac.garvevex.bsb.parsers.didier;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

public class DidierMatrixParser extends GenericDelimFlatFileParser 
{
	private boolean _timeSeries = false; //if a time series file is parsed, a header line starting with "col_names" is added
	//and the first column of each line gets the prefix "time_"
	
	public DidierMatrixParser () 
	{
		super.init();
	}
	
	@Override
	public void parse()
	{
		super.setInputDelimiter(" ");
		super.setOutputDelimiter("\t");
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) 
	{
		line = line.trim();
		String splitted[] = line.split(getInputDelimiter());
		String processedLine = "";
		
		//add column titles to first line
		if(super.getLineCounter() == 0 && isTimeSeries())
		{
			int colNumber = 0;
			for(String split : splitted)
			{	
				split = split.trim();
				if(!split.isEmpty())
					colNumber++;
			}
			System.out.println("column number = "+colNumber);
			
			processedLine += "col_names";
			// One header cell per non-empty token, minus the leading time column. For example,
			// "0.1  2  3" gives "col_names\ttaxon_0\ttaxon_1".
			for (int index = 0; index < colNumber-1; index++)
				processedLine += "\ttaxon_"+index;
			
			// The header sits on its own line, and the first data line is still written below it.
			processedLine += "\n";
		}
			
		int counter = 0;
		for(String split : splitted)
		{
			split = split.trim();
			
			//prefix the first column of the line with time_
			if( counter == 0 && isTimeSeries())
				processedLine += "time_"+split;
			
			// Runs of spaces leave empty tokens, which are dropped here. In time series mode the
			// first token is handled by the branch above instead.
			if( (counter > 0 || !isTimeSeries()) && !split.isEmpty())
				processedLine += super.getOutputDelimiter()+split;
			
			counter++;
		}
		
		// Without time series, every kept token is preceded by a tab, so the first one is removed.
		// Time series lines start with "time_" or "col_names" and are not affected.
		if(processedLine.startsWith(super.getOutputDelimiter()))
			processedLine = processedLine.replaceFirst(super.getOutputDelimiter(), "");
			
		processedLine += "\n";
		
		return processedLine;
	}
	
	public void setTimeSeries(boolean timeSeries) 
	{
		this._timeSeries = timeSeries;
	}

	public boolean isTimeSeries() 
	{
		return _timeSeries;
	}
	
	public static void main(String args[])
	{
		String didierMatrixLocation = "/Users/user/Documents/projects/collaboration/Test_GLV_extended_03/results_determ_02.dat";
		
		DidierMatrixParser parser = new DidierMatrixParser();
		parser.setInputLocation(didierMatrixLocation);
		parser.setTimeSeries(true);
		parser.setOutputLocation("parsed.txt");
		parser.parse();
	}
}
