/*
 * Checks a tab-separated phage-host table against the phage-host network and host lineages held by
 * the parent class, and writes a filtered or rewritten copy. extend first fills the parent's
 * phage-to-hosts map through collectPhagesAndHosts, then runs the inner parser over the table.
 * Each row is kept only if the network links that phage to that exact host, and, with the phylum
 * check on, only if the host's lineage contains the row's phylum. While parsing, the table phage
 * and edge sets are filled, and extend later compares them with the network. writePhageHostTable
 * instead builds a table straight from the network, and main loads lineages before extend because
 * row checks look up host lineages.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PhageTableExtender extends BacteriaPhagesNestednessChecker {

	private String _phageTableLocation = "";
	private String _extendedPhageTableLocation = "";
	private String _missingPhageIdsLocation = "";
	private boolean _checkPhylum = false;
	private boolean _printDiffNetworkPhylum = false;
	/**
	 * Each phage-host pair is stored twice, as "phage->host" and "host->phage", so half the set
	 * size counts undirected pairs; e.g. one row with P and H adds two keys and counts as one
	 * edge, and a repeated row adds nothing.
	 */
	private Set<String> _edgesInTable = new HashSet<String>(); 
	private Set<String> _edgesInNetwork = new HashSet<String>(); 
	private Set<String> _tablePhages = new HashSet<String>();
	/**
	 * When set, a kept row is rewritten with the host's full lineage in the phylum column's place.
	 */
	private boolean _replacePhylumByLineage = false;
	
	public class PhageTableParser extends GenericDelimFlatFileParser{
		
		/**
		 * Counts rows whose host id is among the network hosts kept for that phage;
		 * phageInTableCounter counts every line, and parse prints it minus one, treating the first
		 * line as a header.
		 */
		public int phageWithHostCounter = 0;
		public int phageInTableCounter = 0;
		
		public PhageTableParser() {
			super.init();
		}
		
		public void parse(){
			super.goThroughLines();
			System.out.println(phageWithHostCounter + " out of " + (phageInTableCounter - 1) + " phages in the table have hosts.");
			
		}
		
		/**
		 * Returns the text for one row, or an empty string when the row is rejected or
		 * unsplittable. Rows need at least four tab-separated fields, and any extra fields are
		 * ignored by the checks.
		 */
		@Override
		protected String processLine(String line) {
			phageInTableCounter++;
			String[] splitted = line.split("\t");
			String networkHostPhylum;
			Set<String> networkHosts = new HashSet<String>();
			Set<String> networkHostsToKeep = new HashSet<String>();
			// columns: phage id, phage, host id, host phylum
			if(splitted.length>3){
				String phageId = splitted[0];
				String phage = splitted[1]; 
				_tablePhages.add(phage);
				String hostId = splitted[2]; 
				_edgesInTable.add(phage + "->" + hostId); _edgesInTable.add(hostId + "->" + phage);
				String hostPhylum = splitted[3]; 
				// A phage absent from the network map rejects the row.
				if(_phageVsHosts.containsKey(phage)){
					networkHosts = _phageVsHosts.get(phage);
					for(String networkHost: networkHosts){
							networkHostPhylum = _otuVsLineage.get(networkHost);
							String[] lineageLevels = networkHostPhylum.split(";");
							// With the phylum check on, a network host is kept when any
							// semicolon-separated level of its lineage equals the row's phylum
							// exactly; otherwise every network host of the phage is kept.
							if(isCheckPhylum()){
								for(int levelIndex=0; levelIndex<lineageLevels.length; levelIndex++){
									if(lineageLevels[levelIndex].equals(hostPhylum)){
										networkHostsToKeep.add(networkHost);
									}
								}
							}else
								networkHostsToKeep.add(networkHost);
					}
					// The row survives only if its own host id is among the kept hosts; another
					// network host with the same phylum is not enough.
					if(networkHostsToKeep.isEmpty()){
						line = "";
						System.err.println("No hosts in the right phylum (" + hostPhylum + ") for phage " + phage + "!");
					}else if(networkHostsToKeep.contains(hostId)){
						phageWithHostCounter++;
						if(_printDiffNetworkPhylum){
							// In difference mode, only rows whose host's third lineage level
							// differs from the table phylum are emitted, with that level appended
							// as a fifth column; matching rows are dropped.
							if(!_otuVsLineage.get(hostId).split(";")[2].equals(hostPhylum)){
								line += "\t" + _otuVsLineage.get(hostId).split(";")[2] + "\n";
							}else
								line = "";
						}else{
							if(_replacePhylumByLineage){
								line = phageId + "\t" + phage + "\t" + hostId + "\t" + _otuVsLineage.get(hostId) + "\n";
							}
						}
					}else{
						line = "";
						System.err.println("Phage " + phage + " has no host with id " + hostId + " and with phylum " + hostPhylum + " in the network!");
					}
				}else{
					System.err.println("No hosts for phage: " + phage + " in the network.");
					line = "";
				}
			}else{
				System.out.println(line + " can't be split!");
				line = "";
			}
			// Rewritten and difference rows already end in a newline, so only an unchanged row
			// gets one here; in that mode a rejected row becomes a lone newline.
			if(isPrintDiffNetworkPhylum() || _replacePhylumByLineage)
				return line;
			else
				return line + "\n";
		}
		
	}
	
	/**
	 * Ids come from the phage table (column 1 name to column 0 id) and then from the missing-ids
	 * file (column 0 to column 1); putAll lets the second file override a name present in both.
	 * One row is written per network phage-host pair, and phages with no id are reported and left
	 * out.
	 */
	public void writePhageHostTable(){
		super.collectPhagesAndHosts("");
		
		TwoColumnHashMapParser phageIdParser = new TwoColumnHashMapParser(_phageTableLocation);
		phageIdParser.setKeyColumn(1);
		phageIdParser.setValueColumn(0);
		Map<String,String> phageVsId = phageIdParser.parse();
		phageIdParser = new TwoColumnHashMapParser(_missingPhageIdsLocation);
		phageIdParser.setKeyColumn(0);
		phageIdParser.setValueColumn(1);
		phageVsId.putAll(phageIdParser.parse());
		System.out.println("Parsed ids for " + phageVsId.keySet().size() + " phages.");
		
		String phageId = "";
		String hostLineage = ""; 
		String tableString = "Phage_id\tPhage_id_network\tHost_id_network\tHost_lineage\n";
		for(String phage: this._phageVsHosts.keySet()){
			phageId = "";
			if(phageVsId.containsKey(phage)){
				phageId = phageVsId.get(phage);
			}
			if(!phageId.isEmpty()){
				for(String host: this._phageVsHosts.get(phage)){
					hostLineage = this._otuVsLineage.get(host);
					tableString += phageId + "\t" + phage + "\t" + host + "\t" + hostLineage + "\n";
				}
			}else{
				System.err.println("Missing phage id for phage " + phage + "!");
			}
		}
		IOTools.exportStringToFile(tableString, this._extendedPhageTableLocation);
	}
	
	/**
	 * The parser reads from getPhageTableLocation and writes to getExtendedPhageTableLocation, so
	 * both must be set first; _replacePhylumByLineage is set before parsing because processLine
	 * reads it for every row.
	 */
	public void extend(boolean checkPhageOverlap, boolean replacePhylumByLineage){
		super.collectPhagesAndHosts("");
		this._replacePhylumByLineage = replacePhylumByLineage;
		PhageTableParser parser = new PhageTableParser();
		parser.setInputLocation(this.getPhageTableLocation());
		parser.setOutputLocation(this.getExtendedPhageTableLocation());
		parser.parse();
		
		// The overlap report relies on _tablePhages and _edgesInTable, which only the parse above
		// fills.
		if(checkPhageOverlap){
			Set<String> networkPhageSet = new HashSet<String>(); 
			for(String phage: this._phageVsHosts.keySet()){
				networkPhageSet.add(phage);
				for(String host: this._phageVsHosts.get(phage)){
					_edgesInNetwork.add(phage + "->" + host); _edgesInNetwork.add(host + "->" + phage);
				}
			}
			System.out.println(this._tablePhages.size() + " phages only occur in the table");
			System.out.println(networkPhageSet.size() + " phages only occur in the network");
			
			networkPhageSet.removeAll(_tablePhages);
			System.out.println(networkPhageSet.size() + " phages only occur in the network after removal of table phages");
			for(String phage: networkPhageSet)
				System.out.println(phage);
			
			// Halving works because each edge set holds both directions of every pair.
			System.out.println(this._edgesInTable.size()/2 + " phage-host edges in the table");
			System.out.println(this._edgesInNetwork.size()/2 + " phage-host edges in the network");
		
			// Table edges are stored in both directions too, so removing them keeps the halved
			// count right for the remaining network pairs.
			_edgesInNetwork.removeAll(_edgesInTable);
			System.out.println("After removal of table edges " + _edgesInNetwork.size()/2 + " phage-host edges remain in the network");
			Set<String> edgesAlreadySeen = new HashSet<String>();
			for(String edge: _edgesInNetwork){
				if(edgesAlreadySeen.contains(edge)){
				}else{
					edgesAlreadySeen.add(edge);
					edgesAlreadySeen.add(edge.split("->")[1] + "->" + edge.split("->")[0]);
				}
			}
		}
	}

	public String getPhageTableLocation() {
		return _phageTableLocation;
	}

	public void setPhageTableLocation(String _phageTableLocation) {
		this._phageTableLocation = _phageTableLocation;
	}

	public String getExtendedPhageTableLocation() {
		return _extendedPhageTableLocation;
	}

	public void setExtendedPhageTableLocation(String _extendedPhageTableLocation) {
		this._extendedPhageTableLocation = _extendedPhageTableLocation;
	}

	public String getMissingPhageIdsLocation() {
		return _missingPhageIdsLocation;
	}

	public void setMissingPhageIdsLocation(String _missingPhageIdsLocation) {
		this._missingPhageIdsLocation = _missingPhageIdsLocation;
	}

	public boolean isCheckPhylum() {
		return _checkPhylum;
	}

	public void setCheckPhylum(boolean _checkPhylum) {
		this._checkPhylum = _checkPhylum;
	}

	public boolean isPrintDiffNetworkPhylum() {
		return _printDiffNetworkPhylum;
	}

	public void setPrintDiffNetworkPhylum(boolean _printNetworkPhylum) {
		this._printDiffNetworkPhylum = _printNetworkPhylum;
	}



	/**
	 * Runs the copresence-only configuration with indirect edges removed; the phylum check and
	 * difference output are switched on together.
	 */
	public static void main(String [] args){
		String edgeListLocation = "/Users/u0000000/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/globalTaxonNetwork_nonredundant_edges.txt";
		String phageTableLocation = "/Users/u0000000/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/HostPhageTable/Tara_Phage_host_copresence_new_assoc.txt";
		String lineageLocation = "/Users/u0000000/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/PhylogenyVsEnvironment/Lineages/allLineages.txt";
		String missingPhageIdsLocation = "/Users/u0000000/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/HostPhageTable/missing_phage_ids.txt";
		String metadataRoot = "/Users/u0000000/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/resources/";
		boolean pos = true;
		boolean checkPhylum = false;
		boolean printPhageOverlap = false;
		
		PhageTableExtender extender = new PhageTableExtender();
		
		extender.setBacPhageEdgeList(edgeListLocation);
		extender.setMetadataRoot(metadataRoot);
		extender.setCountHostNumber(true);
		extender.setPredation(false);
		extender.setProkEuk(false);
		extender.setRemoveIndirectEdges(true);
		extender.setCopresencesOnly(pos);
		extender.setExclusionsOnly(false);
		extender.setPhageTableLocation(phageTableLocation);
		extender.setMissingPhageIdsLocation(missingPhageIdsLocation);
		extender.setExtendedPhageTableLocation("checked-phage-host-assocs.txt");
		extender.loadLineageTable(lineageLocation);
		if(checkPhylum){
			extender.setCheckPhylum(true);
			extender.setPrintDiffNetworkPhylum(true);
		}
		// The second argument is always true here, so kept rows carry the full host lineage.
		extender.extend(printPhageOverlap, true);
	}
}
