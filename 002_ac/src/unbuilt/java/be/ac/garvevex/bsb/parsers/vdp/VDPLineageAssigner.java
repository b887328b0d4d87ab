/*
 * Looks up an NCBI lineage for every row name of a genus matrix, one online query per row, and
 * writes one tab-separated line per row to the metadata location. Names listed by
 * assembleSubLevelNames are removed from each lineage first, and the remaining levels are padded
 * with "none" toward the length of LINEAGE_LEVELS. Each line ends with the lineage joined by "--"
 * and the row name. Row names with no lineage and lineages judged too long are collected and
 * printed at the end. setVdpGenera and setMetadataLocation must be called before
 * assignNCBILineages.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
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
	 * Seven levels; their count sets how many columns each line is padded to.
	 */
	public static String LINEAGE_LEVELS = "kingdom/phylum/class/order/family/genus/species";

	private Matrix _vdpGenera = new Matrix();
	private String _metadataLocation = "";
	/**
	 * When true, the run exits the JVM after the first row, before anything is exported.
	 */
	private boolean _test = false;
	
	/**
	 * Names of intermediate ranks such as suborders, superphyla and unranked groups. Only the key
	 * set is returned, so the rank values serve as labels, and a repeated key simply overwrites
	 * its entry.
	 */
	private Set<String> assembleSubLevelNames(){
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
	
	public void assignNCBILineages(){
		
		String metadataContent = "";
		String metadataLine = "";
		
		Set<String> lineageLevelsToBeRemoved = assembleSubLevelNames();
		
		Set<String> rowNamesWithoutLineage = new HashSet<String>();
		Set<String> tooLongLineages = new HashSet<String>();
		
		List<String> lineageLevels = DiverseTools.stringToList(LINEAGE_LEVELS, "/");
		
		System.out.println("Expected number of lineage levels: " + lineageLevels.size());
		
		for(String rowName : this.getVdpGenera().getRowNames()){
			
			String query = rowName;
			
			// For a row name like "unclassified_Ruminococcaceae" the query becomes the second
			// underscore-separated part, "Ruminococcaceae".
			if(rowName.contains("unclassified")){
				query = rowName.split("_")[1];
			}
			
			System.out.println(query);
			
			// An empty result marks the row as having no lineage, and the row name is still
			// written alone on its line.
			String lineage = NCBIDBOnlineQueries.getOrganismLineageGivenName(query);
			
			metadataLine = rowName;
			
			if(!lineage.isEmpty()){
				
				String [] lineageLevelValues = lineage.split("; ");
				List<String> tmpLevelValues = new ArrayList<String>();
				
				String tmpLineage = "";
				
				// Dropping the intermediate ranks leaves only names at the main levels, and the
				// semicolon-separated lineage string is rebuilt from the kept names.
				for(String lineageLevelValue : lineageLevelValues){
					if(!lineageLevelsToBeRemoved.contains(lineageLevelValue)){
						tmpLevelValues.add(lineageLevelValue);
						tmpLineage += "; " + lineageLevelValue;
					}
				}
				
				if(tmpLineage.startsWith("; ")){
					tmpLineage = tmpLineage.replaceFirst("; ", "");
				}
				
				lineage = tmpLineage;
				
				lineageLevelValues = ArrayTools.toArray_3(tmpLevelValues);
				
				if(lineageLevelValues.length > lineageLevels.size()){
					tooLongLineages.add(rowName);
				}
				
				int counter = 0;
				
				// The loop starts at index 1, so the first kept name is not written as a column;
				// counter records how many columns are appended.
				for(int i = 1; i < lineageLevelValues.length; i++){
					metadataLine += "\t" + lineageLevelValues[i];
					counter++;
				}
				
				// Rows for named genera end the columns with the row name. Unclassified rows add
				// the query and then the row name, counting one extra column.
				if(!rowName.contains("unclassified")){
					metadataLine += "\t" + rowName;
					lineage = lineage.replace("cellular organisms; ", "").replace("; ", "--");
					lineage += "--" + rowName;
				}
				else{
					//last parts are: uncl. name original rowname
					metadataLine += "\t" + query + "\t" + rowName;
					
					lineage = lineage.replace("cellular organisms; ", "").replace("; ", "--");
					lineage += "--" + query + "--" + rowName;
					
					counter++;
				}
				
				// Six kept names give five columns, and the row name makes counter 6, so one
				// "none" is appended to reach seven.
				counter++;
			
				if(counter < lineageLevels.size()){
					for(int i = counter; i < lineageLevels.size(); i++){
						metadataLine += "\tnone";
					}
				}
				
				// A line with no "none" padding used every level, and is reported together with
				// lineages longer than LINEAGE_LEVELS.
				if(!metadataLine.endsWith("none")){
					tooLongLineages.add(rowName);
				}
				
				// After the padded columns, the row ends with the "--"-joined lineage and the row
				// name again.
				metadataLine += "\t" + lineage + "\t" + rowName;
				
			}
			else{
				rowNamesWithoutLineage.add(rowName);
				System.err.println("Could not obtain lineage for organism: " + rowName + "!");
			}
			
			System.out.println(metadataLine);
			
			// Output is accumulated in memory and written once after the loop.
			metadataContent += metadataLine + "\n";
			
			if(this.isTest()){
				System.exit(0);
			}
			
		}
		
		System.out.println("No lineage obtained for: " + rowNamesWithoutLineage.toString());
		System.out.println("Too long lineages obtained for: " + tooLongLineages.toString());
		
		IOTools.exportStringToFile(metadataContent, this.getMetadataLocation());
		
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

	public boolean isTest() {
		return _test;
	}

	public void setTest(boolean _test) {
		this._test = _test;
	}

	public static void main(String[] args){
		
		String vdpGeneraLocation = "/Users/user01/Documents/Documents_User01/Lab/Results/VDP3/Input/vdp_genera.txt";
		
		Matrix genera = new Matrix();
		genera.readMatrix(vdpGeneraLocation, false);
		
		VDPLineageAssigner assigner = new VDPLineageAssigner();
		assigner.setVdpGenera(genera);
		assigner.setTest(false);
		assigner.setMetadataLocation("vdp_ncbi_lineages.txt");
		assigner.assignNCBILineages();
		
	}

}
