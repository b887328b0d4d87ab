/*
 * Runs indirect-edge detection over a batch of co-occurrence networks, one network at a time. The
 * networks come either from a fixed set of experiment indices or from the .gdl files in a folder.
 * For each one, launchIndirectInteractionDetection works out which matched taxon and environmental
 * matrix files belong to it, reads them into Matrix objects and configures an
 * IndirectInteractionFilterer. The filterer writes an interaction_info table to the output folder.
 * loop() must run before any per-network work, because it opens the R connection and loads the
 * index master table into _indexInfo. It also sets _matchingEnvTable before each network and
 * clears it afterwards.
 */
package be.ac.garvevex.bsb.cooccurrence.indirectedges;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnSetParser;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.tara.TaraNetworkIndexInfoProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class IndirectInteractionLooping {
	
	private String _networkFolder = "";
	/**
	 * When non-empty, this switches the whole run to index mode: network names are index strings
	 * rather than file names, and the folder listing is ignored.
	 */
	private Set<Integer> _experimentIndices = new HashSet<Integer>();
	private String _taraMatchingTableLocation = "";
	private String _matchedMatricesFolder = "";
	private String _outputFolder = "";
	private boolean _convertIndices = false;
	private boolean _tripletList = false;
	/**
	 * Exact file names, compared against the entries of the network folder listing; only consulted
	 * in folder mode.
	 */
	private Set<String> _networksToSkip = new HashSet<String>();
	/**
	 * An empty set means every .gdl file not skipped is processed; a non-empty set restricts
	 * processing to the names it contains.
	 */
	private Set<String> _networksToDo = new HashSet<String>();
	private RConnection _rConnection;
	/**
	 * Per-network state written by loop() just before each launch and reset to "" afterwards; a
	 * non-empty value makes the launch read this file from the matched matrices folder instead of
	 * deriving an environmental matrix location.
	 */
	private String _matchingEnvTable = "";
	/**
	 * Only created in loop(); the convert-indices branch of getLocationInputMatrices dereferences
	 * it, so that branch fails if called before loop().
	 */
	private TaraNetworkIndexInfoProvider _indexInfo;


	/**
	 * Split the inputted network name into the different features it represents.
	 * Currently only able to extract depth, size and taxonomic kingdom.
	 * @param networkName Name of the network to be processed.
	 * @return depth, size and kingdom, in this order
	 */
	private String[] getDepthSizeAndKingdomFromNetworkName(String networkName){
		// Depth defaults to SUR and falls back to DCM for any name lacking "SUR". For example,
		// "180_2000_SUR_prok_euk_taxonenv.gdl" yields SUR, "180_2000" and "prok_euk".
		String[] splitted = networkName.split("_");
		String depth = "SUR";
		if(!networkName.contains("SUR"))
			depth = "DCM";
		
		String size = "";
		// Size is taken from the first two underscore tokens unless the name mentions phages, or
		// mentions prok without euk; in those cases it stays empty.
		if(!networkName.contains("phages")&&(!networkName.contains("prok")||networkName.contains("euk")))
			size = splitted[0] + "_" + splitted[1];
		
		String kingdom = "";
		// "prok_euk" must be tested before "prok" and "euk", since both shorter substrings also
		// match a combined name.
		if(networkName.contains("prok_euk"))
			kingdom = "prok_euk";
		else if (networkName.contains("prok"))
			kingdom = "prok";
		else if (networkName.contains("euk"))
			kingdom = "euk";
		else if (networkName.contains("phages"))
			kingdom = "phages";
		else if (networkName.contains("interfrac")){
			kingdom = "interfrac";
			// For inter-fraction names the token-based size is overwritten by whichever
			// fraction-pair constant the name contains; if none matches, the first two tokens
			// remain as size.
			if(networkName.contains(TaraNetworkIndexInfoProvider.SMALL_LARGE_INTERFRAC))
				size = TaraNetworkIndexInfoProvider.SMALL_LARGE_INTERFRAC;
			else if(networkName.contains(TaraNetworkIndexInfoProvider.SMALL_MEDIUM_INTERFRAC))
				size = TaraNetworkIndexInfoProvider.SMALL_MEDIUM_INTERFRAC;
			else if(networkName.contains(TaraNetworkIndexInfoProvider.MEDIUM_LARGE_INTERFRAC))
				size = TaraNetworkIndexInfoProvider.MEDIUM_LARGE_INTERFRAC;
		}
		String[] res = {depth,size,kingdom};
		return res;
	}
	
	private String getSmallFrac(String networkName){
		// Takes the text between "interfrac_" and "_vs". For example,
		// "DCM_interfrac_08_5_vs_180_2000_taxonenv.gdl" gives "08_5". A name without "interfrac_"
		// throws ArrayIndexOutOfBoundsException here.
		String part = networkName.split("interfrac_")[1];
		return part.split("_vs")[0];
	}
	
	/**
	 * Extract the locations of the input matrices connected to the inputted network.
	 * Always returns two locations; the second one is empty unless the network is bipartite.
	 * 
	 * @param networkName name of the network
	 * @param env whether to return environmental matrices instead of taxon matrices
	 * @return locations of the first and second matrix
	 */
	private List<String> getLocationInputMatrices(String networkName, boolean env){
		// The returned list always has two entries, in the order first matrix then second, and
		// either may be "". Callers test the second for emptiness to decide whether a second
		// matrix exists.
		List<String> matrixLocations = new ArrayList<String>();
		String matrix1Location = "";
		String matrix2Location = "";
		if(isConvertIndices()){
			String[] props = getDepthSizeAndKingdomFromNetworkName(networkName);
			System.out.println("Extracted depth: " + props[0] + " size: " + props[1] + " and taxon type " + props[2]);
			// In convert mode the matrix indices come from the master table by depth, size and
			// kingdom rather than from the network name.
			Set<Integer> indices = _indexInfo.getIndexGivenDepthSizeAndKingdom(props[0], props[1], props[2]);
			
			String matrixType = "taxonmatrix_";
			if(env)
				matrixType = "envmatrix_";
			
			int counter = 0;
			boolean interfrac = false;
			String smallFrac = "";
			if(props[2].equals("interfrac")){
				interfrac = true;
				smallFrac = getSmallFrac(networkName);
				System.out.println("interfrac smaller fraction: " + smallFrac);
			}
			// The iteration order of the returned set decides which index counts as the first one.
			// When several indices land on the same side, the last one written wins.
			for(int index:indices){
				if(!interfrac){ // Not an inter-fraction network
					// For the first index a euk-part index goes to the second slot and anything
					// else to the first; for later indices a prok-part index goes to the first
					// slot and anything else to the second.
					if(counter==0){
						if(_indexInfo.isEukPart(index))
							matrix2Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
						else
							matrix1Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
					}
					else{
						if(_indexInfo.isProkPart(index))
							matrix1Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
						else
							matrix2Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
					}
				}
				else{ // We're dealing with an inter-fraction network
					// In an inter-fraction network the index whose fraction equals the smaller
					// fraction parsed from the name fills the first slot; every other index fills
					// the second.
					if(counter==0){
						if(_indexInfo.getFrac(index).equals(smallFrac))
							matrix1Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
						else
							matrix2Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
					}
					else{
						if(_indexInfo.getFrac(index).equals(smallFrac))
							matrix1Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
						else
							matrix2Location = getMatchedMatricesFolder()+File.separator+matrixType+index+".txt";
					}
				}
				counter++;
			}
		}
		else{
			List<Integer> indices = getExperimentIndicesFromNetworkName(networkName); 
			System.out.println("indices extracted from network name: " + indices.toString()); 
			// A two-index name denotes a bipartite network. For these only taxon matrices are
			// resolved here; an environmental request leaves both slots empty and just prints an
			// error.
			if(indices.size()>1){
				if(!env){
					// Check whether interfrac network or not. In the latter case only needed to evaluate which 
					// of the indices corresponds to euk part and which to prok part of the network.
					if(this.isInterfrac(networkName)){
						// Inter-fraction pairs keep the name order, for example
						// "taxonenv_24_26.gdl" gives taxonmatrix_24 then taxonmatrix_26. Other
						// pairs are swapped, so "taxonenv_12_13.gdl" gives taxonmatrix_13 first
						// and taxonmatrix_12 second.
						matrix1Location = getMatchedMatricesFolder()+File.separator+"taxonmatrix_"+indices.get(0)+".txt";
						matrix2Location = getMatchedMatricesFolder()+File.separator+"taxonmatrix_"+indices.get(1)+".txt";
					}
					else{
						matrix2Location = getMatchedMatricesFolder()+File.separator+"taxonmatrix_"+indices.get(0)+".txt";
						matrix1Location = getMatchedMatricesFolder()+File.separator+"taxonmatrix_"+indices.get(1)+".txt";
					}
				}
				else
					System.err.println("Environment matrix needs to be given extra for bipartite networks.");
			}
			else{
				if(!env)
					matrix1Location = getMatchedMatricesFolder()+File.separator+"taxonmatrix_"+indices.get(0)+".txt";
				else
					matrix1Location = getMatchedMatricesFolder()+File.separator+"envmatrix_"+indices.get(0)+".txt";
			}
		}
		matrixLocations.add(matrix1Location);
		matrixLocations.add(matrix2Location);
		System.out.println("Matrix locations: " + matrixLocations);
		return matrixLocations;
	}
	
	private List<Integer> getExperimentIndicesFromNetworkName(String name){
		List<Integer> indices = new ArrayList<Integer>();
		// In index mode the name is the index itself, so a non-numeric name throws
		// NumberFormatException. Some indices have a fixed partner appended, for example 12
		// becomes [12, 13] and 24 becomes [24, 26].
		if(!this.getExperimentIndices().isEmpty()){
			int index = Integer.parseInt(name);
			indices.add(index);
			if(index == 12)
				indices.add(13);
			if(index == 14)
				indices.add(15);
			if(index == 16)
				indices.add(17);
			if(index == 18)
				indices.add(19);
			if(index == 20)
				indices.add(21);
			if(index == 22)
				indices.add(23);
			if(index == 24)
				indices.add(26);
			if(index == 25)
				indices.add(28);
			if(index == 27)
				indices.add(29);
			if(index == 30)
				indices.add(32);
			if(index == 31)
				indices.add(34);
			if(index == 33)
				indices.add(35);
		}
		else{
			// In folder mode the index is read from the underscore tokens. "taxonenv_12_13.gdl"
			// gives [12, 13] and "net_14.gdl" gives [14]. A name with no underscore throws
			// ArrayIndexOutOfBoundsException.
			String indexBit = name.split("_")[1];
			if(name.split("_").length>2){
				String indexBit1 = name.split("_")[1];
				String indexBit2 = name.split("_")[2];
				indexBit2 = indexBit2.replace(".gdl", "");
				indices.add(Integer.parseInt(indexBit1));
				indices.add(Integer.parseInt(indexBit2));
			}
			else{
				indexBit = indexBit.replace(".gdl", "");
				indices.add(Integer.parseInt(indexBit));
			}
		}
		return indices;
	}
	
	private boolean isInterfrac(String name){
		if(isConvertIndices()){
			if(name.contains("interfrac"))
				return true;
		}
		else{
			// Without converted names, only the first extracted index is checked: anything above
			// 23 counts as inter-fraction. For example, 24 and 27 qualify and 23 does not.
			int index = this.getExperimentIndicesFromNetworkName(name).iterator().next();
			if(index>23)
				return true;
		}
		return false;
	}
	
	private void launchIndirectInteractionDetection(String networkLocation){
		// In index mode the location is just the index string and is kept as the name. In folder
		// mode the directory is stripped so that name parsing sees only the file name.
		String networkName = networkLocation;
		if(this.getExperimentIndices().isEmpty())
			networkName = IOTools.getFileWithoutDir(networkLocation);
		boolean interfrac = false;
		interfrac = this.isInterfrac(networkName);
		
		List<String> inputMatrices = getLocationInputMatrices(networkName, false);
		List<String> envMatrices = new ArrayList<String>();
		
		// When loop() has matched an environmental table for this network, the derived
		// environmental location is not computed at all.
		if(_matchingEnvTable.isEmpty())
			envMatrices = getLocationInputMatrices(networkName,true);
		
		Matrix inputMatrix = new Matrix();
		inputMatrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		inputMatrix.readMatrix(inputMatrices.get(0),false);
		
		Matrix inputMatrix2 = new Matrix();
		// The second matrix is read only for bipartite networks; otherwise inputMatrix2 stays an
		// empty Matrix and is never handed to the filterer.
		if(!inputMatrices.get(1).isEmpty()){
			inputMatrix2.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
			inputMatrix2.readMatrix(inputMatrices.get(1),false);
		}
		
		System.out.println("Setting env matrix:");
		Matrix envMatrix = new Matrix();
		envMatrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
		// Without a matched table, the first derived environmental location is used. For a
		// bipartite network that location is the empty string.
		if(_matchingEnvTable.isEmpty())
			envMatrix.readMatrix(envMatrices.get(0),false);
		else{
			System.out.println("Reading in matched environmental matrix: " + this._matchedMatricesFolder + File.separator+_matchingEnvTable);
			envMatrix.readMatrix(_matchedMatricesFolder + File.separator+_matchingEnvTable, false);
		}
		
		GraphDataLinker network = null;
		// The network file is only loaded when working from GDL networks. In triplet-list mode,
		// network stays null and is never passed on.
		if(!this.isTripletList()){
			System.out.println("Reading in network from " + networkLocation + ":");
			network = GraphDataLinker.newGraphDataLinker(networkLocation);
			network.getGraph().setIdentifier(networkName);
			System.out.println("Network read in.");
			// Converts the "qval" edge attribute into the significance attribute that is set as
			// the weight attribute further down, so this must happen before filtering.
			GraphAttributeTools.convertPValuesIntoSignificances(network, "qval", IndirectInteractionFilterer.SIGNIFICANCE_ATTRIBUTE);
		}
		
		IndirectInteractionFilterer indirectFilterer = new IndirectInteractionFilterer();
		indirectFilterer.setInputMatrix(inputMatrix);
		indirectFilterer.setEnvFactorMatrix(envMatrix);
		if(!inputMatrices.get(1).isEmpty())
			indirectFilterer.setInputMatrix2(inputMatrix2);
		if(!this.isTripletList())
			indirectFilterer.setNetwork(network);
		else{
			// Triplet tables are looked up by numeric index, which converted (name-based) networks
			// do not have, so the whole program exits with status -1.
			if(isConvertIndices()){
				System.err.println("Triplet table matching is not supported for converted names!");
				System.exit(-1);
			}
			// The triplet table is chosen by the first extracted index and resolved inside the
			// network folder, not the output folder.
			String tripletTable = this.getIndexVsTripletTableMatchings().get(this.getExperimentIndicesFromNetworkName(networkName).iterator().next());
			String tripletTableLocation = this.getNetworkFolder()+File.separator+tripletTable;
			indirectFilterer.setTripletListLocation(tripletTableLocation);
			indirectFilterer.setNegIndex(6);
			indirectFilterer.setDisableEdgeLabeling(true);
		}
		indirectFilterer.setRConnection(_rConnection);
		// Network mode runs three methods joined by "/"; triplet-list mode, having no graph, runs
		// only the interaction information method.
		if(!this.isTripletList())
			indirectFilterer.setMethods(IndirectInteractionFilterer.INTERACTION_INFO_METHOD+"/"+IndirectInteractionFilterer.SIGNPATTERN_METHOD+"/"+IndirectInteractionFilterer.NETWORK_DECONVOLUTION_METHOD);
		else
			indirectFilterer.setMethods(IndirectInteractionFilterer.INTERACTION_INFO_METHOD);
		indirectFilterer.setEnvTripletsOnly(true);
		System.out.println("Interfrac? "+interfrac);
		indirectFilterer.setInterfrac(interfrac);
		
		indirectFilterer.setFormat("text");
		indirectFilterer.setWeightAttribute(IndirectInteractionFilterer.SIGNIFICANCE_ATTRIBUTE);
		String tableName = "";
		// Folder-mode output is named from the parsed depth, size and kingdom, for example
		// "interaction_info_SUR_180_2000_prok_euk.txt". Index mode uses the index, for example
		// "interaction_info_24.txt".
		if(_experimentIndices.isEmpty()){
			String[] props = getDepthSizeAndKingdomFromNetworkName(networkName);
			tableName = "interaction_info_"+props[0]+"_"+props[1]+"_"+props[2]+".txt";
		}
		else
			tableName = "interaction_info_"+networkName+".txt";
		// Triggers the actual computation, which needs every setter above to have been called
		// first, and writes the table to the output folder.
		indirectFilterer.flagIndirectInteractions(this._outputFolder+File.separator+tableName);
		System.out.println(indirectFilterer.toString());
	}
	
	private Map<Integer,String> getIndexVsTripletTableMatchings(){
		// Each index and its partner index map to the same table. The prok_euk entries follow the
		// interaction_info_<depth>_<size>_<kingdom>.txt pattern that folder mode writes. An index
		// missing from this map yields null, which becomes the file name "null" in the network
		// folder.
		Map<Integer,String> tripletMatchingTable = new HashMap<Integer,String>();
		tripletMatchingTable.put(12, "interaction_info_DCM_08_5_prok_euk.txt");
		tripletMatchingTable.put(13, "interaction_info_DCM_08_5_prok_euk.txt");
		
		tripletMatchingTable.put(14, "interaction_info_SUR_08_5_prok_euk.txt");
		tripletMatchingTable.put(15, "interaction_info_SUR_08_5_prok_euk.txt");
		
		tripletMatchingTable.put(16, "interaction_info_DCM_180_2000_prok_euk.txt");
		tripletMatchingTable.put(17, "interaction_info_DCM_180_2000_prok_euk.txt");
		
		tripletMatchingTable.put(18, "interaction_info_SUR_180_2000_prok_euk.txt");
		tripletMatchingTable.put(19, "interaction_info_SUR_180_2000_prok_euk.txt");
		
		tripletMatchingTable.put(20, "interaction_info_DCM_20_180_prok_euk.txt");
		tripletMatchingTable.put(21, "interaction_info_DCM_20_180_prok_euk.txt");
		
		tripletMatchingTable.put(22, "interaction_info_SUR_20_180_prok_euk.txt");
		tripletMatchingTable.put(23, "interaction_info_SUR_20_180_prok_euk.txt");
		
		tripletMatchingTable.put(24, "interaction_info_DCM_08_5_vs_180_2000_interfrac.txt");
		tripletMatchingTable.put(26, "interaction_info_DCM_08_5_vs_180_2000_interfrac.txt");
		
		tripletMatchingTable.put(25, "interaction_info_DCM_08_5_vs_20_180_interfrac.txt");
		tripletMatchingTable.put(28, "interaction_info_DCM_08_5_vs_20_180_interfrac.txt");
		
		tripletMatchingTable.put(27, "interaction_info_DCM_20_180_vs_180_2000_interfrac.txt");
		tripletMatchingTable.put(29, "interaction_info_DCM_20_180_vs_180_2000_interfrac.txt");
		
		tripletMatchingTable.put(30, "interaction_info_SUR_08_5_vs_180_2000_interfrac.txt");
		tripletMatchingTable.put(32, "interaction_info_SUR_08_5_vs_180_2000_interfrac.txt");
		
		tripletMatchingTable.put(31, "interaction_info_SUR_08_5_vs_20_180_interfrac.txt");
		tripletMatchingTable.put(34, "interaction_info_SUR_08_5_vs_20_180_interfrac.txt");
		
		tripletMatchingTable.put(33, "interaction_info_SUR_20_180_vs_180_2000_interfrac.txt");
		tripletMatchingTable.put(35, "interaction_info_SUR_20_180_vs_180_2000_interfrac.txt");
		return tripletMatchingTable;
	}
	
	private Map<String,String> getBipartiteNetworksEnvMatricesMatchingsNames(){
		// Keys are .gdl file names, so this map only matches in folder mode with converted names.
		Map<String,String> envMatchingTable = new HashMap<String,String>();
		envMatchingTable.put("180_2000_SUR_prok_euk_taxonenv.gdl","environmental_table_180_2000_SUR.parsed_spring_summer2.parsed.txt");
		envMatchingTable.put("180_2000_DCM_prok_euk_taxonenv.gdl","environmental_table_180_2000_DCM.parsed_spring_summer2.parsed.txt");
		envMatchingTable.put("20_180_SUR_prok_euk_taxonenv.gdl","environmental_table_20_180_SUR.parsed_spring_summer2.parsed.txt");
		envMatchingTable.put("20_180_DCM_prok_euk_taxonenv.gdl","environmental_table_20_180_DCM.parsed_spring_summer2.parsed.txt");
		envMatchingTable.put("08_5_DCM_prok_euk_taxonenv.gdl","environmental_table_08_5_DCM.parsed_spring_summer2.parsed.txt");
		envMatchingTable.put("08_5_SUR_prok_euk_taxonenv.gdl","environmental_table_08_5_SUR.parsed_spring_summer2.parsed.txt");
		
		envMatchingTable.put("DCM_interfrac_08_5_vs_180_2000_taxonenv.gdl","environmental_table_08_5_DCM.parsed_spring_summer2.parsed.tx");
		envMatchingTable.put("SUR_interfrac_08_5_vs_180_2000_taxonenv.gdl","environmental_table_08_5_SUR.parsed_spring_summer2.parsed.tx");
		envMatchingTable.put("DCM_interfrac_20_180_vs_180_2000_taxonenv.gdl","environmental_table_20_180_DCM.parsed_spring_summer2.parsed.tx");
		envMatchingTable.put("SUR_interfrac_20_180_vs_180_2000_taxonenv.gdl","environmental_table_20_180_SUR.parsed_spring_summer2.parsed.tx");
		
		envMatchingTable.put("DCM_interfrac_08_5_20_180_taxonenv.gdl","environmental_table_08_5_DCM.parsed_spring_summer2.parsed.tx");
		envMatchingTable.put("SUR_interfrac_08_5_20_180_taxonenv.gdl","environmental_table_08_5_SUR.parsed_spring_summer2.parsed.tx");
		return envMatchingTable;
	}
	
	private Map<String,String> getBipartiteNetworksEnvMatricesMatchings(){
		// Keys cover both whole .gdl file names and bare index strings, so the same map serves
		// folder mode and index mode. Both members of an index pair point to one shared
		// environmental matrix.
		Map<String,String> envMatchingTable = new HashMap<String,String>();
		
		envMatchingTable.put("taxonenv_12_13.gdl","envmatrix_12.txt");
		envMatchingTable.put("12","envmatrix_12.txt");
		envMatchingTable.put("13","envmatrix_12.txt");
		envMatchingTable.put("taxonenv_14_15.gdl","envmatrix_14.txt");
		envMatchingTable.put("14","envmatrix_14.txt");
		envMatchingTable.put("15","envmatrix_14.txt");
		envMatchingTable.put("taxonenv_16_17.gdl","envmatrix_16.txt");
		envMatchingTable.put("16","envmatrix_16.txt");
		envMatchingTable.put("17","envmatrix_16.txt");
		envMatchingTable.put("taxonenv_18_19.gdl","envmatrix_18.txt");
		envMatchingTable.put("18","envmatrix_18.txt");
		envMatchingTable.put("19","envmatrix_18.txt");
		envMatchingTable.put("taxonenv_20_21.gdl","envmatrix_20.txt");
		envMatchingTable.put("20","envmatrix_20.txt");
		envMatchingTable.put("21","envmatrix_20.txt");
		envMatchingTable.put("taxonenv_22_23.gdl","envmatrix_22.txt");
		envMatchingTable.put("22","envmatrix_22.txt");
		envMatchingTable.put("23","envmatrix_22.txt");
		envMatchingTable.put("taxonenv_24_26.gdl","envmatrix_24.txt");
		envMatchingTable.put("24","envmatrix_24.txt");
		envMatchingTable.put("26","envmatrix_24.txt");
		envMatchingTable.put("taxonenv_25_28.gdl","envmatrix_25.txt");
		envMatchingTable.put("25","envmatrix_25.txt");
		envMatchingTable.put("28","envmatrix_25.txt");
		envMatchingTable.put("taxonenv_27_29.gdl","envmatrix_29.txt");
		envMatchingTable.put("27","envmatrix_29.txt");
		envMatchingTable.put("29","envmatrix_29.txt");
		envMatchingTable.put("taxonenv_30_32.gdl","envmatrix_30.txt");
		envMatchingTable.put("30","envmatrix_30.txt");
		envMatchingTable.put("32","envmatrix_30.txt");
		envMatchingTable.put("taxonenv_31_34.gdl","envmatrix_31.txt");
		envMatchingTable.put("31","envmatrix_31.txt");
		envMatchingTable.put("34","envmatrix_31.txt");
		envMatchingTable.put("taxonenv_33_35.gdl","envmatrix_35.txt");
		envMatchingTable.put("33","envmatrix_35.txt");
		envMatchingTable.put("35","envmatrix_35.txt");
		return envMatchingTable;
	}
	
	
	public void loop(){
		try {
			
			// The R connection is opened first, before any network is processed; the finally block
			// closes it even if processing throws.
			_rConnection = RConnectionProvider.getInstance();
			
			// Loads the master table into _indexInfo before any network is processed, since
			// convert-mode matrix lookup depends on it.
			_indexInfo =  new TaraNetworkIndexInfoProvider();
			_indexInfo.setLocationMasterTableEnvNetworks(this.getTaraMatchingTableLocation());
			_indexInfo.loadMasterTable();
			
			File networkFolder = new File(this.getNetworkFolder());
			
			Map<String,String> matchingEnvTablesForBipartiteNetworks = new HashMap<String,String>();
			// Choose the map whose key form matches the mode: file names for converted networks,
			// and file names or index strings otherwise.
			if(this.isConvertIndices())
				matchingEnvTablesForBipartiteNetworks = this.getBipartiteNetworksEnvMatricesMatchingsNames();
			else
				matchingEnvTablesForBipartiteNetworks = this.getBipartiteNetworksEnvMatricesMatchings();
			if(!this.getExperimentIndices().isEmpty()){
				System.out.println("Looping through experiment indices...");
				for(Integer index:this.getExperimentIndices()){
					// Lookups use the index string, so only the index-keyed entries can match; an
					// unmatched index leaves _matchingEnvTable at "".
					if(matchingEnvTablesForBipartiteNetworks.containsKey(index.toString()))
						_matchingEnvTable = matchingEnvTablesForBipartiteNetworks.get(index.toString());
					System.out.println("Matched environmental table: " + _matchingEnvTable);
					this.launchIndirectInteractionDetection(index.toString());
					// Reset so the next network does not inherit this network's environmental
					// table.
					_matchingEnvTable = "";
				}
			}
			else{
				for(String file:networkFolder.list()){
					// A file is processed only if it ends in .gdl, is not in the skip set, and
					// either the to-do set is empty or contains it.
					if((file.endsWith(".gdl")&&!this.getNetworksToSkip().contains(file))&&(this.getNetworksToDo().isEmpty()||(!this.getNetworksToDo().isEmpty()&&this.getNetworksToDo().contains(file)))){
						System.out.println("Processing "+file);
						if(matchingEnvTablesForBipartiteNetworks.containsKey(file))
							_matchingEnvTable = matchingEnvTablesForBipartiteNetworks.get(file);
						System.out.println("Matched environmental table: " + _matchingEnvTable);
						this.launchIndirectInteractionDetection(this.getNetworkFolder()+File.separator+file);
						// Same reset as in index mode, keeping the per-network table from leaking
						// into the next file.
						_matchingEnvTable = "";
					}
					else
						System.out.println("Skipping file "+file);
				}
			}
			
			
		} catch (RserveException e) {
			// Only Rserve failures are caught, and they only get their stack trace printed; the
			// finally block still runs.
			e.printStackTrace();
		}finally{
			// The connection is null only if RConnectionProvider threw before returning one.
			if(_rConnection != null)
				_rConnection.close();
		}
	}
	
	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}

	public Set<Integer> getExperimentIndices() {
		return _experimentIndices;
	}

	/**
	 * A non-empty set switches loop() and name parsing to index mode; the set is stored as given,
	 * not copied.
	 */
	public void setExperimentIndices(Set<Integer> _experimentIndices) {
		this._experimentIndices = _experimentIndices;
	}

	public String getTaraMatchingTableLocation() {
		return _taraMatchingTableLocation;
	}

	public void setTaraMatchingTableLocation(String _taraMatchingTableLocation) {
		this._taraMatchingTableLocation = _taraMatchingTableLocation;
	}

	public String getMatchedMatricesFolder() {
		return _matchedMatricesFolder;
	}

	public void setMatchedMatricesFolder(String _matchedMatricesFolder) {
		this._matchedMatricesFolder = _matchedMatricesFolder;
	}

	public String getOutputFolder() {
		return _outputFolder;
	}

	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}

	public Set<String> getNetworksToSkip() {
		return _networksToSkip;
	}

	public void setNetworksToSkip(Set<String> _networksToSkip) {
		this._networksToSkip = _networksToSkip;
	}

	public Set<String> getNetworksToDo() {
		return _networksToDo;
	}

	public void setNetworksToDo(Set<String> _networksToDo) {
		this._networksToDo = _networksToDo;
	}
	
	public boolean isConvertIndices() {
		return _convertIndices;
	}

	/**
	 * Selects master-table-based matrix lookup and file-name-keyed environmental tables;
	 * incompatible with triplet-list mode, which exits when both are set.
	 */
	public void setConvertIndices(boolean _convertIndices) {
		this._convertIndices = _convertIndices;
	}
	
	public boolean isTripletList() {
		return _tripletList;
	}

	/**
	 * When true, precomputed triplet tables are read instead of GDL networks, and only the
	 * interaction information method runs.
	 */
	public void setTripletList(boolean _tripletList) {
		this._tripletList = _tripletList;
	}

	public static void main(String[] args){
		// With remote false the command-line arguments are ignored and the fixed values below are
		// used; with remote true at least five arguments are required.
		boolean remote = false;
		
		String outputFolder = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/OutputInteractionInfoEnvTriplets/SecondRound/Test"; 
		String networkFolder = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/OutputInteractionInfoEnvTriplets/SecondRound/";
		String masterTableLocation = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/Input/master_table_tara_may_2014.txt";
		String matchedMatricesFolder = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling2/Input/triplematched";
		String networksToDoFile = "";
		// Being non-empty, this set puts the run into index mode, so only index 24 is processed
		// and the network folder listing is not used.
		Set<Integer> experimentIndices = new HashSet<Integer>();
		experimentIndices.add(24);
		
		if(remote){
			outputFolder = args[0];
			networkFolder = args[1];
			masterTableLocation = args[2];
			matchedMatricesFolder = args[3];
			networksToDoFile = args[4];
		}
		
		Set<String> networksToSkip = new HashSet<String>();
		Set<String> networksToDo = new HashSet<String>();
		
		// The to-do list is read from a one-column file only when a path was supplied; otherwise
		// every eligible network is processed.
		if(!networksToDoFile.isEmpty()){
			OneColumnSetParser parser = new OneColumnSetParser(networksToDoFile);
			networksToDo = parser.parse();
		}
		
		IndirectInteractionLooping indirectInteractionLoop = new IndirectInteractionLooping();
		indirectInteractionLoop.setMatchedMatricesFolder(matchedMatricesFolder);
		indirectInteractionLoop.setNetworkFolder(networkFolder);
		indirectInteractionLoop.setOutputFolder(outputFolder);
		indirectInteractionLoop.setTaraMatchingTableLocation(masterTableLocation);
		indirectInteractionLoop.setNetworksToSkip(networksToSkip);
		indirectInteractionLoop.setNetworksToDo(networksToDo);
		indirectInteractionLoop.setExperimentIndices(experimentIndices);
		// Triplet-list mode relies on numeric indices, which fits the index mode chosen above and
		// requires convert-indices to stay false.
		indirectInteractionLoop.setTripletList(true);

		indirectInteractionLoop.loop();
	}
}
