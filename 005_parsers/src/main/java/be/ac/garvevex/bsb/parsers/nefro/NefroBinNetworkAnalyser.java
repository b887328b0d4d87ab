/*
 * Lists the non-continuous feature nodes of a stored network by degree, and labels ATC codes with
 * descriptors from a two-column lookup file. The network must be set with setBinNetwork before
 * listTopConnectedMetadataNodes runs; main does this with a network read from a file. The lookup
 * is reloaded on every listing call.
 */
package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import java.util.HashMap;

public class NefroBinNetworkAnalyser {
	
	public static String ATC_LOOKUP_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Data/Nephrology_project/Parsed/atc_code_lookup.txt";
	
	private GraphDataLinker _binNetwork;
	
	/**
	 * Maps each ATC code to its descriptor. loadLookup replaces the whole map, taking keys from
	 * the first column and values from the second.
	 */
	private HashMap<String, String> _atcVsDescriptor = new HashMap<String, String>();
	
	private void loadLookup() {
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(ATC_LOOKUP_LOCATION);
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		_atcVsDescriptor = parser.parse();
		System.out.println("Parsed " + _atcVsDescriptor.keySet().size() + " ATC codes...");
	}
	
	public void listTopConnectedMetadataNodes() {
		loadLookup();	
		// Each row holds a node identifier and its degree. The array is sized to the node count,
		// so nodeCounter ends at that count.
		Object[][] nodeVsDegree = new Object[_binNetwork.getGraph().getNumNodes()][2];
		
		int nodeCounter = 0;
		for(Node node : _binNetwork.getGraph().getNodes()) {
			nodeVsDegree[nodeCounter][0] = node.getIdentifier();
			nodeVsDegree[nodeCounter][1] = _binNetwork.getGraph().getDegree(node);
			nodeCounter++;
		}
		
		nodeVsDegree = ObjectQuickSort.quicksort(nodeVsDegree, 1);
		
		// Walking from the last index prints the sorted array in the reverse of ObjectQuickSort's
		// order.
		for(int index = nodeCounter -1; index >= 0; index--) {
			try {
				String nodeId = (String) nodeVsDegree[index][0];
				// Only nodes whose feature annotation equals the present value are printed. If the
				// lookup has an entry, id X with descriptor Y and degree 5 prints as X (Y): 5.
				if(_binNetwork.getDataAnnotation(nodeId, FeatureMatrixLoader.IS_FEATURE_ATTRIB).equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)) {
					//This node is a noncontinuous feature
					if(_atcVsDescriptor.containsKey(nodeId)) {
						//ATC code, link to name
						nodeId +=" (" + _atcVsDescriptor.get(nodeId) + ")";
					}
					System.out.println(nodeId + ": " + nodeVsDegree[index][1]);
				}
			} catch (ClassCastException e) {
				System.err.println("Failed to extract node id from array for index " + index);
				System.err.println(e.toString());
			}
		}
	}
	
	public GraphDataLinker getBinNetwork() {
		return _binNetwork;
	}

	public void setBinNetwork(GraphDataLinker _binNetwork) {
		this._binNetwork = _binNetwork;
	}

	public static void main(String[] args) {
		String binNetworkLocation = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/OutputBinary/nefrobin_hypergeom.gdl";
		System.out.println("Reading network...");
		GraphDataLinker binNetwork = GraphDataLinker.newGraphDataLinker(binNetworkLocation);
		NefroBinNetworkAnalyser analyser = new NefroBinNetworkAnalyser();
		analyser.setBinNetwork(binNetwork);
		analyser.listTopConnectedMetadataNodes();
	}

}
