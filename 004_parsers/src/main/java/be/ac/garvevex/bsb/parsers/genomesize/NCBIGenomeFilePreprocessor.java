package be.ac.garvevex.bsb.parsers.genomesize;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;
import be.ac.garvevex.bsb.parsers.util.GenericObjectMatrixProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

/**
 * Class for pre-processing a file as it can be downloaded from NCBI with the lengths of the
 * different replicators for a set of taxa: The lengths of all replicators of a taxon are summed
 * and regarded as the length of the genome of the respective taxon. Taxa that are not represented
 * by any main replicator are not transferred to the output matrix. Furthermore, only those taxa are
 * kept in the matrix with the genome being completed. This information is retrieved from an
 * additional NCBI genome file, which has a column with the completion status of the genome.  
 * @see NCBIDBOnlineQueries
 **/
public class NCBIGenomeFilePreprocessor extends GenericObjectMatrixProcessor{
	
	/**
	 * The string for the replicator name of the main chromosome 
	 *
	 */
	public static String NCBI_MAIN_REPLICATOR = "chromosome"; 

	/**
	 * Map with tax ID as key and a list of row indeces of the NCBI input file that correspond 
	 * to this tax ID. 
	 */
	private Map<Integer, List<Integer>> _ncbiTaxonIdVsRowIndices = new HashMap<Integer, List<Integer>>();
	
	/** Map to store the completeness status of the genome files (keys: NCBI Taxon IDs, values: status information) */
	private Map<String, Object> _ncbiTaxonIdVsSequenceStatus = new HashMap<String, Object>();
	
	/** Set to store the NCBI Taxon ids of organisms with genomes that are not completed */
	private Set<Integer> _unfinishedTaxaIdentifiers = new HashSet<Integer>();
	
	/** Indicate whether to treat taxa without information about the sequence status as unfinished*/
	private boolean _treatTaxaWithoutSequenceStatusAsUnfinished = false;
	
	/**
	 * Constructor with input NCBI file as argument. This constructor does not allow to 
	 * consider information about the completion status of a genome! 
	 * @param ncbiGenomeFileLocation The file as it is downloaded from NCBI with replicon information
	 * for different microbial species.
	 * @param ncbiColSeparator The column separator of the input NCBI file.
	 */
	public NCBIGenomeFilePreprocessor(String ncbiGenomeFileLocation, String ncbiColSeparator){
		// No status map is loaded here, so sequence status never excludes a taxon.
		super.setInputMatrixFile(ncbiGenomeFileLocation, ncbiColSeparator);
	}
	
	/**
	 * Constructor taking the input file for processing and the input file with information about
	 * the sequence status as arguments.
	 * @param ncbiGenomeFileLocation
	 * @param ncbiColSeparator
	 * @param ncbiMicrobialGenomesAdditionalFile The file with more up-to-date information about 
	 * organisms, e.g. about the completion status of the genomes in the NCBI database.
	 * @see NCBIDBOnlineQueries
	 */
	public NCBIGenomeFilePreprocessor(String ncbiGenomeFileLocation, String ncbiColSeparator,
			String ncbiMicrobialGenomesAdditionalFile){
		super.setInputMatrixFile(ncbiGenomeFileLocation, ncbiColSeparator);
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(ncbiMicrobialGenomesAdditionalFile);
		// Column numbers here follow TwoColumnHashMapParser's own column counting.
		parser.setKeyColumn(2); //Taxon ID is in second column
		parser.setValueColumn(6); //Sequence status is in 6th column
		_ncbiTaxonIdVsSequenceStatus = parser.parse();
	}
	
