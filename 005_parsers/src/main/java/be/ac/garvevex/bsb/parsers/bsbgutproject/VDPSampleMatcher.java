/*
 * Matches samples in a delimited target table to a query table by the first two dot-separated
 * parts of their identifiers. parse loads the query table as identifier (column 1) to sample
 * number (column 0) and rekeys it by the shortened identifier. It then hands the target file to
 * the inherited line loop, which calls processLine for each line. processLine writes box,
 * position, sample number and full identifier for each match while filling the shared match set,
 * seen set and counter, which parse reports afterwards. The query table, input and output
 * locations must be set before parse.
 */
package be.ac.garvevex.bsb.parsers.bsbgutproject;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class allows to match a given table with sample information to
 * a master table containing sample IDs and numbers in the storage facility.
 * Matching is based on the first two dot-delimited (".") parts of the
 * sample identifiers in both tables.
 */
public class VDPSampleMatcher extends GenericDelimFlatFileParser {
		
	private String _querySampleTableLocation ="";
	
	/**
	 * Query identifiers mapped to sample numbers; after parse the keys are two-part prefixes, so
	 * processLine can look rows up by prefix.
	 */
	private Map<String,String> _querySampleIdsVsNumber = new HashMap<String,String>();
	private Set<String> _matchedQueries = new HashSet<String>();
	Set<String> _matchesAlreadySeen = new HashSet<String>();
	
	private int _matchingCounter = 0;
	
	/**
	 * Full constructor.
	 */
	public VDPSampleMatcher() {
		super();
		super.init();
	}
	
	/**
	 * Parse the given target and query table.
	 */
	@Override
	public void parse(){
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(getQuerySampleTableLocation());
		parser.setKeyColumn(1);
		parser.setValueColumn(0);
		_querySampleIdsVsNumber = parser.parse();
		Map<String, String> updateLookup = new HashMap<String,String>();
		String updatedQuery = "";
		for(String querySample: _querySampleIdsVsNumber.keySet()){
			// Shortens e.g. "V12.3.S1" to "V12.3". An identifier without a dot throws here.
			// Identifiers sharing a prefix collapse into one key, and whichever is put last keeps
			// its sample number.
			String[] querySplitted = querySample.split("\\.");
			updatedQuery = querySplitted[0]+"."+querySplitted[1];
			updateLookup.put(updatedQuery, _querySampleIdsVsNumber.get(querySample));
		}
		_querySampleIdsVsNumber = updateLookup;
		super.goThroughLines();
		System.out.println("Matching sample counter: " + _matchingCounter);
		System.out.println("Number of matching samples: " + _matchedQueries.size());
		Set<String> allQueries = new HashSet<String>();
		allQueries.addAll(_querySampleIdsVsNumber.keySet());
		// Unmatched queries are the prefix keys left after removing every matched prefix.
		allQueries.removeAll(_matchedQueries);
		System.out.println("Number of non-matched queries: " + allQueries.size());
		System.out.println("Non-matched ids: " + allQueries.toString());
	}

	@Override
	protected String processLine(String line) {
		String outLine = "";
		String[] splitted = line.split(super.getInputDelimiter());
		if(super.getLineCounter()>0){
			if(splitted.length>=6){
				String vdpID = splitted[5].trim();
				String[] vdpIdSplitted = vdpID.split("\\.");
				if(vdpIdSplitted.length>1 && !vdpID.startsWith("LEGE")){
					String query = vdpIdSplitted[0]+"."+vdpIdSplitted[1];
					if(_querySampleIdsVsNumber.keySet().contains(query)){
						// A prefix seen on an earlier row is reported but still written and
						// counted again, so the counter can exceed the number of matched queries.
						if(_matchesAlreadySeen.contains(query)){
							System.err.println("Sample " + query + " has been matched previously!");
						}
						_matchedQueries.add(query);
						String boxNumber = splitted[0];
						String boxPosition = splitted[1];
						String sampleNumber = _querySampleIdsVsNumber.get(query);
						outLine = boxNumber+super.getOutputDelimiter()+boxPosition+super.getOutputDelimiter()+sampleNumber+super.getOutputDelimiter()+vdpID+"\n";
						_matchesAlreadySeen.add(query);
						_matchingCounter++;
					}
				}else{
					System.err.println("Skipping sample " + vdpID);
				}
			}
		}else{
			System.out.println("Target column: "+ splitted[5]);
			outLine="Box"+super.getOutputDelimiter()+"Position in box"+super.getOutputDelimiter()+"Sample number"+super.getOutputDelimiter()+"Sample identifier\n";
		}
		
		// Skipped or unmatched rows return an empty string.
		return outLine;
	}

	public String getQuerySampleTableLocation() {
		return _querySampleTableLocation;
	}

	public void setQuerySampleTableLocation(String _queryTableLocation) {
		this._querySampleTableLocation = _queryTableLocation;
	}
	
	public static void main(String[] args){
		String targetTableLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Collaborations/PartnerA/Fecal_Blood_Matching/VDP_2013_Blood_Serum.txt";
		String series = "3";
		String querySampleTableLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Collaborations/PartnerA/Fecal_Blood_Matching/Oct2015/vdp_blood_lookup_30102015_series"+series+".txt";
		VDPSampleMatcher sampleMatcher = new VDPSampleMatcher();
		sampleMatcher.setInputLocation(targetTableLocation);
		sampleMatcher.setQuerySampleTableLocation(querySampleTableLocation);
		sampleMatcher.setOutputLocation("matched_VDP_Blood_Serum_30102015_series"+series+".txt");
		sampleMatcher.parse();
	}

}
