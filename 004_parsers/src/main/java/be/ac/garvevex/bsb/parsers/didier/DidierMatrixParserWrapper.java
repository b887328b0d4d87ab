/*
 * Turns each matrix file in an input folder into a tab-delimited copy with the same name in the
 * output folder, using one DidierMatrixParser per file. Names starting with
 * CONNECTIVITY_MATRIX_PREFIX are parsed as plain matrices. Names starting with TIME_SERIES_PREFIX
 * are parsed as time series, which adds a col_names header line and a time_ prefix on the first
 * column. Any other file is skipped. Both folders must be set before parse is called.
 */
package be.ac.garvevex.bsb.parsers.didier;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.File;

public class DidierMatrixParserWrapper 
{
	private String _inputFolder = "";
	private String _outputFolder = "";
	
	public static String CONNECTIVITY_MATRIX_PREFIX = "a_";
	public static String TIME_SERIES_PREFIX = "results_";
	
	public void parse()
	{
		ParserTools.checkFolder(getInputFolder());
		
		File inputF = new File(getInputFolder());
		
		DidierMatrixParser p = new DidierMatrixParser();
		
		for (File f : inputF.listFiles())
		{
			// Each file gets a new parser, so the settings and counters of one file do not carry
			// into the next.
			p = new DidierMatrixParser();
			p.setInputLocation(f.getPath());
			p.setOutputLocation(getOutputFolder()+File.separator+f.getName());
			
			//only parse the matrices and not the other files in that folder
			if(f.getName().startsWith(CONNECTIVITY_MATRIX_PREFIX) || f.getName().startsWith(TIME_SERIES_PREFIX))
			{
				System.out.println("Parsing "+f.getName()+" ...");
				if(f.getName().startsWith(CONNECTIVITY_MATRIX_PREFIX))
					p.setTimeSeries(false);
				else
					p.setTimeSeries(true);
				p.parse();
			}
		}
	}
	
	public void setInputFolder(String inputFolder) 
	{
		this._inputFolder = inputFolder;
	}

	public String getInputFolder() 
	{
		return _inputFolder;
	}

	public void setOutputFolder(String outputFolder) 
	{
		this._outputFolder = outputFolder;
	}

	public String getOutputFolder() 
	{
		return _outputFolder;
	}



	public static void main(String args[]) //test
	{
		String matrixFolder = "/Users/user/Documents/projects/collaboration/Test_GLV_extended_03";
		String outputFolder = "/Users/user/Documents/projects/collaboration/Test_GLV_extended_03_parsed";
		
		DidierMatrixParserWrapper parser = new DidierMatrixParserWrapper();
		parser.setInputFolder(matrixFolder);
		parser.setOutputFolder(outputFolder);
		parser.parse();
		
		String test = "/Users/user/Documents/projects/collaboration/Test_GLV_extended_03_parsed/results_determ_02.dat";
		Matrix timeSeries = new Matrix();
		
		timeSeries.readMatrix(test, false);
		// Reads back one parsed time series and transposes it. The prints show the first row and
		// column names as a check on the labels written above.
		timeSeries = MatrixToolsProvider.getTransposedMatrix(timeSeries);
		
		System.out.println(timeSeries.getRowName(0));
		System.out.println(timeSeries.getColName(0));
		System.out.println(timeSeries.toString());
	}
}
