/*
 * Joins each line of an input table with per-id status and confidence values and writes out the
 * selected lines. parse() first loads three id-keyed maps through TwoColumnHashMapParser:
 * input-matrix status (status file column 9), true-positive status (status file column 7) and
 * confidence score (confidence file column 6). Only after that does it walk the input lines with
 * goThroughLines(), so processLine can use all three maps. The _tp flag chooses both the id column
 * and the rule for which lines are kept.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.Map;

public class FNTableFilter extends GenericDelimFlatFileParser {

	private String _statusLocation = "";
	private String _confidenceScoreLocation = "";
	private boolean _tp = false;
	private Map<String,String> _idIsInTheInput = new HashMap<String,String>();
	private Map<String,String> _idIsTruePositive = new HashMap<String,String>();
	private Map<String,String> _idConfidenceScore = new HashMap<String,String>();
	
	public FNTableFilter() {
		super.init();
	}

	@Override
	public void parse() {
		// A fresh parser is made for the second column pair rather than reusing the first one
		// after it has parsed.
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this._statusLocation);
		parser.setKeyColumn(0);
		parser.setValueColumn(9);
		this._idIsInTheInput = parser.parse();
		parser = new TwoColumnHashMapParser(this._statusLocation);
		System.out.println("Parsed the input matrix status of "+this._idIsInTheInput.size()+" ids.");
		parser.setKeyColumn(0);
		parser.setValueColumn(7);
		this._idIsTruePositive = parser.parse();
		System.out.println("Parsed the TP status of "+this._idIsTruePositive.size()+" ids.");
		TwoColumnHashMapParser parser2 = new TwoColumnHashMapParser(this._confidenceScoreLocation);
		parser2.setKeyColumn(0);
		parser2.setValueColumn(6);
		this._idConfidenceScore = parser2.parse();
		System.out.println("Parsed the confidence scores of "+this._idConfidenceScore.size()+" ids.");
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		String outLine = "";
		String[] splitted = line.split("\t");
		String id = splitted[1];
		if(this.isTp()) {
			id = splitted[0];
		}
		id = id+"_1";
		// Only the input-status map decides whether an id is known; ids absent from the other two
		// maps give null values here.
		if(this._idIsInTheInput.containsKey(id)) {
			String idInMatrix = this._idIsInTheInput.get(id);
			String idTP = this._idIsTruePositive.get(id);
			String confidenceScore = this._idConfidenceScore.get(id);
			if(this.isTp()) {
				outLine = line+"\t"+confidenceScore+"\n";
			}else {
				if(idTP.equals("false") && idInMatrix.equals("true")) {
					outLine = line+"\t"+confidenceScore+"\n";
				}
			}
		}else {
			System.err.println("Did not find status of id "+id);
		}
		return outLine;
	}

	public String getStatusLocation() {
		return _statusLocation;
	}

	public void setStatusLocation(String _statusLocation) {
		this._statusLocation = _statusLocation;
	}

	public String getConfidenceScoreLocation() {
		return _confidenceScoreLocation;
	}

	public void setConfidenceScoreLocation(String _confidenceScoreLocation) {
		this._confidenceScoreLocation = _confidenceScoreLocation;
	}

	public boolean isTp() {
		return _tp;
	}

	public void setTp(boolean _tp) {
		this._tp = _tp;
	}
	
	/**
	 * Runs in TP mode, so ids are read from column 0 of the input table.
	 */
	public static void main(String[] args) {
		String fnLocation = "/Users/jdoe/Documents/Documents_Jane/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/TP_found.txt";
		String fnFilterLocation = "TP_found_extended.txt";
		String statusLocation = "/Users/jdoe/Documents/Documents_Jane/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/parsed/ref_barcodes_revision.extended.filtered.txt";
		String confidenceLocation = "/Users/jdoe/Documents/Documents_Jane/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/barcodes_2_interactant_pairs_revision-1.txt";
		FNTableFilter filter = new FNTableFilter();
		filter.setInputLocation(fnLocation);
		filter.setOutputLocation(fnFilterLocation);
		filter.setStatusLocation(statusLocation);
		filter.setConfidenceScoreLocation(confidenceLocation);
		filter.setTp(true);
		filter.parse();
	}

}
