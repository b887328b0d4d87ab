package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphUnion;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Class to postprocess the GDL file of co-occurrence networks constructed on TARA data, potentially including environmental parameters mapped onto a sequencing sample.
 *
 */
public class TaraEnvironmentalNetworksPostProcessorNew {
	
	public static String ENV_NETWORK_SUFFIX = "env";
	public static String TAXON_ENV_UNION_NETWORK_SUFFIX = "taxonenv";
	
	private String _rootTaxonNetworks = ""; //holds the root folder of the taxon networks, if provided.
	//will contain a subdirectory per kingdom, and the network GDL files.
	private String _envNetworksFolder = ""; //base folder containing the environmental, or taxon-environmental network files for all of the available Tara datasets.
	private String _outputFolder = ""; //output folder for the newly transformed environmental networks.
	private String _locationMasterTableEnvNetworks = ""; //the location of the master table file.

	public boolean interfracOnly = false; //if true, only do interfrac postprocessing, not eukaryotic etc.
	public boolean checkAttribs = false; //if true, check if all attributes of nodes and edges have a value that is non-empty.
	
	private TaraNetworkIndexInfoProvider _indexInfo;
	
	
	/**
	 * Folder is the taxon root plus the kingdom, and every kingdom containing "prok_euk" shares
	 * the "prok_euk" folder. An index with no kingdom entry searches the root itself. The folder
	 * must exist, since File.list() returns null otherwise. Returns null when nothing matches.
	 */
	private GraphDataLinker getTaxonNetwork(int index){
		File networkFolder = null;
		String folderName = this.getRootTaxonNetworks();
		if(this._indexInfo.getIndexVersusKingdom().containsKey(index)){
			if(this._indexInfo.getIndexVersusKingdom().get(index).contains("prok_euk")){
				folderName += File.separator + "prok_euk";
			} else {
				folderName += File.separator + this._indexInfo.getIndexVersusKingdom().get(index);
			}
		}
		System.out.println(folderName);
		networkFolder = new File(folderName);
		
		// File.list() gives no fixed order, so when several files match, which one is returned is
		// not determined.
		for(String child : networkFolder.list()) {
			if(child.endsWith(".gdl") && child.contains(this._indexInfo.getIndexVersusSizeFraction().get(index)) && child.contains(this._indexInfo.getIndexVersusDepth().get(index))){ //matched:
				System.out.println("matched taxon network: " + child);
				return GraphDataLinker.newGraphDataLinker(networkFolder + File.separator + child);
			} 
			else if(child.endsWith(".gdl") && child.contains("phage") && child.toLowerCase().contains(this._indexInfo.getIndexVersusDepth().get(index).toLowerCase()) && this._indexInfo.getIndexVersusKingdom().get(index).contains("phages")){
				System.out.println("matched taxon network: " + child);
				return GraphDataLinker.newGraphDataLinker(networkFolder + File.separator + child);
			}
		}
		System.err.println("Could not find taxon network!");
		return null;
	}
	
	
	
