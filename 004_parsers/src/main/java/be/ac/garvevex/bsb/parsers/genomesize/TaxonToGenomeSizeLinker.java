package be.ac.garvevex.bsb.parsers.genomesize;

import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.TaxonToolBox;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;
import be.ac.garvevex.bsb.parsers.ncbi.NCBITaxonDBQueryResult;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyComparator;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.util.GenericObjectMatrixProcessor;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.calculation.Calculation;
import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

/** This class computes genome sizes for taxon coverage data specified in a taxon table. */
public class TaxonToGenomeSizeLinker extends GenericObjectMatrixProcessor{
	
	/**
	 * Labels written to the last output column to say where a genome size came from.
	 */
	public static String CURRENT_NCBI = "current_ncbi";
	
	public static String HIGHER_LEVEL_TAXON = "higher_level_taxon";
	
	public static String NCBI_GENOME_INCOMPLETE = "ncbi_genome_incomplete";
	
	public static String NOT_PRESENT_IN_IMG_OR_NCBI = "absent_from_img_finished_genomes_and_ncbi";
	
	public static String SPECIES_LEVEL_GENOME_SIZE_COMPUTED_FROM_BOTH_NCBI_AND_IMG = 
			"species_level_genome_size_computed_from_ncbi_and_img";
	
	public static String SPECIES_LEVEL_GENOMNE_SIZE_COMPUTED_FROM_NCBI = 
			"species_level_genome_size_computed_from_ncbi";
	
	public static String SPECIES_LEVEL_GENOME_SIZE_COMPUTED_FTOM_IMG = 
			"species_level_genome_size_computed_from_img";
	
	/**
	 * Matched as substrings of the source column of the genome size table.
	 */
	public static String NCBI = "ncbi";
	
	public static String IMG = "img";
		
	private Matrix _mergedGenomeSizeMatrix;

	/**
	 * Keys are Integer NCBI ids or String names, depending on the id mode detected in
	 * addGenomeSizesToTaxonTable.
	 */
	private Map<Object,Set<Integer>> _taxonIdVsGenomeSizeMatRowIndices = new HashMap<Object,Set<Integer>>();

	private Set<Integer> _idsOfTaxaWithUnfinsihedNCBIGenomes = new HashSet<Integer>();
	
	private String _strainAggregationStrategy = GenomeSizeToHigherTaxaAssigner.DEFAULT_AGGREGATING_STRATEGY;
	
	private int _taxonIdColumn = 0;
	
	private boolean _taxonIdIsNCBIId = false;
	
	private boolean _lowestTaxonLevelInTaxonTableIsSpecies = false;
	
	private int _genomeSizeColumn = 0;
	
	/**
	 * -100 marks that no taxon rank column was set.
	 */
	private int _taxonLevelColumn = -100;
	
	//Loggger
	private Logger _logger = Logger.getLogger(this.getClass().getPackage().getName());
	
	//Taxonomy instances to acess NCBI taxon information
	private TaxonomyProvider _taxoProvider = new TaxonomyProvider();
	private TaxonomyComparator _taxoComparer = new TaxonomyComparator();
		
