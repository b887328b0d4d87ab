/*
 * Merges NCBI and IMG genome-size tables into one genome size per genome and, when a taxon table
 * is set as input matrix, attaches those sizes to its taxa and fills in sizes for higher taxa.
 * createOutputTable chains processors in a fixed order: the NCBI preprocessor finds taxa with
 * unfinished genomes, GenomeSizeParser joins its output with the IMG file, statistics and a merge
 * are computed on that result, then TaxonToGenomeSizeLinker and GenomeSizeToHigherTaxaAssigner
 * work on the taxon table. Every setting is read at the moment its stage runs, so all setters must
 * be called before processMatrix. The run also fills _statistics and _legendSource, which toString
 * prints.
 */
package be.ac.garvevex.bsb.parsers.genomesize;

import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.util.GenericObjectMatrixProcessor;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.ujmp.core.exceptions.MatrixException;

/**
 * 
 * The 'InputMatrix' parameter to this class is the taxon table.
 * It is assumed that this table has a column specifying the taxon ID and a column
 * specifying the full lineage of the taxon. If the lineage rank is provided as well,
 * a species without genome size can be assigned the genome size of a higher-level
 * taxon in its lineage.
 *
 */
public class GenomeSizeWrapper extends GenericObjectMatrixProcessor {
	
	/**
	 * Set only by the constructor; toString reports the NCBI and IMG locations alongside the run
	 * parameters.
	 */
	private String _ncbiGenomeFileLocation = "";
	private String _ncbiGenomeFileColSeparator = "";
	private String _imgGenomeFileLocation = "";
	private String _imgGenomeFileColSeparator = "";
	/**
	 * An empty value makes createOutputTable build the preprocessor without a status file and
	 * makes toString omit the status-file line; a null passed to the setter would throw at the
	 * isEmpty checks.
	 */
	private String _ncbiSequenceStatusFileLocation = "";
	/**
	 * Filled from GenomeSizeStatisticsProvider during createOutputTable and printed verbatim by
	 * toString, so it stays empty until a run.
	 */
	private String _statistics = "";
	
	/**
	 * Built in part IV of createOutputTable from lines of the form code=description, each ended by
	 * a newline, and printed by toString under the legend heading.
	 */
	private String _legendSource = "";
	
	/**
	 * Same column index is handed to both the linker and the higher-taxa assigner, so both must
	 * see the taxon ID in the same column of their matrices.
	 */
	private int _taxonIdColumn = 0;
	
	/**
	 * These start at -100, which no column index can be; they are forwarded unchanged, so the
	 * processors receive -100 unless the setters were called.
	 */
	private int _taxonLineageColumn = -100;
	private int _taxonLevelColumn = -100;
	/**
	 * Forwarded only when higher-taxon sizes are assigned to species with missing sizes.
	 */
	private int _taxonLineageRankColumn = -100;
	/**
	 * Separator between members inside one lineage cell, passed to the higher-taxa assigner.
	 */
	private String _taxonLineageSeparator = ",";
	
	/**
	 * Output file names for intermediate tables; an empty name skips that export.
	 */
	private String _mergedGenomeSizeTable = "";
	private String _taxonGenomeSizeLinkedTable = "";
	
	/**
	 * Also adds three species-level source codes to the legend when true.
	 */
	private boolean _lowestLevelInTaxonTableIsSpecies = false; // if true, species genome sizes are computed from their strains
	
	/**
	 * Defaults used when no setter is called; the main method sets the same values explicitly.
	 */
	private String _mergingStrategy = GenomeSizeMerger.IN_DOUBT_MORE_RECENT_GENOME;
	private String _aggregationStrategyForHigherTaxa = GenomeSizeToHigherTaxaAssigner.MEDIAN;
	private String _maximumHigherTaxonRankToWhichGenomeSizeIsAssigned = TaxonomyProvider.SUPERKINGDOM;
	/**
	 * When true, the lineage rank column and maximum replacement rank are forwarded and one more
	 * legend code is written.
	 */
	private boolean _assignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize = false;
	private String _maximumReplacementTaxonRank = TaxonomyProvider.FAMILY;
	
