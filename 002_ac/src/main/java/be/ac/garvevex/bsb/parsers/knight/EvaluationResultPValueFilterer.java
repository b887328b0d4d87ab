/*
 * Writes p-value-filtered copies of tab-delimited edge lists. For every .txt file in the network
 * folder and every cutoff, EdgeListFilterer runs GenericDelimFlatFileParser's line loop. Each line
 * is kept only when its sixth field is at most the cutoff. Each input gives one output per cutoff,
 * named with the cutoff.
 */
package be.ac.garvevex.bsb.parsers.knight;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvaluationResultPValueFilterer {

	/**
	 * This is a non-static inner class, so it needs an enclosing instance; filterNetworks creates
	 * it from one.
	 */
	public class EdgeListFilterer extends GenericDelimFlatFileParser {
		
		/**
		 * NaN by default: any comparison with NaN is false, so an unset threshold drops every
		 * line.
		 */
		public double pvalThreshold = Double.NaN;
		
		public EdgeListFilterer() {
			super();
			super.init();
		}
		
		@Override
		public void parse() {
			super.goThroughLines();
		}
		
		@Override
		protected String processLine(String line) {
			// Field index 5 is the sixth column. Shorter lines throw
			// ArrayIndexOutOfBoundsException, and non-numeric values throw NumberFormatException.
			String[] splitted = line.split("\t");
			double qval = Double.parseDouble(splitted[5]);
			// The comparison is inclusive: cutoff 0.05 keeps 0.05, and cutoff 0.0 keeps only lines
			// with a value of exactly zero.
			if(qval <= pvalThreshold) {
				return (line + "\n");
			} else {
				return "";
			}
		}

	}
	
	private String _networkFolder = "";
	private String _outputFolder = "";
	private List<Double> _pvalCutOffs = new ArrayList<Double>();
 	
	public void filterNetworks() {
		File networkFolder = new File(getNetworkFolder());
		for(String file: networkFolder.list()) {
			if(file.endsWith(".txt")) {
				System.out.println("Processing " + file);
				for(Double cutoff : getPvalCutOffs()) {
					// A fresh filterer for each cutoff, so the input file is read again for every
					// cutoff.
					EdgeListFilterer filterer = new EdgeListFilterer();
					filterer.setCommentSymbol(";");
					filterer.setInputLocation(getNetworkFolder() + File.separator + file);
					// Double.toString sets the suffix: "net.txt" with 0.05 becomes "net_0.05.txt",
					// while 0.0001 becomes "net_1.0E-4.txt". replace changes every ".txt" in the
					// name.
					filterer.setOutputLocation(getOutputFolder() + File.separator + file.replace(".txt", "_" + cutoff.toString() + ".txt"));
					filterer.pvalThreshold = cutoff;
					filterer.parse();
				}
			}
		}
	}
	
	public String getNetworkFolder() {
		return _networkFolder;
	}
	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}
	public String getOutputFolder() {
		return _outputFolder;
	}
	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}
	public List<Double> getPvalCutOffs() {
		return _pvalCutOffs;
	}
	public void setPvalCutOffs(List<Double> _pvalCutOffs) {
		this._pvalCutOffs = _pvalCutOffs;
	}

	public static void main(String[] args) {
		String outputFolder = "/Users/user/Documents/Documents_User/Lab/Results/Evaluation/Analysis_ecotables_FN/Repetition/PvalLevels/";
		String inputFolder = "/Users/user/Documents/Documents_User/Lab/Results/Evaluation/Analysis_ecotables_FN/Repetition/Filtered/";
		List<Double> pvalCutoffs = new ArrayList<Double>();
		pvalCutoffs.add(1.0);
		pvalCutoffs.add(0.5);
		pvalCutoffs.add(0.4);
		pvalCutoffs.add(0.3);
		pvalCutoffs.add(0.2);
		pvalCutoffs.add(0.1);
		pvalCutoffs.add(0.05);
		pvalCutoffs.add(0.01);
		pvalCutoffs.add(0.005);
		pvalCutoffs.add(0.001);
		pvalCutoffs.add(0.0005);
		pvalCutoffs.add(0.0001);
		pvalCutoffs.add(0.00001);
		pvalCutoffs.add(0.000001);
		pvalCutoffs.add(0.0000001);
		pvalCutoffs.add(0.00000001);
		pvalCutoffs.add(0.0);
		EvaluationResultPValueFilterer pvalFilterer = new EvaluationResultPValueFilterer();
		pvalFilterer.setPvalCutOffs(pvalCutoffs);
		pvalFilterer.setOutputFolder(outputFolder);
		pvalFilterer.setNetworkFolder(inputFolder);
		pvalFilterer.filterNetworks();
	}
}
