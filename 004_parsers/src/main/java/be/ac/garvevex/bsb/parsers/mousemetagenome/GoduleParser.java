package be.ac.garvevex.bsb.parsers.mousemetagenome;

import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.parsers.util.GenericStructuredFlatFileParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parses the Go Modules file.
 */

public class GoduleParser extends GenericStructuredFlatFileParser {
	
	private Map<String,Set<String>> _goduleVsKOs = new HashMap<String,Set<String>>();
	private Map<String,String> _goduleNameVsId = new HashMap<String,String>();
	
	public GoduleParser() {
		super.init();
	}
	
	public void parse() {
		// Entries are separated by "///" lines. The delimiter must be set before the entries are
		// walked.
		super.setInputDelimiter("///");
		super.goThroughEntries();	
	}

	/**
	 *  Parse one entry
	 */
	protected String processEntry(String entry) {
		String[] splitted = entry.split("\n"); // split entries over lines
		// parse lines in entry
		String goduleId = "";
		// An entry without an MF line is stored under an empty id and name. It replaces any
		// earlier entry of that kind.
		String goduleName = "";
		Set<String> kos = new HashSet<String>();
		for (String line : splitted) {
			if(line.startsWith("MF")) {
				// The MF line is tab-separated, with the id in field 0 and the name in field 1. An
				// MF line without a tab throws ArrayIndexOutOfBoundsException. If an entry has
				// several MF lines, the last one wins.
				goduleId = line.split("\t")[0].trim();
				goduleName = line.split("\t")[1].trim();
			} // detect KOs here, assuming that they always come after MF
			  // can be seperated by tabs (multiple KOs per line) or ,
			else if(line.startsWith("K")) {
				if(line.contains("\t")) {
					// Each tab field may itself hold a comma list, so it is split again. Two
					// consecutive tabs add an empty KO.
					String[] lineSplitted = line.split("\t");
					for(String part : lineSplitted) {
						if(part.contains(",")) {
							kos.addAll(ArrayTools.arrayToSet(part.split(",")));
						} else {
							kos.add(part.trim());
						}
					}
				} else {
					if(line.contains(",")) {
						String[] lineSplitted = line.split(",");
						kos.addAll(ArrayTools.arrayToSet(lineSplitted));
					} else {
						kos.add(line.trim());
					}
				}
			}
		}
		// add parsed module to HashMap
		this.getGoduleVsKOs().put(goduleId, kos);
		// Both puts replace earlier values, so for a repeated id or name the last entry read wins.
		this.getGoduleNameVsId().put(goduleName, goduleId);
		
		return "";
	}
	
	/**
	 * @param _goduleVsKOs the _goduleVsKOs to set
	 */
	public void setGoduleVsKOs(Map<String,Set<String>> _goduleVsKOs) {
		// The given map is used as is, and later parses add to it.
		this._goduleVsKOs = _goduleVsKOs;
	}

	/**
	 * @return the _goduleVsKOs
	 */
	public Map<String,Set<String>> getGoduleVsKOs() {
		return _goduleVsKOs;
	}

	/**
	 * @param _goduleNameVsId the _goduleNameVsId to set
	 */
	public void setGoduleNameVsId(Map<String,String> _goduleNameVsId) {
		this._goduleNameVsId = _goduleNameVsId;
	}

	/**
	 * @return the _goduleNameVsId
	 */
	public Map<String,String> getGoduleNameVsId() {
		return _goduleNameVsId;
	}
	
	/**
	 * Test
	 */
	public static void main(String[] args) {
		String goduleFileLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Mouse_GutMicrobiota_Project/Godules_102/module_full.txt";
		GoduleParser parser = new GoduleParser();
		parser.setInputLocation(goduleFileLocation);
		parser.setOutputLocation("");
		parser.parse();
		
		System.out.println(parser.getGoduleVsKOs().get("MF0005"));
		System.out.println(parser.getGoduleVsKOs().get("MF0004"));
		
		
	}
	
}
