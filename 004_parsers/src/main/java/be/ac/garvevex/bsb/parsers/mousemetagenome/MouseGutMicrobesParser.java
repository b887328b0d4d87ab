/*
 * Gathers gut microbe taxa from several tabular and lineage listings into one map from taxon name
 * to the set of source tags that reported it. Each read method parses one input, reduces every
 * entry to a single taxon name and records it through addMicrobe. After all reads,
 * keepOnlyTaxaSupportedByAtLeastNSources drops weakly supported taxa, and writeMicrobeList exports
 * what remains, so the filter must run after every read that should count.
 */
package be.ac.garvevex.bsb.parsers.mousemetagenome;

import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.cooccurrence.util.TaxonToolBox;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Parses mouse gut microbe files from different sources:
 * 		- In house list
 * 		- List of Crawford et al 2009, Qiime
 *      - List of Turnbaugh 2005, taxonomic analyses done with MGRAST
 * 		  (lean mouse and obese mouse)
 *      - List of Turnbaugh 2008, MEGAN4 analyses
 */

public class MouseGutMicrobesParser {

	/**
	 * Sorted by taxon name; each value is a Set<String> of source tags, typed as Object, so
	 * readers cast it back to a Set.
	 */
	private Map<String,Object> _microbeVsSource = new TreeMap<String,Object>();
	
	/**
	 * Tags stored in the source sets; the two MG-RAST lists share one tag, so a taxon seen in both
	 * still counts as one source.
	 */
	public static String IN_HOUSE_SOURCE = "inhouse";
	public static String CRAWFORD_QIIME_SOURCE = "crawford-qiime";
	public static String TURNBAUGH05_MGRAST = "turnbaugh05-mgrast";
	public static String TURNBAUGH08_MEGAN = "turnbaugh08-megan";
	
	/**
	 * Sources are a set, so reading the same taxon twice from one source leaves its support count
	 * unchanged.
	 */
	private void addMicrobe(String microbe, String source) {
		Set<String> sources = new HashSet<String>();
		if(_microbeVsSource.containsKey(microbe)) {
			((Set<String>)this._microbeVsSource.get(microbe)).add(source);
		} else {
			sources.add(source);
			this._microbeVsSource.put(microbe, sources);
		}
	}
	
	public void readInHouseMouseMicrobeList(String location) {
		// Parses the input table (one column)
		OneColumnSetParser parser = new OneColumnSetParser(location);
		Set<String> microbes = parser.parse();
		// Falls back up the lineage past "?" entries; for "A;B;?" the loop rereads "?" at index 1,
		// then takes "B" at index 2 and stops.
		String taxon = "";
		int index = 1;
		for(String microbe : microbes) {
			index = 1;
			String[] splitted = microbe.split(";");
			taxon = splitted[splitted.length-1];
			// move up the lineage while the taxon is unknown
			while(taxon.equals("?") && index < splitted.length) {
				taxon = splitted[splitted.length-index];
				index++;
			}
			// An entry whose checked levels are all "?" is skipped.
			if(!taxon.equals("?")) {
				this.addMicrobe(taxon,  IN_HOUSE_SOURCE);
			}
		}
	}
	
	
	/**
	 * The parser returns lineage keys and id values; only the keys are used, so identical lineages
	 * collapse into one entry before the last ";" field is taken as the taxon.
	 */
	public void readCrawfordQiimeMouseMicrobeList(String location) {
		// Lineages are read from column 10, ids from column 0
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(location);
		parser.setKeyColumn(10);
		parser.setValueColumn(0);
		Map lineagesVsIds = parser.parse();
		String lineage = "";
		String microbe = "";
		for(Object lineageObj : lineagesVsIds.keySet()) {
			lineage = lineageObj.toString();
			String[] splitted = lineage.split(";");
			microbe = splitted[splitted.length-1];
			this.addMicrobe(microbe, CRAWFORD_QIIME_SOURCE);
		}
	}
	
	/**
	 * Each strain name is cut to a species and then to a genus, both using a space as separator,
	 * so strains are counted at genus level.
	 */
	private void parseTurnbaugh05(String location) {
		OneColumnSetParser parser = new OneColumnSetParser(location);
		Set<String> strains = parser.parse();
		String microbe = "";
		for(String strain : strains) {
			microbe = TaxonToolBox.getSpeciesFromStrain(strain, " ", true);
			microbe = TaxonToolBox.getGenusFromSpecies(microbe, " ");
			// Genus "uncultured" is not recorded.
			if(!microbe.equals("uncultured")){
				this.addMicrobe(microbe, TURNBAUGH05_MGRAST);
			}
		}
	}
	
