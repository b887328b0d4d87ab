/*
 * Serves graph statistics computed lazily and cached per graph: component counts, and averages,
 * maxima and minima of out-, in- and total degree. Instances are obtained through getProperties,
 * which keeps one per GraphDataLinker in a static table. Each getter computes its value on first
 * call, stores it in values under a fixed string key, and returns the stored copy afterwards.
 * Cached values remain until getProperties replaces the instance.
 */
package be.ac.teltetia.info.bioedge.graphutilities.properties;

import be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityStrong;
import be.ac.teltetia.info.bioedge.graphutilities.algorithms.connectivity.ConnectivityWeak;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.Hashtable;
import java.util.List;

public class GraphProperties {
	private GraphDataLinker gdl;
	private int verif;
	private int verifNodes;
	
	/**
	 * Maps a metric name to a boxed Integer or Double; each getter casts back to the type it
	 * stored, so a key must always hold one type.
	 */
	private Hashtable<String, Object> values;
	
	/**
	 * Shared by all callers, one entry per linker, looked up through the linker's equals and
	 * hashCode.
	 */
	private static Hashtable<GraphDataLinker, GraphProperties> dico = new Hashtable<GraphDataLinker, GraphProperties>(); 
	

	
	private GraphProperties(){
		
	}
	
	private GraphProperties(GraphDataLinker gdl){
		this.gdl = gdl;
		// Size signature of the graph; 4 nodes and 6 arcs give 24. getProperties compares it
		// together with verifNodes.
		verif = gdl.getGraph().getNumNodes()*gdl.getGraph().getNumArcs();
		verifNodes = gdl.getGraph().getNumNodes();
		values = new Hashtable<String, Object>();
	}
	public static GraphProperties getProperties(GraphDataLinker gdl){
		// cached properties are reused only while the graph's size signature is unchanged
		if(dico.containsKey(gdl)){
			// The node count and the product are both checked, so any change in node or arc count
			// is detected. On a mismatch a fresh instance replaces the old one, and
			// every value is recomputed on demand.
			if(dico.get(gdl).verif==gdl.getGraph().getNumNodes()*gdl.getGraph().getNumArcs()
					&& dico.get(gdl).verifNodes==gdl.getGraph().getNumNodes()){
				return dico.get(gdl);
			}
		}
		GraphProperties result = new GraphProperties(gdl);
		dico.put(gdl, result);
		return result;
	}
	
	public int getNumberOfWeakConnectedComponents(){
		String id = "NumberOfWeakConnectedComponents";
		if(!values.containsKey(id)){
			// Only the number of components is stored; the component graphs themselves are
			// dropped.
			List<Graph> connectedComps = new ConnectivityWeak().getConnectedComponents(gdl.getGraph());
			values.put(id, connectedComps.size());
		}
		return (Integer)values.get(id);
	}
	
	public int getNumberOfStrongConnectedComponents(){
		String id = "NumberOfStrongConnectedComponents";
		if(!values.containsKey(id)){
			List<Graph> connectedComps = new ConnectivityStrong().getConnectedComponents(gdl.getGraph());
			values.put(id, connectedComps.size());
		}
		return (Integer)values.get(id);
	}
	
	public double getAverageOutDegree(){
		String id = "AverageOutDegree";
		if(!values.containsKey(id)){
			double tot = 0.0;
			for (Node n : gdl.getGraph().getNodes()) {
					tot+=gdl.getGraph().getOutDegree(n);
			}
			// With no nodes this is 0.0/0, so the cached average is NaN.
			values.put(id, tot/gdl.getGraph().getNumNodes());
		}
		return (Double)values.get(id);
	}
	
	public int getMaxOutDegree(){
		String id= "MaxOutDegree";
		int max;
		if(!values.containsKey(id)){
			// Starting from 0 makes an empty graph report 0.
			max=0;
			for(Node n : gdl.getGraph().getNodes()){
				max = Math.max(max, gdl.getGraph().getOutDegree(n));
			}
			values.put(id, max);
		}
		return (Integer)values.get(id);
	}
	
	public int getMinOutDegree(){
		String id= "MinOutDegree";
		int min;
		if(!values.containsKey(id)){
			// The start value is the node count, so an empty graph reports 0.
			min=gdl.getGraph().getNumNodes();
			for(Node n : gdl.getGraph().getNodes()){
				min = Math.min(min, gdl.getGraph().getOutDegree(n));
			}
			values.put(id, min);
		}
		return (Integer)values.get(id);
	}
	
	public int getMaxInDegree(){
		String id= "MaxInDegree";
		int max;
		if(!values.containsKey(id)){
			max=0;
			for(Node n : gdl.getGraph().getNodes()){
				max = Math.max(max, gdl.getGraph().getInDegree(n));
			}
			values.put(id, max);
		}
		return (Integer)values.get(id);
	}
	
	public int getMinInDegree(){
		String id= "MinInDegree";
		int min;
		if(!values.containsKey(id)){
			min=gdl.getGraph().getNumNodes();
			for(Node n : gdl.getGraph().getNodes()){
				min = Math.min(min, gdl.getGraph().getInDegree(n));
			}
			values.put(id, min);
		}
		return (Integer)values.get(id);
	}
	
	public double getAverageDegree(){
		String id = "AverageDegree";
		if(!values.containsKey(id)){
			double tot = 0.0;
			for (Node n : gdl.getGraph().getNodes()) {
					tot+=gdl.getGraph().getDegree(n);
			}
			values.put(id, tot/gdl.getGraph().getNumNodes());
		}
		return (Double)values.get(id);
	}
	
	public int getMaxDegree(){
		String id= "MaxDegree";
		int max;
		if(!values.containsKey(id)){
			max=0;
			for(Node n : gdl.getGraph().getNodes()){
				max = Math.max(max, gdl.getGraph().getDegree(n));
			}
			values.put(id, max);
		}
		return (Integer)values.get(id);
	}
	
	public int getMinDegree(){
		String id= "MinDegree";
		int min;
		if(!values.containsKey(id)){
			// An empty graph reports 0; otherwise MAX_VALUE ensures the first node's degree
			// replaces the start value.
			min=gdl.getGraph().getNumNodes()==0 ? 0 : Integer.MAX_VALUE;
			for(Node n : gdl.getGraph().getNodes()){
				min = Math.min(min, gdl.getGraph().getDegree(n));
			}
			values.put(id, min);
		}
		return (Integer)values.get(id);
	}
	
	public GraphDataLinker getGdl() {
		return gdl;
	}

	/**
	 * Only the linker is replaced; values, verif and the static table entry stay as they were.
	 */
	public void setGdl(GraphDataLinker gdl) {
		this.gdl = gdl;
	}

}