	/**
	 * This method sums the lengths of all replicators of a taxon. It is also checked whether
	 * one of the replicators is the main chromosome. If the latter information is missing, a warning 
	 * message is send to the logger. 
	 * @param rowIndices for a NCBI taxon id relevant row indeces of the input file.
	 * @param processedNCBIMatrixRowIndex current row index of the processed output file.
	 */
	private void sumReplicaLengths(List<Integer> rowIndices, int processedNCBIMatrixRowIndex){
		int lengthSum = 0;
		String taxonName = "";
		Integer taxonNCBIId = 0; 
		String replicon = "";
		boolean mainReplicatorEncountered = false;
		boolean sequenceStatusFinished = true;
		String dateOfMainReplicator = "";
		Set<String> statiOfTaxon = new HashSet<String>();
		//Looping through list of row indeces to write data to output array:
		for(int rowIndex: rowIndices){
			// Lengths of all rows of the taxon are added, e.g. 4000000 and 100000 give 4100000.
			// Name and ID are overwritten on each row, so the last row's values are kept. The ID
			// is the same in every row because rows were grouped by it.
			lengthSum += this.getInputMatrix().getAsInt(rowIndex, GenomeSizeParserConstants.NCBI_GENOME_SIZE_INDEX);
			taxonName = this.getInputMatrix().getAsString(rowIndex, GenomeSizeParserConstants.NCBI_TAXON_NAME_INDEX);
			taxonNCBIId = this.getInputMatrix().getAsInt(rowIndex, GenomeSizeParserConstants.NCBI_NCBI_TAXON_ID_INDEX);
			replicon = this.getInputMatrix().getAsString(rowIndex, GenomeSizeParserConstants.NCBI_REPLICON_INDEX);
			// This is a prefix match, so replicon names that start with "chromosome" all count as
			// main. With several such rows, the date is taken from the last one.
			if(replicon.startsWith(NCBI_MAIN_REPLICATOR)){
				dateOfMainReplicator = this.getInputMatrix().getAsString(rowIndex, GenomeSizeParserConstants.NCBI_UPDATE_DATE_INDEX);
				mainReplicatorEncountered = true;
			}
		}

		// An empty map means no status file was given, or it had no entries. The status check is
		// then skipped and every taxon with a main replicator is kept.
		if(!_ncbiTaxonIdVsSequenceStatus.isEmpty()){
			// The parsed keys are strings, so the integer ID is converted before lookup.
			if(_ncbiTaxonIdVsSequenceStatus.containsKey(taxonNCBIId.toString())){
				//Set of statuses for this organisms. 
				if (_ncbiTaxonIdVsSequenceStatus.get(taxonNCBIId.toString()) instanceof Set<?>){
					statiOfTaxon = (Set<String>)_ncbiTaxonIdVsSequenceStatus.get(taxonNCBIId.toString());
					if(statiOfTaxon.contains(NCBIDBOnlineQueries.GENOME_COMPLETED)){
						sequenceStatusFinished = true; //Included if one status is "completed Genome"
					} else {
						sequenceStatusFinished = false;
					}
				} else if (_ncbiTaxonIdVsSequenceStatus.get(taxonNCBIId.toString()) instanceof String){
					// A single status must equal the completed constant exactly. Any other string
					// marks the taxon unfinished.
					if(!_ncbiTaxonIdVsSequenceStatus.get(taxonNCBIId.toString()).equals(NCBIDBOnlineQueries.GENOME_COMPLETED)){
						sequenceStatusFinished = false; // Status is not completed
						this.getLogger().warn("For taxon " + taxonName + " with identifier " + taxonNCBIId + 
								" the sequence is not finished!");
					}
				}	
			} else {
				//Take Taxa without sequence status information either as unfinished or as finished
				if(this.isTreatTaxaWithoutSequenceStatusAsUnfinished()){
					// With this option the taxon goes into the unfinished set, but
					// sequenceStatusFinished stays true. If it has a main replicator it is still
					// written to the output, and the returned set is what marks it.
					this._unfinishedTaxaIdentifiers.add(taxonNCBIId);
				}
				this.getLogger().warn("Taxon "+ taxonName + " with identifier " + taxonNCBIId +
						" is not contained in file with sequence status!");
			}
		} 
		if(!mainReplicatorEncountered){
			this.getLogger().warn("Taxon "+ taxonName + " with NCBI identifier " + taxonNCBIId +
					" is only represented by non-main replicators.");
		}
		if(mainReplicatorEncountered && sequenceStatusFinished){
			this.getOutputMatrix().setAsInt(lengthSum, processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_GENOME_SIZE_INDEX);
			this.getOutputMatrix().setAsInt(taxonNCBIId, processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_NCBI_TAXON_ID_INDEX);
			this.getOutputMatrix().setAsString(taxonName, processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_TAXON_NAME_INDEX);
			this.getOutputMatrix().setAsString(dateOfMainReplicator, processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_UPDATE_DATE_INDEX);
		} else {
			// This set collects both taxa with an unfinished status and taxa that have only
			// non-main replicators.
			this.getUnfinishedTaxaIdentifiers().add(taxonNCBIId);
		}
	}
	
