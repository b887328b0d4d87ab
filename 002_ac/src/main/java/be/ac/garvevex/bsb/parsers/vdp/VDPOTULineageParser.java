/*
 * Converts an OTU taxonomy table into a lineage file with one output line per OTU. Each line holds
 * the OTU id, six taxonomic levels, a "none" placeholder, the full lineage joined with
 * LINEAGE_SEPARATOR, and the id again. When setInputMatrix has been called before parse, parse
 * first collects the matrix row names, and processLine then drops OTUs that are not among them.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

public class VDPOTULineageParser extends GenericDelimFlatFileParser{
	
	public static String LINEAGE_SEPARATOR = CooccurrenceAnalyser.LINEAGE_SEPARATOR;
	
	private Matrix _inputMatrix;
	/**
	 * Set only by setInputMatrix; while false, every line is converted.
	 */
	private boolean _inputMatrixSet = false;
	private Set<String> _otusInMatrix = new HashSet<String>();

	public VDPOTULineageParser(){
		super.init();
	}
	
	@Override
	public void parse() {
		
		if(_inputMatrixSet){
			System.out.println("Only lineages for OTUs in the input matrix are kept. There are " + _inputMatrix.getMatrix().rows() + " OTUs in the input matrix.");
			_otusInMatrix.addAll(ArrayTools.arrayToSet(_inputMatrix.getRowNames()));
		}
		
		super.goThroughLines();
		
	}

	@Override
	protected String processLine(String line) {
		
		String [] splitted = line.split(this.getInputDelimiter());
		
		String otuId = splitted[0];
		
		// An empty string is returned for OTUs outside the matrix, in place of an output line.
		if(!_otusInMatrix.contains(otuId) && _inputMatrixSet){
			return "";
		}
		
		// Taxon names sit in every third column starting at index 2, from domain through genus,
		// and quotes are stripped from each.
		String domain = splitted[2].replace("\"", "");
		String phylum = splitted[5].replace("\"", "");
		String classStr = splitted[8].replace("\"", "");
		String order = splitted[11].replace("\"", "");
		String family = splitted[14].replace("\"", "");

		String genus = splitted[17].replace("\"", "");
		
		// A class name equal to its phylum gets a suffix so the two levels stay distinct; for
		// example, phylum "X" with class "X" yields class "X_class".
		if(classStr.equals(phylum)){
			classStr += "_class";
		}
		
		// The lineage ends with the OTU id, so each lineage string is specific to its OTU.
		String lineage = domain + LINEAGE_SEPARATOR + phylum + LINEAGE_SEPARATOR + classStr + LINEAGE_SEPARATOR
				+ order + LINEAGE_SEPARATOR + family + LINEAGE_SEPARATOR + genus + LINEAGE_SEPARATOR + otuId;

		String lineageFileLine = otuId + this.getOutputDelimiter()
				+ domain + this.getOutputDelimiter()
				+ phylum + this.getOutputDelimiter()
				+ classStr + this.getOutputDelimiter()
				+ order + this.getOutputDelimiter()
				+ family + this.getOutputDelimiter()
				+ genus + this.getOutputDelimiter()
				+ "none" + this.getOutputDelimiter()
				+ lineage +  this.getOutputDelimiter()
				+ otuId + "\n";
		
		return lineageFileLine;
				
	}
	
	public Matrix getInputMatrix() {
		return _inputMatrix;
	}

	public void setInputMatrix(Matrix _inputMatrix) {
		this._inputMatrix = _inputMatrix;
		_inputMatrixSet = true;
	}
	
	public static void main(String [] args){
		
		String inputMatrixLocation = "/Users/user01/Documents/Documents_User01/Lab/Data/VDP_for_user01/"
				+ "Parsed_OTUs/otus_vdp_minocc100.txt";
		
		Matrix inputMatrix = new Matrix();
		inputMatrix.readMatrix(inputMatrixLocation, false);
		
		String otuLineageFile = "/Users/user01/Documents/Documents_User01/Lab/Data/VDP_for_user01/"
				+ "Ori_2015_OTUs/VDP.0.97.TAX";
		
		String parsedOtuLineageFile = "vdp_otu_lineages_parsed.txt";
		
		VDPOTULineageParser lineageParser = new VDPOTULineageParser();
		lineageParser.setInputLocation(otuLineageFile);
		lineageParser.setOutputLocation(parsedOtuLineageFile);
		lineageParser.setInputMatrix(inputMatrix);
		lineageParser.parse();
		
		
	}

}
