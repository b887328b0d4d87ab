/*
 * Merges every file ending in ".kwn" in the operon folder into one tab-separated listing. The
 * output goes to the output file when one is set, and to standard output otherwise. Each input
 * line is split on tabs. The first field gets "_" plus the file name without its suffix appended,
 * and the second field has its commas replaced by the member separator. setOutputFile must be
 * called before generatePathwayinferenceInputFile for the output to go to a file.
 */
package be.ac.garvevex.bsb.parsers.odb;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class OperonCollector 
{
	public static String KNOWN_OPERON_FILE_SUFFIX = ".kwn";
	public static String OPERON_MEMBER_SEPARATOR = ";";
	
	private String _operonFolder = "";
	private String _outputFile = "";
	
	public OperonCollector(String operonFolder)
	{
		_operonFolder = operonFolder;
	}
	
	public void generatePathwayinferenceInputFile()
	{
		PrintWriter outputFileWriter = null;
		try
		{
			if(!getOutputFile().isEmpty())
				 outputFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(getOutputFile())));
			else
				outputFileWriter = new PrintWriter(System.out);
			File operonFolder = new File(_operonFolder);
			String operonLines = "";
			String species = "";
			int fieldCounter = 0;
			// Files are visited in the order File.list returns them, which is unspecified, so the
			// order of blocks in the output can vary.
			for(String file : operonFolder.list())
			{
				if(file.endsWith(KNOWN_OPERON_FILE_SUFFIX))
				{
					// replace removes every occurrence of the suffix, so "ecoli.kwn" gives the
					// species "ecoli".
					species = file.replace(KNOWN_OPERON_FILE_SUFFIX, "");
					operonLines = IOTools.fileContentToString(operonFolder.getAbsolutePath() + PathwayinferenceConstants.PATH_SEPARATOR + file);
					for(String operonLine : operonLines.split("\n"))
					{
						// Reset for each line, because the field position decides how each field
						// is written.
						fieldCounter = 0;
						for(String operonLineField : operonLine.split("\t"))
						{
							if(fieldCounter == 0)
								outputFileWriter.print(operonLineField + "_" + species + "\t");
							// Example: the line "op12\tgeneA,geneB" from ecoli.kwn becomes
							// "op12_ecoli\tgeneA;geneB". Fields after the second are ignored.
							if(fieldCounter == 1)
								outputFileWriter.print(operonLineField.replace(",", OPERON_MEMBER_SEPARATOR) + "\n");
							
							fieldCounter++;
						}
						// A line with a single field would otherwise get no line break. An empty
						// line splits into one empty field, so it produces "_ecoli\t" followed by
						// a newline.
						if(fieldCounter == 1)
							outputFileWriter.print("\n");
					}
				}
			}
		} 
		catch (IOException e) {e.printStackTrace();}
		finally
		{
			// Closing flushes the buffered file output. With no output file set System.out is
			// only flushed.
			if(outputFileWriter != null)
			{
				if(!getOutputFile().isEmpty())
					outputFileWriter.close();
				else
					outputFileWriter.flush();
			}
		}
	}

	public void setOutputFile(String outputFile) {_outputFile = outputFile;}
	public String getOutputFile() {return _outputFile;}

	public static void main(String[] args)
	{
		String operonFolder = "/Users/analyst/Documents/Documents_Analyst/Pathway_prediction/OperonDB/kwn";
		OperonCollector collector = new OperonCollector(operonFolder);
		collector.setOutputFile("knownOperons.txt");
		collector.generatePathwayinferenceInputFile();
	}
}
