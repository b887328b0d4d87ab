/*
 * Compares the arcs of a network across the six basins A to F. analyse cuts one subnetwork per
 * basin from the network given to setWwtpNetwork, keeping nodes whose identifier starts with the
 * basin letter and that are not flagged as present features. It then reduces each arc to a gate
 * pair, counts both directions as one arc, and records which basins contain it. Finally it prints
 * how many arcs occur in each number of basins and lists the arcs for counts from six down to one.
 * The network must be set first, and basin networks and the arc map accumulate across calls.
 */
package be.ac.garvevex.bsb.parsers.koch;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class WWTPNetworkAnalyser {

	public static String[] BASINS = new String[]{"A", "B", "C", "D", "E", "F"};
	
	private GraphDataLinker _wwtpNetwork;
	
	private List<GraphDataLinker> _basinNetworks = new ArrayList<GraphDataLinker>();
	
	/**
	 * Keys are gate pairs stored in the direction first seen, kept sorted by the TreeMap; values
	 * are the identifiers of the basin graphs containing the arc.
	 */
	private Map<String, Set<String>> _arcVsBasins = new TreeMap<String,Set<String>>();
	
	public WWTPNetworkAnalyser(){
		
	}
	
	private GraphDataLinker extractBasinSubnetwork(String basin){
		Set<String> basinNodes = new HashSet<String>();
		for(Node node: getWwtpNetwork().getGraph().getNodes()){
			// skip nodes flagged as present features
			if(!getWwtpNetwork().getDataAnnotation(node.getIdentifier(), FeatureMatrixLoader.IS_FEATURE_ATTRIB).equals(FeatureMatrixLoader.FEATURE_PRESENT_VALUE)){
				// Prefix match, so node "A-g1" belongs to basin "A".
				if(node.getIdentifier().startsWith(basin)){
					basinNodes.add(node.getIdentifier());
				}
			}
		}
		return GraphDataLinkerTools.getGraphDataLinkerFromNodeGroup(getWwtpNetwork(), basinNodes, basin);
	}
	
	private Set<String> getArcIds(Collection<Arc> arcs){
		Set<String> arcIds = new HashSet<String>();
		for(Arc arc:arcs){
			arcIds.add(arc.getIdentifier());
		}
		return arcIds;
	}
	
	public void analyse(){
		// extract basin subnetworks
		for(String basin: BASINS){
			_basinNetworks.add(extractBasinSubnetwork(basin));
		}
		// for each arc check in which networks it is present
		for(int index=0; index<_basinNetworks.size(); index++){
			GraphDataLinker basinNetwork = _basinNetworks.get(index);
			Set<String> basinArcIds = getArcIds(basinNetwork.getGraph().getArcs());
			System.out.println("Network of basin " + basinNetwork.getGraph().getIdentifier()+ " has "+ basinNetwork.getGraph().getNumNodes()+" nodes and " + basinArcIds.size()+" edges.");
			for(String basinArcId:basinArcIds){
				// E.g. arc "A-g1->A-g2" becomes "g1->g2"; a gate name containing a hyphen keeps
				// only the part before it.
				String sourceGate = basinArcId.split("->")[0];
				sourceGate = sourceGate.split("-")[1];
				String targetGate = basinArcId.split("->")[1];
				targetGate = targetGate.split("-")[1];
				String gateArcId = sourceGate + "->"+targetGate;
				// the reverse direction counts as the same arc
				String reverseGateArcId = targetGate + "->"+sourceGate;
				String queryArc="";
				if(_arcVsBasins.containsKey(gateArcId)){
					queryArc = gateArcId;
				}else if(_arcVsBasins.containsKey(reverseGateArcId)){
					queryArc = reverseGateArcId;
				}
				// An empty query arc means neither direction has been seen yet, so a new entry is
				// created under the current direction.
				if(queryArc.isEmpty()){
					queryArc = gateArcId;
					Set<String> basins = new HashSet<String>();
					basins.add(basinNetwork.getGraph().getIdentifier());
					_arcVsBasins.put(queryArc, basins);
				}else{
					_arcVsBasins.get(queryArc).add(basinNetwork.getGraph().getIdentifier());
				}
			}
		}
		
		// Histogram of basin count to number of arcs present in that many basins, sorted by basin
		// count.
		Map<Integer,Integer> basinNumberVsArcNumber = new TreeMap<Integer,Integer>();
		for(String arc: _arcVsBasins.keySet()){
			int basinNum = _arcVsBasins.get(arc).size();
			if(basinNumberVsArcNumber.containsKey(basinNum)){
				basinNumberVsArcNumber.put(basinNum, basinNumberVsArcNumber.get(basinNum)+1);
			}else{
				basinNumberVsArcNumber.put(basinNum, 1);
			}
		}
		
		for(Integer basinNumber: basinNumberVsArcNumber.keySet()){
			System.out.println("Number of arcs in "+ basinNumber+" basins: "+ basinNumberVsArcNumber.get(basinNumber));
		}
		
		System.out.println("Edges in all basins");
		for(String arc: _arcVsBasins.keySet()){
			// Six equals the length of BASINS, so only arcs found in every basin graph are listed
			// here.
			if(_arcVsBasins.get(arc).size()==6){
				System.out.println(arc);
			}
		}
		System.out.println("Edges in 5 basins");
		for(String arc: _arcVsBasins.keySet()){
			if(_arcVsBasins.get(arc).size()==5){
				System.out.println(arc +" in "+_arcVsBasins.get(arc));
			}
		}
		System.out.println("Edges in 4 basins");
		for(String arc: _arcVsBasins.keySet()){
			if(_arcVsBasins.get(arc).size()==4){
				System.out.println(arc +" in "+_arcVsBasins.get(arc));
			}
		}
		System.out.println("Edges in 3 basins");
		for(String arc: _arcVsBasins.keySet()){
			if(_arcVsBasins.get(arc).size()==3){
				System.out.println(arc+" in "+_arcVsBasins.get(arc));
			}
		}
		
		System.out.println("Edges in 2 basins");
		for(String arc: _arcVsBasins.keySet()){
			if(_arcVsBasins.get(arc).size()==2){
				System.out.println(arc+" in "+_arcVsBasins.get(arc));
			}
		}
		
		System.out.println("Edges in only 1 basin");
		for(String arc: _arcVsBasins.keySet()){
			if(_arcVsBasins.get(arc).size()==1){
				System.out.println(arc+" in "+_arcVsBasins.get(arc));
			}
		}
		
	}

	public GraphDataLinker getWwtpNetwork() {
		return _wwtpNetwork;
	}

	public void setWwtpNetwork(GraphDataLinker _wwtpNetwork) {
		this._wwtpNetwork = _wwtpNetwork;
	}
	
	public List<GraphDataLinker> getBasinNetworks() {
		return _basinNetworks;
	}

	public Map<String, Set<String>> getArcVsBasins() {
		return _arcVsBasins;
	}

	public static void main(String[] args){
		String wwtpNetworkLocation="/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/WWTP/Output/wwtp_ensemble_final_minsupp.gdl";
		System.out.println("Reading in network...");
		GraphDataLinker wwtpNetwork = GraphDataLinker.newGraphDataLinker(wwtpNetworkLocation);
		System.out.println("Read in network.");
		
		WWTPNetworkAnalyser analyser = new WWTPNetworkAnalyser();
		analyser.setWwtpNetwork(wwtpNetwork);
		analyser.analyse();
	}
	
}
