package be.ac.garvevex.bsb.parsers.util;

/**
 * Parses an OTU table in the tab-delimited "classic" format of biom tables
 * (a "#OTU ID" header with the sample names, optionally a last taxonomy column
 * with lineages such as "k__Bacteria; p__Firmicutes; ...").
 * Writes the count table (header of sample names, then one row per OTU) to the
 * output location and, if set, the OTU lineages to the metadata file, with the
 * attributes kingdom, phylum, class, order, family, genus, species, lineage and taxon.
 */
public class BiomTableParser extends GenericDelimFlatFileParser {

	public static String HEADER_PREFIX = "#OTU ID";
	public static String[] RANKS = {"kingdom", "phylum", "class", "order", "family", "genus", "species"};

	private String _metadataFileLocation = "";
	private boolean _containsTaxonomy = false;
	private StringBuilder _metadata = new StringBuilder();

	public BiomTableParser() {
		super.init();
	}

	@Override
	public void parse() {
		// the header starts with the comment symbol, so comments are recognized in processLine
		super.setCommentSymbol("");
		_containsTaxonomy = false;
		_metadata = new StringBuilder("otu");
		for (String rank : RANKS) {
			_metadata.append("\t").append(rank);
		}
		_metadata.append("\tlineage\ttaxon\n");
		super.goThroughLines();
		if (_containsTaxonomy && !getMetadataFileLocation().isEmpty()) {
			ParserTools.exportStringToFile(_metadata.toString(), getMetadataFileLocation());
		}
	}

	@Override
	protected String processLine(String line) {
		String[] fields = line.split(getInputDelimiter());
		if (line.startsWith(HEADER_PREFIX)) {
			String last = fields[fields.length - 1].trim().toLowerCase();
			_containsTaxonomy = last.equals("taxonomy") || last.equals("consensus lineage");
			return join(fields, 1, sampleEnd(fields)) + "\n";
		}
		if (line.startsWith("#") || line.trim().isEmpty()) {
			return "";
		}
		if (_containsTaxonomy) {
			addLineage(fields[0], fields[fields.length - 1]);
		}
		return fields[0] + getOutputDelimiter() + join(fields, 1, sampleEnd(fields)) + "\n";
	}

	private int sampleEnd(String[] fields) {
		return _containsTaxonomy ? fields.length - 1 : fields.length;
	}

	private String join(String[] fields, int start, int end) {
		StringBuilder joined = new StringBuilder();
		for (int i = start; i < end; i++) {
			joined.append(i > start ? getOutputDelimiter() : "").append(fields[i].trim());
		}
		return joined.toString();
	}

	/** Ranks are read from "x__Name" entries; missing ranks are "none". */
	private void addLineage(String otu, String lineage) {
		String[] levels = lineage.split(";");
		String taxon = otu;
		_metadata.append(otu);
		for (int r = 0; r < RANKS.length; r++) {
			String name = r < levels.length ? levels[r].trim().replaceFirst("^[a-z]__", "") : "";
			if (name.isEmpty()) {
				name = "none";
			} else {
				taxon = name;
			}
			_metadata.append("\t").append(name);
		}
		_metadata.append("\t").append(lineage.trim()).append("\t").append(taxon).append("\n");
	}

	public String getMetadataFileLocation() {
		return _metadataFileLocation;
	}

	public void setMetadataFileLocation(String metadataFileLocation) {
		_metadataFileLocation = metadataFileLocation;
	}

	public boolean isContainsTaxonomy() {
		return _containsTaxonomy;
	}
}
