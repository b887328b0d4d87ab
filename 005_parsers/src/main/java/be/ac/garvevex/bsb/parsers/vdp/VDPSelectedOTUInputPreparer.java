/*
 * Labels each OTU row of a matrix as belonging to a "query" or an "other" group, depending on
 * whether the OTU matches a query taxon name, and then writes the OTU annotations to a file.
 * assignGroups first loads nine lineage attributes per row from a file into the matrix's row
 * metadata. It then optionally loads an OTU-to-genus map as a second source for the match. Finally
 * it exports the lineage attributes together with the new group attribute. The matrix, the lineage
 * file, the query taxon and the output path must all be set before assignGroups is called; the
 * genus map is optional.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeWriter;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VDPSelectedOTUInputPreparer {
	
	/**
	 * Values and attribute names written into the matrix's row metadata and exported as columns.
	 */
	public static String GROUP_QUERY_VALUE = "query";
	public static String GROUP_OTHERS_VALUE = "other";
	public static String GROUP_ATTRIBUTE = "group";
	public static String LINEAGE_ATTRIBUTE = "lineage";
	/**
	 * Nine attribute names, split on "/"; "lineage" is the one searched for the query taxon.
	 */
	public static String LINEAGE_FIELDS = "kingdom/phylum/class/order/family/genus/species/lineage/taxon";

	
	private Matrix _vdpOTUs = new Matrix();
	private String _otuGenusMappingLocation = "";
	private String _queryTaxon = "";
	private String _vdpOTULineagesLocation = "";
	private String _outputLineageFileLocation = "";
	
	public void assignGroups() {
		
		// Read in lineages of the OTUs
		List<String> attributes = DiverseTools.stringToList(LINEAGE_FIELDS, "/");
		// One "java.lang.String" type per attribute, kept in the same order, so all nine
		// annotations are read as text.
		List<String> types = new ArrayList<String>();
		for(String attrib : attributes) {
			types.add("java.lang.String");
		}
		// kingdom/phylum/class/order/family/genus/species/lineage/taxon
		this.getVdpOTUs().readRowMetaData(this.getVdpOTULineagesLocation(), 
				attributes, 
				types);
		
		Map<String, Object> otuVsGenus = new HashMap<String, Object>();
		// An empty mapping location skips the map, so OTUs are matched on their lineage alone.
		if(!this.getOtuGenusMappingLocation().isEmpty()) {
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getOtuGenusMappingLocation());
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		otuVsGenus = parser.parse();
		
		System.out.println("Loaded " + otuVsGenus.keySet().size() + " otu vs genus mappings...");
		
		}
		
		
		int memberCounter = 0;
		// Iterates matrix rows, so only OTUs present in the matrix are labelled, even if the
		// lineage file lists more.
		for(int rowIndex = 0; rowIndex < this.getVdpOTUs().getMatrix().rows(); rowIndex++) {
			
			String otu = this.getVdpOTUs().getRowName(rowIndex);
			String lineage = "";
			
			// An OTU without a lineage keeps "", which can only match when the query taxon is
			// itself empty; an empty taxon matches every OTU.
			if(this.getVdpOTUs().getRowMetaData().hasAnnotation(otu, LINEAGE_ATTRIBUTE)) {
			lineage = this.getVdpOTUs().getRowMetaAnnotation(rowIndex, LINEAGE_ATTRIBUTE).toString();
			} else {
				System.err.println("No lineage available for OTU " + otu);
			}
			
			// Check if the lineage string contains the query genus -> "query" group
			// all the others belong to the "other" group
			if(lineage.contains(_queryTaxon)) {
				System.out.println("OTU " + otu + " with lineage " + lineage + " contains query " + this.getQueryTaxon());
				this.getVdpOTUs().getRowMetaData().put(otu, GROUP_ATTRIBUTE, GROUP_QUERY_VALUE);
				memberCounter++;
			} else if(otuVsGenus.containsKey(otu) && otuVsGenus.get(otu).toString().contains(this.getQueryTaxon())) {
				System.out.println("OTU " + otu + " with genus " + otuVsGenus.get(otu) + " contains query " + this.getQueryTaxon());
				this.getVdpOTUs().getRowMetaData().put(otu, GROUP_ATTRIBUTE, GROUP_QUERY_VALUE);
				memberCounter++;
			} else {
				this.getVdpOTUs().getRowMetaData().put(otu, GROUP_ATTRIBUTE, GROUP_OTHERS_VALUE);
			}
		}
		
		System.out.println("Query taxon " + this.getQueryTaxon() + " could be mapped to " + memberCounter + " OTUs.");
		
		// The group column is appended after the nine lineage attributes, so the export has ten
		// attributes per OTU.
		attributes.add(GROUP_ATTRIBUTE);
		AttributeWriter writer = new AttributeWriter(this.getVdpOTUs().getRowMetaData(), 
				attributes);
		writer.exportToAttributeFile(_outputLineageFileLocation);
		
		
	}

	public Matrix getVdpOTUs() {
		return _vdpOTUs;
	}

	public void setVdpOTUs(Matrix _vdpOTUs) {
		this._vdpOTUs = _vdpOTUs;
	}

	public String getQueryTaxon() {
		return _queryTaxon;
	}

	public void setQueryTaxon(String _queryTaxon) {
		this._queryTaxon = _queryTaxon;
	}

	public String getVdpOTULineagesLocation() {
		return _vdpOTULineagesLocation;
	}

	public void setVdpOTULineagesLocation(String _vdpOTULineagesLocation) {
		this._vdpOTULineagesLocation = _vdpOTULineagesLocation;
	}

	public String getOutputLineageFileLocation() {
		return _outputLineageFileLocation;
	}

	public void setOutputLineageFileLocation(String _outputLineageFileLocation) {
		this._outputLineageFileLocation = _outputLineageFileLocation;
	}

	public String getOtuGenusMappingLocation() {
		return _otuGenusMappingLocation;
	}

	public void setOtuGenusMappingLocation(String _otuGenusMappingLocation) {
		this._otuGenusMappingLocation = _otuGenusMappingLocation;
	}

	public static void main(String[] args) {
		
		String otuMatrixLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/InputSelectedOTUs/vdp_otus_nonrar_minocc100.txt";
		String otuLineagesLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/InputSelectedOTUs/vdp_ncbi_otu_lineages.txt";
		String otuVsGenusMappingLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Data/VDP_for_analyst/Parsed_Freeze1/vdp_otu_genus_mapping.txt";
		// The taxon name is also used as the prefix of the output file name, so each taxon gets
		// its own file.
		String queryTaxon = "Fusobacterium";
		String outputLineagesLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/InputSelectedOTUs/" + queryTaxon + "_otu_lineages.txt";
		
		Matrix otuMatrix = new Matrix();
		otuMatrix.readMatrix(otuMatrixLocation, false);
		
		VDPSelectedOTUInputPreparer selectedOTUPreparer = new VDPSelectedOTUInputPreparer();
		selectedOTUPreparer.setVdpOTUs(otuMatrix);
		selectedOTUPreparer.setQueryTaxon(queryTaxon);
		selectedOTUPreparer.setVdpOTULineagesLocation(otuLineagesLocation);
		selectedOTUPreparer.setOutputLineageFileLocation(outputLineagesLocation);
		selectedOTUPreparer.setOtuGenusMappingLocation(otuVsGenusMappingLocation);
		selectedOTUPreparer.assignGroups();
		
	}
}
