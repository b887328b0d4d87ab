/*
 * Merges a hypergeometric co-occurrence network into a binary ensemble network, so each edge keeps
 * the binary network's annotations plus a hypergeometric entry. Callers set both input networks,
 * call merge, and then read the merged network; main does this for two files and saves the result.
 * merge starts from copyGraphDataLinker on the binary network. For each hypergeometric arc it
 * either enriches the matching merged arc, in either direction, or adds that arc with its nodes
 * and annotations. All state lives in the network fields, so merge must run after both setters,
 * and it replaces any merged network set earlier.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;

import java.util.Set;

public class VDPBinNetworkPreparer {
	
	private GraphDataLinker _binNetwork;
	private GraphDataLinker _assocNetwork;
	private GraphDataLinker _hypergeomNetwork;
	private GraphDataLinker _mergedNetwork;
	
	public VDPBinNetworkPreparer(){
	
	}
	
	public void merge(){
		// main characteristics of final network are the ones of the binary network
		this._mergedNetwork = BranoTix.copyGraphDataLinker(this._binNetwork);
		// These hold per-arc values and are overwritten on each pass; an empty queryArc means no
		// matching arc was found.
		String revArc = "";
		String queryArc = "";
		String head = "";
		String tail = "";
		double sigHyperGeom = Double.NaN;
		
		for (Arc arc: this._hypergeomNetwork.getGraph().getArcs()){
			// Arc identifiers are read as tail->head; an identifier without "->" makes the [1]
			// index on the next line throw.
			tail = arc.getIdentifier().split("->")[0];
			head = arc.getIdentifier().split("->")[1];
			revArc = head+"->"+tail;
			// The reversed direction is tried first. For hypergeometric arc A->B, if the merged
			// network holds both B->A and A->B, only B->A is updated.
			if (this._mergedNetwork.getGraph().hasArc(revArc))
				queryArc = revArc;
			else if (_mergedNetwork.getGraph().hasArc(arc.getIdentifier()))
				queryArc = arc.getIdentifier();
			else 
				queryArc ="";
			
			if (!queryArc.isEmpty()) {
				// Merge weights 
				System.out.println("Updating arc " + queryArc);
				// Annotations arrive as set text such as "[m1=0.8, m2=0.5]". The brackets are
				// stripped and the rest is split on ", " to rebuild a set. The hypergeometric
				// arc's weight is then added, giving for example {m1=0.8, m2=0.5,
				// distrib_hypergeometric=0.01}; a weight that is not numeric makes parseDouble
				// throw.
				String coocMethodsVsScores = this._mergedNetwork.getDataAnnotation(queryArc, CooccurrenceFromEnsembleNetworkBuilder.COOCMETHOD_AND_SCORE).toString();
				sigHyperGeom = Double.parseDouble(_hypergeomNetwork.getDataAnnotation(arc.getIdentifier(), "weight").toString());
				coocMethodsVsScores = coocMethodsVsScores.replace("[", "").replace("]", "");
				Set<String> coocMethodsVsScoreSet = DiverseTools.stringToSet(coocMethodsVsScores, ", ");
				coocMethodsVsScoreSet.add("distrib_hypergeometric="+sigHyperGeom);
				
				// Merge cooccurrence methods
				String coocMethods = this._mergedNetwork.getDataAnnotation(queryArc, CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD).toString();
				coocMethods = coocMethods.replace("[", "").replace("]", "");
				Set<String> coocMethodSet = DiverseTools.stringToSet(coocMethods, ", ");
				coocMethodSet.add("distrib_hypergeometric");
				
				// Merge Interaction Types 
				String interactionTypeHypergeom = _hypergeomNetwork.getDataAnnotation(arc.getIdentifier(), "interactionType").toString();
				String coocMethodsVsInteractionTypes = this._mergedNetwork.getDataAnnotation(queryArc, CooccurrenceFromEnsembleNetworkBuilder.COOCMETHOD_AND_INTERACTIONTYPE).toString();
				coocMethodsVsInteractionTypes = coocMethodsVsInteractionTypes.replace("[", "").replace("]", "");
				Set<String> coocMethodsVsInteractionTypeSet = DiverseTools.stringToSet(coocMethodsVsInteractionTypes, ", ");
				// Interaction types are kept per method, so the hypergeometric one is stored as
				// distrib_hypergeometric_ followed by the type read from the hypergeometric arc.
				coocMethodsVsInteractionTypeSet.add("distrib_hypergeometric_"+interactionTypeHypergeom);
				String interactionType = CooccurrenceNetworkTools.getInteractionType(this._mergedNetwork, queryArc, "interactionType", false);
				// A conflict is only reported; the binary network's interactionType annotation on
				// the arc is left as it was.
				if (!interactionType.equals(interactionTypeHypergeom)){
					System.err.println("Conflicting interaction type between binary network and hypergeometric network for edge " + arc.getIdentifier()+"!");
				}
				
				// Merge method number 
				Integer methodNumber = Integer.parseInt(this._mergedNetwork.getDataAnnotation(queryArc, CooccurrenceFromEnsembleNetworkBuilder.METHOD_NUMBER).toString());
				// One more method now supports the edge, so a stored count of 2 becomes 3.
				methodNumber ++;
				
				// Updates go to the first data object of the merged network, and they store sets
				// and an Integer rather than the bracketed strings read above.
				this._mergedNetwork.getDatas().get(0).replace(queryArc, CooccurrenceFromEnsembleNetworkBuilder.COOCMETHOD_AND_SCORE, coocMethodsVsScoreSet);
				this._mergedNetwork.getDatas().get(0).replace(queryArc, CooccurrenceFromEnsembleNetworkBuilder.METHOD_NUMBER, methodNumber);
				this._mergedNetwork.getDatas().get(0).replace(queryArc, CooccurrenceFromEnsembleNetworkBuilder.COOCCURRENCE_METHOD, coocMethodSet);
				this._mergedNetwork.getDatas().get(0).replace(queryArc, CooccurrenceFromEnsembleNetworkBuilder.COOCMETHOD_AND_INTERACTIONTYPE, coocMethodsVsInteractionTypeSet);
					
			} else {
				// If not--> add them if not present
				if (!this._mergedNetwork.getGraph().hasNode(tail)){
					// Annotations are copied from the hypergeometric network only for nodes it
					// introduces; nodes already present keep their binary-network annotations.
					this._mergedNetwork.getGraph().addNode(tail);
					GraphAttributeTools.copyElementAnnotationsToNewNetwork(this._hypergeomNetwork, this._mergedNetwork, tail);
				}
				if (!this._mergedNetwork.getGraph().hasNode(head)){
					this._mergedNetwork.getGraph().addNode(head);
					GraphAttributeTools.copyElementAnnotationsToNewNetwork(this._hypergeomNetwork, this._mergedNetwork, head);
				}
				// The new arc keeps the hypergeometric identifier and direction and takes its
				// hypergeometric annotations as they are, with no method count or method sets
				// built here.
				this._mergedNetwork.getGraph().addArc(arc.getIdentifier(), this._mergedNetwork.getGraph().getNode(tail), this._mergedNetwork.getGraph().getNode(head));
				GraphAttributeTools.copyElementAnnotationsToNewNetwork(this._hypergeomNetwork, this._mergedNetwork, arc.getIdentifier());
			}
			
		}
	}
	
	public GraphDataLinker getBinNetwork() {
		return _binNetwork;
	}

	public void setBinNetwork(GraphDataLinker _binNetwork) {
		this._binNetwork = _binNetwork;
	}

	public GraphDataLinker getHypergeomNetwork() {
		return _hypergeomNetwork;
	}

	public void setHypergeomNetwork(GraphDataLinker _hypergeomNetwork) {
		this._hypergeomNetwork = _hypergeomNetwork;
	}

	public GraphDataLinker getMergedNetwork() {
		return _mergedNetwork;
	}

	public void setMergedNetwork(GraphDataLinker _mergedNetwork) {
		this._mergedNetwork = _mergedNetwork;
	}

	/**
	 * Loads both networks from fixed paths, merges them, and saves the result as
	 * vdp_bin_merged.gdl relative to the working directory.
	 */
	public static void main(String[] args) {
		
		String binNetworkLocation = "/Users/user/Documents/Documents_Owner/BSB_Lab/Results/VDP2/OutputGlobalBinary/vdpbin_ensemble_final.gdl";
		String hypergeomNetworkLocation = "/Users/user/Documents/Documents_Owner/BSB_Lab/Results/VDP2/OutputGlobalBinary/vdpbin_hypergeom.gdl";
		GraphDataLinker binNetwork =  GraphDataLinker.newGraphDataLinker(binNetworkLocation);
		GraphDataLinker hypergeomNetwork = GraphDataLinker.newGraphDataLinker(hypergeomNetworkLocation);
		
		VDPBinNetworkPreparer networkPrep = new VDPBinNetworkPreparer();
		networkPrep.setBinNetwork(binNetwork);
		networkPrep.setHypergeomNetwork(hypergeomNetwork);
		networkPrep.merge();
		GraphDataLinker mergedNetwork = networkPrep.getMergedNetwork();
		mergedNetwork.save("vdp_bin_merged.gdl");
	}

}
