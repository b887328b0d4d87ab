/*
 * Attaches a lineage to each row of a taxon abundance matrix and writes those lineages out as an
 * attribute file. mapLineages reads the taxon file into a map from its column 0 to its column 2
 * and loads the abundance matrix. It derives each row's species from the row name and looks up the
 * lineage, falling back to the genus when the species is absent. Lineages are rewritten from
 * comma-separated to double-dash-separated form and stored as row meta annotations, then exported
 * with an optional taxon column. All locations and the taxon flag are read only when mapLineages
 * runs, so they must be set first.
 */
package be.ac.garvevex.bsb.parsers.metahit;

import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeWriter;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.TaxonToolBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the taxa of the MetaHIT abundance table onto lineages and to this
 * makes use of the species <--> lineage mappings stored in the taxon file.
 * 
 *
 */
public class MetaHITLineageMapper {

	private String _taxonFileLocation = "";
	private String _metaHITAbundanceTableLocation = "../be.ac.garvevex.bsb.cooccurrence/data/metaHIT_species_abundances.txt";
	private String _lineageFile = "";
	/**
	 * String.replace swaps every literal occurrence, so "Bacteria,Firmicutes" becomes
	 * "Bacteria--Firmicutes".
	 */
	private String _oldLineageSeparator = ",";
	private String _newLineageSeparator = "--";
	private boolean _addTaxonColumn = false;
	
	public MetaHITLineageMapper() {
		
	}
	
	public void mapLineages() {
		Map taxaVsLineages = new HashMap();
		// obtain the species <--> lineage mappings
		TwoColumnHashMapParser parser = 
			new TwoColumnHashMapParser(this.getTaxonFileLocation());
		parser.setKeyColumn(0);
		parser.setValueColumn(2);
		taxaVsLineages = parser.parse();
		// read in the list of strains + their abundances
		Matrix metaHIT = new Matrix();
		metaHIT.readMatrix(this.getMetaHITAbundanceTableLocation(), false);
		String rowName = "";
		String species = "";
		String genus = "";
		// assign a lineage to each strain by looking up the strain's species
		// and fetching the lineage of that species from the lineage map
		for (int rowIndex = 0; rowIndex < metaHIT.getMatrix().rows(); rowIndex++) {
			rowName = metaHIT.getRowName(rowIndex);
			species =
				TaxonToolBox.getSpeciesFromStrain(rowName, "_", false);
			System.out.println("Checking lineage for species " + species);
			if (taxaVsLineages.containsKey(species)) {
				metaHIT.setRowMetaAnnotation(rowIndex, "lineage", 
						taxaVsLineages.get(species).toString().replace(this._oldLineageSeparator, this._newLineageSeparator));
			}
			// at least map this taxon to the genus level
			else {
				// The genus is the first space-separated word. For species "Bacteroides sp" with
				// genus lineage "Bacteria,Bacteroidetes", the stored lineage is
				// "Bacteria--Bacteroidetes--Bacteroides sp", with the species appended as the last
				// level.
				genus = species.split(" ")[0];
				// A row whose species and genus both miss gets no lineage annotation and is only
				// reported on standard error.
				if (taxaVsLineages.containsKey(genus)) {
					metaHIT.setRowMetaAnnotation(rowIndex, "lineage", 
							taxaVsLineages.get(genus).toString().replace(this._oldLineageSeparator, this._newLineageSeparator) + this._newLineageSeparator + species);
					System.out.println("Could only find genus lineage for taxon " + species);
				}
				else
					System.err.println("Could not find lineage for taxon " + species);
			}
			// The raw row name is kept as taxon, so the output shows both the mapped lineage and
			// the original name.
			if (this.isAddTaxonColumn())
				metaHIT.setRowMetaAnnotation(rowIndex, "taxon", rowName);
		}
		List<String> attributes = new ArrayList<String>();
		attributes.add("lineage");
		// Both attributes are always requested for export, even when taxon was never set because
		// the flag was off.
		attributes.add("taxon");
		AttributeWriter attribWriter = 
			new AttributeWriter(metaHIT.getRowMetaData(), attributes);
		attribWriter.exportToAttributeFile(this.getLineageFile());
	}
	
	
	public void setTaxonFileLocation(String _taxonFileLocation) {
		this._taxonFileLocation = _taxonFileLocation;
	}
	public String getTaxonFileLocation() {
		return _taxonFileLocation;
	}


	public void setLineageFile(String _lineageFile) {
		this._lineageFile = _lineageFile;
	}


	public String getLineageFile() {
		return _lineageFile;
	}


	public void setAddTaxonColumn(boolean _addTaxonColumn) {
		this._addTaxonColumn = _addTaxonColumn;
	}


	public boolean isAddTaxonColumn() {
		return _addTaxonColumn;
	}


	public void setMetaHITAbundanceTableLocation(
			String _metaHITAbundanceTableLocation) {
		this._metaHITAbundanceTableLocation = _metaHITAbundanceTableLocation;
	}


	public String getMetaHITAbundanceTableLocation() {
		return _metaHITAbundanceTableLocation;
	}


	public static void main(String[] args) {
		MetaHITLineageMapper lineageMapper = new MetaHITLineageMapper();
		lineageMapper.setTaxonFileLocation("/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Data/MetaHIT_freeze2/Parsed_Tables/taxon.tab");
		lineageMapper.setLineageFile("metahit-lineages.txt");
		lineageMapper.setMetaHITAbundanceTableLocation("/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Collaborations/Jane_Roe/MetaHIT-higher-levels/metaHITWithHigherLevelTaxa.txt");
		lineageMapper.setAddTaxonColumn(true);
		lineageMapper.mapLineages();
	}
}