	public void readTurnbaughMGRASTLeanMouseMicrobeList(String location) {
		this.parseTurnbaugh05(location);
	}
	
	public void readTurnbaughMGRASTObeseMouseMicrobeList(String location) {
		this.parseTurnbaugh05(location);
	}
	
	/**
	 * Megan taxa are cut to genus the same way as the MG-RAST strains before being recorded.
	 */
	private void readTurnbaugh08MeganMouseMicrobes(String file) {
		MeganTaxonomyListParser parser = new MeganTaxonomyListParser();
		parser.setInputLocation(file);
		parser.parse();
		// Get genus of each taxon
		for(String taxon : parser.getTaxa()) {
			this.addMicrobe(TaxonToolBox.getGenusFromSpecies(TaxonToolBox.getSpeciesFromStrain(taxon, " ", true), " "), TURNBAUGH08_MEGAN);
		}
	}
	
	public void readTurnbaugh08MeganMouseMicrobeList(String folder) {
		File folderF = new File(folder);
		// Only directory entries ending in "-ex.txt" are parsed; a plain file path prints an error
		// and adds nothing.
		if(folderF.isDirectory()) {
			for(File child : folderF.listFiles()) {
				if(child.getName().endsWith("-ex.txt")) {
					System.out.println("Parsing Taxonomy Megan file: " + child.getName());
					this.readTurnbaugh08MeganMouseMicrobes(child.getPath());
				}
			}
		} else {
			System.err.println("For the Turnbaugh 2008 Megan files, please give the directory containing them.");
		}
	}
	
	/**
	 * Only keep those taxa which are supported by at least N different sources (duplications removed).
	 */
	public void keepOnlyTaxaSupportedByAtLeastNSources(int n) {
		Set<String> toRemove = new HashSet<String>();
		// Builds a new map and swaps it in rather than removing keys while iterating the original;
		// with n = 2 a taxon seen only in the in-house list is dropped.
		Map<String,Object> microbeVsSourceFiltered = new TreeMap<String,Object>();
		for(String microbe : this._microbeVsSource.keySet()) {
			if(((Set)this._microbeVsSource.get(microbe)).size() < n) {
				toRemove.add(microbe);
			} else {
				microbeVsSourceFiltered.put(microbe, this._microbeVsSource.get(microbe));
			}
		}
		this._microbeVsSource = microbeVsSourceFiltered;
		System.out.println("Removed microbes: " + toRemove.toString());
	}
	
	
	
	public void writeMicrobeList(String location) {
		// Tab and comma are passed as the two delimiters for the exported taxon-to-sources map.
		ParserTools.exportMapToCondensedClusterFile(this._microbeVsSource, location, "\t", ",");
	}
	
	
	public static void main(String[] args) {
		// INPUT
		String inhouseLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Mouse_GutMicrobiota_Project/Mouse-microbiota/InHouse-2010-2011/mice_bacs.txt";
		String crawfordQiimeLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Mouse_GutMicrobiota_Project/Mouse-microbiota/Crawford2009-Quiime/qiime_otu_table.txt";
		String turnbaugh05MGRastLeanLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Mouse_GutMicrobiota_Project/Mouse-microbiota/Turnbaugh2005-leanmouse-MGRAST/4440463.3.900.abundance.organism";
		String turnbaugh05MGRastObeseLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Mouse_GutMicrobiota_Project/Mouse-microbiota/Turnbaugh2005-obesemouse-MGRAST/4440464.3.900.abundance.organism";
		String turnbaugh08MeganFolder = "/Users/user/Documents/Documents_User/BSB_Lab/Mouse_GutMicrobiota_Project/Mouse-microbiota/Turnbaugh2008-Megan";
		
		// Parses data
		MouseGutMicrobesParser mouseGutMicrobesParser = new MouseGutMicrobesParser();
		mouseGutMicrobesParser.readInHouseMouseMicrobeList(inhouseLocation);
		mouseGutMicrobesParser.readCrawfordQiimeMouseMicrobeList(crawfordQiimeLocation);
		mouseGutMicrobesParser.readTurnbaughMGRASTLeanMouseMicrobeList(turnbaugh05MGRastLeanLocation);
		mouseGutMicrobesParser.readTurnbaughMGRASTObeseMouseMicrobeList(turnbaugh05MGRastObeseLocation);
		
		// Apply filtering
		mouseGutMicrobesParser.keepOnlyTaxaSupportedByAtLeastNSources(2);
		
		mouseGutMicrobesParser.writeMicrobeList("mouse-gut-microbes.txt");
	}

}
