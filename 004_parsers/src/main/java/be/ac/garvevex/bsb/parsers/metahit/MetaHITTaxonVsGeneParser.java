package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Parses the MetaHIT gene information file into one gene versus taxon table per
 * reference database (NR, protein, genome), named after the database tables they fill
 * (for example <tt>gene_vs_taxon_nr.tab</tt>). Each line holds a gene id and a taxon name;
 * genes without a taxon in a database ("-") are left out of its table.
 */
public class MetaHITTaxonVsGeneParser extends GenericDelimFlatFileParser {

	private static String TAXON_ABSENT = "-";
	private static String TABLE_FILE_SUFFIX = ".tab";

	private BufferedWriter[] _writers;
	private int[] _taxonIndices = {MetaHITConstants.NR_TAXON_INDEX, MetaHITConstants.PROT_TAXON_INDEX, MetaHITConstants.GENOME_TAXON_INDEX};

	public MetaHITTaxonVsGeneParser(String geneInfoFile) {
		super.init();
		super.setInputLocation(geneInfoFile);
	}

	public void createGeneVsTaxonTables() {
		String[] tables = {SampleGeneAndCountTableParser.GENE_VS_TAXON_NR, SampleGeneAndCountTableParser.GENE_VS_TAXON_PROT,
				SampleGeneAndCountTableParser.GENE_VS_TAXON_GENOME};
		_writers = new BufferedWriter[tables.length];
		try {
			for (int index = 0; index < tables.length; index++)
				_writers[index] = new BufferedWriter(new FileWriter(tables[index] + TABLE_FILE_SUFFIX));
			parse();
			for (BufferedWriter writer : _writers)
				writer.close();
		} catch (IOException e) {
			_logger.error("Could not write gene versus taxon tables: " + e.getMessage());
		}
	}

	public void parse() {
		super.setInputDelimiter("\t");
		super.goThroughLines();
	}

	protected String processLine(String line) {
		String[] columns = line.split(super.getInputDelimiter());
		try {
			for (int index = 0; index < _taxonIndices.length; index++) {
				if (columns.length > _taxonIndices[index] && !columns[_taxonIndices[index]].equals(TAXON_ABSENT))
					_writers[index].write(columns[MetaHITConstants.GENE_ID_INDEX] + super.getOutputDelimiter()
							+ columns[_taxonIndices[index]] + "\n");
			}
		} catch (IOException e) {
			_logger.error("Could not write gene " + columns[MetaHITConstants.GENE_ID_INDEX] + ": " + e.getMessage());
		}
		return "";
	}
}
