/*
 * Attaches a taxonomic lineage to every row of an abundance matrix and writes one tab-separated
 * metadata line per row. assignNCBILineages optionally filters rows by minimum occurrence and
 * optionally loads an OTU-to-genus mapping. It then turns each row name into a genus query and
 * takes the lineage from a cache, from specialCaseTreatment, or from NCBIDBOnlineQueries. Sub-rank
 * names from assembleSubLevelNames are dropped, and the remaining ranks are laid out against the
 * seven LINEAGE_LEVELS columns, padded with none. The setters must be called before
 * assignNCBILineages, which replaces the stored matrix when filtering and fills the genus cache
 * for later calls.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.parsers.ncbi.NCBIDBOnlineQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VDPLineageAssigner {
    
	/**
	 * Seven ranks separated by slashes; their count sets how many rank columns each output line is
	 * padded to.
	 */
	public static String LINEAGE_LEVELS = "kingdom/phylum/class/order/family/genus/species";
	/**
	 * Zero or less leaves the minimum-occurrence filter off.
	 */
	private int _minocc = 0;
    private Matrix _vdpGenera = new Matrix();
    private String _metadataLocation = "";
    private String _otuGenusMappingLocation = "";
    /**
     * When true, rows are OTUs, and the mapped genus is added as an extra column and lineage
     * element.
     */
    private boolean _otus = false;
    
    /**
     * In test mode the first row's query and line are printed and the JVM exits, so no file is
     * written.
     */
    private boolean _test = false;
    
    /**
     * Cache from normalized query to lineage, kept across calls; failed lookups are stored as
     * empty strings, so they are not queried again.
     */
    private Map<String, String> _genusVsLineage = new HashMap<String, String>();
    private Map<String, String> _otuVsGenus = new HashMap<String, String>();
    
    /**
     * Only the key set is returned, so the rank labels in the map never reach callers; a name put
     * twice just overwrites its entry.
     */
    public static Set<String> assembleSubLevelNames () {
        
        Map<String, String> subNameVsLevel = new HashMap<String, String>();
        subNameVsLevel.put("delta/epsilon subdivisions", "subphylum");
        subNameVsLevel.put("Actinobacteridae", "subclass");
        subNameVsLevel.put("Coriobacteridae", "subclass");
        subNameVsLevel.put("Coriobacterineae", "suborder");
        subNameVsLevel.put("Corynebacterineae", "suborder");
        subNameVsLevel.put("Chlamydiae/Verrucomicrobia group", "superphylum");
        subNameVsLevel.put("Bacteroidetes/Chlorobi group", "superphylum");
        subNameVsLevel.put("Actinobacteridae", "subclass");
        subNameVsLevel.put("Actinomycineae", "suborder");
        subNameVsLevel.put("Clostridiales incertae sedis", "no rank");
        subNameVsLevel.put("Burkholderiales Genera incertae sedis", "no rank");
        subNameVsLevel.put("Micrococcineae", "suborder");
        subNameVsLevel.put("Mobiluncus/Falcivibrio group", "no rank");
        subNameVsLevel.put("Bacillales incertae sedis", "no rank");
        subNameVsLevel.put("Chlamydia/Chlamydophila group", "no rank");
        subNameVsLevel.put("Frankineae", "suborder");
        subNameVsLevel.put("Nitriliruptoridae", "subclass");
        subNameVsLevel.put("Propionibacterineae", "suborder");
        subNameVsLevel.put("unclassified Solibacterales", "no rank");
        subNameVsLevel.put("Fibrobacteres/Acidobacteria group", "superphylum");
        subNameVsLevel.put("Nannocystineae", "suborder");
        subNameVsLevel.put("Pseudonocardineae", "suborder");
        subNameVsLevel.put("Kineosporiineae", "suborder");
        subNameVsLevel.put("Micromonosporineae", "suborder");
        subNameVsLevel.put("Rubrobacteridae", "subclass");
        subNameVsLevel.put("Acidimicrobineae", "suborder");
        subNameVsLevel.put("Sorangiineae", "suborder");
        subNameVsLevel.put("Cystobacterineae", "suborder");
        subNameVsLevel.put("Acidimicrobidae", "subclass");
        subNameVsLevel.put("Wolbachieae", "tribe");
        subNameVsLevel.put("Streptosporangineae", "suborder");
        subNameVsLevel.put("Streptomycineae", "suborder");
        subNameVsLevel.put("Zymobacter group", "no rank");
        subNameVsLevel.put("Chloroflexineae", "suborder");
        subNameVsLevel.put("Rhizobium/Agrobacterium group", "no rank");
        subNameVsLevel.put("Chlorobium/Pelodictyon group", "no rank");
        subNameVsLevel.put("Moorella group", "no rank");
        subNameVsLevel.put("Rubrobacterineae", "suborder");
        subNameVsLevel.put("Catenulisporineae", "suborder");
        subNameVsLevel.put("Actinopolysporineae", "suborder");
        subNameVsLevel.put("Sinorhizobium/Ensifer group", "no rank");
        subNameVsLevel.put("Azotobacter group", "no rank");
        subNameVsLevel.put("Aneurinibacillus group", "no rank");
        subNameVsLevel.put("Chromobacterium group", "no rank");
        subNameVsLevel.put("Rickettsiales genera incertae sedis", "no rank");
        subNameVsLevel.put("Rickettsieae", "tribe");

        return subNameVsLevel.keySet();
    }
    
    /**
     * Returns a hard-coded lineage for three names, or an empty string for any other query. In OTU
     * mode the incertae sedis name itself is left off, because the OTU's genus is appended as its
     * own column later.
     */
    private String specialCaseTreatment (String query) {
        String lineage = "";
        if (query.equals("Lachnospiracea_incertae_sedis")) {
            if (isOtus()) {
                lineage = "Bacteria; Firmicutes; Clostridia; Clostridiales; Lachnospiraceae";
            } else {
                lineage = "Bacteria; Firmicutes; Clostridia; Clostridiales; Lachnospiraceae; Lachnospiracea_incertae_sedis";
            }
        } else if (query.equals("Erysipelotrichaceae_incertae_sedis")) {
            if (isOtus()) {
                lineage = "Bacteria; Firmicutes; Erysipelotrichia; Erysipelotrichales; Erysipelotrichaceae";
            } else {
                lineage = "Bacteria; Firmicutes; Erysipelotrichia; Erysipelotrichales; Erysipelotrichaceae; Erysipelotrichaceae_incertae_sedis";
            }
        } else if (query.equals("unclassified_Incertae Sedis XI")) {
            lineage = "Bacteria; unclassified_Incertae Sedis XI";
        }
        
        if (!lineage.isEmpty()) {
            System.out.println("Special case "+query);
            System.out.println("Setting lineage "+lineage);
        }
        return lineage;
    }
    
    public void assignNCBILineages() {
    	
    	// Filtering replaces the stored matrix, so getVdpGenera returns the filtered matrix
    	// afterwards.
    	if (getMinocc() > 0) {
    		MatrixFilterer filterer = new MatrixFilterer(getVdpGenera());
        	filterer.setFilterMethods(MatrixFilterer.ROW_MIN_OCCURRENCE);
        	filterer.setFilterNumbers(Integer.valueOf(getMinocc()).toString());
        	filterer.setSumFilteredNonFeatRowsAndAddAsUnclassified(true);
            filterer.filter();
            _vdpGenera = filterer.getFilteredMatrix();
            System.out.println(filterer.toString());
    	}
    	
    	// With no mapping location every row name is used directly as the query; OTU mode without
    	// a mapping only prints an error and carries on.
    	if (!getOtuGenusMappingLocation().isEmpty()) {
            TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getOtuGenusMappingLocation());
            parser.setKeyColumn(0);
            parser.setValueColumn(1);
            _otuVsGenus = parser.parse();
            System.out.println("Parsed the genera of "+_otuVsGenus.keySet().size()+" OTUs.");
    	} else {
    		if (isOtus()) {
    			System.err.println("OTU to genus mapping file required!");
    		}
    	}
    	
    	String metadataContent = "";
    	String metadataLine = "";
    	
    	Set<String> lineageLevelsToBeRemoved = VDPLineageAssigner.assembleSubLevelNames();
    	Set<String> rowNamesWithoutLineage = new HashSet<String>();
    	Set<String> tooLongLineages = new HashSet<String>();
    	List<String> lineageLevels = DiverseTools.stringToList(VDPLineageAssigner.LINEAGE_LEVELS, "/");
    	System.out.println("Expected number of lineage levels: "+lineageLevels.size());
    	
    	String lineage = "";
    	boolean specialTreatment = false;
    	for (String rowName: getVdpGenera().getRowNames()) {
            String query = rowName;
            specialTreatment = false;
            // With a mapping, the query is the row's mapped genus, which is null when the row is
            // absent from the mapping file.
            if (!getOtuGenusMappingLocation().isEmpty()) {
                query = this._otuVsGenus.get(rowName);
            } 
            try {
                // Strips decorations from the query. "unclassified_Lachnospiraceae" gives
                // "Lachnospiraceae" (the second underscore-separated token), and "Clostridium
                // sensu stricto" gives "Clostridium" (the first word). The excluded special name
                // is kept whole.
                if (!query.equals("unclassified_Incertae Sedis XI")) {
                    if (query.contains("unclassified")
                            &&
                            query.contains("_")) {
                        query = query.split("_")[1];
                    }
                    if (query.contains(" ")) {
                        query = query.split(" ")[0];
                    }
                }
        } catch (NullPointerException npe) {
              // Reached when the query is null, as for a row missing from the mapping; the empty
              // query still goes on to the lookup below.
              System.err.println("Could not treat correctly "+query+". It is set to empty String.");
              query = "";
        }
            if (isTest()) {
                System.out.println(query);
            }
            
            // A cache hit bypasses specialCaseTreatment, so the special names are recognized again
            // here to keep their first rank when written.
            if (_genusVsLineage.containsKey(query)) {
                lineage = _genusVsLineage.get(query);
                if (query.contains("Lachnospiracea_incertae_sedis") || 
                        query.contains("Erysipelotrichaceae_incertae_sedis") ||
                        query.equals("unclassified_Incertae Sedis XI")) {
                    specialTreatment = true;
                }
            } else {
                // A new query tries the hard-coded special cases first, then the online NCBI
                // query; the result, empty or not, is cached under the normalized query.
                lineage = specialCaseTreatment(query);
                if (lineage.isEmpty()) {
                    lineage = NCBIDBOnlineQueries.getOrganismLineageGivenName(query);
                } else {
                    specialTreatment = true;
                }
                _genusVsLineage.put(query, lineage);
            }
            
            metadataLine = rowName;
            
            if (!lineage.isEmpty()) {
            
            	// Drops every sub-rank name and rebuilds the "; "-joined lineage from what is
            	// left, e.g. a lineage containing "Actinobacteria; Actinobacteridae;
            	// Actinomycetales" loses Actinobacteridae.
            	String[] lineageLevelValues = lineage.split("; ");
            	List<String> tmpLevelValues = new ArrayList<String>();
            	String tmpLineage = "";
            	
            	for (String lineageLevelValue: lineageLevelValues) {
            		if (!lineageLevelsToBeRemoved.contains(lineageLevelValue)) {
            			tmpLevelValues.add(lineageLevelValue);
            			tmpLineage += "; "+lineageLevelValue;
            		}
            	}
            	if (tmpLineage.startsWith("; ")) {
            		tmpLineage = tmpLineage.replaceFirst("; ", "");
            	}
            	lineage = tmpLineage;
            	lineageLevelValues = ArrayTools.toArray_3(tmpLevelValues);
            	
            	// The length check counts the first rank value as well, even though that value is
            	// not written for non-special lineages.
            	if (lineageLevelValues.length > lineageLevels.size()) {
            		tooLongLineages.add(rowName);
            	}
            	
            	// Counts the columns that follow the row name, so the line can be padded to a
            	// fixed width.
            	int counter = 0;
            	// the first lineage level is skipped, except for the hard-coded special-case lineages
            	int startIndex = 1;
            	if (specialTreatment) {
            	    startIndex = 0;
            	}
            	for (int j=startIndex; j<lineageLevelValues.length; j++) {
            		metadataLine += "\t"+lineageLevelValues[j];
            		counter = counter+1;
            	}
            	
            	// OTU mode adds the mapped genus both as a column and as a lineage element, and it
            	// counts as one more column.
            	if (isOtus()) {
            		metadataLine += "\t"+this._otuVsGenus.get(rowName);
            		lineage += "--"+this._otuVsGenus.get(rowName); 
            		counter = counter+1;
            	}
            
            	// Rows named unclassified get the normalized query as an extra column before the
            	// row name and count one column more. In both branches the "cellular organisms; "
            	// prefix is removed, "; " becomes "--", and the names are appended.
            	if (!rowName.contains("unclassified")) {
                    metadataLine += "\t"+rowName;
                    lineage = lineage.replace("cellular organisms; ", "");
                    lineage = lineage.replace("; ", "--");
                    lineage += "--"+rowName;
                    
                } else {
                    metadataLine += "\t"+query+"\t"+rowName;
                    lineage = lineage.replace("cellular organisms; ", "");
                    lineage = lineage.replace("; ", "--");
                    lineage+="--"+query+"--"+rowName;
                    counter = counter+1;
                }
            	
                // Example: a seven-name NCBI lineage for a genus row writes six ranks plus the row
                // name, so counter reaches 7 and no none is added; with counter 5, two none
                // columns bring the line to seven.
                counter = counter+1;
                if (counter < lineageLevels.size()) {
                	for (int j=counter; j<lineageLevels.size(); j++) {
                		metadataLine += "\tnone";
                	}
                }
                // In genus mode, any line that needed no padding is also listed as too long, so a
                // full seven-column line is reported here.
                if (!isOtus() && !(metadataLine.endsWith("none"))) {
                    tooLongLineages.add(rowName);
                } 
                
                // Every line ends with the "--"-joined lineage followed by the row name again.
                metadataLine += "\t"+lineage+"\t"+rowName;
                
            } else {
                // Rows without a lineage are still written, as a line holding only the row name.
                rowNamesWithoutLineage.add(rowName);
                System.err.println("Could not obtain lineage for organism: "+rowName+"!");
            }
            
            
            if (isTest()) {
                System.out.println(metadataLine);
            }
            metadataContent += metadataLine+"\n";
            
            if (isTest()) {
                System.exit(0);
            }
    	}
    	
    	System.out.println("No lineage obtained for: "+rowNamesWithoutLineage.toString());
        System.out.println("Too long lineages obtained for: "+tooLongLineages.toString());
    	
        // All lines are built in memory and written once at the end, so an exit in test mode or an
        // exception on the way leaves no file.
        IOTools.exportStringToFile(metadataContent, getMetadataLocation());
    }

	public Matrix getVdpGenera() {
		return _vdpGenera;
	}

	public void setVdpGenera(Matrix _vdpGenera) {
		this._vdpGenera = _vdpGenera;
	}
	
	public String getMetadataLocation() {
		return _metadataLocation;
	}

	public void setMetadataLocation(String _metadataLocation) {
		this._metadataLocation = _metadataLocation;
	}
    
	public String getOtuGenusMappingLocation() {
		return _otuGenusMappingLocation;
	}

	public void setOtuGenusMappingLocation(String _otuGenusMappingLocation) {
		this._otuGenusMappingLocation = _otuGenusMappingLocation;
	}
	
	public int getMinocc() {
		return _minocc;
	}

	public void setMinocc(int _minocc) {
		this._minocc = _minocc;
	}

	public boolean isOtus() {
		return _otus;
	}

	public void setOtus(boolean _otus) {
		this._otus = _otus;
	}

	/**
	 * Returns the map itself, which assignNCBILineages fills when a mapping location is set.
	 */
	public Map<String, String> getOTUVsGenus() {
		return _otuVsGenus;
	}

	public boolean isTest() {
		return _test;
	}

	public void setTest(boolean _test) {
		this._test = _test;
	}

	/**
	 * Genus mode reads the genera matrix and writes its lineage file. Setting otus to true
	 * switches to the OTU matrix, adds the mapping, filters to a minimum occurrence of 100, and
	 * also writes the filtered matrix.
	 */
	public static void main (String[] args) {
        
		boolean otus = false;
		
		String vdpGeneraLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/Results/FecalTransfer/Input/FMT_genera.txt";
		if (otus) {
			vdpGeneraLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/Data/VDP_for_user/Parsed_Freeze1/vdp_otus_nonrar.txt";
		}
		
        Matrix genera = new Matrix();
        genera.readMatrix(vdpGeneraLocation, false);
        
        String otuGenusMappingLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/Data/VDP_for_user/Parsed_Freeze1/vdp_otu_genus_mapping.txt";
        
        
        VDPLineageAssigner assigner = new VDPLineageAssigner();
        assigner.setVdpGenera(genera);
        if (otus) {
        	assigner.setOtus(otus);
        	assigner.setMinocc(100);
        	assigner.setOtuGenusMappingLocation(otuGenusMappingLocation);
        }
        assigner.setTest(false);
        if (otus) {
        	assigner.setMetadataLocation("vdp_ncbi_otu_lineages.txt");
        } else {
        	assigner.setMetadataLocation("FMT_ncbi_lineages.txt");
        }
        assigner.assignNCBILineages();
        if (otus) {
        	assigner.getVdpGenera().writeMatrix("vdp_otus_nonrar_minocc100.txt", "\t", true, true);
        }
    }
}
