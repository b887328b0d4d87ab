/*
 * Attaches taxonomy metadata to the nodes of a phage–host network, then prunes the network's
 * edges. postprocess reads up to two attribute files, one for phage nodes and one for bacterial
 * nodes, using the same attribute names for both. Phage nodes are matched after their suffix is
 * stripped, other nodes by their full identifier, and the values go into the network's first data
 * object. The network is then run through an edge filter and replaced by the filtered result.
 * Callers must set the network and any metadata locations before postprocess and read the result
 * through the getter afterwards.
 */
package be.ac.garvevex.bsb.parsers.edwards;

import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeReader;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.conversion.NetworkFilterer;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class PhageBacPostprocessor {

	/**
	 * An empty string means no bacterial metadata, so host nodes are left unannotated.
	 */
	private String _bacterialMetadataLocation = "";
	private String _phageMetadataLocation = "";
	/**
	 * Must be set before postprocess; postprocess replaces it with the filtered network.
	 */
	private GraphDataLinker _phageHostNetwork;
	
	private static String PHAGE_NODE_SUFFIX = "-phage";
	private static String METADATA_ATTRIBS = PhageBacPreprocessor.METADATA_ATTRIBS;
	
	public void postprocess(){
		// add taxonomy to network nodes with datas
		List<String> attributes = DiverseTools.stringToList(METADATA_ATTRIBS, "/");
		List<String> types = new ArrayList<String>();
		for(String attrib: attributes){
			types.add("java.lang.String");
		}
		Data phageData = null;
		Data hostData = null;
		if(!getPhageMetadataLocation().isEmpty()){
			AttributeReader reader = new AttributeReader(getPhageMetadataLocation(), attributes, types);
			reader.removeQuotes = true;
			reader.setSpecialCharReplacements(ToolBox.getCoNetSpecialCharsReplacementTable());
			reader.readAttributeFile();
			phageData = reader.getAttributeData();
		}
		if(!getBacterialMetadataLocation().isEmpty()){
			AttributeReader reader = new AttributeReader(getBacterialMetadataLocation(), attributes, types);
			reader.removeQuotes = true;
			reader.setSpecialCharReplacements(ToolBox.getCoNetSpecialCharsReplacementTable());
			reader.readAttributeFile();
			hostData = reader.getAttributeData();
		}
		
		// With neither location set, annotation is skipped entirely, but the edge filter below
		// still runs.
		if(!getBacterialMetadataLocation().isEmpty() || !getPhageMetadataLocation().isEmpty()){
			String phageNodeId = "";
			for(Node node: getPhageHostNetwork().getGraph().getNodes()){
				// A node ending in the suffix goes to the host branch when no phage metadata is
				// set.
				if(node.getIdentifier().endsWith(PHAGE_NODE_SUFFIX) && !getPhageMetadataLocation().isEmpty()){
					// Strips the suffix to get the metadata key, e.g. "abc-phage" becomes "abc".
					phageNodeId = node.getIdentifier().split(PHAGE_NODE_SUFFIX)[0];
					if(phageData.hasElement(phageNodeId)){
						for(String annotation: phageData.getAnnotations(phageNodeId)){
							// Phage annotations only fill attributes the node lacks, while the
							// host branch below overwrites existing values.
							if(!getPhageHostNetwork().hasDataAnnotation(node.getIdentifier(), annotation)){
								// Writes into the first data object, so the network must carry at
								// least one.
								getPhageHostNetwork().getDatas().get(0).put(node.getIdentifier(), annotation, 
										phageData.getAnnotation(phageNodeId, annotation));
							}
						}
					}else{
						System.err.println("No annotation available for node " + phageNodeId);
					}
				}else{
					if(!getBacterialMetadataLocation().isEmpty()){
						if(hostData.hasElement(node.getIdentifier())){	
							for(String annotation: hostData.getAnnotations(node.getIdentifier())){
								getPhageHostNetwork().getDatas().get(0).put(node.getIdentifier(), annotation, 
										hostData.getAnnotation(node.getIdentifier(), annotation));
							}
						}else{
							System.err.println("No annotation available for node " + node.getIdentifier());
						}
					}
				}
			}
		}
		
		NetworkFilterer filterer = new NetworkFilterer();
		filterer.setNetwork(getPhageHostNetwork());
		// Edges are judged against a method-number threshold of 2.
		filterer.setDiscardEdgesWithLessThanGivenMethodNumber(2);
		filterer.filter();
		System.out.println(filterer.toString());
		
		setPhageHostNetwork(filterer.getFilteredNetwork());
	}

	public String getBacterialMetadataLocation() {
		return _bacterialMetadataLocation;
	}

	public void setBacterialMetadataLocation(String _bacterialMetadataLocation) {
		this._bacterialMetadataLocation = _bacterialMetadataLocation;
	}

	public String getPhageMetadataLocation() {
		return _phageMetadataLocation;
	}

	public void setPhageMetadataLocation(String _phageMetadataLocation) {
		this._phageMetadataLocation = _phageMetadataLocation;
	}

	public GraphDataLinker getPhageHostNetwork() {
		return _phageHostNetwork;
	}

	public void setPhageHostNetwork(GraphDataLinker _phageHostNetwork) {
		this._phageHostNetwork = _phageHostNetwork;
	}
	
	public static void main(String[] args){

		String phageMetadata =  "/Users/researcher/Documents/Projects/Collaborations/PartnerLab/Input_new/phages_minocc100-filtered-lineages-metadata.txt";
		String bacterialMetadata =  "/Users/researcher/Documents/Projects/Collaborations/PartnerLab/Input/focus_bacteria_minocc10-filtered-lineages-metadata.txt";
		String networkLocation = "/Users/researcher/Documents/Projects/Collaborations/PartnerLab/Output_new/phagehost_ensemble.gdl";
		
		// Only phage metadata is configured here, so the bacterial branch of postprocess is
		// skipped.
		GraphDataLinker phageHostNetwork = GraphDataLinker.newGraphDataLinker(networkLocation);
		String networkName = IOTools.getFileWithoutDir(networkLocation);
		// Output keeps the file name without its directory, e.g. "x.gdl" becomes
		// "x_postprocessed.gdl".
		networkName = networkName.replace(".gdl", "_postprocessed.gdl");
		
		PhageBacPostprocessor postprocessor = new PhageBacPostprocessor();
		postprocessor.setPhageHostNetwork(phageHostNetwork);
		postprocessor.setPhageMetadataLocation(phageMetadata);
		
		postprocessor.postprocess();
		postprocessor.getPhageHostNetwork().save(networkName);
		
	}
	
}
