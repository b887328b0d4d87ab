package be.ac.garvevex.bsb.parsers.genomesize;

import static be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeParserConstants.*;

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

public class GenomeSizeParser extends GenericObjectMatrixProcessor {
	
	/**
	 * A mapping from the NCBI Taxon Identifier to the row index inside the
	 * _imgMatrix. A row index 0 stands for the header row and is unused:
	 * only used when values are larger then 0
	 */
	private Map<Integer, Integer> _ncbiTaxonVsIMGMatrixRowIndex = new HashMap<Integer, Integer>();
	
	/**
	 * The IMG matrix imported from the IMG file with genome sizes
	 */
	private Matrix _imgMatrix = MatrixFactory.emptyMatrix();

    /**
	 * Constructor takes also two file names: one for NCBI and one for IMG
	 * genome size file
	 * @param ncbiGenomeSizeFile
	 * @param imgGenomeSizeFile
     */
	public GenomeSizeParser (String ncbiGenomeSizeFile, 
						     String imgGenomeSizeFile,
						     String ncbiColSeparator,
						     String imgColSeparator){
		super();
		// The NCBI data becomes the superclass input matrix, and the combined result is stored as
		// its output matrix.
		super.setInputMatrixFile(ncbiGenomeSizeFile, ncbiColSeparator);
		try {
			// A failed import is reported to the caller as an unchecked exception, so no
			// incomplete combined matrix is produced.
			this._imgMatrix = MatrixFactory.importFromFile(FileFormat.CSV, 
														   imgGenomeSizeFile,
														   imgColSeparator);
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Constructor takes three parameters: the name of the IMG file with genome sizes,
	 * its column separator and the NCBI Matrix with NCBI genome sizes
	 * @param imgGenomeSizeFile
	 * @param ncbiMatrix
	 */
	public GenomeSizeParser (String imgGenomeSizeFile,
			                 String imgColSeparator,
							 Matrix ncbiMatrix){
		super();
		// ncbiMatrix must follow the NCBI column layout, with a header in row 0, which is always
		// skipped.
		super.setInputMatrix(ncbiMatrix);
		try {
			// As in the other constructor, an import error is reported to the caller.
			this._imgMatrix = MatrixFactory.importFromFile(FileFormat.CSV, 
														   imgGenomeSizeFile,
														   imgColSeparator);
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	
	@Override
	public void processMatrix() {
		combineGenomeSizes();
	}

	/**
	 * Builds a 7-column output matrix. It has a header row, then one row per NCBI data row joined
	 * to the IMG row with the same taxon id, then one row per IMG taxon id not seen in NCBI.
	 * Missing values are UNKNOWN_NUMBER or UNKNOWN_STRING. Each call rebuilds the map and the
	 * output from scratch.
	 */
	public void combineGenomeSizes (){
		// NCBI Taxon identifiers from the NCBI file that were also found in IMG
		Set<Integer> mergedNCBITaxonIds = new HashSet<Integer>();
		//fill the mapping from NCBI Taxon Identifier VS IMG matrix row index
		_ncbiTaxonVsIMGMatrixRowIndex = new HashMap<Integer, Integer> ();
		int rowIndex = 0;
		int colIndex = 0;
		// Row numbers to delete from the super class (as it is initialized
		// with number of rows for the worst case scenario (no genome
		// shared between NCBI and IMG)
		int minNumberToDelete = 0;
		int maxNumberToDelete = 0;
		Set<Number> indicesOfRowsToDelete = new HashSet<Number>();
		//fill the NCBI Taxon Identifier vs. IMG matrix row index mapping
		for (final long [] pos : _imgMatrix.allCoordinates()) {
			rowIndex = new Long(pos[0]).intValue();
			colIndex = new Long(pos[1]).intValue();
			//IMG data starts at row 1 (row 0 is the header)
			if(rowIndex > 0){
				if(colIndex == IMG_NCBI_TAXON_ID_INDEX){
					// If a taxon id occurs in several IMG rows, put keeps only one of those row
					// indices, so only one IMG row per taxon id is ever joined.
					_ncbiTaxonVsIMGMatrixRowIndex.put(new Integer(_imgMatrix.getAsInt(pos)),
								  					  new Integer(rowIndex));
				}
			}
		}
		// Number of rows in the combined matrix
		int mergedRowNumber = new Long(_imgMatrix.getSize()[0]).intValue() + 
							  new Long(super.getInputMatrix().getSize()[0]).intValue();
		// mergedRowNumber covers the worst case where no taxon id is shared: one header plus every
		// NCBI and IMG data row. Both counts include a header, so one row is spare. For example, 4
		// NCBI and 3 IMG rows allocate 7 rows and use at most 1+3+2=6. combinedMatrixRowCounter is
		// the next free output row, and row 0 takes the header.
		int combinedMatrixRowCounter = 0;
		int imgRowIndex = 0;
		// Variables to put into the merged matrix (initialized with defaults)
		int ncbiGenomeLength = UNKNOWN_NUMBER;
		int imgGenomeLength = UNKNOWN_NUMBER;
		int ncbiTaxonId = UNKNOWN_NUMBER;
		String ncbiTaxonName = UNKNOWN_STRING;
		String imgTaxonName = UNKNOWN_STRING;
		String ncbiDate = UNKNOWN_STRING;
		String imgDate = UNKNOWN_STRING;
		//Initialize outputMatrix and attach header row to it
		super.setOutputMatrix(new DefaultDenseObjectMatrix2D(mergedRowNumber, 7));
		//Add header
		super.getOutputMatrix().setAsString("NCBI_genome_size", combinedMatrixRowCounter, COMBINED_NCBI_GENOME_SIZE);
		super.getOutputMatrix().setAsString("IMG_genome_size", combinedMatrixRowCounter, COMBINED_IMG_GENOME_SIZE);
		super.getOutputMatrix().setAsString("NCBI_taxon_id", combinedMatrixRowCounter, COMBINED_NCBI_TAXON_ID);
		super.getOutputMatrix().setAsString("NCBI_taxon_name", combinedMatrixRowCounter, COMBINED_NCBI_TAXON_NAME);
		super.getOutputMatrix().setAsString("IMG_taxon_name", combinedMatrixRowCounter, COMBINED_IMG_TAXON_NAME);
		super.getOutputMatrix().setAsString("NCBI_date", combinedMatrixRowCounter, COMBINED_NCBI_DATE);
		super.getOutputMatrix().setAsString("IMG_date", combinedMatrixRowCounter, COMBINED_IMG_DATE);
		combinedMatrixRowCounter++;
		//loop over the NCBI file and add merged genome sizes
		for (final long [] pos : super.getInputMatrix().allCoordinates()) {
			rowIndex = new Long(pos[0]).intValue();
			colIndex = new Long(pos[1]).intValue();
			//skip the header row
			if(rowIndex > 0){
				if(colIndex == NCBI_GENOME_SIZE_INDEX){
					//genome length is a number
					ncbiGenomeLength = super.getInputMatrix().getAsInt(pos);
				}
				if(colIndex == NCBI_NCBI_TAXON_ID_INDEX){
					//taxon identifier is again a number
					ncbiTaxonId = super.getInputMatrix().getAsInt(pos);
				}
				if(colIndex == NCBI_TAXON_NAME_INDEX){
					//get taxon name
					ncbiTaxonName = super.getInputMatrix().getAsString(pos);
				}
				if(colIndex == NCBI_UPDATE_DATE_INDEX){
					//get update date
					ncbiDate = super.getInputMatrix().getAsString(pos);
				}
				//Check whether this coordinate contains a NCBI taxon id that can be found
				//in the IMG file
				if(colIndex == NCBI_UPDATE_DATE_INDEX){
					// Take default values each time if the next NCBI Taxon Identifie
					// is not found in IMG
					imgGenomeLength = UNKNOWN_NUMBER;
					imgTaxonName = UNKNOWN_STRING;
					imgDate = UNKNOWN_STRING;
					// The IMG values were reset above, so an NCBI row without an IMG match gets
					// unknown IMG values. Several NCBI rows with the same taxon id each get their
					// own output row, all joined to the same IMG row.
					if(_ncbiTaxonVsIMGMatrixRowIndex.containsKey(ncbiTaxonId)){
						mergedNCBITaxonIds.add(ncbiTaxonId);//add the current NCBI taxon id to the list of merged IDs
						//get the IMG row index for the current NCBI Taxon ID
						imgRowIndex = _ncbiTaxonVsIMGMatrixRowIndex.get(ncbiTaxonId).intValue();
						imgGenomeLength = _imgMatrix.getAsInt(imgRowIndex,
								                              IMG_GENOME_SIZE_INDEX);
						imgTaxonName = _imgMatrix.getAsString(imgRowIndex,
														      IMG_TAXON_NAME_INDEX);
						imgDate = _imgMatrix.getAsString(imgRowIndex,
														 IMG_ADD_DATE_INDEX);
					}
					//Write IMG info and NCBI info into the output matrix
					super.getOutputMatrix().setAsInt(ncbiGenomeLength, 
													 combinedMatrixRowCounter, 
													 COMBINED_NCBI_GENOME_SIZE);
					super.getOutputMatrix().setAsInt(imgGenomeLength, 
													 combinedMatrixRowCounter, 
													 COMBINED_IMG_GENOME_SIZE);
					super.getOutputMatrix().setAsInt(ncbiTaxonId, 
													 combinedMatrixRowCounter, 
													 COMBINED_NCBI_TAXON_ID);
					super.getOutputMatrix().setAsString(ncbiTaxonName, 
													    combinedMatrixRowCounter, 
													    COMBINED_NCBI_TAXON_NAME);
					super.getOutputMatrix().setAsString(imgTaxonName, 
							 							combinedMatrixRowCounter, 
							 							COMBINED_IMG_TAXON_NAME);
					super.getOutputMatrix().setAsString(ncbiDate, 
														combinedMatrixRowCounter, 
														COMBINED_NCBI_DATE);
					super.getOutputMatrix().setAsString(imgDate, 
							 							combinedMatrixRowCounter, 
							 							COMBINED_IMG_DATE);
					//Increment row counter of the output matrix
					combinedMatrixRowCounter++;
				}							
			}	
		}
		//Add genomes from the IMG file that we didn't find in NCBI
		if(mergedNCBITaxonIds.size() < _ncbiTaxonVsIMGMatrixRowIndex.size()){
			// Only reached when at least one IMG taxon id had no NCBI row.
			for(int ncbiTaxonIdInIMG: _ncbiTaxonVsIMGMatrixRowIndex.keySet()){
				if(!mergedNCBITaxonIds.contains(ncbiTaxonIdInIMG)){
					//Get the row index in the IMG matrix
					imgRowIndex = _ncbiTaxonVsIMGMatrixRowIndex.get(ncbiTaxonIdInIMG).intValue();
					//Get the IMG info for this genome, NCBI info is unknown
					//and set to defaults
					ncbiGenomeLength = UNKNOWN_NUMBER;
					// The taxon id comes from the IMG map key, so the NCBI taxon id column is
					// filled even for IMG-only rows.
					ncbiTaxonId = ncbiTaxonIdInIMG;
					ncbiTaxonName = UNKNOWN_STRING;
					imgTaxonName =_imgMatrix.getAsString(imgRowIndex,
							 							 IMG_TAXON_NAME_INDEX);
					imgGenomeLength = _imgMatrix.getAsInt(imgRowIndex,
							 							  IMG_GENOME_SIZE_INDEX);
					ncbiDate = UNKNOWN_STRING;
					imgDate = _imgMatrix.getAsString(imgRowIndex,
							 						 IMG_ADD_DATE_INDEX);
					//Write IMG info and NCBI info into the output matrix
					super.getOutputMatrix().setAsInt(ncbiGenomeLength, 
													 combinedMatrixRowCounter, 
													 COMBINED_NCBI_GENOME_SIZE);
					super.getOutputMatrix().setAsInt(imgGenomeLength, 
													 combinedMatrixRowCounter, 
													 COMBINED_IMG_GENOME_SIZE);
					super.getOutputMatrix().setAsInt(ncbiTaxonId, 
													 combinedMatrixRowCounter, 
													 COMBINED_NCBI_TAXON_ID);
					super.getOutputMatrix().setAsString(ncbiTaxonName, 
													    combinedMatrixRowCounter, 
													    COMBINED_NCBI_TAXON_NAME);
					super.getOutputMatrix().setAsString(imgTaxonName, 
							 							combinedMatrixRowCounter, 
							 							COMBINED_IMG_TAXON_NAME);
					super.getOutputMatrix().setAsString(ncbiDate, 
														combinedMatrixRowCounter, 
														COMBINED_NCBI_DATE);
					super.getOutputMatrix().setAsString(imgDate, 
							 							combinedMatrixRowCounter, 
							 							COMBINED_IMG_DATE);
					//Increment row counter of the output matrix
					combinedMatrixRowCounter++;
				}
			}
		}
		// Remove indices from minNumberToDelete to maxNumberToDelete (= entire row length)
		// from the output matrix (it was initialized with number of rows for the
		// worst case scenario (=> sum of the IMG and NCBI number of rows)
		// As combinedMatrixRowCounter was already incremented at the last
		// row in the combined matrix, we can safely use it with deleteRows from
		// the UJMP API!
		indicesOfRowsToDelete = new HashSet<Number>();
		// The counter was incremented after the last write, so it is the first unwritten row. For
		// example, with rows 0 to 5 written and 7 allocated, the rows from 6 onward are dropped.
		minNumberToDelete = combinedMatrixRowCounter;
		maxNumberToDelete = new Long(super.getOutputMatrix().getSize()[0]).intValue();
		int rowIndexToDelete;
		for (rowIndexToDelete = minNumberToDelete; rowIndexToDelete < maxNumberToDelete; rowIndexToDelete++) {
			indicesOfRowsToDelete.add(new Integer(rowIndexToDelete));
		}
		// Ret.NEW returns a new matrix instead of changing the current one, so the result must be
		// stored back. The cast requires that result to be a DenseObjectMatrix2D.
		super.setOutputMatrix((DenseObjectMatrix2D)super.getOutputMatrix().deleteRows(Calculation.Ret.NEW, 
														  			  					  indicesOfRowsToDelete));
	}
	
	
	/**
	 * The NCBI preprocessor runs first and its output matrix is passed in, so the second
	 * constructor is used.
	 */
	public static void main (String [] args){
		String ncbiGenomeSizeLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		String imgGenomeSizeLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Data/IMG/genome_export_finished_microbes_viruses_merged.csv";
		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(ncbiGenomeSizeLocation, ";");
		preprocessor.processMatrix();
		GenomeSizeParser parser = new GenomeSizeParser(imgGenomeSizeLocation, ";", preprocessor.getOutputMatrix());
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