	@Override
	public void processMatrix(){
		int rowIndex = 0, colIndex = 0, ncbiTaxonId = 0;
		List<Integer> rowIndices = new ArrayList<Integer>();
		//Fill map of NCBI taxon IDs with a list of all input rows that refer to this taxon ID.
		for(long[] pos: this.getInputMatrix().allCoordinates()){
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			// Row 0 of the input is the header and is not grouped.
			if(rowIndex > 0) {
				// allCoordinates visits every cell. Acting only on column 3 handles each data row
				// exactly once.
				if(colIndex == GenomeSizeParserConstants.NCBI_NCBI_TAXON_ID_INDEX){
					ncbiTaxonId = this.getInputMatrix().getAsInt(pos);
					//If taxon already contained:
					if(_ncbiTaxonIdVsRowIndices.containsKey(ncbiTaxonId)){
						_ncbiTaxonIdVsRowIndices.get(ncbiTaxonId).add(rowIndex);
					} else { //Otherwise create new entry
						rowIndices = new ArrayList<Integer>();
						rowIndices.add(rowIndex);
						_ncbiTaxonIdVsRowIndices.put(ncbiTaxonId, rowIndices);
					}
				}
			}
		}
		
		/*** Writing to output matrix: *******/
		//Create output matrix with NCBI taxon IDs as keys:
		long[] dimensions = new long[2];
		// Rows are allocated for every distinct taxon ID. A taxon rejected in sumReplicaLengths
		// still uses its row index, so its row stays empty and the matrix keeps its full height.
		dimensions[0] = _ncbiTaxonIdVsRowIndices.keySet().size() + 1; //one taxon for each row, plus header
		// Only columns 2, 3, 5 and 8 are filled. The other columns keep the input width but stay
		// empty.
		dimensions[1] = this.getInputMatrix().getSize()[1]; //same number of columns as in input file
		super.setOutputMatrix(new DefaultDenseObjectMatrix2D(dimensions));
		int processedNCBIMatrixRowIndex = 0; //Current row index in processed matrix
		
		//Adding Header to output file:
		this.getOutputMatrix().setAsString("Genome_Size", processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_GENOME_SIZE_INDEX);
		this.getOutputMatrix().setAsString("Taxon_NCBI_ID", processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_NCBI_TAXON_ID_INDEX);
		this.getOutputMatrix().setAsString("Taxon_name", processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_TAXON_NAME_INDEX);
		this.getOutputMatrix().setAsString("Update_date_of_main_replicator", processedNCBIMatrixRowIndex, GenomeSizeParserConstants.NCBI_UPDATE_DATE_INDEX);
		processedNCBIMatrixRowIndex++; //because of header
		
		// HashMap iteration order decides the output row order, so rows do not follow the input
		// order.
		for(int taxonId: _ncbiTaxonIdVsRowIndices.keySet()){
			this.sumReplicaLengths(_ncbiTaxonIdVsRowIndices.get(taxonId), processedNCBIMatrixRowIndex);
			processedNCBIMatrixRowIndex++;
		}
	}
	
	/**
	 * Returns a set of Taxon IDs for which no completed genome sequence file is available 
	 * (and thus which should not be taken into account for further analysis)
	 * @return the set of {@link #_unfinishedTaxaIdentifiers}, which contains all taxa with unfinished
	 * genome (or for which the status was not found in the NCBI DB and which were considered as
	 * unfinished) 
	 */
	public Set<Integer> getUnfinishedTaxaIdentifiers(){
		return _unfinishedTaxaIdentifiers;
	}
	
	/**
	 * Set the boolean indicating whether taxa without sequence status should be treated as unfinished.
	 * By default: false
	 * @param _treatTaxaWithoutSequenceStatusAsUnfinished boolean for treating taxa as unfinished
	 */
	public void setTreatTaxaWithoutSequenceStatusAsUnfinished(
			boolean _treatTaxaWithoutSequenceStatusAsUnfinished) {
		this._treatTaxaWithoutSequenceStatusAsUnfinished = _treatTaxaWithoutSequenceStatusAsUnfinished;
	}

	/**
	 * Return the boolean indicating whether taxa without sequence status should be treated as unfinished.
	 * @return true if those taxa are treated as unfinished, false otherwise.
	 */
	public boolean isTreatTaxaWithoutSequenceStatusAsUnfinished() {
		return _treatTaxaWithoutSequenceStatusAsUnfinished;
	}

	/*** MAIN TEST *****/
	public static void main(String[] args){
		String ncbiSequenceStatusFile = "/home/user/data/NCBI/NCBI_Microbial_Genomes/lproks_0.txt";
		String ncbiGenomeSizeLocation = "/home/user/data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		NCBIGenomeFilePreprocessor preprocessor = new NCBIGenomeFilePreprocessor(
				ncbiGenomeSizeLocation, ";", ncbiSequenceStatusFile);
		preprocessor.processMatrix();
		System.out.println("identifier of taxa to skip: " + preprocessor.getUnfinishedTaxaIdentifiers());
		try {
			preprocessor.getOutputMatrix().exportToFile("ncbiProcessed.txt");
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
