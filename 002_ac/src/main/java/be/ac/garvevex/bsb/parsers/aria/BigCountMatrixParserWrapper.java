/*
 * Runs both parsers over every ".txt" file in an input directory. parse() filters each count
 * matrix at 25 percent occurrence, writing a "-filtered.txt" matrix and a "-sums.txt" row of
 * dropped-row totals into the output directory. parseLineages() then filters each file's metadata
 * against the matching "-filtered.txt" found in the filtered directory. When that directory is the
 * output directory, as in main, parse() must run first so those filtered matrices exist.
 */
package be.ac.garvevex.bsb.parsers.aria;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.io.File;

/**
 * Wrapper for BigCountMatrixParser
 *
 */
public class BigCountMatrixParserWrapper {

	private String _inputDirectory = "";
	private String _filteredDirectory = "";
	private String _outputDirectory = "";
	
	private void parseMatrix(String inputLocation){
		// replace removes ".txt" anywhere in the name, so "a.txt" becomes "a".
		String name = IOTools.getFileWithoutDir(inputLocation).replace(".txt", "");
		BigCountMatrixParser parser = new BigCountMatrixParser();
		parser.setInputLocation(inputLocation);
		parser.setOutputLocation(_outputDirectory+File.separator+name+"-filtered.txt");
		parser.setMinOccPercent(25);
		parser.setKeepSum(true);
		parser.setLineageAsLastEntry(true);
		parser.parse();
		parser.saveSumsToTab(_outputDirectory+File.separator+name+"-sums.txt", parser.getSums());
	}
	
	public void parse(){
		File inputDir = new File(getInputDirectory());
		// Checked first because File.list returns null for a path that is not a directory.
		if(!inputDir.isDirectory()){
			throw new IllegalArgumentException("Input directory "+getInputDirectory()+" is not a directory!");
		}else{
			// File.list gives no ordering guarantee, so files are processed in whatever order it
			// returns.
			for(String child : inputDir.list()){
				if(child.endsWith(".txt")){
					System.out.println("Parsing "+child);
					this.parseMatrix(this.getInputDirectory()+File.separator+child);
				}
			}
		}
		System.out.println("Done");
	}

	private void parseMatrixWithLineages(String file) {
		// The name is rebuilt so that it matches the "-filtered.txt" name parseMatrix wrote for
		// the same input file.
		file = file.replace(".txt", "");
		String inputLocation = this._inputDirectory +File.separator+ file +".txt";
		String filteredMatrixLocation = this.getFilteredDirectory()+File.separator+file+"-filtered.txt";
		BigCountMatrixMetadataParser parser = new BigCountMatrixMetadataParser();
		parser.setInputLocation(inputLocation);
		parser.setFilteredMatrixLocation(filteredMatrixLocation);
		parser.setOutputLocation(this._outputDirectory+File.separator+file+"-filtered-lineages.txt");
		parser.parse();
	}
	
	public void parseLineages(){
		File inputDir = new File(getInputDirectory());
		if(!inputDir.isDirectory()){
			throw new IllegalArgumentException("Input directory "+getInputDirectory()+" is not a directory!");
		}else{
			for(String child : inputDir.list()){
				if(child.endsWith(".txt")){
					System.out.println("Parsing "+child);
					this.parseMatrixWithLineages(child);
				}
			}
		}
		System.out.println("Done");
	}
	
	public String getInputDirectory() {
		return _inputDirectory;
	}

	public void setInputDirectory(String _inputDirectory) {
		this._inputDirectory = _inputDirectory;
	}

	public String getOutputDirectory() {
		return _outputDirectory;
	}

	public void setOutputDirectory(String _outputDirectory) {
		this._outputDirectory = _outputDirectory;
	}
	
	public String getFilteredDirectory() {
		return _filteredDirectory;
	}

	public void setFilteredDirectory(String _filteredDirectory) {
		this._filteredDirectory = _filteredDirectory;
	}

	public static void main(String[] args){
		String inputDir = "/Users/user/Documents/Lab/Collaborations/ProjectB/Preprocessing/Bacterial_SitesTreatments";
		String outputDir = "/Users/user/Documents/Lab/Collaborations/ProjectB/Preprocessing/Bacteria_Parsed";
		String filterDir = outputDir;
		BigCountMatrixParserWrapper wrapper = new BigCountMatrixParserWrapper();
		wrapper.setInputDirectory(inputDir);
		wrapper.setFilteredDirectory(filterDir);
		wrapper.setOutputDirectory(outputDir);
		// Order matters: parseLineages reads the filtered matrices that parse writes into the
		// shared directory.
		wrapper.parse();
		wrapper.parseLineages();
	}
	
	
}
