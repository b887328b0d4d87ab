package be.ac.garvevex.bsb.parsers.genomesize;

import be.ac.garvevex.bsb.parsers.util.GenericObjectMatrixProcessor;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.calculation.Calculation;
import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.DenseObjectMatrix2D;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

/**
 * 
 * GenomeSizeParser provides an operation for combining NCBI and IMG genome sizes.
 * The genome size files of NCBI or IMG are matrices whose first row represents the column labels.
 * Note that values in the remaining matrix region can be numeric, text or empty.
 * 
 * Column labels of the combined genome size matrix are:
 * NCBI_genome_size - IMG_genome_size - NCBI_taxon_id - NCBI_taxon_name - IMG_taxon_name - NCBI_date - IMG_date
 */
public class GenomeSizeParser extends GenericObjectMatrixProcessor {

	/**
	 * Maps an NCBI taxon id, read from column 4 of the IMG matrix, to the IMG row that holds it.
	 * If an id occurs in several IMG rows, the row put last wins.
	 */
	private Map<Integer,Integer> _ncbiTaxonVsIMGMatrixRowIndex = new HashMap<Integer,Integer>(); 
	private Matrix _imgMatrix = MatrixFactory.emptyMatrix();
	
	/**
	 * Constructs a GenomeSizeParser for combining the NCBI and IMG genome size information.  
	 */
	public GenomeSizeParser(String ncbiGenomeSizeFile, String imgGenomeSizeFile, String ncbiColSeparator, String imgColSeparator){
		super.setInputMatrixFile(ncbiGenomeSizeFile, ncbiColSeparator);
		try {
			_imgMatrix = MatrixFactory.importFromFile(FileFormat.CSV, imgGenomeSizeFile, imgColSeparator);
		} catch (MatrixException e) {
			throw e;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Takes the NCBI matrix already in memory, such as the NCBIGenomeFilePreprocessor output in
	 * main, instead of reading it from a file.
	 */
	public GenomeSizeParser(String imgGenomeSizeFile, String imgColSeparator, Matrix ncbiMatrix){
		super.setInputMatrix(ncbiMatrix);
		try {
			_imgMatrix = MatrixFactory.importFromFile(FileFormat.CSV, imgGenomeSizeFile, imgColSeparator);
		} catch (MatrixException e) {
			throw e;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}	
	}
	
	@Override
	public void processMatrix() {
		combineGenomeSizes();
	}

	/**
	 * For each NCBI genome row, adds a new row to the resulting output matrix. 
	 * Output matrix column values will become: NCBI_genome_size - IMG_genome_size - NCBI_taxon_id - NCBI_taxon_name - IMG_taxon_name - NCBI_date - IMG_date
	 * Column IMG_genome size is filled in with genome size if a genome with same taxon identifier is present in _imgMatrix and set to default -100 otherwise.
	 * Column IMG_taxon_name is filled in with taxon_name if a genome with same taxon identifier is present in _imgMatrix and set to default NaN otherwise.
	 * Column IMG_date is filled in with date value if a genome with same taxon identifier is present in _imgMatrix and set to default NaN otherwise.
	 * Subsequently adds a new row to the resulting output matrix for each taxon id in the IMG genomes list that is not already present in the ncbiMatrix.
	 * For these rows, values in column NCBI_genome_size, NCBI_taxon_name and NCBI_date are set to their defaults whereas meaningful values will be inserted for columns NCBI_taxon_id and IMG_genome_size. 
	 */
	public void combineGenomeSizes() {
		Set<Integer> mergedNCBITaxonIds = new HashSet<Integer>();
		
		// Rebuilt on every call so that ids from an earlier IMG matrix do not linger.
		_ncbiTaxonVsIMGMatrixRowIndex = new HashMap<Integer,Integer>();
		
		int rowIndex = 0, colIndex = 0, minNumberToDelete = 0, maxNumberToDelete = 0;
		Set<Number> indicesOfRowsToDelete = new HashSet<Number>();

		// stores imgMatrix column information for easy access:
		for(long[] pos: this._imgMatrix.allCoordinates()){
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			// Row 0 holds the labels, and column 4 holds the NCBI taxon id used as the join key.
			if(rowIndex > 0 && colIndex == 4){
				_ncbiTaxonVsIMGMatrixRowIndex.put(_imgMatrix.getAsInt(pos),rowIndex);
			} 
		}
		
		// Both row counts include a label row, so this is one more than the most rows ever
		// written. For example, 11 IMG rows and 21 NCBI rows give 32 rows, of which at most 1 + 20
		// + 10 = 31 are filled.
		int mergedRowNumber = Long.valueOf(this._imgMatrix.getSize()[0]).intValue()+Long.valueOf(super.getInputMatrix().getSize()[0]).intValue();
		// -100 and "NaN" mark missing values, and GenomeSizeStatisticsProvider tests for -100.
		int combinedMatrixRowCounter = 0,imgRowIndex = 0, ncbiGenomeLength = -100, imgGenomeLength = -100, ncbiTaxonId = -100;
		String ncbiTaxonName = "NaN", imgTaxonName = "NaN", ncbiDate = "NaN", imgDate = "NaN";
				
		super.setOutputMatrix(new DefaultDenseObjectMatrix2D(mergedRowNumber, 7));
		
		super.getOutputMatrix().setAsString("NCBI_genome_size",combinedMatrixRowCounter,0);
		super.getOutputMatrix().setAsString("IMG_genome_size",combinedMatrixRowCounter,1);
		super.getOutputMatrix().setAsString("NCBI_taxon_id",combinedMatrixRowCounter,2);
		super.getOutputMatrix().setAsString("NCBI_taxon_name",combinedMatrixRowCounter,3);
		super.getOutputMatrix().setAsString("IMG_taxon_name",combinedMatrixRowCounter,4);
		super.getOutputMatrix().setAsString("NCBI_date",combinedMatrixRowCounter,5);
		super.getOutputMatrix().setAsString("IMG_date",combinedMatrixRowCounter,6);
				
		combinedMatrixRowCounter++;
		
		// A row's values are collected cell by cell and written when column 8 is reached. This
		// relies on cells being visited row by row, with columns 2 (size), 3 (taxon id) and 5
		// (name) before 8 (date).
		for(long[] pos: super.getInputMatrix().allCoordinates()){
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			if(rowIndex > 0){
				if(colIndex == 2)
					ncbiGenomeLength = super.getInputMatrix().getAsInt(pos);
				if(colIndex == 3) ncbiTaxonId = super.getInputMatrix().getAsInt(pos);
				if(colIndex == 5) ncbiTaxonName = super.getInputMatrix().getAsString(pos);
				if(colIndex == 8) ncbiDate = super.getInputMatrix().getAsString(pos);
		
				// Reset on every cell so that an NCBI row without an IMG match never inherits the
				// previous row's IMG values.
				imgGenomeLength = -100;
				imgTaxonName = "NaN";
				imgDate = "NaN";
				
				if(colIndex == 8){	
					if(_ncbiTaxonVsIMGMatrixRowIndex.containsKey(ncbiTaxonId)){
						// Recording the match lets the second pass add only the IMG genomes that
						// no NCBI row claimed.
						mergedNCBITaxonIds.add(ncbiTaxonId);						
						imgRowIndex = _ncbiTaxonVsIMGMatrixRowIndex.get(ncbiTaxonId);
						// IMG columns are 7 for genome size, 1 for taxon name and 8 for date.
						imgGenomeLength = this._imgMatrix.getAsInt(imgRowIndex,7);
						imgTaxonName = this._imgMatrix.getAsString(imgRowIndex,1);
						imgDate = this._imgMatrix.getAsString(imgRowIndex,8);
					}
					super.getOutputMatrix().setAsInt(ncbiGenomeLength,combinedMatrixRowCounter,0);
					super.getOutputMatrix().setAsInt(imgGenomeLength,combinedMatrixRowCounter,1);
					super.getOutputMatrix().setAsInt(ncbiTaxonId,combinedMatrixRowCounter,2);
					super.getOutputMatrix().setAsString(ncbiTaxonName,combinedMatrixRowCounter,3);
					super.getOutputMatrix().setAsString(imgTaxonName,combinedMatrixRowCounter,4);
					super.getOutputMatrix().setAsString(ncbiDate,combinedMatrixRowCounter,5);
					super.getOutputMatrix().setAsString(imgDate,combinedMatrixRowCounter,6);
					combinedMatrixRowCounter++;
				}
			}
		}
		
		// checks whether all IMG genomes are also in the NCBI_Genome file:
		if(mergedNCBITaxonIds.size() < _ncbiTaxonVsIMGMatrixRowIndex.size()){
			// Iterates in HashMap key order, so the appended rows follow no input order.
			for(int ncbiTaxonIdInIMG: _ncbiTaxonVsIMGMatrixRowIndex.keySet()){
				if(!mergedNCBITaxonIds.contains(ncbiTaxonIdInIMG)){
					
					imgRowIndex = _ncbiTaxonVsIMGMatrixRowIndex.get(ncbiTaxonIdInIMG);
					ncbiGenomeLength = -100;
					ncbiTaxonId = ncbiTaxonIdInIMG;
					ncbiTaxonName = "NaN";
					imgTaxonName = this._imgMatrix.getAsString(imgRowIndex,1);
					imgGenomeLength = this._imgMatrix.getAsInt(imgRowIndex,7);
					ncbiDate = "NaN";
					imgDate = this._imgMatrix.getAsString(imgRowIndex,8);
	
					super.getOutputMatrix().setAsInt(ncbiGenomeLength,combinedMatrixRowCounter,0);
					super.getOutputMatrix().setAsInt(imgGenomeLength,combinedMatrixRowCounter,1);
					super.getOutputMatrix().setAsInt(ncbiTaxonId,combinedMatrixRowCounter,2);
					super.getOutputMatrix().setAsString(ncbiTaxonName,combinedMatrixRowCounter,3);
					super.getOutputMatrix().setAsString(imgTaxonName,combinedMatrixRowCounter,4);
					super.getOutputMatrix().setAsString(ncbiDate,combinedMatrixRowCounter,5);
					super.getOutputMatrix().setAsString(imgDate,combinedMatrixRowCounter,6);
					combinedMatrixRowCounter++;
				}
			}
		}
		// deletes the unused rows at the end of the output matrix:
		indicesOfRowsToDelete = new HashSet<Number>();
		// Rows from here on were allocated by the upper bound above but never filled. In the
		// 32-row example, 3 unmatched IMG genomes give 24 used rows, and rows 24 onward are
		// dropped.
		minNumberToDelete = combinedMatrixRowCounter;
		maxNumberToDelete = Long.valueOf(super.getOutputMatrix().getSize()[0]).intValue();
		
		for(int rowIndexToDelete=minNumberToDelete; rowIndexToDelete<maxNumberToDelete; rowIndexToDelete++){
			indicesOfRowsToDelete.add(rowIndexToDelete);
		}
		// Ret.NEW returns a new matrix, which replaces the output matrix.
		super.setOutputMatrix((DenseObjectMatrix2D)super.getOutputMatrix().deleteRows(Calculation.Ret.NEW, indicesOfRowsToDelete));
	}
		
	/**
	 * Applies genome size combination on NCBI and IMG real data files and stores result in a txt file named test.txt.
	 * @param args
	 */
	public static void main(String[] args){
		String ncbiGenomeSizeLocation = "/Users/someuser/Documents/Documents_User/BSB_Lab/Data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		String imgGenomeSizeLocation = "/Users/someuser/Documents/Documents_User/BSB_Lab/Data/IMG/genome_export_finished_microbes_viruses_merged.csv";
		// perform pre-processing step:
		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(ncbiGenomeSizeLocation,";");
		// The preprocessed matrix is passed in as is, so its columns must match the NCBI columns
		// read in combineGenomeSizes.
		preprocessor.processMatrix();
		
		// construct genome size parser:
		GenomeSizeParser parser = new GenomeSizeParser(imgGenomeSizeLocation,";",preprocessor.getOutputMatrix());
		parser.combineGenomeSizes();
		
		try {
			parser.getOutputMatrix().exportToFile("test.txt");
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
