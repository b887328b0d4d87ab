/*
 * Builds, from a delimited table of interaction members, a map from each side-1 member to the OTUs
 * on the other side of the same interaction. parse() can first load a set of interaction ids from
 * a second file. It then has the base class feed each line to processLine(), which fills the
 * lineage and interaction-to-member stores. Finally it pairs the two sides of each kept
 * interaction. Set the input location and, if wanted, the false-negatives location before parse();
 * the getters hold results only after it.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConfirmedInteractionsProvider extends GenericDelimFlatFileParser {

	/**
	 * Keys are "OTU_interactionId" for side-1 members; each value is the set of side-2 OTUs of
	 * that interaction, and all side-1 keys of one interaction share the same set instance.
	 */
	private Map<String, Set<String>> _otuVsInteractionPartners;
	private Map<String, String> _otuVsLineage;
	/**
	 * Interaction id to its kept members, each stored as "OTU_partnerType".
	 */
	private Map<String, Set<String>> _interactionIdVsOTU;
	private String _falseNegativesLocation;
	private Set<String> _falseNegativeInteractions;
	/**
	 * Every interaction id read, including those the filter rejects.
	 */
	private Set<String> _interactionIds;
	/**
	 * Zero-based column positions that processLine reads for lineage, OTU and the combined id.
	 */
	public static int LINEAGE_INDEX = 3;
	public static int OTU_INDEX = 2;
	public static int INTERACTION_ID_INDEX = 0;
	private int _numberOfTruePositiveInteractions;

	public ConfirmedInteractionsProvider() {
		super();
		_otuVsInteractionPartners = new HashMap<String, Set<String>>();
		_otuVsLineage = new HashMap<String, String>();
		_interactionIdVsOTU = new HashMap<String,Set<String>>();
		_falseNegativesLocation = "";
		_falseNegativeInteractions = new HashSet<String>();
		_interactionIds = new HashSet<String>();
		_numberOfTruePositiveInteractions = 0;
		super.init();
	}
	
	
	@Override
	public void parse() {
		
		// With a filter file set, the values of its key column become the only interaction ids
		// processLine keeps; with an empty location every interaction is kept.
		if(!getFalseNegativesLocation().isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(_falseNegativesLocation);
			parser.setKeyColumn(1);
			parser.setValueColumn(2);
			Map<String,String> idVsStatus = parser.parse();
			_falseNegativeInteractions = idVsStatus.keySet();
			System.out.println("Parsed " + _falseNegativeInteractions.size() + " false negative interaction identifiers.");
		}
		
		super.goThroughLines();
		System.out.println("Parsing done.");
		// Taken after line parsing, so it counts only interaction ids that passed the filter.
		_numberOfTruePositiveInteractions = _interactionIdVsOTU.size();
		System.out.println("Got " + _otuVsLineage.size() + " OTUs.");
		System.out.println("Got " + _interactionIdVsOTU.size() + " interactions.");
		System.out.println("Got " + _interactionIds.size() + " interaction ids.");
		for(String interactionId: _interactionIdVsOTU.keySet()) {
			Set<String> partnerASet = new HashSet<String>();
			Set<String> partnerBSet = new HashSet<String>();
			Set<String> partnerASetNoId = new HashSet<String>();
			Set<String> partnerBSetNoId = new HashSet<String>();
			// A member ending in "_1" goes to side A and any other suffix to side B; only the text
			// before the first underscore is kept as the OTU.
			for(String member: _interactionIdVsOTU.get(interactionId)) {
				if(member.endsWith("_1")) {
					partnerASet.add(member.split("_")[0] + "_" + interactionId);
					partnerASetNoId.add(member.split("_")[0]);
				}
				else {
					partnerBSet.add(member.split("_")[0] + "_" + interactionId);
					partnerBSetNoId.add(member.split("_")[0]);
				}
			}
			System.out.println("Interaction " + interactionId + " has " + partnerASet.size() + " x " + partnerBSet.size() + " possible partners." );
			// Example: interaction 42 with members OTU7_1, OTU9_2 and OTU3_2 gives key "OTU7_42"
			// mapped to {OTU9, OTU3}; a later interaction reusing the same key would overwrite it.
			for(String aMember: partnerASet) {
				this.getOtuVsInteractionPartners().put(aMember, partnerBSetNoId);
			}
		}
	}

	@Override
	protected String processLine(String line) {
		// The id column must read "interactionId_partnerType", e.g. "42_1" gives interaction 42
		// and partner type 1; without an underscore the index-1 access throws
		// ArrayIndexOutOfBoundsException.
		String[] splitted = line.split(super.getInputDelimiter());
		String otu = splitted[OTU_INDEX];
		String id = splitted[INTERACTION_ID_INDEX];
		String interactionId = id.split("_")[0];
		String partnerType = id.split("_")[1];
		String lineage =  splitted[LINEAGE_INDEX];
		
		_interactionIds.add(interactionId);

		// Keeps the line when no filter file is configured or when its interaction id is in the
		// loaded set.
		if((!getFalseNegativesLocation().isEmpty() && _falseNegativeInteractions.contains(interactionId)) || getFalseNegativesLocation().isEmpty()) {
			_otuVsLineage.put(otu, lineage);
			if(_interactionIdVsOTU.containsKey(interactionId))
				_interactionIdVsOTU.get(interactionId).add(otu + "_" + partnerType);
			else {
				Set<String> otuSet = new HashSet<String>();
				otuSet.add(otu + "_" + partnerType);
				_interactionIdVsOTU.put(interactionId, otuSet);
			}
		}
	
		return "";
	}


	public String getFalseNegativesLocation() {
		return _falseNegativesLocation;
	}


	public void setFalseNegativesLocation(String _falseNegativesLocation) {
		this._falseNegativesLocation = _falseNegativesLocation;
	}


	public Map<String, Set<String>> getOtuVsInteractionPartners() {
		return _otuVsInteractionPartners;
	}


	public void setOtuVsInteractionPartners(
			Map<String, Set<String>> _otuVsInteractionPartners) {
		this._otuVsInteractionPartners = _otuVsInteractionPartners;
	}


	public Integer getNumberOfTruePositiveInteractions() {
		return _numberOfTruePositiveInteractions;
	}
	
	/**
	 * Live key view of the kept interactions, so it is empty until parse() has run.
	 */
	public Set<String> getInteractionIds() {
		return _interactionIdVsOTU.keySet();
	}
	
	
	
	/**
	 * Runs one parse on fixed input and filter files; the only output is console logging.
	 */
	public static void main(String[] args) {
		String mappingFileLocation = "/Users/u0000001/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/barcodes_2_interactant_pairs_revision-1.txt";
		String falseNegativeFile = "/Users/u0000001/Documents/Documents_Researcher/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/evaluation.txt";
		ConfirmedInteractionsProvider provider = new ConfirmedInteractionsProvider();
		provider.setInputLocation(mappingFileLocation);
		provider.setFalseNegativesLocation(falseNegativeFile);
		provider.parse();
	}

}
