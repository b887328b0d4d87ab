/*
 * Builds a matrix of samples by genus abundances for subjects marked as taking antibiotic types,
 * naming each row after the antibiotic names taken plus the sample. The inner ABNamesParser reads
 * the names file into the shared _abIdVsName map, and parseABCategories runs it before scanning
 * the sample-versus-type matrix, so the map is filled before lookups. Identifiers are padded to
 * five digits to look up names, subjects with several names can be dropped, and the matching
 * sample columns of the genera matrix become rows. The names location and both input matrices must
 * be set before parsing; optional preprocessing filters and row-normalizes the result.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class VDPABCategoriesParser {

	private String _abIdVsNameLocation;
	/**
	 * Samples as rows and type columns named 'hyrcv' plus a number; a cell equal to 1 marks that
	 * the sample took that type.
	 */
	private Matrix _vdpsampleVsABType;
	/**
	 * Genera as rows and samples as columns; samples are found by column name.
	 */
	private Matrix _vdpGenera;
	private Matrix _vdpMetadata;
	private boolean _preproc;
	
	private boolean _discardABMixtures; // exclude patients that took different types of antibiotics from analysis
	private Matrix _vdpABMatrix; // samples vs genera but only for samples who took the same AB category
	private Map<String, List<String>> _abIdVsName;
	
	/**
	 * Non-static, so each parsed line is added to the enclosing instance's _abIdVsName.
	 */
	public class ABNamesParser extends GenericDelimFlatFileParser{
		
		public ABNamesParser(){
			super.init();
		}
		
		@Override
		public void parse() {
			super.goThroughLines();
		}
		
		@Override
		protected String processLine(String line){
			// Column 0 is the identifier and column 2 the name; a line without exactly three
			// columns gets 'noname_' plus the identifier. A repeated identifier appends its name,
			// so lists keep file order and the first one is used in parseABCategories.
			String[] splitted = line.split("\t");
			String abId = splitted[0];
			String abName = "";
			if(splitted.length == 3){
			abName = splitted[2];
			} else{
				abName = "noname_"+splitted[0];
			}
			
			if(_abIdVsName.containsKey(abId)){
				_abIdVsName.get(abId).add(abName);
			} else{
				List<String> mNames = new ArrayList<String>();
				mNames.add(abName);
				_abIdVsName.put(abId, mNames);
			}
			
			// The result lives in _abIdVsName; the returned string carries nothing.
			return "";
		}
	}
	
	public VDPABCategoriesParser(){
		_abIdVsNameLocation = "";
		_vdpsampleVsABType = new Matrix();
		_vdpGenera = new Matrix();
		_vdpMetadata = new Matrix();
		_preproc = false;
		_discardABMixtures = false;
		_vdpABMatrix = new Matrix();
		_abIdVsName = new HashMap<String, List<String>>();
	}
	
	public void parseABCategories(){
		ABNamesParser abParser = new ABNamesParser();
		abParser.setInputLocation(this.getAbIdVsNameLocation());
		abParser.parse();
		System.out.println(_abIdVsName.keySet().size()+" antibiotic identifiers with their names parsed.");
	
		
		Map<String, SortedSet<String>> samplesVsABs = new HashMap<String,SortedSet<String>>();
		for(int rowIndex = 0; rowIndex < this.getVdpsampleVsABType().getMatrix().rows(); rowIndex ++){
			for(int colIndex = 0; colIndex < this.getVdpsampleVsABType().getMatrix().columns(); colIndex ++){
				// Only cells exactly equal to 1 count; the identifier comes from the column name
				// with 'hyrcv' removed.
				if(this.getVdpsampleVsABType().getMatrix().get(rowIndex, colIndex) == 1){
					String sample = this.getVdpsampleVsABType().getRowName(rowIndex);
					String abId = this.getVdpsampleVsABType().getColName(colIndex).replace("hyrcv", "");
					
					// The remainder must parse as an integer, else NumberFormatException. Padding
					// makes five digits, e.g. '7' becomes '00007' and '123' becomes '00123';
					// values of 10000 or more stay unchanged.
					int abNum = Integer.parseInt(abId);
					if(abNum < 10){
						abId = "0000"+abId;
					} else if(abNum < 100){
						abId = "000"+abId;
					} else if(abNum < 1000){
						abId = "00"+abId;
					} else if(abNum < 10000){
						abId = "0"+abId;
					}
					String abName = "";
					if(_abIdVsName.containsKey(abId)){
						abName = _abIdVsName.get(abId).get(0);
					} else{
						System.err.println("Could not find any name for AB id "+abId);
						// Without a name, the padded identifier stands as the name, so the sample
						// is still kept.
						abName = abId;
					}
					
					// TreeSet keeps names sorted and merges duplicates, so two identifiers sharing
					// one name count as one antibiotic.
					if(samplesVsABs.containsKey(sample)){
						samplesVsABs.get(sample).add(abName);
					} else{
						// first antibiotics for this sample
						SortedSet<String> mABs = new TreeSet<String>();
						mABs.add(abName);
						samplesVsABs.put(sample, mABs);
					}
				}
			}
			
		}
		
		Map<String, SortedSet<String>> tmpSamplesVsABs = new HashMap<String,SortedSet<String>>();
		for(String sample : samplesVsABs.keySet()){
			System.out.println("Subject "+sample+" took: "+samplesVsABs.get(sample).toString());
			// Every sample is printed; with discarding on, only samples with exactly one distinct
			// name are copied into the kept map.
			if(this.isDiscardABMixtures()){
			if(samplesVsABs.get(sample).size() == 1){
				tmpSamplesVsABs.put(sample, samplesVsABs.get(sample));
			}
		} // if we want to discard samples from people who took several ABs
		}
		if(this.isDiscardABMixtures()){
		samplesVsABs = tmpSamplesVsABs;
		System.out.println("After discarding mixtures, "+samplesVsABs.keySet().size()+" samples remain...");
		}
		
		/// build VDP AB matrix
		int foundCounter = 0;
		// First pass counts samples present in the genera matrix so the result can be sized
		// exactly; the second pass walks the same unchanged map, in the same order, to fill rows.
		for(String sample : samplesVsABs.keySet()){
			if(_vdpGenera.getIndexOfColName(sample) >= 0){
				foundCounter ++;
			}
		}
		// Genera are rows in the input, so here they become columns: one row per found sample, one
		// column per genus.
		_vdpABMatrix = new Matrix(foundCounter, _vdpGenera.getMatrix().rows());
		_vdpABMatrix.setColNames(_vdpGenera.getRowNames());
		int rowCounter = 0;
		for(String sample : samplesVsABs.keySet()){
			int sampleIndex = _vdpGenera.getIndexOfColName(sample);
			// Sorted names are joined with '_', '&' is removed and the sample appended, e.g. names
			// [A, B] for sample S1 give 'A_B_S1'.
			String rowName = samplesVsABs.get(sample).toString().replace("[", "").replace("]", "").replace(", ", "_").replace("&", "")+"_"+sample;
			if(sampleIndex >= 0){
			_vdpABMatrix.setRow(rowCounter, _vdpGenera.getMatrix().viewColumn(sampleIndex).toArray());
			_vdpABMatrix.setRowName(rowCounter, rowName);
			rowCounter ++;
			} else{
				System.err.println("Cannot find "+sample+" in VDP Genera matrix!");
			}
		}
		
		if(isPreproc()){
		// filter abundance matrix
		MatrixFilterer mf = new MatrixFilterer(_vdpABMatrix);
		mf.setMatrix(_vdpABMatrix);
		// Row minimum-occurrence filter with threshold 50, applied to the sample rows.
		mf.setFilterNumbers("50");
		mf.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
		mf.filter();
		_vdpABMatrix = mf.getFilteredMatrix();
		System.out.println(mf.toString());
		
		
		// normalize abundances
		AbundanceMatrixNormalizer amn = new AbundanceMatrixNormalizer(_vdpABMatrix);
		// Each sample row is divided by its sum; the printed sums are a check on the
		// normalization.
		amn.setStandardizationMethods(AbundanceMatrixNormalizer.ROW_NORMALIZATION_BY_SUMDIVISION);
		amn.normalize();
		_vdpABMatrix = amn.getNormalizedAbundanceMatrix();
		DoubleMatrix1D rowSums = MatrixToolsProvider.getSumVector(_vdpABMatrix, false, false);
		System.out.println(rowSums.toString());
		}
	}


	public Matrix getVdpABMatrix() {
		return _vdpABMatrix;
	}

	public String getAbIdVsNameLocation() {
		return _abIdVsNameLocation;
	}


	public void setAbIdVsNameLocation(String _abIdVsNameLocation) {
		this._abIdVsNameLocation = _abIdVsNameLocation;
	}


	public Matrix getVdpsampleVsABType() {
		return _vdpsampleVsABType;
	}


	public void setVdpsampleVsABType(Matrix _vdpsampleVsABType) {
		this._vdpsampleVsABType = _vdpsampleVsABType;
	}


	public Matrix getVdpGenera() {
		return _vdpGenera;
	}


	public void setVdpGenera(Matrix _vdpGenera) {
		this._vdpGenera = _vdpGenera;
	}


	public boolean isDiscardABMixtures() {
		return _discardABMixtures;
	}


	public void setDiscardABMixtures(boolean _discardABMixtures) {
		this._discardABMixtures = _discardABMixtures;
	}


	public boolean isPreproc() {
		return _preproc;
	}


	public void setPreproc(boolean _preproc) {
		this._preproc = _preproc;
	}


	/**
	 * Reads the three input matrices, discards mixed-antibiotic subjects, preprocesses, and writes
	 * the result to vdpABMatrix.txt in the working directory.
	 */
	public static void main(String[] args) {
		String abNamesLocation = "/Users/u0000001/Documents/Documents_Jdoe/BSB_Lab/Data/VDP_for_jdoe/Ori/HYRCV_MPCV_STOFNM.tsv";
		String sampleVsABLocation = "/Users/u0000001/Documents/Documents_Jdoe/BSB_Lab/Data/VDP_for_jdoe/Parsed/MED.12months.hyrcv.txt";
		String vdpMetadataLocation = "/Users/u0000001/Documents/Documents_Jdoe/BSB_Lab/Results/VDP/Input/params_vdp_parsed.txt";
		String vdpGeneraLocation = "/Users/u0000001/Documents/Documents_Jdoe/BSB_Lab/Results/VDP/Input/otus_vdp_parsed.txt";
		Matrix meta = new Matrix();
		meta.readMatrix(vdpMetadataLocation, false);
		Matrix genera = new Matrix();
		genera.readMatrix(vdpGeneraLocation, false);
		Matrix sampleVsAB = new Matrix();
		sampleVsAB.readMatrix(sampleVsABLocation, false);
		
		VDPABCategoriesParser abParser = new VDPABCategoriesParser();
		abParser.setAbIdVsNameLocation(abNamesLocation);
		abParser.setVdpGenera(genera);
		abParser.setVdpsampleVsABType(sampleVsAB);
		abParser.setDiscardABMixtures(true);
		abParser.setPreproc(true);
		abParser.parseABCategories();
		abParser.getVdpABMatrix().writeMatrix("vdpABMatrix.txt", "\t", true, true);
	}

}
