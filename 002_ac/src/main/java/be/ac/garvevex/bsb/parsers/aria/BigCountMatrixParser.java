/*
 * Filters a tab-delimited count matrix, with OTUs as rows and samples as columns, by dropping rows
 * that have fewer nonzero counts than a minimum; kept rows get an "OTU_" prefix and sample headers
 * a "SAMPLE_" prefix. The inherited line loop calls processLine per line, and the header line at
 * _startIndex sizes the two running sum vectors and turns a percentage threshold into a sample
 * count, so data rows rely on it having come first. Dropped rows can be added into _sums, every
 * data row is added into _columnSums, and saveSumsToTab writes either one as a single row after
 * parse.
 */
package be.ac.garvevex.bsb.parsers.aria;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

/**
 * Parser for large taxonomic abund. count matrices
 *
 */
public class BigCountMatrixParser extends GenericDelimFlatFileParser {

	/**
	 * Both prefixes are public and static; the metadata parser looks rows up with the same "OTU_"
	 * text.
	 */
	public static String SAMPLE_PREFIX = "SAMPLE_";
	public static String OTU_PREFIX = "OTU_";
	
	//Whether the last entry of each line is a lineage that is excluded from the counts
	private boolean _lineageAsLastEntry = false;
	/**
	 * When above zero this overrides any value given through setMinOcc, because the header step
	 * assigns _minOcc from it.
	 */
	private double _minOccPercent = 0;
	private int _minOcc = 0;
	private boolean _keepSum = false;
	private boolean _biom = false;
	/**
	 * Lines with a counter below this are dropped; the line at this counter is the header.
	 */
	private int _startIndex = 0;
	//If drop otu's below min occurence, what are the column sums of those? (can be one otu or aggregate)
	private DoubleMatrix1D _sums;
	//Column sums over all rows
	private DoubleMatrix1D _columnSums;
	
	public BigCountMatrixParser(){
		super.init();
	}
	
	/**
	 * Saves the given sums as a single tab-delimited row to an output file
	 * @param outputLocation
	 */
	public void saveSumsToTab(String outputLocation, DoubleMatrix1D sums){
		// The row starts with a label from MatrixFilterer followed by each value, so sums of [2,
		// 0] give the label, then tab 2.0, then tab 0.0.
		String toExport = MatrixFilterer.NAME_SUMMED_FILTERED_NON_FEAT_ROW;
		for(int i=0; i<sums.size();i++){
			toExport+="\t"+sums.get(i);
		}
		IOTools.exportStringToFile(toExport, outputLocation);
	}
	
