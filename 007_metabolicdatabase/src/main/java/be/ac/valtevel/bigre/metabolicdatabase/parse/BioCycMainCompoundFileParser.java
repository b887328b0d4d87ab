/*
 * Parses a BioCyc pathways flat file into per-pathway tables of each reaction's primary compounds,
 * reaction directions and super-pathway to sub-pathway links, then answers which main compounds a
 * reaction has within a pathway. readInCompoundStatus reads the file once and gathers data for the
 * current pathway until the next UNIQUE-ID line flushes it into the Data table and lookup maps
 * held in fields. The last pathway is flushed after the loop. getMainCompoundSet runs that parse
 * on first use, resolves tab-separated synonyms and expands a super-pathway to all its nested
 * sub-pathways. It then unions the left and right primaries of the matching reaction.
 */
package be.ac.valtevel.bigre.metabolicdatabase.parse;

import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.Data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class BioCycMainCompoundFileParser {
	
	/**
	 * Grows with each readInCompoundStatus call: a timestamped header, one tab-separated line per
	 * super-pathway, and a count.
	 */
	private String _report = ""; // to store running report in
	
	private String _pathwayFile;
	/**
	 * Pathway ids in the order their UNIQUE-ID lines appear, with duplicates kept.
	 */
	private ArrayList<String> _pathwayUniqueIDList;
	
	/**
	 * Keyed by pathway id and reaction id. Each value is a two-element list holding the left
	 * primaries first and the right primaries second.
	 */
	private Data _pathwayVersusReactionVersusMainCompounds;
	/**
	 * Super-pathway id to its sub-pathway ids. After a read this also holds the members merged in
	 * from the Groups built during parsing.
	 */
	private HashMap<String,Set<String>> _superpathwayPathwayLookup;
	/**
	 * One reaction-id-to-direction map per pathway, in file order. This matches
	 * _pathwayUniqueIDList index by index because a map is added at every flush and once more at
	 * the end.
	 */
	private ArrayList<HashMap> _pathwayIndexReactionDirectionTableList;
	
	/**
	 * Set at the end of readInCompoundStatus even when the file was missing or reading failed, so
	 * getMainCompoundSet does not retry the parse.
	 */
	private boolean _mainCompoundsRead = false; // flag to know that file has been parsed into data
    
	/**
	 * Strips opening and closing sub tags in any letter case, so for example "H<sub>2</sub>O"
	 * becomes "H2O".
	 */
	private static final String SUB_REGEXP = "</*(S|s)(U|u)(B|b)>";
	
	public Logger LOGGER = Logger.getAnonymousLogger();
	public boolean verbose = false;
	
	/**
	 * Only stores the path and creates empty containers. The file is not read until
	 * readInCompoundStatus or the first getMainCompoundSet call.
	 */
	public BioCycMainCompoundFileParser(String pathwayFile) {
		_pathwayFile = pathwayFile;
		_pathwayIndexReactionDirectionTableList = new ArrayList<HashMap>();
		_pathwayVersusReactionVersusMainCompounds = Data.newData("pathway_versus_mainCompounds");
		_pathwayUniqueIDList = new ArrayList<String>();
		setSuperpathwayPathwayLookup(new HashMap<String,Set<String>>());
	}
	
	public boolean compoundStatusRead() {
		return _mainCompoundsRead;
	}

	/**
	 * 
	 * This method reads in compound status from the EcoCyc pathway file.
	 * 
	 */

	@SuppressWarnings( { "unchecked" })
    public void readInCompoundStatus() {
        
        Date today = new Date();
        // Nothing is cleared here, so a second call re-reads the file and appends to the same
        // lists, Data table and report.
        setReport(getReport() + today + " " + BioCycMainCompoundFileParser.class.getName() + " Reading in CompoundStatus from pathway.dat file...\n");
        File pathwaysFile = new File(_pathwayFile);
        boolean firstPathway = true;
        
        String line = "";
        String layoutPrefix = "REACTION-LAYOUT";
        String uniqueIdPrefix = "UNIQUE-ID";
        String subPathwayPrefix = "SUB-PATHWAYS";
        String pathwayUniqueId = "";
        String subPathway = "";
        
        String reactionXrefId = "";
        String leftPrimary = "";
        String rightPrimary = "";
        
        String firstSeparator = " - ";
        String secondSeparator = ":";
        String thirdSeparator = " ";
        
        // Each reaction gets its own one-entry map, and these maps are collected until the current
        // pathway is flushed.
        HashSet<HashMap<String, List>> reactionMainCompoundsHashtableSet = new HashSet<HashMap<String, List>>();
        HashSet<String> subPathwaySet = new HashSet<String>();
        HashSet<String> tempSubPathwaySet = new HashSet<String>();
        
        HashMap<String, String> reactionVsDirectionHashtable = new HashMap<String,String>();
        HashMap<String, List> reactionMainCompoundLookup = new HashMap<String, List>();
        
        Groups superPathwayGroups = new Groups();
        ArrayList<String> leftPrimaries = new ArrayList<String>();       
        ArrayList<String> rightPrimaries = new ArrayList<String>();
        // Holds exactly two lists for one reaction: left primaries, then right primaries.
        ArrayList<ArrayList> primaries = new ArrayList<ArrayList>();
        
        // Counts REACTION-LAYOUT lines across the whole file, not per pathway.
        Integer reactionLayoutCounter = 0;
               
        // A missing or unreadable file only logs a warning. The code after the if/else still runs,
        // so the flag ends up true with empty data.
        if (!pathwaysFile.exists()) {
            LOGGER.warning("The file with file name: " + _pathwayFile + " doesn't exist!"); //no operation done...
        } else if (!pathwaysFile.canRead())
            LOGGER.warning("The file with file name: " + _pathwayFile + " cannot be read!");

        else {
            BufferedReader ClusterFileReader = null;
            try {                                
                ClusterFileReader = new BufferedReader(new FileReader(_pathwayFile));
                // Read in pathways file
               
                while ((line = ClusterFileReader.readLine()) != null) {
                                      
                	if (line.startsWith(uniqueIdPrefix)) { // this marks the pathway                			                			  
                		// A pathway's collected data is flushed only when the next UNIQUE-ID line
                		// arrives. This happens for every UNIQUE-ID line after the first one.
                		if (!firstPathway) {
	                		// Copies every reaction gathered since the previous UNIQUE-ID into the
	                		// Data table under the pathway id that is still current.
	                		for (HashMap<String,List> reactionVersusMainCompounds : reactionMainCompoundsHashtableSet) {
	                			for (String reactionId : reactionVersusMainCompounds.keySet()) {	
	                				_pathwayVersusReactionVersusMainCompounds.put(pathwayUniqueId, reactionId, reactionVersusMainCompounds.get(reactionId));
	                			}
	                		}
	                		   
	                		// empty sets for next group of reactions	                			               		
	                		reactionMainCompoundsHashtableSet = new HashSet<HashMap<String, List>>();
	                		
	                		// Only pathways that listed sub-pathways get a lookup entry. The set
	                		// is recorded both in the lookup and as group links from each
	                		// sub-pathway to this pathway.
	                		if (!subPathwaySet.isEmpty()) {
		                		getSuperpathwayPathwayLookup().put(pathwayUniqueId, subPathwaySet);
		                		for (String subPath : subPathwaySet) {
		                			superPathwayGroups.addGroupMember(subPath, pathwayUniqueId);
		                		}
		                		subPathwaySet = new HashSet<String>();
	                		}
	                		
		                	// Added for every pathway, even one with no directions, so the list
		                	// stays aligned with the pathway id list.
		                	_pathwayIndexReactionDirectionTableList.add(reactionVsDirectionHashtable);
		                	
		                	reactionVsDirectionHashtable = new HashMap<String,String>();
		                }
                		// The id is the text after " - ", so "UNIQUE-ID - P1" gives "P1". A line
                		// without that separator throws, and the catch below ends the read.
                		String[] layoutLineSplit = line.split(firstSeparator);
                		
                		pathwayUniqueId = layoutLineSplit[1];
                		_pathwayUniqueIDList.add(pathwayUniqueId);
                		firstPathway = false;
                			                			
                	}
                	
                	// Each SUB-PATHWAYS line adds one id to the current pathway's set.
                	if (line.startsWith(subPathwayPrefix)) {
                		String[] layoutLineSplit = line.split(firstSeparator);
                		
                		subPathway = layoutLineSplit[1];
                		                		            		                		
                		subPathwaySet.add(subPathway);
                	}
                	
                	if (line.startsWith(layoutPrefix)) { // this is a reaction layout (marks beginning of a reaction)
                    	reactionLayoutCounter++;
                		
                		String[] layoutLineSplit = line.split(firstSeparator);
                		                		               		             		
                		// The part after " - " is cut at colons. Index 0 holds the reaction id, 1
                		// the left side, and 3 or 4 the right side; index 2 is never read.
                		String[] layoutSplit = layoutLineSplit[1].split(secondSeparator);
                		
                		
                		reactionXrefId = layoutSplit[0];
                		
                		// Cleans the id, so for example "(|R1|" loses its bars to give "(R1" and
                		// then its leading parenthesis to give "R1".
                		if (reactionXrefId.contains("|"))
                			reactionXrefId = reactionXrefId.replace("|","");
                		
                		if ( reactionXrefId.startsWith("(") )
                    		reactionXrefId = reactionXrefId.substring(1,reactionXrefId.length());
                		
                		if ( reactionXrefId.endsWith("(") )
                    		reactionXrefId = reactionXrefId.substring(0,reactionXrefId.length()-1);
                		
                		reactionXrefId = reactionXrefId.trim();
                		
                		if (verbose)
                    		LOGGER.info("Processing reaction: " + reactionXrefId);
                		
                		               		
                		// Splits on single spaces. Only tokens from the second to the
                		// second-to-last are kept, and the final kept token loses its last
                		// character. For example "X A B) Y" yields A and B.
                		String[] leftPrimariesSplit = layoutSplit[1].split(thirdSeparator);
                				
                		// ignore first entry because it is still part of the reaction description
                		// ignore last entry because it is directionality of reaction                		
                		if (leftPrimariesSplit.length > 0) {                								
	                		for (int i=1; i<leftPrimariesSplit.length-1; i++) {
	          				  				
	          				   if ((i+1 == (leftPrimariesSplit.length -1)))
	          					 leftPrimary = leftPrimariesSplit[i].substring(0,leftPrimariesSplit[i].length()-1);
	          				   else
	          					 leftPrimary = leftPrimariesSplit[i];         				  
	                				  
	                				  leftPrimary = leftPrimary.trim();
	                				  
	                				  if (leftPrimary.contains("|"))
	                	                	leftPrimary = leftPrimary.replace("|","");
	                				  
	                	                	                				  
	                				  // Removes bars and sub tags so the names match the compound
	                				  // ids used elsewhere.
	                				  leftPrimary = leftPrimary.replaceAll(BioCycMainCompoundFileParser.SUB_REGEXP, "");
	                				  	                			  			                				  
	                				  leftPrimaries.add(leftPrimary);
	                			}                          
                		}
                		 
                		String[] rightPrimariesSplit;
                		
                		// With five or more colon-separated parts, part 3 carries a direction and
                		// part 4 the right side. Otherwise part 3 is the right side and no
                		// direction is stored for this reaction.
                		if (layoutSplit.length < 5)
                			rightPrimariesSplit  = layoutSplit[3].split(thirdSeparator);
                		else { //reaction direction returned by BioCyc data			                				
		                	String reactionDirectionString = layoutSplit[3];                				
		                	// Keeps all but the last three characters, so a 10-character part
		                	// stores its first 7 as the direction.
		                	reactionDirectionString =  reactionDirectionString.substring(0,reactionDirectionString.length()-3);
		                	reactionVsDirectionHashtable.put(reactionXrefId, reactionDirectionString);			                				
		                	rightPrimariesSplit  = layoutSplit[4].split(thirdSeparator);
                		}
                                		
                		if (rightPrimariesSplit.length > 0) {		                				
	                		// The first token is skipped, and the final token loses its last two
	                		// characters. For example "X C D))" yields C and D.
	                		for (int i=1; i<rightPrimariesSplit.length; i++) {
	              				  if ( (i+1 == (rightPrimariesSplit.length)) )
	              					 rightPrimary = rightPrimariesSplit[i].substring(0,rightPrimariesSplit[i].length()-2);
	              				  else
	              					 rightPrimary = rightPrimariesSplit[i];
		                				  
		                				  rightPrimary = rightPrimary.trim();
		                				  
		                				  if (rightPrimary.contains("|"))
		                	                	rightPrimary = rightPrimary.replace("|","");
		                				  
		                				  rightPrimary = rightPrimary.replaceAll(BioCycMainCompoundFileParser.SUB_REGEXP, "");
		                				  
		                				  rightPrimaries.add(rightPrimary);
		                			  		                			  
		                	}
                		}               					
                		
                		// now we add all the left and right primaries to the reaction main compounds hashtable                		
        				primaries.add(leftPrimaries);
        				primaries.add(rightPrimaries);        				
        				// If the same reaction id appears twice in one pathway, both maps reach
        				// the Data table. The later put wins or not according to how Data handles
        				// a repeated key.
        				reactionMainCompoundLookup.put(reactionXrefId, primaries);
        				reactionMainCompoundsHashtableSet.add(reactionMainCompoundLookup);
      			               								
        				// empty reaction/primaries data structures for next one                							    			
        				leftPrimaries = new ArrayList<String>();       
        				rightPrimaries = new ArrayList<String>();            			
        				primaries = new ArrayList<ArrayList>();                			
        				reactionMainCompoundLookup = new HashMap<String, List>();

		                firstPathway = false; 
                	}   
                } // end while
            }
            catch(Exception e) {
                // Any exception ends the loop here. The data gathered up to that point is still
                // flushed by the code after the try.
                e.printStackTrace();
            }
            finally {
                if (ClusterFileReader != null) {
                    try {
                        ClusterFileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        // The last pathway has no following UNIQUE-ID line to trigger its flush, so its
        // directions, compounds and sub-pathways are stored here.
        _pathwayIndexReactionDirectionTableList.add(reactionVsDirectionHashtable); //endvalue: store last pathway's reaction directions
        for (HashMap<String,List> reactionVersusMainCompounds : reactionMainCompoundsHashtableSet) //endvalue: store last pathway's main compounds
        	for (String reactionId : reactionVersusMainCompounds.keySet())
        		_pathwayVersusReactionVersusMainCompounds.put(pathwayUniqueId, reactionId, reactionVersusMainCompounds.get(reactionId));
        
        if (!subPathwaySet.isEmpty()) {
        	for (String subPath : subPathwaySet) {
        		superPathwayGroups.addGroupMember(subPath, pathwayUniqueId);
        	}
        	// also add last pathway to lookup array
        	getSuperpathwayPathwayLookup().put(pathwayUniqueId, subPathwaySet);
        }
     
        // add group members of each super-pathway to its sub-pathways in the lookup table
        for (String superPathway : getSuperpathwayPathwayLookup().keySet()) {
			
			// The cast relies on every value being a HashSet, as the sets created in this method
			// are. Putting back an existing key during keySet iteration does not change the map's
			// structure, so the loop can continue.
			subPathwaySet = (HashSet<String>) getSuperpathwayPathwayLookup().get(superPathway);
			// Merges in whatever Groups reports as members of this super-pathway, collected from
			// the addGroupMember calls made while parsing.
			tempSubPathwaySet = superPathwayGroups.getMembersOfSuperGroup(superPathway);
			
			if (!tempSubPathwaySet.isEmpty()) {
				subPathwaySet.addAll(tempSubPathwaySet);
				getSuperpathwayPathwayLookup().put(superPathway,subPathwaySet);
			}			
		}
          
        LOGGER.info("Read in " + reactionLayoutCounter + " reaction layouts.");
        setReport(getReport() + "Super-pathways and their sub-pathways: \n");
        for (String superPathway : getSuperpathwayPathwayLookup().keySet()) {
        	setReport(getReport() + superPathway + "\t" + getSuperpathwayPathwayLookup().get(superPathway) + "\n");
        }
        // Counts only pathways that had at least one SUB-PATHWAYS line.
        setReport(getReport() + "There are " + getSuperpathwayPathwayLookup().entrySet().size() + " super-pathways.\n");
        setReport(getReport() + "\n============================================\n\n");
        
        _mainCompoundsRead = true;
    }
	
	/**
	 * Walks depth-first through the lookup and adds every nested sub-pathway to the caller's set.
	 * The lookup must have no cycles, since recursion continues regardless of what the set already
	 * holds.
	 */
	private void getSubPathways(String pathwayId, Set<String> subPathways) {
		//add subpathways of 'pathwayId' (if any), as well as their subpathways, to 'subPathways'
		if (_superpathwayPathwayLookup.containsKey(pathwayId)) {
			for (String subPathway : _superpathwayPathwayLookup.get(pathwayId)) {
				subPathways.add(subPathway);
				getSubPathways(subPathway, subPathways);
			}
		}
		return;
	}
	
	/**
	 * 
	 * Get side-main compounds involved in a given BioCyc reaction (reaction id + pathway id). 
	 * Think side chain! If set is empty, pathway or reaction identified do not exist, or
	 * reaction is not part of identified pathway.
	 * Includes side-main compounds of subpathways of the given pathway, if it is
	 * a superpathway.  
	 * 
	 * @param pathwayIdentifier 
	 * 
	 * @param reactionIdentifier
	 * 
	 * @return set of reactants
	 * 
	 */	
	public Set<String> getMainCompoundSet(String pathwayIdentifier, String reactionIdentifier) {
		// Lazy load, so the first query pays for parsing the whole file.
		if (!_mainCompoundsRead){
			readInCompoundStatus(); // read in EcoCyc file if not yet readed				
		}
		
		Set<String> pathwaySynonyms = new HashSet<String>();
		String biocycIdentifier = "";
		Set<String> mainCompoundsOfReaction = new HashSet<String> ();
		Set<String> pathwaysToScreen = new HashSet<String> ();
		ArrayList<ArrayList> primaries = new ArrayList<ArrayList>();
		
		// A tab marks a list of synonyms. Among them, the last one the set's iteration finds in
		// the Data table is used. If none is present, the identifier becomes an empty string and
		// nothing matches.
		if (pathwayIdentifier.contains("\t")) { // we have multiple synonyms, find BioCyc unique identifier
			pathwaySynonyms = DataLoadingHelper.stringToSet(pathwayIdentifier);
			
			for (String pathwaySynonym : pathwaySynonyms) {
				if (getPathwaysMainCompoundData().hasElement(pathwaySynonym)) {
					biocycIdentifier = pathwaySynonym;
				}
			}
			pathwayIdentifier = biocycIdentifier;
		}
		
		// The pathway itself plus every nested sub-pathway is searched, so a super-pathway's
		// answer includes reactions listed only under its sub-pathways.
		pathwaysToScreen.add(pathwayIdentifier);
		if (_superpathwayPathwayLookup.containsKey(pathwayIdentifier)) {
			for (String subPathway : _superpathwayPathwayLookup.get(pathwayIdentifier)) {
				pathwaysToScreen.add(subPathway);
				getSubPathways(subPathway, pathwaysToScreen);
			}
		}
		
		for (String pathway : pathwaysToScreen) {
			if (pathway != null) {
				if (getPathwaysMainCompoundData().hasElement(pathway)) {						
					for (String reactionId : getPathwaysMainCompoundData().getAnnotations(pathway)) {
						// A null reactionIdentifier logs a warning once for every reaction of
						// every screened pathway and yields an empty result.
						if (reactionId != null && reactionIdentifier != null) {
							if (reactionIdentifier.equals(reactionId)) {
								// Both the left and the right primary lists are added, so the
								// result does not say which side a compound was on. It is empty
								// when the reaction or pathway is not found.
								primaries = (ArrayList<ArrayList>) getPathwaysMainCompoundData().getAnnotation(pathway, reactionId);
								for (ArrayList<String> primaryList : primaries) {
									mainCompoundsOfReaction.addAll(primaryList);
								}
							}
						} else {
							LOGGER.warning("Reaction identifier is null!");
						}
					}
				} else {
					LOGGER.warning("Missing side-main compound information for pathway: " + pathway);
				}
			} else {
				LOGGER.warning("Pathway identifier is null!");
			}
		}
		
		return mainCompoundsOfReaction;
	}
	
	
	/**
	 * 
	 * Pathways main compounds data set setter method.
	 * 
	 * @param Data pathwayVersusReactionVersusMainCompounds
	 * 
	 */
	
	public void setPathwaysMainCompoundData(Data pathwayVersusReactionVersusMainCompounds) {
		// Parsing writes into this field, so a Data table set before the first read receives the
		// parsed entries.
		this._pathwayVersusReactionVersusMainCompounds = pathwayVersusReactionVersusMainCompounds;
	}
	
	/**
	 * 
	 * Getter method for pathways main compounds data.
	 * 
	 * @return Data
	 * 
	 */
	
	public Data getPathwaysMainCompoundData() {
		return this._pathwayVersusReactionVersusMainCompounds;
	}
	
	/**
	 * 
	 * SuperPathway super2sub setter method.
	 * 
	 * @param HashMap<String, Set<String>> superpathwayPathwayLookup
	 * 
	 */
	
	public void setSuperpathwayPathwayLookup(HashMap<String, Set<String>> superpathwayPathwayLookup) {
		// A map supplied here before reading must hold HashSet values, because
		// readInCompoundStatus casts each value to HashSet when merging group members.
		this._superpathwayPathwayLookup = superpathwayPathwayLookup;
	}
	
	/**
	 * 
	 * SuperPathway super2sub getter method.
	 * 
	 * @return HashMap<String,Set<String>>
	 * 
	 */
	
	public HashMap<String,Set<String>> getSuperpathwayPathwayLookup(){
		return this._superpathwayPathwayLookup;
	}
	
	/**
	 * 
	 * report setter method.
	 * 
	 * @param String report
	 * 
	 */
	
	public void setReport(String report) {
		this._report = report;
	}
	
	public String getReport() {
		return this._report;
	}
	
	/**
	 * Example run: parses a local pathways file and prints the main compounds of one reaction
	 * within one pathway.
	 */
	public static void main(String[] args) {
		
		String fileLocaton = "/Users/sampleuser/Documents/Data/BioCyc/EcoCyc_01_Sep_2008/ecocyc-flatfiles.tar/pathways.dat";
		String pathwaySynonyms = "ARGSYN-PWY";
		BioCycMainCompoundFileParser parser = new BioCycMainCompoundFileParser(fileLocaton);
		parser.readInCompoundStatus();
		System.out.println(parser.getMainCompoundSet(pathwaySynonyms, "ORNCARBAMTRANSFER-RXN"));
	}
}
