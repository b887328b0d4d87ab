/*
 * Reads a tab-separated gene table in which the NR and Protein reference columns (and, for one
 * strategy, a genome column) each give a taxon, rank and lineage per gene. It writes one "gene,
 * tab, taxon" row for each gene that the chosen merge strategy accepts. parse sets the delimiters
 * and starts the parent's line loop, and processLine turns each row into an output line or an
 * empty string. Under the least-common-ancestor strategy, processLine also calls
 * doAgreementCounts, doAbsenceCounts and findLeastCommonAncestor, which update shared counters.
 * All setters must be called before parse, and toString reads the counters afterwards to build a
 * "#"-prefixed report.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyComparator;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.Date;
import java.util.List;

public class MetaHITTaxonVsGeneLinker extends GenericDelimFlatFileParser {
	/**
	 * Strategy names are matched with equals in processLine; any other value makes every row log
	 * an error and return an empty string.
	 */
	public static String INTERSECTION_NR_PROT = "intersect_nr_prot";
	public static String INTERSECTION_ALL = "intersect_all";
	public static String LEAST_COMMON_ANCESTOR_NR_PROT = "lca_nr_prot";
	
	/**
	 * The LCA strategy is the only one that touches the counters, so the report shows zeros under
	 * the two intersection strategies.
	 */
	public static String DEFAULT_MERGE_STRATEGY = LEAST_COMMON_ANCESTOR_NR_PROT;
	
	/**
	 * Splits the lineage name and lineage rank columns into lists. findLeastCommonAncestor treats
	 * the last element as the most specific and index 0 as the most generic.
	 */
	public static String LIST_SEPARATOR = ",";
	
	/**
	 * A lineage ending in this name or in ROOT gives no LCA, and an agreeing taxon with this name
	 * gets no output row.
	 */
	private static String CELLULAR_ORGANISMS = "cellular organisms";
	/**
	 * Marker that a reference column holds when that database has no taxon for the gene; every
	 * presence test compares against it.
	 */
	private static String TAXON_ABSENT = "-";
	
	/**
	 * Ceiling rank passed as the second argument to the comparer; a rank with compare(rank,
	 * ceiling) > 0 is rejected. main lowers it to CLASS.
	 */
	private String _maxLeastCommonAncestorRank = TaxonomyProvider.ORDER;
	private String _mergeStrategy = DEFAULT_MERGE_STRATEGY;
	
	private TaxonomyComparator _taxonComparer = new TaxonomyComparator();

	/**
	 * Zero disables the limit; a positive value ends the whole process once the parent's line
	 * counter passes it.
	 */
	private int _testLines = 0;
	
	/**
	 * Read only by the LCA strategy; when true, a gene found in just one database counts as an
	 * agreement and can get an output row.
	 */
	private boolean _countTaxonAlsoWhenPresentInOnlyOneDB = false;
	
	// general taxon match counts
	private int _numberOfAgreements = 0;
	/**
	 * Counts only the agreements that also passed the rank and root checks and so produced an
	 * output row, while _numberOfAgreements counts every agreement.
	 */
	private int _numberOfAgreementsUpToMaxRank = 0;
	private int _numberOfSpeciesAgreements = 0;
	private int _numberOfGenusAgreements = 0;
	private int _numberOfFamilyAgreements = 0;
	private int _numberOfOrderAgreements = 0;
	private int _numberOfClassAgreements = 0;
	private int _numberOfPhylumAgreements = 0;
	private int _numberOfSuperkingdomAgreements = 0;
	
	// counts specific for least common ancestor merge strategy
	private int _numberOfLCAAgreementsUpToMaxRank = 0;
	/**
	 * The per-rank LCA counters have no species entry. An LCA at a rank outside these six still
	 * adds to _numberOfLCAAgreementsUpToMaxRank.
	 */
	private int _numberOfLCAAgreementsOnGenusLevel = 0;
	private int _numberOfLCAAgreementsOnFamilyLevel = 0;
	private int _numberOfLCAAgreementsOnOrderLevel = 0;
	private int _numberOfLCAAgreementsOnClassLevel = 0;
	private int _numberOfLCAAgreementsOnPhylumLevel = 0;
	private int _numberOfLCAAgreementsOnSuperkingdomLevel = 0;
	
	// when one or both of reference databases are absent
	private int _numberOfAbsencesInNR = 0;
	/**
	 * Filled by doAbsenceCounts. A gene missing from both databases raises the NR, Protein and
	 * RefDBs counters, but neither "when present" counter.
	 */
	private int _numberOfAbsencesInProtein = 0;
	private int _numberOfAbsencesInNRWhenPresentInProt = 0;
	private int _numberOfAbsencesInProtWhenPresentInNR = 0;
	private int _numberOfAbsencesInRefDBs = 0;
	
	/**
	 * init runs before any setter, so settings made afterwards are not overwritten by it.
	 */
	public MetaHITTaxonVsGeneLinker (){
		super.init();
	}
	
	@Override
	public void parse(){
		// processLine splits each line with getInputDelimiter, so the delimiter must be set before
		// goThroughLines; String.split reads it as a regex, and a tab matches literally.
		super.setInputDelimiter("\t");
		super.setOutputDelimiter("\t");
		super.goThroughLines();
	}
	
	
	/**
	 * Returns the deepest name shared by both lineages, or "" when there is none. Example: A names
	 * "P,Q,R" with ranks "phylum,class,order" and B names "P,Q,S,T" with ranks
	 * "phylum,class,order,family". Both end ranks must pass the ceiling check first. B is longer,
	 * so no swap happens. The walk skips "R", finds "Q" at B index 1, the names and ranks agree,
	 * and if class passes the check, the class counter is raised and "Q" is returned.
	 */
	private String findLeastCommonAncestor(String lineageNamesA, String lineageRanksA, String lineageNamesB, String lineageRanksB) {
		List<String> listLineageNamesA = DiverseTools.stringToList(lineageNamesA, LIST_SEPARATOR);
		List<String> listLineageNamesB = DiverseTools.stringToList(lineageNamesB, LIST_SEPARATOR);
		List<String> listLineageRanksA = DiverseTools.stringToList(lineageRanksA, LIST_SEPARATOR);
		List<String> listLineageRanksB = DiverseTools.stringToList(lineageRanksB, LIST_SEPARATOR);
		String taxonA = listLineageNamesA.get(listLineageNamesA.size()-1); // most specific taxon name in lineage of A
		String taxonB = listLineageNamesB.get(listLineageNamesB.size()-1); // most specific taxon name in lineage of B
		String rankTaxonA = listLineageRanksA.get(listLineageRanksA.size()-1); // most specific taxon rank in lineage of A
		String rankTaxonB = listLineageRanksB.get(listLineageRanksB.size()-1); // most specific taxon rank in lineage of B
		
		// no least common ancestor when one of the lineages ends at root level
		if (taxonA.equals(TaxonomyProvider.ROOT) || taxonA.equals(CELLULAR_ORGANISMS)) return "";
		if (taxonB.equals(TaxonomyProvider.ROOT) || taxonB.equals(CELLULAR_ORGANISMS)) return "";
		
		// Both most specific ranks must pass the ceiling check before any matching; otherwise the
		// result is "" and no counter moves.
		if (_taxonComparer.compare(rankTaxonA, getMaxLeastCommonAncestorRank()) <= 0 && _taxonComparer.compare(rankTaxonB, getMaxLeastCommonAncestorRank()) <= 0){
			
			if (listLineageNamesB.size() < listLineageNamesA.size()){// b should always be the biggest list (elements to be matched)
				List<String> tmp = listLineageNamesB;
				listLineageNamesB = listLineageNamesA;
				listLineageNamesA = tmp;
				tmp = listLineageRanksB;
				listLineageRanksB = listLineageRanksA;
				listLineageRanksA = tmp;
			}
			// If no name of A occurs in B, taxonA, taxonB and their ranks keep the end-of-lineage
			// values read before the swap, and those decide the checks below.
			boolean AInB = false; // is current taxon A in lineage of B?
			int index = listLineageNamesA.size()-1; // start with most specific taxon (index 0 is most generic)
			int indexOfTaxonAInB = 0;
			
			if (listLineageNamesA.size()<=listLineageNamesB.size()){
				// Walks A from its most specific end toward index 0. indexOf takes B's first
				// occurrence, so a name repeated in B matches its most generic position.
				while (!AInB && !(index<0)){
					if (listLineageNamesB.contains(listLineageNamesA.get(index))){
						AInB = true;
						indexOfTaxonAInB = listLineageNamesB.indexOf(listLineageNamesA.get(index)); // index in lineage of B that corresponds to taxon A
						taxonB = listLineageNamesB.get(indexOfTaxonAInB);// taxon name in B that corresponds to taxon A
						taxonA = listLineageNamesA.get(index);
						rankTaxonA = listLineageRanksA.get(index);
						rankTaxonB = listLineageRanksB.get(indexOfTaxonAInB);// taxon rank in B that corresponds to taxon A
						break;
					}else{
						index -= 1;
					}
				}
			}
			
			// The shared taxon itself must pass the ceiling check. A match found only at a rank
			// above the ceiling yields "", even though both lineage ends passed.
			if(_taxonComparer.compare(rankTaxonA,getMaxLeastCommonAncestorRank()) <= 0){
				_logger.debug(rankTaxonA);
				// Names and ranks must both agree, so a name shared at different ranks in the two
				// lineages is not accepted.
				if (taxonA.equals(taxonB) && rankTaxonA.equals(rankTaxonB)){
					if (!taxonA.isEmpty()){
						if (rankTaxonA.equals(TaxonomyProvider.GENUS))
							_numberOfLCAAgreementsOnGenusLevel += 1;
						if (rankTaxonA.equals(TaxonomyProvider.FAMILY))
							_numberOfLCAAgreementsOnFamilyLevel += 1;
						if (rankTaxonA.equals(TaxonomyProvider.ORDER))
							_numberOfLCAAgreementsOnOrderLevel += 1;
						if (rankTaxonA.equals(TaxonomyProvider.CLASS)){
							_numberOfLCAAgreementsOnClassLevel += 1;
						}
						if (rankTaxonA.equals(TaxonomyProvider.PHYLUM))
							_numberOfLCAAgreementsOnPhylumLevel += 1;
						if (rankTaxonA.equals(TaxonomyProvider.SUPERKINGDOM))
							_numberOfLCAAgreementsOnSuperkingdomLevel += 1;
						
						// Counts every returned LCA, including one whose rank has no per-rank
						// counter above.
						_numberOfLCAAgreementsUpToMaxRank += 1;
						
						return taxonA;
					}
				}
			}
			return "";
		}else{
			return "";
		}
	}
	
	/**
	 * Always raises _numberOfAgreements, then at most one per-rank counter. A rank outside the
	 * seven listed, such as a "no rank" value, is logged as an error but stays in the total.
	 */
	private void doAgreementCounts(String[] columns){
		_numberOfAgreements += 1;
		// The rank is read from NR_RANK_INDEX when NR has a taxon, else from Protein's PROT_RANK_INDEX. If
		// both are absent dbIndex stays 0, the gene id column, so no rank matches and the error is
		// logged.
		int dbIndex = 0;
		if (!columns[MetaHITConstants.NR_TAXON_INDEX].equals(TAXON_ABSENT))
			dbIndex = MetaHITConstants.NR_RANK_INDEX;
		else if (!columns[MetaHITConstants.PROT_TAXON_INDEX].equals(TAXON_ABSENT))
			dbIndex = MetaHITConstants.PROT_RANK_INDEX;
		if (columns[dbIndex].equals(TaxonomyProvider.SPECIES))
			_numberOfSpeciesAgreements += 1;
		else if (columns[dbIndex].equals(TaxonomyProvider.GENUS))
			_numberOfGenusAgreements += 1;
		else if (columns[dbIndex].equals(TaxonomyProvider.FAMILY))
			_numberOfFamilyAgreements += 1;	
		else if (columns[dbIndex].equals(TaxonomyProvider.ORDER))
			_numberOfOrderAgreements += 1;
		else if (columns[dbIndex].equals(TaxonomyProvider.CLASS))
			_numberOfClassAgreements += 1;
		else if (columns[dbIndex].equals(TaxonomyProvider.PHYLUM))
			_numberOfPhylumAgreements += 1;
		else if (columns[dbIndex].equals(TaxonomyProvider.SUPERKINGDOM))
			_numberOfSuperkingdomAgreements += 1;
		else _logger.error("For column index "+dbIndex+" and gene id "+ columns[MetaHITConstants.GENE_ID_INDEX] + " no taxon rank is assigned!");
	}
	
	/**
	 * The five tests are independent, so one row can raise up to three counters.
	 */
	private void doAbsenceCounts(String[] columns){
		if (columns[MetaHITConstants.NR_TAXON_INDEX].equals(TAXON_ABSENT))
			_numberOfAbsencesInNR += 1;
		if (columns[MetaHITConstants.PROT_TAXON_INDEX].equals(TAXON_ABSENT))
			_numberOfAbsencesInProtein += 1;
		
		if (columns[MetaHITConstants.NR_TAXON_INDEX].equals(TAXON_ABSENT) && !columns[MetaHITConstants.PROT_TAXON_INDEX].equals(TAXON_ABSENT))
			_numberOfAbsencesInNRWhenPresentInProt += 1;
		if (!columns[MetaHITConstants.NR_TAXON_INDEX].equals(TAXON_ABSENT) &&  columns[MetaHITConstants.PROT_TAXON_INDEX].equals(TAXON_ABSENT))
			_numberOfAbsencesInProtWhenPresentInNR += 1;
		if (columns[MetaHITConstants.NR_TAXON_INDEX].equals(TAXON_ABSENT) &&  columns[MetaHITConstants.PROT_TAXON_INDEX].equals(TAXON_ABSENT))
			_numberOfAbsencesInRefDBs += 1;
	}
	
	@Override
	protected String processLine(String line) {		
		// System.exit stops the JVM at once, so in main the report printed after parse is never
		// produced when this limit is hit.
		if (super.getLineCounter()>getTestLines() && getTestLines() > 0){ // for testing purposes
			System.exit(0);
		}
		String processedLine = "";
		// String.split drops trailing empty fields, so a row whose last columns are empty can be
		// shorter than the highest index read below and throw on access.
		String[] columns = line.split(super.getInputDelimiter());
		String leastCommonAncestor = "";
		String geneIndex = columns[MetaHITConstants.GENE_ID_INDEX];
		_logger.debug("gene index: "+ geneIndex);
		// Needs NR, Protein and genome taxa that are present and identical under a case-sensitive
		// comparison. No counter changes, and a mismatch returns "".
		if (getMergeStrategy().equals(INTERSECTION_ALL)){
			if (!columns[MetaHITConstants.NR_TAXON_INDEX].equals(TAXON_ABSENT)){
				if (columns[MetaHITConstants.NR_TAXON_INDEX].equals(columns[MetaHITConstants.PROT_TAXON_INDEX]) && columns[MetaHITConstants.NR_TAXON_INDEX].equals(columns[MetaHITConstants.GENOME_TAXON_INDEX])){
					processedLine = geneIndex + super.getOutputDelimiter() + columns[MetaHITConstants.NR_TAXON_INDEX] + "\n";
				}
			}
		}else if (getMergeStrategy().equals(INTERSECTION_NR_PROT)){
			// Same as above but ignoring the genome column; the comparison is still
			// case-sensitive, unlike the LCA strategy.
			if (!columns[MetaHITConstants.NR_TAXON_INDEX].equals(TAXON_ABSENT)){
				if (columns[MetaHITConstants.NR_TAXON_INDEX].equals(columns[MetaHITConstants.PROT_TAXON_INDEX])){
					processedLine = geneIndex + super.getOutputDelimiter() + columns[MetaHITConstants.NR_TAXON_INDEX] + "\n";
				}
			}
		}else if (getMergeStrategy().equals(LEAST_COMMON_ANCESTOR_NR_PROT)){
			// NR = input taxon A, PROT = B
			String taxonNR = columns[MetaHITConstants.NR_TAXON_INDEX];
			String rankNR = columns[MetaHITConstants.NR_RANK_INDEX];
			String lineageNR = columns[MetaHITConstants.NR_LINEAGE_INDEX];
			String lineageRankNR = columns[MetaHITConstants.NR_LINEAGE_RANK_INDEX];
			String taxonProt = columns[MetaHITConstants.PROT_TAXON_INDEX];
			// In this mode a gene found in only one database counts as an agreement; the rank
			// check and output row below use the NR columns, or the Protein ones when NR lacks the gene.
			if (isCountTaxonAlsoWhenPresentInOnlyOneDB()){
				if (!taxonNR.equals(TAXON_ABSENT) || !taxonProt.equals(TAXON_ABSENT)){ // if at least one of the reference databases contains the gene
					if ((taxonNR.equals(TAXON_ABSENT) && !taxonProt.equals(TAXON_ABSENT)) || (!taxonNR.equals(TAXON_ABSENT) && taxonProt.equals(TAXON_ABSENT)) || (taxonNR.equalsIgnoreCase(taxonProt))){ // = found in NR or Protein but not in both OR both taxon annotations agree
						doAgreementCounts(columns);
						// Whichever database has the gene supplies the taxon, and NR wins when
						// both agree. The rank column is picked the same way, so it matches the
						// chosen taxon.
						String taxonFound = taxonNR.equals(TAXON_ABSENT) ? taxonProt : taxonNR;
						String rankFound = taxonNR.equals(TAXON_ABSENT) ? columns[MetaHITConstants.PROT_RANK_INDEX] : rankNR;
						// Genes whose taxon is root or cellular organisms, or whose rank fails
						// the max rank check, are counted as agreements but get no output row.
						if ( _taxonComparer.compare(rankFound, getMaxLeastCommonAncestorRank()) <= 0 && !taxonFound.equals(CELLULAR_ORGANISMS) && !taxonFound.equals(TaxonomyProvider.ROOT)){
							_numberOfAgreementsUpToMaxRank += 1;
							processedLine = geneIndex + super.getOutputDelimiter() + taxonFound + "\n";
						}
					
					}else if (!taxonNR.equalsIgnoreCase(taxonProt)){ // = if the two annotations exist but differ
						// Reached only when both databases have the gene with different names. The
						// NR lineage is passed as A and the Protein lineage as B, and an empty
						// result means no output row.
						leastCommonAncestor = findLeastCommonAncestor(lineageNR, lineageRankNR, columns[MetaHITConstants.PROT_LINEAGE_INDEX], columns[MetaHITConstants.PROT_LINEAGE_RANK_INDEX]);
						if (!leastCommonAncestor.isEmpty())
							processedLine = geneIndex + super.getOutputDelimiter() + leastCommonAncestor + "\n";
					}
				}
				// In this mode the absence counters are updated for every row, including rows
				// where neither database has the gene.
				doAbsenceCounts(columns);
			}else{
			// Without the flag, a gene missing from either database gets no output row and no
			// agreement count; only the absence counters change.
			if (taxonNR.equals(TAXON_ABSENT) || taxonProt.equals(TAXON_ABSENT)){
				doAbsenceCounts(columns);
			}else{
				// The comparison ignores case, so "Bacteroides" and "bacteroides" take the
				// agreement branch rather than the LCA search.
				if (!taxonNR.equalsIgnoreCase(taxonProt)){
					leastCommonAncestor = findLeastCommonAncestor(lineageNR, lineageRankNR, columns[MetaHITConstants.PROT_LINEAGE_INDEX], columns[MetaHITConstants.PROT_LINEAGE_RANK_INDEX]);
					if (!leastCommonAncestor.isEmpty())
						processedLine = geneIndex + super.getOutputDelimiter() + leastCommonAncestor + "\n";
				}else{
					// Both taxa are present and equal here, so doAgreementCounts reads the rank
					// from the NR rank column.
					doAgreementCounts(columns);
					if ( _taxonComparer.compare(rankNR, getMaxLeastCommonAncestorRank()) <= 0 && !taxonNR.equals(CELLULAR_ORGANISMS) && !taxonNR.equals(TaxonomyProvider.ROOT)){
						_numberOfAgreementsUpToMaxRank += 1;
						processedLine = geneIndex + super.getOutputDelimiter() + taxonNR + "\n";
					}
				}
			}
			}
		}
		else{
			// The row still returns "", so an unsupported strategy yields no output at all, only
			// one error per line.
			_logger.error("Selected merging strategy (" + getMergeStrategy() + ") not supported!");
		}
		return processedLine;
	}

	/**
	 * No validation is done; the value is handed as-is to the comparer on every check.
	 */
	public void setMaxLeastCommonAncestorRank(String maxLeastCommonAncestorRank) {
		this._maxLeastCommonAncestorRank = maxLeastCommonAncestorRank;
	}

	public String getMaxLeastCommonAncestorRank() {
		return _maxLeastCommonAncestorRank;
	}

	/**
	 * Must equal one of the three strategy constants, because processLine compares with equals.
	 */
	public void setMergeStrategy(String mergeStrategy) {
		this._mergeStrategy = mergeStrategy;
	}

	public String getMergeStrategy() {
		return _mergeStrategy;
	}

	/**
	 * Takes effect on the next processLine call; values of 0 or below disable the limit.
	 */
	public void setTestLines(int testLines) {
		this._testLines = testLines;
	}

	public int getTestLines() {
		return _testLines;
	}

	/**
	 * Changes both the counting and the output of the LCA strategy, and is ignored by the
	 * intersection strategies.
	 */
	public void setCountTaxonAlsoWhenPresentInOnlyOneDB(
			boolean countTaxonAlsoWhenPresentInOnlyOneDB) {
		this._countTaxonAlsoWhenPresentInOnlyOneDB = countTaxonAlsoWhenPresentInOnlyOneDB;
	}

	public boolean isCountTaxonAlsoWhenPresentInOnlyOneDB() {
		return _countTaxonAlsoWhenPresentInOnlyOneDB;
	}
	
	/**
	 * Meant to be called after parse, since it reads the final line counter and counters; the date
	 * is the time of the call, not of parsing.
	 */
	@Override
	public String toString(){
		Date today = new Date();
		String commentSymbol = "# ";
		String endOfLine = "\n";
		String paramValSeparator = "=";
		
		String params = commentSymbol + "MetaHIT taxon versus gene linker" + endOfLine;
		params += commentSymbol + "Date" + paramValSeparator + today.toString() + endOfLine;
		params += commentSymbol+ "INPUT" + endOfLine;
		params += commentSymbol + "Line number (= gene number) of input table" + paramValSeparator + super.getLineCounter() + endOfLine;
		params += commentSymbol+ "PARAMETER" + endOfLine;
		params += commentSymbol + "Maximal allowed taxonomic rank" + paramValSeparator + getMaxLeastCommonAncestorRank() + endOfLine;
		params += commentSymbol + "Merge strategy" + paramValSeparator + getMergeStrategy() + endOfLine;
		params += commentSymbol + "Taxon also counted if present in only one database" + paramValSeparator + isCountTaxonAlsoWhenPresentInOnlyOneDB() + endOfLine;
		params += commentSymbol + "RESULT" + endOfLine;
		params += commentSymbol + "Identical taxon counts" + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases on species level" + paramValSeparator + _numberOfSpeciesAgreements + endOfLine;
		// The "up to" figures are cumulative sums from superkingdom down to the named level. For
		// example, the genus figure adds the genus, family, order, class, phylum and superkingdom
		// counts.
		params += commentSymbol + "Number of identical taxon assignments by reference databases up to species level (sum of taxonomic levels from superkingdom to species)" + paramValSeparator + (_numberOfSpeciesAgreements + _numberOfGenusAgreements +_numberOfFamilyAgreements +_numberOfOrderAgreements +_numberOfClassAgreements +_numberOfPhylumAgreements + _numberOfSuperkingdomAgreements) + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases on genus level" + paramValSeparator + _numberOfGenusAgreements + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases up to genus level (sum of taxonomic levels from superkingdom to genus)" + paramValSeparator + (_numberOfGenusAgreements +_numberOfFamilyAgreements +_numberOfOrderAgreements +_numberOfClassAgreements +_numberOfPhylumAgreements + _numberOfSuperkingdomAgreements) + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases on family level" + paramValSeparator + _numberOfFamilyAgreements + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases up to family level (sum of taxonomic levels from superkingdom to family)" + paramValSeparator + (_numberOfFamilyAgreements +_numberOfOrderAgreements +_numberOfClassAgreements +_numberOfPhylumAgreements + _numberOfSuperkingdomAgreements) + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases on order level" + paramValSeparator + _numberOfOrderAgreements + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases up to order level (sum of taxonomic levels from superkingdom to order)" + paramValSeparator + (_numberOfOrderAgreements +_numberOfClassAgreements +_numberOfPhylumAgreements + _numberOfSuperkingdomAgreements) + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases on class level" + paramValSeparator + _numberOfClassAgreements + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases up to class level (sum of taxonomic levels from superkingdom to class)" + paramValSeparator + (_numberOfClassAgreements +_numberOfPhylumAgreements + _numberOfSuperkingdomAgreements) + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases on phylum level" + paramValSeparator + _numberOfPhylumAgreements + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases up to phylum level (sum of taxonomic levels from superkingdom to phylum)" + paramValSeparator + (_numberOfPhylumAgreements + _numberOfSuperkingdomAgreements) + endOfLine;
		params += commentSymbol + "Number of identical taxon assignments by reference databases on superkingdom level" + paramValSeparator + _numberOfSuperkingdomAgreements + endOfLine;
		params += commentSymbol+ "LCA agreement counts" + endOfLine;
		params += commentSymbol + "Number of LCA agreements between reference databases on genus level (taxonomic rank only counted if below or equal to selected taxonomic maximal rank)"+ paramValSeparator + _numberOfLCAAgreementsOnGenusLevel + endOfLine;
		params += commentSymbol + "Number of LCA agreements between reference databases on family level (taxonomic rank only counted if below or equal to selected taxonomic maximal rank)"+ paramValSeparator + _numberOfLCAAgreementsOnFamilyLevel + endOfLine;
		params += commentSymbol + "Number of LCA agreements between reference databases on order level (taxonomic rank only counted if below or equal to selected taxonomic maximal rank)"+ paramValSeparator + _numberOfLCAAgreementsOnOrderLevel + endOfLine;
		params += commentSymbol + "Number of LCA agreements between reference databases on class level (taxonomic rank only counted if below or equal to selected taxonomic maximal rank)"+ paramValSeparator + _numberOfLCAAgreementsOnClassLevel + endOfLine;
		params += commentSymbol + "Number of LCA agreements between reference databases on phylum level (taxonomic rank only counted if below or equal to selected taxonomic maximal rank)"+ paramValSeparator + _numberOfLCAAgreementsOnPhylumLevel + endOfLine;
		params += commentSymbol + "Number of LCA agreements between reference databases on superkingdom level (taxonomic rank only counted if below or equal to selected taxonomic maximal rank)"+ paramValSeparator + _numberOfLCAAgreementsOnSuperkingdomLevel + endOfLine;
		params += commentSymbol+ "Total agreement counts" + endOfLine;
		// Adds the identical-taxon genus count to the LCA genus count; the two are raised on
		// different rows, so no gene is counted twice.
		params += commentSymbol + "Total number of agreements for genus (LCA agreements + identical taxon assignments)"+ paramValSeparator + (_numberOfGenusAgreements + _numberOfLCAAgreementsOnGenusLevel) + endOfLine;
		// Divides by one percent of the line count. For example, 250 genus agreements over 1000
		// lines gives 250 / 10.0 = 25.0. A line count of zero gives NaN or Infinity, because the
		// division is done in double.
		params += commentSymbol + "Total number of agreements for genus in percent of total gene number (LCA agreements + identical taxon assignments)"+ paramValSeparator + ((_numberOfGenusAgreements + _numberOfLCAAgreementsOnGenusLevel) / (super.getLineCounter() * 0.01)) + endOfLine;
		params += commentSymbol + "Total number of agreements for family (LCA agreements + identical taxon assignments)"+ paramValSeparator + (_numberOfFamilyAgreements + _numberOfLCAAgreementsOnFamilyLevel) + endOfLine;
		params += commentSymbol + "Total number of agreements for family in percent of total gene number (LCA agreements + identical taxon assignments)"+ paramValSeparator + ((_numberOfFamilyAgreements + _numberOfLCAAgreementsOnFamilyLevel)/ (super.getLineCounter() * 0.01)) + endOfLine;
		params += commentSymbol + "Total number of agreements for order (LCA agreements + identical taxon assignments)"+ paramValSeparator + (_numberOfOrderAgreements + _numberOfLCAAgreementsOnOrderLevel) + endOfLine;
		params += commentSymbol + "Total number of agreements for order in percent of total gene number (LCA agreements + identical taxon assignments)"+ paramValSeparator + ((_numberOfOrderAgreements + _numberOfLCAAgreementsOnOrderLevel)/ (super.getLineCounter() * 0.01)) + endOfLine;
		params += commentSymbol + "Total number of agreements for class (LCA agreements + identical taxon assignments)"+ paramValSeparator + (_numberOfClassAgreements + _numberOfLCAAgreementsOnClassLevel) + endOfLine;
		params += commentSymbol + "Total number of agreements for class in percent of total gene number (LCA agreements + identical taxon assignments)"+ paramValSeparator + ((_numberOfClassAgreements + _numberOfLCAAgreementsOnClassLevel)/ (super.getLineCounter() * 0.01)) + endOfLine;
		params += commentSymbol+ "Absent taxon assignment counts" + endOfLine;
		params += commentSymbol + "Number of times nr reference database misses taxon assignment" + paramValSeparator + _numberOfAbsencesInNR + "\n";
		params += commentSymbol + "Number of times protein reference database misses taxon assignment" + paramValSeparator + _numberOfAbsencesInProtein + "\n";
		params += commentSymbol + "Number of times nr reference database misses taxon assignment when protein contains it" + paramValSeparator + _numberOfAbsencesInNRWhenPresentInProt + "\n";
		params += commentSymbol + "Number of times protein reference database misses taxon assignment when nr contains it" + paramValSeparator + _numberOfAbsencesInProtWhenPresentInNR + "\n";
		params += commentSymbol+ "Summary" + endOfLine;
		params += commentSymbol + "Total number of identical taxon assignments by reference databases"+ paramValSeparator + _numberOfAgreements + endOfLine;
		params += commentSymbol + "Total number of identical taxon assignments by reference databases (up to selected taxonomic rank)"+ paramValSeparator + _numberOfAgreementsUpToMaxRank + endOfLine;
		params += commentSymbol + "Total number of least common ancestor (LCA) agreements between reference databases (up to selected taxonomic rank)"+ paramValSeparator + _numberOfLCAAgreementsUpToMaxRank + endOfLine;
		// Under the LCA strategy each output row raises exactly one of these two counters, so the
		// sum equals the number of non-empty rows returned.
		params += commentSymbol + "Total number of agreements (= lines in output table) between reference databases (up to selected taxonomic rank)"+ paramValSeparator + (_numberOfLCAAgreementsUpToMaxRank + _numberOfAgreementsUpToMaxRank) + endOfLine;
		params += commentSymbol + "Number of times no reference database contains the gene" + paramValSeparator + _numberOfAbsencesInRefDBs + "\n";
		return params;
	}
	
	/**
	 * Runs the LCA strategy with a class ceiling, also counting genes found in only one database,
	 * and then prints the report to standard output.
	 */
	public static void main(String[] args){
		String geneInfoFileLocation = "/Users/user/Documents/Data/MetaHIT_freeze2/UniGene_len_ko_map_NRTax_BacPepTax_BacNucTax.infor";

		MetaHITTaxonVsGeneLinker linker = new MetaHITTaxonVsGeneLinker();
		linker.setInputLocation(geneInfoFileLocation);
		linker.setOutputLocation("geneVsTaxon_LCA_NRProt_class.txt");
		linker.setMaxLeastCommonAncestorRank(TaxonomyProvider.CLASS);
		linker.setMergeStrategy(LEAST_COMMON_ANCESTOR_NR_PROT);
		linker.setCountTaxonAlsoWhenPresentInOnlyOneDB(true);
		linker.parse();
		System.out.println(linker.toString());
	}

}