	@Override
	public void parse() {
		super.setInputDelimiter("\t");
		// Biom input has a leading line and "--" comments, so the header is expected at counter 1
		// instead of 0.
		if(this.isBiom()){
			super.setCommentSymbol("--");
			_startIndex = 1;
		}
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		String[] split = line.split(this.getInputDelimiter());
		String otuID = split[0].replace("\"","");
		String outLine = otuID;
		// Field 0 is the OTU ID and fields 1 to lastIndex-1 are counts; with a lineage column, 5
		// fields give lastIndex 4 and 3 samples.
		int lastIndex = split.length;
		if(this.isLineageAsLastEntry()){
			lastIndex = split.length-1;
		}
		if(this.getLineCounter()==_startIndex){	
			//Header
			System.out.println("Processing header...");
			_sums = new DenseDoubleMatrix1D(lastIndex-1);
			_columnSums = new DenseDoubleMatrix1D(lastIndex-1);
			for(int i = 1; i < lastIndex; i++){
				outLine += "\t"+SAMPLE_PREFIX+split[i].replace("\"",""); 
				_sums.set(i-1, 0);
				_columnSums.set(i-1, 0);
			}
			// For example 200 samples at 25 percent gives 200/100*25 = 50, rounded to a whole
			// sample count.
			if(this._minOccPercent>0){
				Double sampleNumber = ((double) lastIndex - 1);
				Double onePerc = sampleNumber/100; //number of samples in one percent
				Double sampleNumberPerc = onePerc * this.getMinOccPercent(); //number of samples in the minimum percentage
				_minOcc = Double.valueOf(DiverseTools.round(sampleNumberPerc,0)).intValue();
				System.out.println("Minimum percentage of samples: "+this._minOccPercent);
				System.out.println("Total sample number: "+sampleNumber);
				System.out.println("Corresponding sample number: "+this._minOcc);
			}
			outLine += "\n";
		}else if(this.getLineCounter()>_startIndex){
			double v = 0.0;
			// Counts the samples in which this OTU is nonzero, not a threshold.
			int minOcc = 0;
			DoubleMatrix1D countVec = new DenseDoubleMatrix1D(lastIndex-1);
			for(int i = 1; i < lastIndex; i++){
				// A count that is not a plain number, such as a quoted value, makes parseDouble
				// throw NumberFormatException.
				v = Double.parseDouble(split[i]);
				countVec.set(i-1,v);
				outLine += "\t"+split[i];
				if(v>0){
					minOcc++;
				}
			}
			// Emptying outLine both drops the row and, through the check below, skips its prefix.
			if(minOcc < this.getMinOcc()){
				outLine = "";
				if(this.isKeepSum()){
					for(int i = 0; i < countVec.size();i++){
						_sums.set(i, _sums.get(i)+countVec.get(i));
					}
				}
			}else{
				outLine += "\n";
			}
			//Column sums
			for(int i = 0; i < countVec.size();i++){
				_columnSums.set(i, _columnSums.get(i)+countVec.get(i));
			}
		}else{
			outLine = "";
		}
		// The header line also passes here, so its first field gets "OTU_" too.
		if(!outLine.isEmpty()){
			outLine = OTU_PREFIX+outLine;
		}
		return outLine;
	}

	/**
	 * Null until a header line has been processed.
	 */
	public DoubleMatrix1D getSums() {
		return _sums;
	}
	
	public DoubleMatrix1D getColSums() {
		return _columnSums;
	}
	
	public boolean isKeepSum() {
		return _keepSum;
	}

	public void setKeepSum(boolean _keepSum) {
		this._keepSum = _keepSum;
	}

	public int getMinOcc() {
		return _minOcc;
	}

	public void setMinOcc(int _minOcc) {
		this._minOcc = _minOcc;
	}

	public boolean isLineageAsLastEntry() {
		return _lineageAsLastEntry;
	}

	public void setLineageAsLastEntry(boolean _lineageAsLastEntry) {
		this._lineageAsLastEntry = _lineageAsLastEntry;
	}

	public double getMinOccPercent() {
		return _minOccPercent;
	}

	public void setMinOccPercent(double _minOccPercent) {
		this._minOccPercent = _minOccPercent;
	}
	
	public boolean isBiom() {
		return _biom;
	}

	public void setBiom(boolean _biom) {
		this._biom = _biom;
	}

	public static void main(String[] args){
		String inputLocation = "/Users/user/Documents/Lab/Data/VDP_data/Ori_2015_OTUs/VDP1000.0.97.min10.tsv";
		String name = IOTools.getFileWithoutDir(inputLocation).replace(".txt", "");
		BigCountMatrixParser parser = new BigCountMatrixParser();
		parser.setInputLocation(inputLocation);
		// The file name embeds the percentage, which stays 0.0 here since an absolute threshold of
		// 100 is set instead.
		parser.setOutputLocation(name+"-"+parser.getMinOccPercent()+"-filtered.txt");
		parser.setMinOcc(100);
		parser.setKeepSum(true);
		parser.setLineageAsLastEntry(true);
		parser.setBiom(false);
		parser.parse();
		parser.saveSumsToTab(name+"-"+parser.getMinOccPercent()+"-filteredsums.txt", parser.getSums());
		parser.saveSumsToTab(name+"-"+parser.getMinOccPercent()+"-colsums.txt", parser.getColSums());
	}
	
	
}
