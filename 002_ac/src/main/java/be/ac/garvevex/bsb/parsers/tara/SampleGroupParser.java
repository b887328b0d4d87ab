/*
 * Turns a sample table into a sample-to-group file, in either season or nutrient mode. Callers set
 * the input file and group type, then call parseSampleGroups with an output path. That method runs
 * the matching private reader, which fills the shared maps by reading a key column and a value
 * column through TwoColumnHashMapParser. It then writes each sample twice, once per depth suffix.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SampleGroupParser {

	public static String SEASON_GROUP_TYPE = "seasons";
	public static String NUTRIENTS_GROUP_TYPE = "nutrients";
	
	public static String NUTRIENTGROUP_PREFIX = "nutrientgroup";
	
	private String _sampleGroupFile = "";
	private String _groupType = "";
	private Map<String, Object> _sampleIdVsSpringStatus;
	private Map<String, Object> _sampleIdVsSummerStatus;
	private Map<String, Object> _sampleIdVsNutrientGroup;
	
	public SampleGroupParser(){
		_sampleIdVsSpringStatus = new TreeMap<String, Object>();
		_sampleIdVsSummerStatus = new HashMap<String, Object>();
		_sampleIdVsNutrientGroup = new HashMap<String, Object>();		
	}
	
	private void parseSeasonsFile(){
		//Spring:
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getSampleGroupFile());
		parser.setKeyColumn(0);
		// Key column 0 and value column 9 hold the spring flag; the second pass reads column 10
		// for the summer flag from the same file.
		parser.setValueColumn(9);
		this._sampleIdVsSpringStatus = parser.parse();
		
		//Summer:
		parser = new TwoColumnHashMapParser(this.getSampleGroupFile());
		parser.setKeyColumn(0);
		parser.setValueColumn(10);
		this._sampleIdVsSummerStatus = parser.parse();		
	}
	
	private void parseNutrientFile(){
		
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getSampleGroupFile());
		// In the nutrient file the sample id sits in column 1 and the group in column 0, the
		// reverse of the seasons layout.
		parser.setKeyColumn(1);
		parser.setValueColumn(0);
		this._sampleIdVsNutrientGroup = parser.parse();		
	}
	
	public void parseSampleGroups(String parsedFileLocation){
		String outString = "";
		if(getGroupType().equals(SampleGroupParser.SEASON_GROUP_TYPE)){
			this.parseSeasonsFile();
			String status = "";
			for(String sampleId : this._sampleIdVsSpringStatus.keySet()){
				// Spring is tested first, so a sample flagged as both spring and summer counts as
				// spring, and a sample flagged as neither becomes autumnwinter.
				if(this._sampleIdVsSpringStatus.get(sampleId).toString().equalsIgnoreCase("spring")){
					status = "spring";
				} else if(this._sampleIdVsSummerStatus.get(sampleId).toString().equalsIgnoreCase("summer")){
					status = "summer";
				} else {
					status = "autumnwinter";
				}
				
				// Each sample yields a SUR line and a DCM line, for example "7-SUR\tspring" and
				// "7-DCM\tspring".
				outString += sampleId + "-" + "SUR" + "\t" + status + "\n";
				outString += sampleId + "-" + "DCM" + "\t" + status + "\n";
			}
		} else if(getGroupType().equals(SampleGroupParser.NUTRIENTS_GROUP_TYPE)) {
			this.parseNutrientFile();
			for(String sampleId : this._sampleIdVsNutrientGroup.keySet()){
				// A group value of 3 gives "nutrientgroup3".
				outString += sampleId + "-" + "SUR" + "\t" + SampleGroupParser.NUTRIENTGROUP_PREFIX + this._sampleIdVsNutrientGroup.get(sampleId) + "\n";
				outString += sampleId + "-" + "DCM" + "\t" + SampleGroupParser.NUTRIENTGROUP_PREFIX + this._sampleIdVsNutrientGroup.get(sampleId) + "\n";
			}
		}
		// An unrecognised group type leaves outString empty, and the empty string is still
		// exported.
		IOTools.exportStringToFile(outString, parsedFileLocation);
	}

	public String getSampleGroupFile() {
		return _sampleGroupFile;
	}

	public void setSampleGroupFile(String _sampleGroupFile) {
		this._sampleGroupFile = _sampleGroupFile;
	}

	public String getGroupType() {
		return _groupType;
	}

	public void setGroupType(String _groupType) {
		this._groupType = _groupType;
	}
	
	public static void main(String[] args){

		String sampleFileToParse = "/Users/user1/Documents/Documents_User1/BSB_Lab/Results/TARA-indirect-disentangling2/nutrientgroup_stations.txt";
		
		SampleGroupParser parser = new SampleGroupParser();
		parser.setSampleGroupFile(sampleFileToParse);
		parser.setGroupType(SampleGroupParser.NUTRIENTS_GROUP_TYPE);
		parser.parseSampleGroups("station_vs_nutrients.txt");
		
	}

}
