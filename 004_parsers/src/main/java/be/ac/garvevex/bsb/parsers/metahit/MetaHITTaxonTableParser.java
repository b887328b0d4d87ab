package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses the MetaHIT gene information file into the taxon table <tt>taxon.tab</tt>:
 * one row per taxon named in the NR, protein or genome lineages, with its rank, its
 * lineage and the ranks of that lineage (comma-separated, most generic first), below a header.
 */
public class MetaHITTaxonTableParser extends GenericDelimFlatFileParser {

	private static String LIST_SEPARATOR = ",";
	private static String TAXON_ABSENT = "-";
	public static String TAXON_TABLE = "taxon.tab";

	private Map<String, String> _taxonVsRow = new LinkedHashMap<String, String>();
	private int[][] _columnGroups = {
			{MetaHITConstants.NR_TAXON_INDEX, MetaHITConstants.NR_LINEAGE_INDEX, MetaHITConstants.NR_LINEAGE_RANK_INDEX},
			{MetaHITConstants.PROT_TAXON_INDEX, MetaHITConstants.PROT_LINEAGE_INDEX, MetaHITConstants.PROT_LINEAGE_RANK_INDEX},
			{MetaHITConstants.GENOME_TAXON_INDEX, MetaHITConstants.GENOME_LINEAGE_INDEX, MetaHITConstants.GENOME_LINEAGE_RANK_INDEX}};

	public MetaHITTaxonTableParser(String geneInfoFile) {
		super.init();
		super.setInputLocation(geneInfoFile);
	}

	public void createTaxonTable() {
		parse();
		String del = super.getOutputDelimiter();
		StringBuilder table = new StringBuilder("taxon" + del + "rank" + del + "lineage" + del + "lineage_ranks\n");
		for (String taxon : _taxonVsRow.keySet())
			table.append(taxon).append(del).append(_taxonVsRow.get(taxon)).append("\n");
		IOTools.exportStringToFile(table.toString(), TAXON_TABLE);
	}

	public void parse() {
		super.setInputDelimiter("\t");
		super.goThroughLines();
	}

	/**
	 * Each member of a lineage becomes a taxon whose lineage is the part of the lineage up to it.
	 */
	protected String processLine(String line) {
		String[] columns = line.split(super.getInputDelimiter());
		for (int[] group : _columnGroups) {
			if (columns.length <= group[2] || columns[group[0]].equals(TAXON_ABSENT))
				continue;
			String[] names = columns[group[1]].split(LIST_SEPARATOR);
			String[] ranks = columns[group[2]].split(LIST_SEPARATOR);
			String lineage = "";
			String lineageRanks = "";
			for (int index = 0; index < names.length && index < ranks.length; index++) {
				lineage += (index == 0 ? "" : LIST_SEPARATOR) + names[index];
				lineageRanks += (index == 0 ? "" : LIST_SEPARATOR) + ranks[index];
				if (!_taxonVsRow.containsKey(names[index]))
					_taxonVsRow.put(names[index], ranks[index] + super.getOutputDelimiter() + lineage
							+ super.getOutputDelimiter() + lineageRanks);
			}
		}
		return "";
	}
}