	public TaxonToGenomeSizeLinker(String taxonFileLocation, String taxonFileColumSeparator, int taxonIdColumn,
			String mergedGenomeSizeTableLocation, String mergedGenomeSizeTableColSeparator){
		
		super.setInputMatrixFile(taxonFileLocation, taxonFileColumSeparator);
		
		_taxonIdColumn = taxonIdColumn;
		
		// An import error is rethrown, so no object is built without a genome size matrix.
		try {
			_mergedGenomeSizeMatrix = MatrixFactory.importFromFile(FileFormat.CSV,mergedGenomeSizeTableLocation
					,mergedGenomeSizeTableColSeparator);
			// The row count includes the header row.
			_logger.info("Genome size table row number: " + _mergedGenomeSizeMatrix.getSize()[0]);
			_logger.info("Genome size table column number: " + _mergedGenomeSizeMatrix.getSize()[1]);
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public TaxonToGenomeSizeLinker(String taxonFileLocation, String taxonFileColumSeparator, int taxonIdColumn,
			Matrix mergedGenomeSizeMatrix){
		
		_mergedGenomeSizeMatrix = mergedGenomeSizeMatrix;
		
		super.setInputMatrixFile(taxonFileLocation, taxonFileColumSeparator);
		
		_taxonIdColumn = taxonIdColumn;
	}
	
	public TaxonToGenomeSizeLinker(Matrix taxonMatrix, int taxonIdColumn, Matrix mergedGenomeSizeMatrix){
		super.setInputMatrix(taxonMatrix);
		_mergedGenomeSizeMatrix = mergedGenomeSizeMatrix;
		_taxonIdColumn = taxonIdColumn;
	}
	
	private void setColumnsInOutputTable(int rowIndex, int mergedMatrixRowCounter, Object taxonId, 
			boolean inGenomeSizeTable, String ncbiTaxonName, int ncbiTaxonId, double genomeLength, String source) {
		
		//column counter of merged matrix
		int mergedMatrixColumnCounter = 0;
		
		//transfer old column information
		for(int columnIndex = 0; columnIndex < super.getInputMatrix().getSize()[1];columnIndex++){
			super.getOutputMatrix().setAsObject(super.getInputMatrix().getAsObject(rowIndex,columnIndex), 
					mergedMatrixRowCounter, mergedMatrixColumnCounter);
			mergedMatrixColumnCounter++;
		}
		
		//set for each taxon a genome size column and in case there are several strains aggregate strain strain genome sizes
		
		//in case taxon is present in the genome size table, compute genome_size from its strains
		if(inGenomeSizeTable){
			
			String randomStrainNameOfSpecies = "";
			
			int randomStrainNcbiId = 0;
			
			//get rows of strains of species
			Set<Integer> genomeSizeMatrixRowIndices = this._taxonIdVsGenomeSizeMatRowIndices.get(taxonId);
			
			List<String> sourceInfos = new ArrayList<String>();
			
			boolean imgIsThere = false;
			
			boolean ncbiIsThere = false;
			
			//write strain genome sizes into DoubleMatrix vector
			DoubleMatrix1D genomeSizeVector = new DenseDoubleMatrix1D(genomeSizeMatrixRowIndices.size());
			
			int vectorIndex = 0;
			
			// HashSet order is not defined, so the "random" strain name and id are those of
			// whichever row is iterated last.
			for(int genomeSizeMatrixRowIndex : genomeSizeMatrixRowIndices){
				
				//get name and NCBI taxon if of strain
				randomStrainNameOfSpecies = this._mergedGenomeSizeMatrix.getAsString(genomeSizeMatrixRowIndex,GenomeSizeParserConstants.MERGED_TAXON_NAME_INDEX);
				
				randomStrainNcbiId = this._mergedGenomeSizeMatrix.getAsInt(genomeSizeMatrixRowIndex,GenomeSizeParserConstants.MERGED_NCBI_TAXON_ID_INDEX);
				
				sourceInfos.add(this._mergedGenomeSizeMatrix.getAsString(genomeSizeMatrixRowIndex,GenomeSizeParserConstants.MERGED_DATA_SOURCE));
				
				//write genome sizes of all strains from the species into a double matrix
				genomeSizeVector.set(vectorIndex,Integer.valueOf(this._mergedGenomeSizeMatrix.getAsInt(genomeSizeMatrixRowIndex,GenomeSizeParserConstants.MERGED_GENOME_SIZE_INDEX)).doubleValue());
				
				vectorIndex++;
			}
			
			//in case there are several rows corresponding to the same specie in the genome size matrix compute
			//average genome sizes of all strains in the species
			if(genomeSizeVector.size() > 1){
				// If the strategy is neither MEAN nor MEDIAN, genomeLength keeps the value passed
				// in by the caller.
				if(this.getStrainAggregationStrategy().equals(GenomeSizeToHigherTaxaAssigner.MEAN)){
					genomeLength=StatsProvider.getMean(genomeSizeVector,true);
				}else if(this.getStrainAggregationStrategy().equals(GenomeSizeToHigherTaxaAssigner.MEDIAN)){
					genomeLength=StatsProvider.getMedian(genomeSizeVector,true);
				}
			}else{
				// A taxon in the lookup map always has at least one row, since every set is
				// created holding one index.
				genomeLength=genomeSizeVector.get(0);
			}
			
			//in case the NCBI identifier of the study that provided the genome size and compute the species taxon id
			if (this._taxonIdIsNCBIId){
				
				// In NCBI-id mode the caller passes the id as text in ncbiTaxonName, so parsing it
				// recovers the integer id.
				ncbiTaxonId=Integer.parseInt(ncbiTaxonName);
			
				//in case the taxon level of the species of the taxon table is species get corresponding species 
				//name for strain provided in taxon table
				if(this._lowestTaxonLevelInTaxonTableIsSpecies){
					//extract species name
					ncbiTaxonName=TaxonToolBox.getSpeciesFromStrain(randomStrainNameOfSpecies," ", true);
				}
				
				else{
					
					ncbiTaxonName=randomStrainNameOfSpecies;
					
				}
					
			}else{
				
				//in case the taxonomic level of the species in the taxon table is equal to species find the NCBI taxon id
				//on species level
				if(this._lowestTaxonLevelInTaxonTableIsSpecies){
				
					// The species-level NCBI id is looked up from the taxon name.
					ncbiTaxonId = TaxonomyProvider.getTaxonIdGivenName(ncbiTaxonName);
				
				}else{
					
					// The id of the last iterated strain stands for the whole taxon.
					ncbiTaxonId = randomStrainNcbiId;
					
				}
			}		
			
			//determine source data string
			if(this._lowestTaxonLevelInTaxonTableIsSpecies && sourceInfos.size() > 1){
				for(String sourceInfo : sourceInfos){
					// IMG is tested first, so a source containing both labels counts as IMG only.
					// If neither label occurs, source stays the empty string passed in.
					if(sourceInfo.contains(TaxonToGenomeSizeLinker.IMG)){
						imgIsThere = true;
					}else if(sourceInfo.contains(TaxonToGenomeSizeLinker.NCBI)){
						ncbiIsThere = true;
					}
				}
				if(imgIsThere && !ncbiIsThere){
					source = TaxonToGenomeSizeLinker.SPECIES_LEVEL_GENOME_SIZE_COMPUTED_FTOM_IMG;
				}else if(imgIsThere && ncbiIsThere){
					source = TaxonToGenomeSizeLinker.SPECIES_LEVEL_GENOME_SIZE_COMPUTED_FROM_BOTH_NCBI_AND_IMG;
				}else if(!imgIsThere && ncbiIsThere){
					source = TaxonToGenomeSizeLinker.SPECIES_LEVEL_GENOMNE_SIZE_COMPUTED_FROM_NCBI;
				}
			}else{
				
				// With one row, or when not on species level, the first row's source is used; with
				// several rows its choice follows HashSet order.
				source = sourceInfos.get(0);
				
			}
			
		}
		
		//write ncbi taxon id and genome length into output table
		if(!this._taxonIdIsNCBIId){
			super.getOutputMatrix().setAsInt(ncbiTaxonId, mergedMatrixRowCounter, mergedMatrixColumnCounter);
			mergedMatrixColumnCounter++;
		}else{
			super.getOutputMatrix().setAsString(ncbiTaxonName, mergedMatrixRowCounter, mergedMatrixColumnCounter);
			mergedMatrixColumnCounter++;
		}
		
		// Recorded on every call, so it stays 0 until the first row is written; e.g. with 4 input
		// columns the genome size lands in column 5.
		this._genomeSizeColumn = mergedMatrixColumnCounter;
		super.getOutputMatrix().setAsDouble(genomeLength, mergedMatrixRowCounter, mergedMatrixColumnCounter);
		mergedMatrixColumnCounter++;
		
		super.getOutputMatrix().setAsString(source, mergedMatrixRowCounter, mergedMatrixColumnCounter);
		
	}

	@Override
	public void processMatrix() {
		this.addGenomeSizesToTaxonTable();
	}
	
	public void addGenomeSizesToTaxonTable(){
		
		// Cleared on every run so rows from an earlier call are not reused.
		_taxonIdVsGenomeSizeMatRowIndices = new HashMap<Object, Set<Integer>>();
		
		//row and column indices of genome size matrix $_{mergedGenomeSizeMatrix}$
		
		//genoem size row index
		Set<Integer> rowIndices = new HashSet<Integer>();
		
		//genome size column index
		int rowIndex = 0;
		int colIndex = 0;
		
		//ncbi identifier
		int ncbiTaxonIdentifier = 0;
		String ncbiTaxonName = "";
		String ncbiSpeciesName = "";
		
		//create taxon and genome length - data source table with strain rows expanded
		long[] dimensions = new long[2];
		// The output is allocated with one row per input row plus one spare, and three extra
		// columns (NCBI id or name, genome size, source); e.g. a 10x4 taxon table gives an 11x7
		// matrix before unwritten rows are deleted.
		dimensions[0] = super.getInputMatrix().getSize()[0]+1;
		dimensions[1] = super.getInputMatrix().getSize()[1]+3;
		super.setOutputMatrix(new DefaultDenseObjectMatrix2D(dimensions));
		
		//decide whether taxon identifier in taxon table is NCBI identifier or name
		if(super.getInputMatrix().getAsInt(1,this._taxonIdColumn) > 0){
			this._taxonIdIsNCBIId = true;
			_logger.info("The taxon identifier column in the taxon table contains integers, so it is assumed that NCBI taxon " +
					"identifiers were provided.");
		}else{
			this._taxonIdIsNCBIId = false;
			_logger.info("The taxon identifier column in the taxon table does not contain integers, so it is assumed that taxon " +
					"names were provided.");
		}	
		
		for(long[] pos: _mergedGenomeSizeMatrix.allCoordinates()){
			
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			
			if(rowIndex > 0){
				// Genome size table columns are read as 0 = NCBI id, 1 = strain or taxon name, 2 =
				// genome size, 3 = source; ids are keyed from column 0, names from column 1.
				if(this._taxonIdIsNCBIId && colIndex == GenomeSizeParserConstants.MERGED_NCBI_TAXON_ID_INDEX){
					
					//if the lowest taxonomic level of the species in the taxon table is higher than species, no need to search
					//for more taxon IDs just take taxon table ID
					if(!this.isLowestTaxonLevelInTaxonTableIsSpecies()){
						
						// A repeated id collects all its rows, like the species branch.
						if(this._taxonIdVsGenomeSizeMatRowIndices.containsKey(_mergedGenomeSizeMatrix.getAsInt(pos))){
							this._taxonIdVsGenomeSizeMatRowIndices.get(_mergedGenomeSizeMatrix.getAsInt(pos)).add(rowIndex);
						}else{
							rowIndices = new HashSet<Integer>();
						
							rowIndices.add(rowIndex);
						
							this._taxonIdVsGenomeSizeMatRowIndices.put(_mergedGenomeSizeMatrix.getAsInt(pos),rowIndices);
						}
						
					}else{
						//get NCBI identifier of current taxon and the one of its corresponding species
					
						ncbiTaxonName = TaxonomyProvider.getTaxonNameGiveId(_mergedGenomeSizeMatrix.getAsInt(pos));
						
						this._taxoProvider.setTaxon(ncbiTaxonName);
						
						// The first species-level super taxon is taken, so all strains of one
						// species share one key.
						ncbiSpeciesName = this._taxoProvider.getNamesOfSuperTaxon(TaxonomyProvider.SPECIES).get(0);
					
						ncbiTaxonIdentifier = TaxonomyProvider.getTaxonIdGivenName(ncbiSpeciesName);
										
						if(this._taxonIdVsGenomeSizeMatRowIndices.containsKey(ncbiTaxonIdentifier)){
						
							this._taxonIdVsGenomeSizeMatRowIndices.get(ncbiTaxonIdentifier).add(rowIndex);
						
						}else{
						
							rowIndices = new HashSet<Integer>();
						
							rowIndices.add(rowIndex);
						
							this._taxonIdVsGenomeSizeMatRowIndices.put(ncbiTaxonIdentifier,rowIndices);
						
						}
					}
					
				}else if(!this._taxonIdIsNCBIId && colIndex == GenomeSizeParserConstants.MERGED_TAXON_NAME_INDEX){
					
					ncbiTaxonName = _mergedGenomeSizeMatrix.getAsString(pos);
					
					// Missing names, the literal "NaN" and empty names get no entry.
					if(ncbiTaxonName != null && !ncbiTaxonName.equals("NaN") && !ncbiTaxonName.isEmpty()){
						//in case the taxon level of the taxa in the taxon table is species extract species name of each strain
						if(_lowestTaxonLevelInTaxonTableIsSpecies){
							ncbiSpeciesName=TaxonToolBox.getSpeciesFromStrain(ncbiTaxonName," ", true);
						}else{
							ncbiSpeciesName = ncbiTaxonName;
						}
						
							
						if(this._taxonIdVsGenomeSizeMatRowIndices.containsKey(ncbiSpeciesName)){
							
							this._taxonIdVsGenomeSizeMatRowIndices.get(ncbiSpeciesName).add(rowIndex);
						
						}else{
							rowIndices = new HashSet<Integer>();
						
							rowIndices.add(rowIndex);
						
							this._taxonIdVsGenomeSizeMatRowIndices.put(ncbiSpeciesName,rowIndices);
						}									
					}
				}
			}
		}

		//compute genome length of each species and put it into a file
		double genomeSize=0;
		//row counter in merged matrix
		int mergedMatrixRowCounter = 0;
		
		String taxonRank = "";
		
		NCBITaxonDBQueryResult ncbiQueryResult = new NCBITaxonDBQueryResult();
		
		//add necessary headers to be added to merged matrix
		int mergedMatrixColumnCounter = Long.valueOf(super.getInputMatrix().getSize()[1]).intValue();
		
		//transfer original header row
		for(int columnIndex = 0; columnIndex < mergedMatrixColumnCounter; columnIndex++){
			super.getOutputMatrix().setAsObject(super.getInputMatrix().getAsObject(0,columnIndex), mergedMatrixRowCounter, columnIndex);
		}
		
		//add ncbi identifier headers
		if(!this._taxonIdIsNCBIId){
			// The header row written here is row 0; data rows start at row 1.
			super.getOutputMatrix().setAsString("NCBI_taxon_id", mergedMatrixRowCounter, mergedMatrixColumnCounter);
			mergedMatrixColumnCounter++;
		}else{
			super.getOutputMatrix().setAsString("NCBI_taxon_name", mergedMatrixRowCounter, mergedMatrixColumnCounter);
			mergedMatrixColumnCounter++;
		}
		
		//add genome length header
		super.getOutputMatrix().setAsString("Genome_size", mergedMatrixRowCounter, mergedMatrixColumnCounter);
		mergedMatrixColumnCounter++;
		super.getOutputMatrix().setAsString("Genome_size_data_source", mergedMatrixRowCounter, mergedMatrixColumnCounter);
		mergedMatrixRowCounter++;
		
		// Every cell of the id column below the header row yields one output row in input
		// order; other cells are skipped.
		for(long[] pos: super.getInputMatrix().allCoordinates()){
			
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			
			//search taxon if in genome size lookup matrix, if found extract taxon name and taxon rank and ncbi_taxon id
			//if not found search NCBI for number of strains and complete genome sequences and study data sources
			if(colIndex == this._taxonIdColumn && rowIndex > 0){
				
				Object taxonId;
				
				if(this._taxonIdIsNCBIId){
					
					// The Integer key must match the boxed int keys stored in the id lookup map,
					// and a String must match the name keys; otherwise the lookup finds nothing.
					taxonId = super.getInputMatrix().getAsInt(pos);
					
				}else{
					
					taxonId = super.getInputMatrix().getAsString(pos);
					
				}
				
				//set row in output matrix
				if(this._taxonIdVsGenomeSizeMatRowIndices.containsKey(taxonId)){
					// The 0 and empty-string arguments are placeholders; the in-table branch of
					// setColumnsInOutputTable replaces both. Passing taxonId.toString() lets that
					// method parse the NCBI id back from the name argument.
					this.setColumnsInOutputTable(rowIndex, mergedMatrixRowCounter, taxonId,true, taxonId.toString(),
							0, 0,"");
				}
				
				else{
					//if species not present in genome size matrix
					_logger.warn("Taxon " + taxonId + " from taxon matrix is not contained in genome size matrix!");
					
					genomeSize = 0.0;
					
					if(this._taxonIdIsNCBIId){
												
						//get ncbi id and name of taxon
						ncbiTaxonIdentifier=(Integer)taxonId;
						ncbiTaxonName=TaxonomyProvider.getTaxonNameGiveId((Integer)taxonId);
							
						this._taxoProvider.setTaxon(ncbiTaxonName);
							
					//get ncbi identifier from taxon name				
					}else{
						ncbiTaxonIdentifier=TaxonomyProvider.getTaxonIdGivenName((String)taxonId);
						ncbiTaxonName=(String)taxonId;
							
						this._taxoProvider.setTaxon((String)taxonId);
													
					}
					
					//determine taxon rank
					if(this.getTaxonLevelColumn() != -100){
						taxonRank = super.getInputMatrix().getAsString(rowIndex, this.getTaxonLevelColumn());
					}else{
						//extract taxon rank from NCBI
						taxonRank = this._taxoProvider.getTaxonomicLevel();
					}
						
					//consider just data of taxa on species level	
					if(this._taxoComparer.compare(taxonRank,TaxonomyProvider.SPECIES) == 0){
						
						// Ids registered as having unfinished genomes skip the online query and
						// are labelled incomplete directly.
						if(this._idsOfTaxaWithUnfinsihedNCBIGenomes.contains(ncbiTaxonIdentifier)){
							this.setColumnsInOutputTable(rowIndex, mergedMatrixRowCounter, taxonId, false,
									ncbiTaxonName, ncbiTaxonIdentifier, 0,TaxonToGenomeSizeLinker.NCBI_GENOME_INCOMPLETE);
						}else{
							_logger.info("Querying NCBI for species with unknown genome length " + ncbiTaxonName +
									" with NCBI taxon identifier " + ncbiTaxonIdentifier + "...");
						
							//if species not present remove complete genome with non-main references and get species length
							ncbiQueryResult=NCBIDBOnlineQueries.getNCBITaxonGenomeSize(ncbiTaxonIdentifier);
							
							if(ncbiQueryResult.wasSuccessful()){
								// Success is checked again after each filtering step; a failure
								// there is labelled incomplete rather than absent.
								ncbiQueryResult.removeSingleNonMainReplicatorsFromGenomeSizes();
								if(!ncbiQueryResult.wasSuccessful()){
									this.setColumnsInOutputTable(rowIndex, mergedMatrixRowCounter, taxonId, false,
											ncbiTaxonName, ncbiTaxonIdentifier, 0,TaxonToGenomeSizeLinker.NCBI_GENOME_INCOMPLETE);
								}else{
									// Incomplete genomes are dropped before non-main replicon
									// sizes are added, so only complete genomes get the extra
									// size.
									ncbiQueryResult.removeAllNonCompleteGenomesFromGenomeSizes();
									ncbiQueryResult.addNonSingleNonMainReplicatorSizeToCorrespondingGenomeSize();
									if(ncbiQueryResult.wasSuccessful()){
										// If the strategy is neither MEAN nor MEDIAN, genomeSize
										// stays 0.0 from the reset above.
										if(this.getStrainAggregationStrategy().equals(GenomeSizeToHigherTaxaAssigner.MEAN)){
											genomeSize = ncbiQueryResult.getMeanCompletedGenomeSize();
										}else if(this.getStrainAggregationStrategy().equals(GenomeSizeToHigherTaxaAssigner.MEDIAN)){
											genomeSize = ncbiQueryResult.getMedianCompletedGenomeSize();
										}
										this.setColumnsInOutputTable(rowIndex, mergedMatrixRowCounter, taxonId, false,
												ncbiTaxonName, ncbiTaxonIdentifier, genomeSize,TaxonToGenomeSizeLinker.CURRENT_NCBI);
									}else{
										this.setColumnsInOutputTable(rowIndex, mergedMatrixRowCounter, taxonId, false,
												ncbiTaxonName, ncbiTaxonIdentifier, 0,TaxonToGenomeSizeLinker.NCBI_GENOME_INCOMPLETE);
									}
										
								}
							}else{
								this.setColumnsInOutputTable(rowIndex, mergedMatrixRowCounter, taxonId, false,
										ncbiTaxonName, ncbiTaxonIdentifier, 0,TaxonToGenomeSizeLinker.NOT_PRESENT_IN_IMG_OR_NCBI);
							}
						}
					}else{
						//write higher-level taxa without genome size
						this.setColumnsInOutputTable(rowIndex, mergedMatrixRowCounter, taxonId, false,
								ncbiTaxonName, ncbiTaxonIdentifier, 0,TaxonToGenomeSizeLinker.HIGHER_LEVEL_TAXON);
					}
							
				}
				// Advances once per taxon row, whichever branch wrote it.
				mergedMatrixRowCounter++;
			}
		}
		//delete empty rows from matrix
		Set<Number> indicesOfRowsToDelete = new HashSet<Number>();
		// Rows from the first unwritten row onward are removed, so the output ends with the last
		// taxon row.
		int minNumberToDelete = mergedMatrixRowCounter;
		int maxNumberToDelete = Long.valueOf(super.getOutputMatrix().getSize()[0]).intValue();
		for(int rowIndexToDelete = minNumberToDelete; rowIndexToDelete < maxNumberToDelete; rowIndexToDelete++){
			indicesOfRowsToDelete.add(rowIndexToDelete); 
		}
		
		super.setOutputMatrix(super.getOutputMatrix().deleteRows(Calculation.Ret.NEW,indicesOfRowsToDelete));

	}
	/**
	 * Set column which should contain information on taxonomic level of taxon
	 * @param taxonLevelColumn
	 */
	public void setTaxonLevelColumn(int taxonLevelColumn){
		this._taxonLevelColumn=taxonLevelColumn;
	}
	/**
	 * Get column which contains information on taxonomic level of taxon
	 * @return
	 */
	public int getTaxonLevelColumn(){
		return this._taxonLevelColumn;
	}
	
	/**
	 * @return the _genomeSizeColumn
	 */
	public int getGenomeSizeColumn() {
		return _genomeSizeColumn;
	}

	/**
	 * @param _idsOfTaxaWithUnfinsihedNCBIGenomes the _idsOfTaxaWithUnfinsihedNCBIGenomes to set
	 */
	public void setIdsOfTaxaWithUnfinsihedNCBIGenomes(
			Set<Integer> _idsOfTaxaWithUnfinsihedNCBIGenomes) {
		this._idsOfTaxaWithUnfinsihedNCBIGenomes = _idsOfTaxaWithUnfinsihedNCBIGenomes;
	}

	/**
	 * @return the _idsOfTaxaWithUnfinsihedNCBIGenomes
	 */
	public Set<Integer> getIdsOfTaxaWithUnfinsihedNCBIGenomes() {
		return _idsOfTaxaWithUnfinsihedNCBIGenomes;
	}

	/**
	 * Set strain strain aggregation strategy either to mean or median if there are several
	 * strains for an species.
	 * @param strainAggregationStrategy the _strainAggregationStrategy to set
	 */
	public void setStrainAggregationStrategy(String strainAggregationStrategy) {
		this._strainAggregationStrategy = strainAggregationStrategy;
	}

	/**
	 * Get strain strain aggregation strategy either to mean or median if there are several
	 * strains for an species
	 * @return the _strainAggregationStrategy
	 */
	public String getStrainAggregationStrategy() {
		return _strainAggregationStrategy;
	}

	/**
	 * Boolean indicating whether lowest taxon level in taxon table is species. Necessary information
	 * for correct query of genome lengths to other data resources.
	 * @param lowestTaxonLevelInTaxonTableIsSpecies the _lowestTaxonLevelInTaxonTableIsSpecies to set
	 */
	public void setLowestTaxonLevelInTaxonTableIsSpecies(
			boolean lowestTaxonLevelInTaxonTableIsSpecies) {
		this._lowestTaxonLevelInTaxonTableIsSpecies = lowestTaxonLevelInTaxonTableIsSpecies;
	}

	/**
	 * Get boolean indicating whether lowest taxon level in taxon table is species. 
	 * Necessary information for correct query of genome lengths to other data resources.
	 * @return the _lowestTaxonLevelInTaxonTableIsSpecies
	 */
	public boolean isLowestTaxonLevelInTaxonTableIsSpecies() {
		return _lowestTaxonLevelInTaxonTableIsSpecies;
	}

	public static void main(String args[]) {
		
		String taxonTable = "/home/user/data/Parsed_Tables/taxon.tab";
		
		String mergedGenomeSizeTable = "mergedMat.txt";
		
		TaxonToGenomeSizeLinker linker = new TaxonToGenomeSizeLinker(taxonTable,
				"\t",0,mergedGenomeSizeTable,
				"\t");
		
		// Column 1 of the taxon table holds the taxon rank.
		linker.setTaxonLevelColumn(1);
		linker.setLowestTaxonLevelInTaxonTableIsSpecies(true);
	
		linker.addGenomeSizesToTaxonTable();
		
		try {
			linker.getOutputMatrix().exportToFile("taxonWithGenomeSize.txt");
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
