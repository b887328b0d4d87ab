/*
 * Builds the union in compareGraphs, which creates a new network with one Data and passes network
 * 1, then network 2, through add. The order matters because add never overwrites an annotation, so
 * the annotations of network 1 win. Set the labels and the label attribute before compareGraphs,
 * and note that the output is null until it runs.
 */
package be.ac.garvevex.bsb.cooccurrence.branotix;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

/**
 * Unites two networks. Nodes and arcs with the same identifier are merged, annotations of the
 * first network win. With a label attribute, each arc is labelled with the network label(s) it
 * comes from (networkLabel1, networkLabel2 or both joined by "/").
 */
public class GraphUnion {

	public String networkLabel1 = "network1";
	public String networkLabel2 = "network2";

	private GraphDataLinker _network1;
	private GraphDataLinker _network2;
	private GraphDataLinker _outputGraphDataLinker;
	/**
	 * Empty means that no arc is labelled with its source network.
	 */
	private String _networkLabelAttribute = "";

	public GraphUnion(GraphDataLinker network1, GraphDataLinker network2){
		this._network1 = network1;
		this._network2 = network2;
	}

	private void add(GraphDataLinker network, String label){
		Graph source = network.getGraph(), graph = _outputGraphDataLinker.getGraph();
		for (Node node : source.getNodes()){
			if (!graph.hasNode(node.getIdentifier())) graph.addNode(node.getIdentifier());
			// With overwrite false, annotations already copied from network 1 are kept.
			GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(network, _outputGraphDataLinker, node.getIdentifier(), node.getIdentifier(), false, false);
		}
		for (Arc arc : source.getArcs()){
			String id = arc.getIdentifier();
			// Read before this network's annotations are copied, so the label reflects only
			// earlier adds. An arc in both networks gets "network1/network2", and an arc only in
			// network 2 gets "network2".
			Object former = _outputGraphDataLinker.getDataAnnotation(id, _networkLabelAttribute);
			// Both end nodes already exist because all source nodes were added above. An arc
			// shared by identifier keeps its ends from network 1.
			if (!graph.hasArc(id)) graph.addArc(id, graph.getNode(source.getTail(arc).getIdentifier()), graph.getNode(source.getHead(arc).getIdentifier()));
			GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(network, _outputGraphDataLinker, id, id, false, false);
			if (!_networkLabelAttribute.isEmpty()){
				_outputGraphDataLinker.getDatas().get(0).replace(id, _networkLabelAttribute, former == null ? label : former + "/" + label);
			}
		}
	}

	public void compareGraphs(){
		Graph graph = Graph.newGraph(_network1.getGraph().getIdentifier() + "_union_" + _network2.getGraph().getIdentifier());
		_outputGraphDataLinker = GraphDataLinker.newGraphDataLinker(graph);
		_outputGraphDataLinker.addData(Data.newData(graph.getIdentifier() + " data"));
		add(_network1, networkLabel1);
		add(_network2, networkLabel2);
	}

	public GraphDataLinker getOutputGraphDataLinker() {
		return _outputGraphDataLinker;
	}

	public void setNetworkLabelAttribute(String networkLabelAttribute) {
		this._networkLabelAttribute = networkLabelAttribute;
	}
}