	/**
	 * Stores only file locations and separators; no file is read until processMatrix runs.
	 */
	public GenomeSizeWrapper(String ncbiGenomeSizeFileLocation,
			  String imgGenomeSizeFileLocation,
			  String ncbiGenomeSizeFileColSep, String imgGenomeSizeFileColSep) {
		_ncbiGenomeFileLocation = ncbiGenomeSizeFileLocation;
		_ncbiGenomeFileColSeparator = ncbiGenomeSizeFileColSep;
		_imgGenomeFileLocation = imgGenomeSizeFileLocation;
		_imgGenomeFileColSeparator = imgGenomeSizeFileColSep;
	}
	
	/**
	 * Delegates the whole pipeline, so the parent's output matrix is set only through
	 * createOutputTable.
	 */
	@Override
	public void processMatrix() {
		createOutputTable();
	}
	
	/**
	 * Runs the four stages in order; each stage takes the previous stage's output matrix, so
	 * reordering them would feed a processor unprocessed data.
	 */
	public void createOutputTable() {
		
		Set<Integer> ncbiIdsOfTaxaWithUnfinishedGenomes = new HashSet<Integer>();
		NCBIGenomeFilePreprocessor preprocessor = null;
		// An empty status location selects the two-argument preprocessor; otherwise the status
		// file is read as well.
		if(getNcbiSequenceStatusFileLocation().isEmpty())
			preprocessor = new NCBIGenomeFilePreprocessor(_ncbiGenomeFileLocation, _ncbiGenomeFileColSeparator);
		else {
			preprocessor = new NCBIGenomeFilePreprocessor(
			  _ncbiGenomeFileLocation, _ncbiGenomeFileColSeparator, getNcbiSequenceStatusFileLocation());
		}
		preprocessor.setLogger(super.getLogger());
		// Taxa with no sequence status are counted as unfinished, so they also end up in the set
		// passed to the linker.
		preprocessor.setTreatTaxaWithoutSequenceStatusAsUnfinished(true);
		preprocessor.processMatrix();
		
		// The set collected here is handed to the linker in part II.
		ncbiIdsOfTaxaWithUnfinishedGenomes = preprocessor.getUnfinishedTaxaIdentifiers();
		this.getLogger().info("Unfinished NCBI genome identifiers: " + ncbiIdsOfTaxaWithUnfinishedGenomes.toString());
		
		// Joins the IMG file with the preprocessed NCBI matrix; the resulting matrix feeds both
		// the statistics and the merger.
		GenomeSizeParser parser = new GenomeSizeParser(_imgGenomeFileLocation, _imgGenomeFileColSeparator, preprocessor.getOutputMatrix());
		parser.setLogger(super.getLogger());
		parser.processMatrix();
		
		// I. Compare genome sizes of NCBI and IMG datasets, merging genome sizes and dates of last update
		GenomeSizeStatisticsProvider statsProvider = new GenomeSizeStatisticsProvider(parser.getOutputMatrix());
		// Statistics are taken on the unmerged parser output, before the merge picks one size per
		// genome.
		statsProvider.computeStatistics();
		this._statistics = statsProvider.getStatistics();
		
		// Merges per the configured strategy; its output is what the taxon table is linked to.
		GenomeSizeMerger merger = new GenomeSizeMerger(parser.getOutputMatrix());
		merger.setMergeStrategy(getMergingStrategy());
		merger.setLogger(super.getLogger());
		merger.processMatrix();
		
		// Export failures are only printed, and the pipeline carries on with the in-memory matrix.
		if(!getMergedGenomeSizeTable().isEmpty()) {
			try {
				merger.getOutputMatrix().exportToFile(getMergedGenomeSizeTable());
			} catch (MatrixException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// II. Linking of taxon table to genome size matrix
		if(!super.getInputMatrix().isEmpty()) {
			TaxonToGenomeSizeLinker linker = new TaxonToGenomeSizeLinker(super.getInputMatrix(), getTaxonIdColumn(), merger.getOutputMatrix());
			linker.setTaxonLevelColumn(getTaxonLevelColumn());
			linker.setLogger(super.getLogger());
			linker.setIdsOfTaxaWithUnfinsihedNCBIGenomes(ncbiIdsOfTaxaWithUnfinishedGenomes);
			// The strain aggregation uses the same strategy as the higher-taxa aggregation.
			linker.setStrainAggregationStrategy(getAggregationStrategyForHigherTaxa());
			linker.setLowestTaxonLevelInTaxonTableIsSpecies(isLowestLevelInTaxonTableIsSpecies());
			linker.processMatrix();
			
			if(!getTaxonGenomeSizeLinkedTable().isEmpty()) {
				try {
					linker.getOutputMatrix().exportToFile(getTaxonGenomeSizeLinkedTable());
				} catch (MatrixException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// III. aggregation of genome sizes of a given taxon from higher taxa member level
			GenomeSizeToHigherTaxaAssigner higherLevelTaxaProcessor = 
					new GenomeSizeToHigherTaxaAssigner(linker.getOutputMatrix(), getTaxonIdColumn(), linker.getGenomeSizeColumn());
			// The assigner works on the linker output and reads genome sizes from the column index
			// the linker reports, not a fixed one.
			higherLevelTaxaProcessor.setAggregatingStrategy(getAggregationStrategyForHigherTaxa());
			higherLevelTaxaProcessor.setMaxAllowedTaxonLevel(getMaximumHigherTaxonRankToWhichGenomeSizeIsAssigned());
			// The taxon level column doubles as the rank column for the assigner.
			higherLevelTaxaProcessor.setTaxonRankColumn(getTaxonLevelColumn());
			higherLevelTaxaProcessor.setTaxonLineageColumn(getTaxonLineageColumn());
			higherLevelTaxaProcessor.setLineageMemberSeparator(getTaxonLineageSeparator());
			
			higherLevelTaxaProcessor.setFillMissingValuesWithNextHigherTaxonValue(isAssignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize());
			// Rank column and maximum replacement rank matter only when missing values are filled,
			// so they are set only in that case.
			if(isAssignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize()) {
				higherLevelTaxaProcessor.setLineageRankColumn(getTaxonLineageRankColumn());
				higherLevelTaxaProcessor.setMaximalReplacementTaxonRank(getMaximumReplacementTaxonRank());
			}
			
			higherLevelTaxaProcessor.setLogger(super.getLogger());
			higherLevelTaxaProcessor.processMatrix();
			
			// The assigner's matrix becomes this processor's output matrix, the table main
			// exports.
			super.setOutputMatrix(higherLevelTaxaProcessor.getOutputMatrix());
		}
		
		// IV. Set up labels for data source legend
		String separator = "=";
		// Text is appended to whatever the legend already holds; these three codes are written for
		// every run.
		_legendSource += GenomeSizeMerger.IMG_NCBI_IDENTICAL_SOURCE+separator+"genome size identical in NCBI and IMG"+"\n";
		_legendSource += GenomeSizeMerger.NCBI_DATA_SOURCE_ONLY+separator+"genome only present in NCBI"+"\n";
		_legendSource += GenomeSizeMerger.IMG_DATA_SOURCE_ONLY+separator+"genome only present in IMG"+"\n";
		
		// Only the branch equal to the merge strategy adds lines; a strategy matching none adds no
		// strategy-specific code.
		if(getMergingStrategy().equals(GenomeSizeMerger.IMG_NCBI_AVG_SOURCE)) {
			_legendSource += GenomeSizeMerger.IMG_NCBI_AVG_SOURCE+separator+
							 "genome size averaged for NCBI and IMG (mean)"+"\n";
		} else if(getMergingStrategy().equals(GenomeSizeMerger.IN_DOUBT_MORE_RECENT_GENOME)) {
			_legendSource += GenomeSizeMerger.NCBI_DATA_SOURCE_MORE_RECENT+separator+"genome last update more recent in NCBI"+"\n";
			_legendSource += GenomeSizeMerger.IMG_DATA_SOURCE_MORE_RECENT+separator+"genome last update more recent in IMG"+"\n";
			_legendSource += GenomeSizeMerger.IMG_NCBI_AVG_SOURCE+separator+"genome size averaged for NCBI and IMG (mean), because dates are the same"+"\n";
		} else if(getMergingStrategy().equals(GenomeSizeMerger.IN_DOUBT_NCBI)) {
			_legendSource +=  GenomeSizeMerger.NCBI_PREFERRED+separator+"genome of different size present in IMG and NCBI, NCBI genome size selected"+"\n";
		} else if(getMergingStrategy().equals(GenomeSizeMerger.IN_DOUBT_IMG)) {
			_legendSource +=  GenomeSizeMerger.IMG_PREFERRED+separator+"genome of different size present in IMG and NCBI, IMG genome size selected"+"\n";
		}
		
		// Linker codes are written even when linking was skipped for an empty taxon table.
		_legendSource += TaxonToGenomeSizeLinker.NCBI_GENOME_INCOMPLETE+separator+"genome not completely sequenced in NCBI"+"\n";
		_legendSource += TaxonToGenomeSizeLinker.NOT_PRESENT_IN_IMG_OR_NCBI+separator+"genome size not available via IMG finished genomes or NCBI"+"\n";
		// Embeds the configured aggregation strategy value in the description, so the legend names
		// the statistic actually used.
		_legendSource += TaxonToGenomeSizeLinker.HIGHER_LEVEL_TAXON+separator+
						 "genome size of higher level taxon computed by taking the "+getAggregationStrategyForHigherTaxa()+
						 " of member taxa genome sizes"+"\n";
		_legendSource += TaxonToGenomeSizeLinker.CURRENT_NCBI+separator+
						 "genome size obtained from on-line query of current NCBI database"+" \n";
		
		// Species-level codes appear only when species genome sizes are built from their strains.
		if(isLowestLevelInTaxonTableIsSpecies()) {
			_legendSource += TaxonToGenomeSizeLinker.SPECIES_LEVEL_GENOME_SIZE_COMPUTED_FROM_BOTH_NCBI_AND_IMG+separator+
							 "genome size for species level was computed from strains in both IMG and NCBI"+" \n";
			_legendSource += TaxonToGenomeSizeLinker.SPECIES_LEVEL_GENOME_SIZE_COMPUTED_FTOM_IMG+separator+
							 "genome size for species level was computed from strains in IMG only"+" \n";
			_legendSource += TaxonToGenomeSizeLinker.SPECIES_LEVEL_GENOMNE_SIZE_COMPUTED_FROM_NCBI+separator+
							 "genome size for species level was computed from strains in NCBI only"+" \n";
		}
		
		// Matches the flag that switched on filling of missing species sizes in part III.
		if(isAssignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize()) {
			_legendSource += GenomeSizeToHigherTaxaAssigner.GENOME_SIZE_SET_FROM_SUPER_TAXON+separator+
							 "genome size is set to the genome size of the super taxon to which this taxon belongs"+" \n";
		}
	}

	/**
	 * Column of the taxon ID in the taxon table; defaults to 0.
	 */
	public void setTaxonIdColumn(int taxonIdColumn) {
		this._taxonIdColumn = taxonIdColumn;
	}
	
	public int getTaxonIdColumn() {
		return this._taxonIdColumn;
	}
	
	/**
	 * Column holding the full lineage string, split by the lineage separator.
	 */
	public void setTaxonLineageColumn(int taxonLineageColumn) {
		_taxonLineageColumn = taxonLineageColumn;
	}
	
	public int getTaxonLineageColumn() {
		return this._taxonLineageColumn;
	}
	
	/**
	 * Used to split the lineage cell; default is a comma.
	 */
	public void setTaxonLineageSeparator(String taxonLineageSeparator) {
		_taxonLineageSeparator = taxonLineageSeparator;
	}
	
	public String getTaxonLineageSeparator() {
		return _taxonLineageSeparator;
	}
	
	/**
	 * Also used as the rank column of the higher-taxa assigner.
	 */
	public void setTaxonLevelColumn(int taxonLevelColumn) {
		_taxonLevelColumn = taxonLevelColumn;
	}
	
	public int getTaxonLevelColumn() {
		return _taxonLevelColumn;
	}
	
	/**
	 * Used only when missing species sizes are filled from higher taxa.
	 */
	public void setTaxonLineageRankColumn(int taxonLineageRankColumn) {
		_taxonLineageRankColumn = taxonLineageRankColumn;
	}
	
	public int getTaxonLineageRankColumn() {
		return _taxonLineageRankColumn;
	}
	
	/**
	 * Compared in part IV to choose the legend lines for the merge strategy.
	 */
	public void setMergingStrategy(String mergingStrategy) {
		_mergingStrategy = mergingStrategy;
	}
	
	public String getMergingStrategy() {
		return _mergingStrategy;
	}
	
	/**
	 * Drives both strain aggregation in the linker and higher-taxa aggregation, and is named in
	 * the legend.
	 */
	public void setAggregationStrategyForHigherTaxa(String aggregationStrategyForHigherTaxa) {
		_aggregationStrategyForHigherTaxa = aggregationStrategyForHigherTaxa;
	}
	
	public String getAggregationStrategyForHigherTaxa() {
		return _aggregationStrategyForHigherTaxa;
	}
	
	/**
	 * Highest rank for which an aggregated size is computed; defaults to superkingdom.
	 */
	public void setMaximumHigherTaxonRankToWhichGenomeSizeIsAssigned(String maximumHigherTaxonRankToWhichGenomeSizeIsAssigned) {
		this._maximumHigherTaxonRankToWhichGenomeSizeIsAssigned = maximumHigherTaxonRankToWhichGenomeSizeIsAssigned;
	}
	
	public String getMaximumHigherTaxonRankToWhichGenomeSizeIsAssigned() {
		return this._maximumHigherTaxonRankToWhichGenomeSizeIsAssigned;
	}
	
	/**
	 * Turns on filling of missing species sizes and the related legend line.
	 */
	public void setAssignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize(
			boolean assignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize) {
		_assignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize = assignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize;
	}
	
	public boolean isAssignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize() {
		return _assignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize;
	}
	
	/**
	 * Highest rank whose size may replace a missing species size; defaults to family.
	 */
	public void setMaximumReplacementTaxonRank(String maximumReplacementTaxonRank) {
		_maximumReplacementTaxonRank = maximumReplacementTaxonRank;
	}
	
	public String getMaximumReplacementTaxonRank() {
		return _maximumReplacementTaxonRank;
	}
	
	/**
	 * Choose the preprocessor variant; empty means no status file.
	 */
	public void setNcbiSequenceStatusFileLocation(String ncbiSequenceStatusFileLocation) {
		_ncbiSequenceStatusFileLocation = ncbiSequenceStatusFileLocation;
	}
	
	public String getNcbiSequenceStatusFileLocation() {
		return _ncbiSequenceStatusFileLocation;
	}
	
	/**
	 * Switches species-level aggregation from strains in the linker and adds species codes to the
	 * legend.
	 */
	public void setLowestLevelInTaxonTableIsSpecies(boolean lowestLevelInTaxonTableIsSpecies) {
		_lowestLevelInTaxonTableIsSpecies = lowestLevelInTaxonTableIsSpecies;
	}
	
	public boolean isLowestLevelInTaxonTableIsSpecies() {
		return _lowestLevelInTaxonTableIsSpecies;
	}
	
	/**
	 * Name of the file for the merged NCBI and IMG table; empty skips export.
	 */
	public void setMergedGenomeSizeTable(String mergedGenomeSizeTable) {
		_mergedGenomeSizeTable = mergedGenomeSizeTable;
	}
	
	public String getMergedGenomeSizeTable() {
		return _mergedGenomeSizeTable;
	}
	
	/**
	 * Name of the file for the linked taxon table; empty skips export.
	 */
	public void setTaxonGenomeSizeLinkedTable(String taxonGenomeSizeLinkedTable) {
		_taxonGenomeSizeLinkedTable = taxonGenomeSizeLinkedTable;
	}
	
	public String getTaxonGenomeSizeLinkedTable() {
		return _taxonGenomeSizeLinkedTable;
	}
	
	/**
	 * Builds a run report: each line starts with the comment prefix, names and values are joined
	 * by "=", and the date is the time of this call, not of the run.
	 */
	@Override
	public String toString() {
		Date today = new Date();
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		
		String params = commentSymbol+"Genome size to taxon assignment"+endOfLine;
		params += commentSymbol+"Date"+paramValSeparator+today.toString()+endOfLine;
		
		params += commentSymbol + "INPUT" + endOfLine;
		params += commentSymbol + "NCBI finished genomes source file" +
				  paramValSeparator+_ncbiGenomeFileLocation+endOfLine;
		// The status-file line appears only when a status location was set.
		if(!getNcbiSequenceStatusFileLocation().isEmpty())
			params += commentSymbol + "NCBI genome sequence status file" +
					  paramValSeparator+getNcbiSequenceStatusFileLocation()+endOfLine;
		
		params += commentSymbol+"IMG finished genomes source file"+paramValSeparator+_imgGenomeFileLocation+endOfLine;
		// Taxon count is the first dimension of the input matrix, its number of rows.
		params += commentSymbol+"Taxon matrix taxon number"+paramValSeparator+super.getInputMatrix().getSize()[0]+endOfLine;
		
		params += commentSymbol+"PARAMETER"+endOfLine;
		params += commentSymbol+"NCBI/IMG genome size merge strategy"+paramValSeparator+getMergingStrategy()+endOfLine;
		params += commentSymbol+"Higher taxa member genome sizes aggregation strategy"+paramValSeparator+
				  getAggregationStrategyForHigherTaxa()+endOfLine;
		params += commentSymbol+"Maximum taxon level up to which aggregated genome size is calculated"+paramValSeparator+
				  getMaximumHigherTaxonRankToWhichGenomeSizeIsAssigned()+endOfLine;
		params += commentSymbol+"Taxon table lowest taxon level is species (instead of strain)"+
				  paramValSeparator+
				  isLowestLevelInTaxonTableIsSpecies()+endOfLine;
		params += commentSymbol+"Higher-level taxon genome size is assigned to species with missing genome size " +
				  "where possible"+paramValSeparator+isAssignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize()+endOfLine;
		params += commentSymbol+"Higher-level taxon whose genome size is assigned to " +
				  "species with missing genome size has highest allowed rank"+paramValSeparator+
				  getMaximumReplacementTaxonRank()+endOfLine;
		
		params += commentSymbol+"COMPARATIVE STATISTICS OF GENOME SIZES FOR IMG AND NCBI"+endOfLine;
		// Statistics and legend are appended as built, so they are empty if no run happened.
		params += _statistics;
		
		params += commentSymbol + "LEGEND FOR DATA SOURCE COLUMN" + endOfLine;
		params += _legendSource;
		
		return params;
	}
	
	/**
	 * Example run: configures every setting, runs the pipeline, exports the final matrix and
	 * prints the report.
	 */
	public static void main(String[] args) {
		String imgGenomeSizeFileLocation = 
			"/Users/user/Documents/Documents_User/BSB_Lab/" +
			"Data/IMG/genome_export_finished_microbes_viruses_merged.csv";
		String imgGenomeFileColSeparator = ";";
		
		String ncbiGenomeSizeFileLocation = 
			"/Users/user/Documents/Documents_User/BSB_Lab/" +
			"Data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		String ncbiGenomeFileColSeparator = ";";
		String ncbiSequenceStatusFileLocation = 
			"/Users/user/Documents/Documents_User/BSB_Lab/" +
			"Data/NCBI/NCBI_Microbial_Genomes/lproks_0.txt";
		
		String taxonFile =
			"/Users/user/Documents/Documents_User/BSB_Lab/" +
			"Data/MetaHIT_freeze2/Parsed_Tables/taxon.tab";
		String taxonColSeparator = "\t";
		
		GenomeSizeWrapper wrapper = new GenomeSizeWrapper(
				ncbiGenomeSizeFileLocation, imgGenomeSizeFileLocation,
				ncbiGenomeFileColSeparator, imgGenomeFileColSeparator);
		wrapper.setMergedGenomeSizeTable("mergedGenomeSizesNCBIAndIMG.txt");
		wrapper.setTaxonIdColumn(0);
		wrapper.setTaxonLevelColumn(1);
		wrapper.setTaxonLineageColumn(2);
		wrapper.setTaxonLineageRankColumn(3);
		wrapper.setTaxonLineageSeparator(",");
		wrapper.setNcbiSequenceStatusFileLocation(ncbiSequenceStatusFileLocation);
		wrapper.setMergingStrategy(GenomeSizeMerger.IN_DOUBT_MORE_RECENT_GENOME);
		wrapper.setAggregationStrategyForHigherTaxa(GenomeSizeToHigherTaxaAssigner.MEDIAN);
		wrapper.setMaximumHigherTaxonRankToWhichGenomeSizeIsAssigned(TaxonomyProvider.SUPERKINGDOM);
		wrapper.setLowestLevelInTaxonTableIsSpecies(true);
		wrapper.setAssignHigherTaxaGenomeSizeToMissingSpeciesGenomeSize(true);
		wrapper.setMaximumReplacementTaxonRank(TaxonomyProvider.FAMILY);
		
		// Must run before toString so the statistics and legend are filled.
		wrapper.processMatrix();
		try {
			wrapper.getOutputMatrix().exportToFile("taxonsWithGenomeSizes.txt");
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println(wrapper.toString());
	}
	
}