	/**
	 * For each interfrac file, merges it with every other interfrac file that has the same depth
	 * and the same frac pair, then saves the result under the output folder.
	 */
	public void doFracMerges(){
		String depth = "";
		String fracPair = "";
		
		Set<String> alreadyDone = new HashSet<String>();		
		
		File taxonenvNetworksF = new File(this.getEnvNetworksFolder());
		for(String child : taxonenvNetworksF.list()) {
			if(!alreadyDone.contains(child)){
				if(child.contains("interfrac")){
					// Any name without "DCM" is taken as SUR, and it must then contain "SUR_", or
					// the split below has no index 1.
					if(child.contains("DCM")) {depth = "DCM";} else {depth = "SUR";}
					// Example: "DCM_08_5_interfrac_x.gdl" gives fracPair "08_5".
					fracPair = child.split(depth + "_")[1]; fracPair = fracPair.split("_interfrac")[0];
					for(String secondChild : taxonenvNetworksF.list()) {
						if(secondChild.contains("interfrac") && !secondChild.equals(child) && secondChild.contains(depth) && secondChild.contains(fracPair)){
							//matched:	
							System.out.println("Matched " + child + " to " + secondChild + " with frac pair " + fracPair + "!");
							GraphDataLinker frac1TaxonenvNetwork = null;
							GraphDataLinker frac2TaxonenvNetwork = null;
							String frac1Location = this.getEnvNetworksFolder() + File.separator + child; String frac2Location = this.getEnvNetworksFolder() + File.separator + secondChild;
							frac1TaxonenvNetwork = GraphDataLinker.newGraphDataLinker(frac1Location);
							frac2TaxonenvNetwork = GraphDataLinker.newGraphDataLinker(frac2Location);
							
							//Perform the union of these two:
							GraphUnion union = new GraphUnion(frac1TaxonenvNetwork, frac2TaxonenvNetwork);
							union.compareGraphs();
							GraphDataLinker mergedNetwork = union.getOutputGraphDataLinker();
							
							//Do check & update:
							mergedNetwork = TaraEnvironmentalNetworksPostprocessor.updateNetwork(mergedNetwork);
							
							//get rid of the eukfrac in the last iteration:
							fracPair = fracPair.replace("_eukfrac.txt", "");
							
							String newFilename = this.getOutputFolder() + File.separator + depth + "_interfrac_" + fracPair + "_taxonenv.gdl";
							mergedNetwork.save(newFilename);
							
							// Only the outer loop checks this set, so the partner is never merged
							// again as a first file.
							alreadyDone.add(child);
							alreadyDone.add(secondChild);
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Merges each prokpart or eukpart file with the prok_euk file of the same depth and size.
	 */
	public void doProkEukMerges(){
		String depth = "";
		String size = "";
		
		Set<String> alreadyDone = new HashSet<String>();		
		
		File taxonenvNetworksF = new File(this.getEnvNetworksFolder());
		for(String child : taxonenvNetworksF.list()) {
			if(!alreadyDone.contains(child)){
				if(child.contains("prokpart") || child.contains("eukpart")){
					if(child.contains("DCM")) {depth = "DCM";} else {depth = "SUR";}
					// If none of the three sizes occurs in the name, size keeps the value from the
					// previous file.
					if(child.contains("08_5")) {size = "08_5";} else if(child.contains("20_180")){size = "20_180";} else if (child.contains("180_2000")) {size = "180_2000";}
					for(String secondChild : taxonenvNetworksF.list()) {
						if(secondChild.contains("prok_euk") && !secondChild.equals(child) && secondChild.contains(depth) && secondChild.contains(size)){
							//matched:	
							System.out.println("Matched " + child + " to " + secondChild + "!");
							GraphDataLinker proktaxonenvnetwork = null;
							GraphDataLinker euktaxonenvnetwork = null;
							
							//get prok & euk filename:
							String prokPartLocation = ""; String eukPartLocation = "";
							// Whichever side child is, the prok file is always passed to
							// GraphUnion first.
							if(child.contains("prokpart")){
								prokPartLocation = this.getEnvNetworksFolder() + File.separator + child; eukPartLocation = this.getEnvNetworksFolder() + File.separator + secondChild;
							} else {
								eukPartLocation = this.getEnvNetworksFolder() + File.separator + child; prokPartLocation = this.getEnvNetworksFolder() + File.separator + secondChild;
							}
							proktaxonenvnetwork = GraphDataLinker.newGraphDataLinker(prokPartLocation);
							euktaxonenvnetwork = GraphDataLinker.newGraphDataLinker(eukPartLocation);
							
							//Perform the union of these two:
							GraphUnion union = new GraphUnion(proktaxonenvnetwork, euktaxonenvnetwork);
							union.compareGraphs();
							GraphDataLinker mergedNetwork = union.getOutputGraphDataLinker();
							
							//Do check & update:
							mergedNetwork = TaraEnvironmentalNetworksPostprocessor.updateNetwork(mergedNetwork);
							
							String newFilename = this.getOutputFolder() + File.separator + size + "_" + depth + "_prok_euk_taxonenv.gdl";
							mergedNetwork.save(newFilename);
							
							alreadyDone.add(child);
							alreadyDone.add(secondChild);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Renames each network from the master table, looked up by the index in its file name. When
	 * taxon networks are given, it also merges them with the environmental networks.
	 */
	public void processNetworks(){
		this._indexInfo = new TaraNetworkIndexInfoProvider();
		_indexInfo.setLocationMasterTableEnvNetworks(this.getLocationMasterTableEnvNetworks());
		_indexInfo.loadMasterTable();
		
		int index = 0;		
		String newName = ""; String inputLocation = ""; String outputLocation = "";
		boolean isInterfrac = false;
		
		String suffix = ENV_NETWORK_SUFFIX;
		if(!this.getRootTaxonNetworks().isEmpty()){
			suffix = TAXON_ENV_UNION_NETWORK_SUFFIX;
		}
		
		File envNetworksF = new File(this.getEnvNetworksFolder());
		for(String child : envNetworksF.list()) {
			if(child.endsWith(".gdl")){
				isInterfrac = false;
				String[] splitted = child.split("_");
				// The index is the second "_" token, e.g. "net_12_a.gdl" gives 12. It must parse
				// as an integer.
				index = Integer.parseInt(splitted[1]);
				
				inputLocation = envNetworksF.getPath() + File.separator + child;
				
				newName = _indexInfo.getIndexVersusSizeFraction().get(index) + "_" + _indexInfo.getIndexVersusDepth().get(index) + "_" + _indexInfo.getIndexVersusKingdom().get(index) + "_" + suffix + ".gdl";
				// Strips the one leading underscore that is left when the size fraction part is
				// empty.
				if(newName.startsWith("_")){
					newName = newName.replaceFirst("_","");
				}
				// Indices above 23 count as interfrac. Their names put the frac first and the
				// depth before the size fraction, and no leading underscore is stripped.
				if(index > 23){
					isInterfrac = true; //indicate it is a interfrac network
					newName = _indexInfo.getFrac(index) + "_" + _indexInfo.getIndexVersusDepth().get(index) + "_" + _indexInfo.getIndexVersusSizeFraction().get(index) + "_" + _indexInfo.getIndexVersusKingdom().get(index) + "_" + suffix + ".gdl";
				}				
				
				// Same as !interfracOnly || isInterfrac.
				if((this.interfracOnly && isInterfrac) || !this.interfracOnly){//first: check if only interfrac, if so, only run on interfrac. if not only interfrac, run on all networks.		
					outputLocation = _outputFolder + File.separator + newName;
					
					System.out.println("Input taxon network: " + inputLocation);
					System.out.println("Output taxon-env network: " + outputLocation);
					
					if(this.getRootTaxonNetworks().isEmpty()){
						TaraEnvironmentalNetworksPostprocessor.updateNetwork(inputLocation, outputLocation);//check & update => save to disk.
					} else {
						//Integrate taxon network (particular kingdom) with env network:
						GraphDataLinker envnetwork = GraphDataLinker.newGraphDataLinker(inputLocation);
						
						//Get the taxon network of the kingdom and add the environmental parameters to the network, so that possible similarities between environmental node & taxon node can 
						//still be found. To that effect: compare nodes by labels.
						GraphDataLinker taxonnetwork = this.getTaxonNetwork(index);
						GraphUnion union = new GraphUnion(taxonnetwork, envnetwork);
						
						union.networkLabel1 = this._indexInfo.getIndexVersusKingdom().get(index);
						union.networkLabel2 = this._indexInfo.getIndexVersusKingdom().get(index) + "-envparams";
						
						if (union.networkLabel1 == null || union.networkLabel1.isEmpty()){System.err.println("No label for network " + taxonnetwork.getGraph().getIdentifier() + "!");}
						if (union.networkLabel2.isEmpty()){System.err.println("No label for network " + envnetwork.getGraph().getIdentifier() + "!");}
						
						union.setNetworkLabelAttribute("Source");
						union.compareGraphs();
						GraphDataLinker mergedNetwork = union.getOutputGraphDataLinker();
						mergedNetwork = TaraEnvironmentalNetworksPostprocessor.updateNetwork(mergedNetwork);
						
						//Check if all annotations have non-empty values:
						if(this.checkAttribs){
							// Only reports problems on stderr and checks only the first data
							// entry. The network is saved either way.
							for(String element : mergedNetwork.getDatas().get(0).getElements()){
								for(String annotation : mergedNetwork.getDatas().get(0).getAnnotations(element)){
									if(annotation.isEmpty()){
										System.err.println("Empty annotation for element " + element + "!");
									}
									String value = mergedNetwork.getDatas().get(0).getAnnotation(element, annotation).toString();
									if(value.isEmpty()){
										System.err.println("Empty value for element " + element + " and annotation " + annotation + "!");
									}
								}
							}
						}
						
						mergedNetwork.save(outputLocation);
						System.out.println("Done with " + outputLocation);
					}
				}
			}
		}
	}
	
	public String getEnvNetworksFolder() {
		return _envNetworksFolder;
	}

	public void setEnvNetworksFolder(String _envNetworksFolder) {
		this._envNetworksFolder = _envNetworksFolder;
	}


	public String getOutputFolder() {
		return _outputFolder;
	}


	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}

	public String getLocationMasterTableEnvNetworks() {
		return _locationMasterTableEnvNetworks;
	}

	public void setLocationMasterTableEnvNetworks(
			String _locationMasterTableEnvNetworks) {
		this._locationMasterTableEnvNetworks = _locationMasterTableEnvNetworks;
	}

	public String getRootTaxonNetworks() {
		return _rootTaxonNetworks;
	}

	public void setRootTaxonNetworks(String _rootTaxonNetworks) {
		this._rootTaxonNetworks = _rootTaxonNetworks;
	}

	

	public static void main(String[] args){
		
		String inputNetworkFolder = "/Users/user1/Documents/Documents_User1/BSB_Lab/Results/TARA-indirect-disentangling2/OutputMergedRound2/";
		String outputNetworkFolder = "/Users/user1/Documents/Documents_User1/BSB_Lab/Results/TARA-indirect-disentangling2/OutputMergedRound2/Interfrac";
		String masterTableLocation = "/Users/user1/Documents/Documents_User1/BSB_Lab/Results/TARA-indirect-disentangling2/Input/master_table_tara_may_2014.txt";
		String taxonNetworkRoot = "/Users/user1/Documents/Documents_User1/BSB_Lab/Results/TARA-indirect-disentangling/Input/ori";
		
		TaraEnvironmentalNetworksPostProcessorNew postprocessor = new TaraEnvironmentalNetworksPostProcessorNew();
		postprocessor.setEnvNetworksFolder(inputNetworkFolder);
		postprocessor.setOutputFolder(outputNetworkFolder);
		postprocessor.setRootTaxonNetworks(taxonNetworkRoot);
		postprocessor.setLocationMasterTableEnvNetworks(masterTableLocation);
		// interfracOnly is read only by processNetworks, not by doFracMerges.
		postprocessor.interfracOnly = true; //if set to true: only calculate for interfrac for league tables.
		postprocessor.checkAttribs = false; //check attributes of networks
		
		//Make interfrac networks - do not forget to set interfracOnly to true.
		postprocessor.doFracMerges();
	}

}
