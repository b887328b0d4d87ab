/*
 * Reads a tab-delimited table of interaction-information results, with one row per taxon pair and
 * factor, and turns it into a network of taxon and factor nodes. parse sets the delimiter and
 * comment symbol, then walks the file. processLine groups consecutive rows of the same taxon pair
 * and keeps the row with the smallest p-value, and save copies that row into per-edge maps keyed
 * "taxon1->taxon2". visualizeAsNetwork reads those maps, drops edges above the threshold or with
 * the smallest mutual information of their triplet, and draws three arcs per kept triplet. The
 * Spearman flag and factor filter must be set before parse, and the threshold and taxon network
 * before visualizeAsNetwork, as main does.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.FeatureMatrixLoader;
import be.ac.garvevex.bsb.cooccurrence.util.FileTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InteractionInformationPostprocessor extends GenericDelimFlatFileParser {

	/**
	 * Attribute names written onto arcs of the output network by visualizeAsNetwork.
	 */
	public static String INTERACTION_INFO_ATTRIBUTE = "interaction-info";
	public static String MUTUAL_INFO_ATTRIBUTE = "mutual-info";
	public static String PVAL_INTERACTION_INFO_ATTRIBUTE = "pval-interaction-info";
	public static String SPEARMAN_SIGN_ATTRIBUTE = "spearman-sign";
	public static String LIGN_TYPE_ATTRIBUTE = "lign-type";
	
	
	/**
	 * Line styles stored under LIGN_TYPE_ATTRIBUTE: factor-to-taxon arcs get the first,
	 * taxon-to-taxon arcs the second.
	 */
	public static String LIGN_TYPE_FACTOR_TAXON = "dashed";
	public static String LIGN_TYPE_TAXON_TAXON = "solid";
	
	/**
	 * Per-edge results keyed by "taxon1->taxon2". save writes all of them for one edge at once, so
	 * they share one key set; the three Spearman maps are the exception and stay empty unless
	 * Spearman columns are enabled.
	 */
	private Map<String,String> _edgeVsFactor;
	private Map<String,Double> _edgeVsInteractionInfo;
	private Map<String,Double> _edgeVsPValueOfInteractionInfo;
	private Map<String,Double> _edgeVsMutInfo;
	private Map<String,Double> _edgeVsMutInfoXZ;
	private Map<String,Double> _edgeVsMutInfoYZ;
	private Map<String,Double> _edgeVsSpearman;
	private Map<String,Double> _edgeVsSpearmanXZ;
	private Map<String,Double> _edgeVsSpearmanYZ;
	private Map<String, Boolean> _edgeHasMinMutInfo;
	
	// taxon network
	
	private GraphDataLinker _taxonNetwork;
	/**
	 * Upper p-value bound used by visualizeAsNetwork; NaN, the default, lets every edge through.
	 */
	private double _threshold;

	/**
	 * Taxon pair of the last row whose factor was not filtered. Both are empty strings before any
	 * row, which processLine treats as "no group open yet".
	 */
	private String _prevTaxon1;
	private String _prevTaxon2;
	
	// current interaction infos
	
	private String _currentFactor;
	/**
	 * Values of the best row seen so far for the pair group in progress. They are overwritten when
	 * a row with a smaller p-value arrives or when a new pair starts.
	 */
	private double _currentMutInfo;
	private double _currentMutInfoXZ;
	private double _currentMutInfoYZ;
	private double _currentSpearman;
	private double _currentSpearmanXZ;
	private double _currentSpearmanYZ;
	private boolean _currentHasMinMutInfo;
	private double _currentInteractionInfo;
	/**
	 * Starts at Double.MAX_VALUE so that the first row's p-value compares smaller and is taken.
	 */
	private double _currentIIPval;
	
	/**
	 * Factor names whose rows processLine ignores entirely; empty by default, so no rows are
	 * dropped.
	 */
	private Set<String> _factorsToFilter;
	
	/**
	 * Total line count of the input, used to detect the last line and flush the final group.
	 */
	private int _lineNumber;
	
	/**
	 * Selects the column layout: with Spearman the p-value sits in column 13, after three Spearman
	 * columns; otherwise it is in column 10.
	 */
	private boolean _hasSpearman;
		
	/**
	 * Puts every field in its empty state and calls the parent's init last, once the fields are
	 * ready.
	 */
	public InteractionInformationPostprocessor(){	
		super();
		
		_edgeVsFactor = new HashMap<String,String>();
		_edgeVsInteractionInfo = new HashMap<String,Double>();
		_edgeVsPValueOfInteractionInfo = new HashMap<String, Double>();
		_edgeVsMutInfo = new HashMap<String, Double>();
		_edgeVsMutInfoXZ = new HashMap<String, Double>();
	    _edgeVsMutInfoYZ = new HashMap<String, Double>();
		_edgeVsSpearman = new HashMap<String,Double>();
		_edgeVsSpearmanXZ = new HashMap<String,Double>();
		_edgeVsSpearmanYZ = new HashMap<String,Double>();
		_edgeHasMinMutInfo = new HashMap<String,Boolean>();
		// A graph with an empty identifier; visualizeAsNetwork copies annotations only when the
		// identifier is non-empty, so by default none are copied.
		_taxonNetwork = GraphDataLinker.newGraphDataLinker(Graph.newGraph(""));
		_threshold = Double.NaN;
		
		_prevTaxon1 = "";
		_prevTaxon2 = "";
		
		_currentFactor = "";
		_currentMutInfo = Double.NaN;
		_currentMutInfoXZ = Double.NaN;
		_currentMutInfoYZ = Double.NaN;
		_currentSpearman = Double.NaN;
		_currentSpearmanXZ = Double.NaN;
		_currentSpearmanYZ = Double.NaN;
		_currentHasMinMutInfo = false;
		_currentInteractionInfo = Double.NaN;
		_currentIIPval = Double.MAX_VALUE;
		
		_factorsToFilter = new HashSet<String>();
		
		_lineNumber = 0;
		
		_hasSpearman = false;
		
		super.init();
	}
	
	@Override
	public void parse(){
		// Counts lines before walking the file, because processLine needs the total to know when
		// it is on the last line.
		_lineNumber = FileTools.getLineNumber(super.getInputLocation());
		System.out.println("Line number = " + _lineNumber);
		super.setInputDelimiter("\t"); // for tabular file.
		super.setCommentSymbol("#");
		super.goThroughLines();
	}
	
	/**
	 * Copies the current best values into the per-edge maps under "taxon1->taxon2". A later call
	 * for the same pair overwrites the earlier entry, so all rows of one pair must be consecutive
	 * in the file.
	 */
	private void save(String taxon1, String taxon2){
		// Prints extra details for one fixed taxon pair only; stored values are unaffected.
		if(taxon1.equals("c697008-180-2000") && taxon2.equals("JL-ETNP-Y6-uncultured-marine-bacterium")){
			System.out.println("Saving interaction between " + taxon1 + " and " + taxon2);
			System.out.println("p-value of interaction info: " + _currentIIPval);
			System.out.println("factor: " + _currentFactor);
		}
		
		String edge = taxon1 + "->" + taxon2;
		
		_edgeHasMinMutInfo.put(edge, _currentHasMinMutInfo);
		_edgeVsFactor.put(edge, _currentFactor);
		_edgeVsInteractionInfo.put(edge, _currentInteractionInfo);
	    _edgeVsMutInfo.put(edge, _currentMutInfo);
	    _edgeVsPValueOfInteractionInfo.put(edge, _currentIIPval);
	    _edgeVsMutInfoXZ.put(edge, _currentMutInfoXZ);
	    _edgeVsMutInfoYZ.put(edge, _currentMutInfoYZ);
	    // Spearman values are stored only when the Spearman layout is on, matching what
	    // processLine parsed.
	    if(isHasSpearman()){
	    	_edgeVsSpearman.put(edge, _currentSpearman);
	    	_edgeVsSpearmanXZ.put(edge, _currentSpearmanXZ);
	    	_edgeVsSpearmanYZ.put(edge, _currentSpearmanYZ);
	    }
	}

	
	/**
	 * Parses one data row and folds it into the open pair group; when the pair changes, the
	 * previous group's best row is saved first. Rows must be sorted so that all rows of a pair are
	 * adjacent. Returns an empty string for every line, because results are kept in the per-edge
	 * maps.
	 */
	@Override
	protected String processLine(String line) {
		
		// Debug printing is turned on only for lines that name one fixed taxon pair.
		boolean print = false;
		if(line.contains("JL-ETNP-Y6-uncultured-marine-bacterium") && line.contains("c697008-180-2000")) print = true;
		
		if(print) System.out.println(this.getLineCounter());
		// Lines starting with "taxon1" are treated as the header and skipped.
		if(!line.startsWith("taxon1")) {
			// extract data from line
			
			String taxon1 = "";
			String taxon2 = "";
		    double pval = Double.NaN;
		    double interinfo = Double.NaN;
			String factor = "";
			double mutInfo = Double.NaN;
			double mutInfoXZ = Double.NaN;
			double mutInfoYZ = Double.NaN;
			boolean hasMinMutInfo = false;
			double spearman = Double.NaN;
			double spearmanXZ = Double.NaN;
			double spearmanYZ = Double.NaN;
			
			// Columns used are 0 and 1 for the taxa, 2 for the factor, 4 for interaction
			// information, and 7 to 9 for the mutual information of the pair and of the two factor
			// pairs; columns 3, 5 and 6 are not read.
			String[] splitted = line.split(this.getInputDelimiter());

			taxon1 = splitted[0];
			taxon2 = splitted[1];
			factor = splitted[2];
			interinfo = Double.parseDouble(splitted[4]);
			mutInfo = Double.parseDouble(splitted[7]);
			mutInfoXZ = Double.parseDouble(splitted[8]);
		    mutInfoYZ = Double.parseDouble(splitted[9]);
			if(isHasSpearman()){
				spearman = Double.parseDouble(splitted[10]);
				spearmanXZ = Double.parseDouble(splitted[11]);
				spearmanYZ = Double.parseDouble(splitted[12]);
				pval = Double.parseDouble(splitted[13]);
			}else{
				pval = Double.parseDouble(splitted[10]);
			}
			
			// The comparison is strict. With mutual information 0.1, 0.3 and 0.2 the flag is true
			// and the edge is later dropped; a tie with either other value leaves it false.
			if( mutInfo < mutInfoXZ && mutInfo < mutInfoYZ)
				hasMinMutInfo = true;
			
			if(print){
				System.out.println("taxon1 = " + taxon1);
				System.out.println("taxon2 = " + taxon2);
				System.out.println("factor = " + factor);
				System.out.println("interaction info = " + interinfo);
				System.out.println("p-val interaction info = " + pval);
				System.out.println("mut info = " + mutInfo);
				System.out.println("prev taxon 1: " + _prevTaxon1);
				System.out.println("prev taxon 2: " + _prevTaxon2);
			}

			// A row with a filtered factor changes nothing, not even the previous pair, so the
			// group stays open across it.
			if(!getFactorsToFilter().contains(factor)){ // only process data if factor is not to be filtered out
				// Either the same pair continues the group or no group exists yet. Example:
				// p-values 0.04 then 0.01 for the same pair keep the second row, while 0.01 then
				// 0.01 keep the first, since the test is strict.
				if(taxon1.equals(_prevTaxon1) && taxon2.equals(_prevTaxon2) || _prevTaxon1.isEmpty()){ // keep most significant value.
					if(print)
						System.out.println("compare p-values...");
					if(pval < _currentIIPval){
						if(print)
							System.out.println("updating p-value with current values...");
						_currentIIPval = pval;
						_currentFactor = factor;
						_currentHasMinMutInfo = hasMinMutInfo;
						_currentInteractionInfo = interinfo;
						_currentMutInfo = mutInfo;
						_currentMutInfoXZ = mutInfoXZ;
						_currentMutInfoYZ = mutInfoYZ;
						if(isHasSpearman()){
							_currentSpearman = spearman;
							_currentSpearmanXZ = spearmanXZ;
							_currentSpearmanYZ = spearmanYZ;
						}	
					}
				}else{
					// first save previous value
					if(!_prevTaxon1.isEmpty()){
						// The else branch is reached only when a group is open, so the previous
						// pair is always saved here before the new row starts a fresh group with
						// its own values.
						this.save(_prevTaxon1, _prevTaxon2);
					// new values
					_currentIIPval = pval;
					_currentFactor = factor;
					_currentHasMinMutInfo = hasMinMutInfo;
					_currentInteractionInfo = interinfo;
					_currentMutInfo = mutInfo;
					_currentMutInfoXZ = mutInfoXZ;
					_currentMutInfoYZ = mutInfoYZ;
					if(isHasSpearman()){
						_currentSpearman = spearman;
						_currentSpearmanXZ = spearmanXZ;
						_currentSpearmanYZ = spearmanYZ;
						}	
					}
					
				}
				// Recorded after processing so that the next row is compared with this row's pair.
				_prevTaxon1 = taxon1;
				_prevTaxon2 = taxon2;
			}
			
			// The counter check flushes the last open group. It runs even when the last row was
			// filtered, and a file holding only a header saves nothing because no pair was ever
			// set.
			if(this.getLineCounter() == _lineNumber - 1 && !_prevTaxon1.isEmpty()){ // save data to edge attribute fields.
				System.out.println("Last line reached, saving...");
				this.save(_prevTaxon1, _prevTaxon2);
			}
			
		}else{
			System.out.println("Skipping header: " + line);
		}
		
		return "";
	}
	
	/**
	 * Builds a new network from the saved per-edge maps, so it must run after parse. For each edge
	 * within the threshold it picks arc types and weights and counts positive and negative
	 * interaction information. Unless the edge has the smallest mutual information of its triplet,
	 * it then adds source, target and factor nodes plus three arcs.
	 */
	public GraphDataLinker visualizeAsNetwork(){
		if(!getTaxonNetwork().getGraph().getIdentifier().isEmpty()){
			System.out.println("Taxon network arc number: " + getTaxonNetwork().getGraph().getIdentifier());
		}
		// Node and arc attributes go into a single Data object added here and reached later as
		// getDatas().get(0).
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(Graph.newGraph("visualization of interaction information"));
		Data data = Data.newData(network.getGraph().getIdentifier() + " data");
		network.addData(data);
		
		String sourceNode = "";
		String targetNode = "";
		String interactingNode = "";
		String arcFromSourceToTarget = "";
		String arcFromIntNodeToSource = "";
		String arcFromIntNodeToTarget = "";
		String interactionTypeIntNodeToSource = "";
		String interactionTypeIntNodeToTarget = "";
		String interactionTypeSourceToTarget = "";
		String spearmanSignXY = "";
		String spearmanSignXZ = "";
		String spearmanSignYZ = "";
		
		double weightXY = Double.NaN;
		double weightXZ = Double.NaN;
		double weightYZ = Double.NaN;
		// Declared outside the loop; every saved edge has a p-value entry, so it is reassigned for
		// each edge.
		double pValOfInteractionInfo = Double.NaN;
		
		int numNegInteractionInfo = 0;
		int numPosInteractionInfo = 0;
		
		// DISTINGUISH TAXON - FEATURE FEATURE - TAXON AND TAXON - TAXON INTERACTION TYPES
		for(String edge : this._edgeVsInteractionInfo.keySet()){
			// Splitting on "->" requires taxon names that do not themselves contain "->".
			sourceNode = edge.split("->")[0];
			targetNode = edge.split("->")[1];
			interactingNode = _edgeVsFactor.get(edge);
			arcFromSourceToTarget = sourceNode + "->" + targetNode;
			arcFromIntNodeToSource = interactingNode + "->" + sourceNode;
			arcFromIntNodeToTarget = interactingNode + "->" + targetNode;
			
			if(this._edgeVsPValueOfInteractionInfo.containsKey(edge)){
				pValOfInteractionInfo = _edgeVsPValueOfInteractionInfo.get(edge);
			} 
			
			// check if less than threshold
			if(Double.isNaN(pValOfInteractionInfo) || Double.isNaN(getThreshold()) || pValOfInteractionInfo < getThreshold()){
				// determine interaction type
				if(isHasSpearman()){
					// The Spearman sign sets the taxon-taxon type: positive gives copresence,
					// while zero or negative gives mutual exclusion. The same rule applies to both
					// factor-taxon Spearman values.
					if(this._edgeVsSpearman.get(edge) > 0)
						interactionTypeSourceToTarget = "copresence";
					else
						interactionTypeSourceToTarget = "mutualExclusion";
					
					spearmanSignXY = interactionTypeSourceToTarget;
					
					if(this._edgeVsSpearmanXZ.get(edge) > 0)
						spearmanSignXZ = "copresence";
					else
						spearmanSignXZ = "mutualExclusion";
					
					if(this._edgeVsSpearmanYZ.get(edge) > 0)
						spearmanSignYZ = "copresence";
					else
						spearmanSignYZ = "mutualExclusion";
					
					// Both factor arcs take their type from the sign of interaction information,
					// not from Spearman; a value of 0 counts as mutual exclusion.
					if(this._edgeVsInteractionInfo.get(edge) > 0){
						interactionTypeIntNodeToSource = "copresence";
					}
					else{
						interactionTypeIntNodeToSource = "mutualExclusion";
					}
					if(this._edgeVsInteractionInfo.get(edge) > 0){
						interactionTypeIntNodeToTarget = "copresence";
					}
					else{
						interactionTypeIntNodeToTarget = "mutualExclusion";
					}
					
					// fill in weight field by spearman | | magnitude
					weightXY = Math.abs(this._edgeVsSpearman.get(edge));
					weightXZ = Math.abs(this._edgeVsSpearmanXZ.get(edge));
					weightYZ = Math.abs(this._edgeVsSpearmanYZ.get(edge));
				}else{
					// Without Spearman the taxon-taxon type is "unknown" and the weights are raw
					// mutual information values.
					interactionTypeSourceToTarget = "unknown";
					if(this._edgeVsInteractionInfo.get(edge) > 0){
						interactionTypeIntNodeToSource = "copresence";
					}
					else{
						interactionTypeIntNodeToSource = "mutualExclusion";
					}
					if(this._edgeVsInteractionInfo.get(edge) > 0){
						interactionTypeIntNodeToTarget = "copresence";
					}
					else{
						interactionTypeIntNodeToTarget = "mutualExclusion";
					}
					
					weightXY = this._edgeVsMutInfo.get(edge);
					weightXZ = this._edgeVsMutInfoXZ.get(edge);
					weightYZ = this._edgeVsMutInfoYZ.get(edge);
				}

				// Counted before the smallest-mutual-information check, so the totals include
				// triplets that are dropped afterwards.
				if(interactionTypeIntNodeToSource.equals("mutualExclusion"))
					numNegInteractionInfo++;
				else
					numPosInteractionInfo++;
				
				// add nodes and arcs and arc annotations only if this edge does not have the smallest mutual information of the triplet.
				if(!_edgeHasMinMutInfo.get(edge)){
					// Each taxon node is added once, marked as not a feature, and given the taxon
					// network's annotations when a network with a non-empty identifier was set.
					if(!network.getGraph().hasNode(sourceNode)){
						network.getGraph().addNode(sourceNode); // add taxon nodes
						network.getDatas().get(0).put(sourceNode, "Label", sourceNode);
						network.getDatas().get(0).put(sourceNode, FeatureMatrixLoader.IS_FEATURE_ATTRIB, FeatureMatrixLoader.FEATURE_ABSENT_VALUE); // indicate not a feature
						if(!getTaxonNetwork().getGraph().getIdentifier().isEmpty()){
							// copy annotations from taxon to taxon network if available
							GraphAttributeTools.copyElementAnnotationsToNewNetwork(getTaxonNetwork(), network, sourceNode);
						}
					}
					if(!network.getGraph().hasNode(targetNode)){
						network.getGraph().addNode(targetNode);
						network.getDatas().get(0).put(targetNode, "Label", targetNode);
						network.getDatas().get(0).put(targetNode, FeatureMatrixLoader.IS_FEATURE_ATTRIB, FeatureMatrixLoader.FEATURE_ABSENT_VALUE); // indicate not a feature
						if(!getTaxonNetwork().getGraph().getIdentifier().isEmpty()){
							// copy annotations from taxon to taxon network if available
							GraphAttributeTools.copyElementAnnotationsToNewNetwork(getTaxonNetwork(), network, targetNode);
						}
					}
					// The factor node is marked as a feature and receives no copied annotations.
					if(!network.getGraph().hasNode(interactingNode)){
						network.getGraph().addNode(interactingNode);
						network.getDatas().get(0).put(interactingNode, "Label", interactingNode);
						network.getDatas().get(0).put(interactingNode, FeatureMatrixLoader.IS_FEATURE_ATTRIB, FeatureMatrixLoader.FEATURE_PRESENT_VALUE); // indicate is a feature
					}
					
					// draw new interactions between triplets taxon1, taxon2 and factor
					if(!network.getGraph().hasArc(arcFromIntNodeToSource)){ 
						// An arc id shared by several triplets keeps the attributes of whichever
						// triplet came first; since edges come from a HashMap key set, that order
						// is not fixed.
						network.getGraph().addArc(arcFromIntNodeToSource, network.getGraph().getNode(interactingNode), network.getGraph().getNode(sourceNode));
						network.getDatas().get(0).put(arcFromIntNodeToSource, "Label", arcFromIntNodeToSource);
						// The factor-to-source arc uses the XZ weight and mutual information, and
						// the factor-to-target arc uses the YZ ones.
						network.getDatas().get(0).put(arcFromIntNodeToSource, "weight", weightXZ);
						network.getDatas().get(0).put(arcFromIntNodeToSource, "interactionType", interactionTypeIntNodeToSource);
						network.getDatas().get(0).put(arcFromIntNodeToSource, INTERACTION_INFO_ATTRIBUTE, this._edgeVsInteractionInfo.get(edge));
						network.getDatas().get(0).put(arcFromIntNodeToSource, PVAL_INTERACTION_INFO_ATTRIBUTE, this._edgeVsPValueOfInteractionInfo.get(edge));
						network.getDatas().get(0).put(arcFromIntNodeToSource, LIGN_TYPE_ATTRIBUTE, LIGN_TYPE_FACTOR_TAXON);
						if(isHasSpearman()){
							network.getDatas().get(0).put(arcFromIntNodeToSource, MUTUAL_INFO_ATTRIBUTE, this._edgeVsMutInfoXZ.get(edge));
							network.getDatas().get(0).put(arcFromIntNodeToSource, SPEARMAN_SIGN_ATTRIBUTE, spearmanSignXZ);
						}
					}
					if(!network.getGraph().hasArc(arcFromIntNodeToTarget)){
						network.getGraph().addArc(arcFromIntNodeToTarget, network.getGraph().getNode(interactingNode), network.getGraph().getNode(targetNode));
						network.getDatas().get(0).put(arcFromIntNodeToTarget, "Label", arcFromIntNodeToTarget);
						network.getDatas().get(0).put(arcFromIntNodeToTarget, "weight", weightYZ);
						network.getDatas().get(0).put(arcFromIntNodeToTarget, "interactionType", interactionTypeIntNodeToTarget);
						network.getDatas().get(0).put(arcFromIntNodeToTarget, INTERACTION_INFO_ATTRIBUTE, this._edgeVsInteractionInfo.get(edge));
						network.getDatas().get(0).put(arcFromIntNodeToTarget, PVAL_INTERACTION_INFO_ATTRIBUTE, this._edgeVsPValueOfInteractionInfo.get(edge));
						network.getDatas().get(0).put(arcFromIntNodeToTarget, LIGN_TYPE_ATTRIBUTE, LIGN_TYPE_FACTOR_TAXON);
						if(isHasSpearman()){
							network.getDatas().get(0).put(arcFromIntNodeToTarget, SPEARMAN_SIGN_ATTRIBUTE, spearmanSignYZ);
							network.getDatas().get(0).put(arcFromIntNodeToTarget, MUTUAL_INFO_ATTRIBUTE, this._edgeVsMutInfoYZ.get(edge));
						}
					}
					if(!network.getGraph().hasArc(arcFromSourceToTarget)){
						// draw arc between two taxa
						network.getGraph().addArc(arcFromSourceToTarget, network.getGraph().getNode(sourceNode), network.getGraph().getNode(targetNode));
						network.getDatas().get(0).put(arcFromSourceToTarget, "Label", arcFromSourceToTarget);
						// The taxon-taxon arc carries the pair's own weight and the solid line
						// style.
						network.getDatas().get(0).put(arcFromSourceToTarget, "weight", weightXY);
						network.getDatas().get(0).put(arcFromSourceToTarget, "interactionType", interactionTypeSourceToTarget);
						network.getDatas().get(0).put(arcFromSourceToTarget, INTERACTION_INFO_ATTRIBUTE, this._edgeVsInteractionInfo.get(edge));
						network.getDatas().get(0).put(arcFromSourceToTarget, PVAL_INTERACTION_INFO_ATTRIBUTE, this._edgeVsPValueOfInteractionInfo.get(edge));
						network.getDatas().get(0).put(arcFromSourceToTarget, LIGN_TYPE_ATTRIBUTE, LIGN_TYPE_TAXON_TAXON);
						if(isHasSpearman()){
							network.getDatas().get(0).put(arcFromSourceToTarget, SPEARMAN_SIGN_ATTRIBUTE, spearmanSignXY);
							network.getDatas().get(0).put(arcFromSourceToTarget, MUTUAL_INFO_ATTRIBUTE, this._edgeVsMutInfo.get(edge));
						}
					}
					
				} else {
					// Dropped edges are reported on standard error; their nodes may still appear
					// through other triplets.
					System.err.println("Edge " + edge + " has smallest mutual information for factor " + interactingNode + " and is thus removed as an indirected interaction.");
				}			
				
			}
		}
		System.out.println("Number of positive interaction info triplets: " + numPosInteractionInfo);
		System.out.println("Number of negative interaction info triplets: " + numNegInteractionInfo);

		return network;
	}

	public Set<String> getFactorsToFilter() {
		return _factorsToFilter;
	}

	/**
	 * Replaces the whole filter set; it must be called before parse to have any effect.
	 */
	public void setFactorsToFilter(Set<String> _factorsToFilter) {
		this._factorsToFilter = _factorsToFilter;
	}

	public boolean isHasSpearman() {
		return _hasSpearman;
	}

	/**
	 * Must be set before parse, since it decides which columns are read, and left unchanged for
	 * visualizeAsNetwork.
	 */
	public void setHasSpearman(boolean _hasSpearman) {
		this._hasSpearman = _hasSpearman;
	}

	public GraphDataLinker getTaxonNetwork() {
		return _taxonNetwork;
	}

	/**
	 * Annotations are copied from this network only when its graph identifier is non-empty.
	 */
	public void setTaxonNetwork(GraphDataLinker _taxonNetwork) {
		this._taxonNetwork = _taxonNetwork;
	}

	public double getThreshold() {
		return _threshold;
	}

	/**
	 * Read only by visualizeAsNetwork, so it can be set at any time before that call.
	 */
	public void setThreshold(double _threshold) {
		this._threshold = _threshold;
	}
	
	/**
	 * Runs one fixed analysis: builds the factor filter, loads the taxon network, parses the
	 * result file, and saves the resulting network.
	 */
	public static void main(String[] args){
		
		/*********************INPUT PROPERTIES**************************************/
		
		// boolean flags to determine what to run
		
		boolean interkingdom = false; // prok & euk 180 - 2000 agg. tax. to genus 
		boolean sur20180 = false; // euk 20 - 180 SUR genus
		boolean prok = false; // prok OTU level
		
		// used by interkingdom
		
		final String[] METADATA_COLUMNS = 
				{"Latitude [degrees_north]", "Longitude [degrees_east]", "Pressure_Digiquartz [db]",
				"Temperature [ITS-90, deg C]", "Salinity [PSU]", "Density [sigma-theta, Kg/m^3]", 
				"Oxygen [umol/Kg]", "Nitrate_sensor [mol kg-1]", "Chloro_HPLC [mg Chl/m3]", "bbp(470nm) [m-1]",
				"bb(470nm) [m-1]", "Fcdom [ppb QSE]", "Beam_c_particles (cor bbp470deep) [m-1]", 
				"Beam_c_particles [m-1]", "MLD Temperature", "DCM", "Chla layer", "DCM Chla"};
		// Columns to keep; factorsToFilter receives the other ten of the eighteen listed metadata
		// columns.
		final String[] METADATA_COLUMNS_TO_KEEP = 
				{"Latitude [degrees_north]", "Longitude [degrees_east]", "Pressure_Digiquartz [db]",
				"Temperature [ITS-90, deg C]", "Salinity [PSU]", "Density [sigma-theta, Kg/m^3]", 
				"Oxygen [umol/Kg]", "Nitrate_sensor [mol kg-1]"};
		
		
		
		String intInfoResLocation = "";
		
		boolean filterMetadata = false; // used by interkingdom
		
		boolean includeSpearman = true;

		String expDescriptor = "";
		
		String taxonNetworkLocation = "";
	    
	if(sur20180){
		taxonNetworkLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio/MetadataCountsRelationshipsWithCoNet/ResultsGipsiCoNet/SUR.20_180_ensemble.gdl";
		expDescriptor = "euk_20-180sur";
		intInfoResLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio/OutputInteractionInfo/with-p-values/euk-20-180-sur/with-spearman/interaction_info_20-180sur_pval0.05.tab";
	}
	if(interkingdom){
		taxonNetworkLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio/InputInteractionInfo/miTagsgenus_dcm_180_2000_dcm_ensemble.gdl";
		expDescriptor = "prok_euk180-2000dcm";
		filterMetadata = true;
		intInfoResLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio/OutputInteractionInfo/with-p-values/prok_euk-180-2000-dcm/with-spearman/interaction_info_prokgenera_euk-180-2000dcm_pval0.05.tab";
	}
	if(prok){
		taxonNetworkLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio/InputInteractionInfo/miTags_ensemble.gdl";
		expDescriptor = "prok";
		intInfoResLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio/OutputInteractionInfo/with-p-values/prok/interaction_info_prok_pval0.05.tab";
	}
	// These assignments come after the flag blocks and override whatever those blocks set.
	expDescriptor = "20_180_SUR";
	taxonNetworkLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio-april-2013/Input/" + expDescriptor + "/results_ensemble.gdl";
	intInfoResLocation = "/Users/researcher/Documents/Documents_Researcher/BSB_Lab/Results/TARA-bio-abio-april-2013/Input/" + expDescriptor + "/interaction_info_pval0.05.txt";
		// remove factors filtered out.
		Set<String> metadataToKeep = ArrayTools.arrayToSet(METADATA_COLUMNS_TO_KEEP);
		Set<String> factorsToFilter = new HashSet<String>();
		for(String metadata : METADATA_COLUMNS){
			if(!metadataToKeep.contains(metadata))
				factorsToFilter.add(metadata);
		}
		
		// The filter set is always built but applied only when filterMetadata is true, which it is
		// not in this configuration.
		if(filterMetadata)
			System.out.println("The following metadata were removed: " + factorsToFilter.toString());
	
		// import taxon network
		System.out.println("Loading taxon network...");
		GraphDataLinker taxonNetwork = GraphDataLinker.newGraphDataLinker(taxonNetworkLocation);
		System.out.println("Done loading taxon network...");
		
		// parse interaction info file and create visualization
		InteractionInformationPostprocessor postproc = new InteractionInformationPostprocessor();
		postproc.setInputLocation(intInfoResLocation);
		
		// only process interaction info triples for factors not filtered out:
		if(filterMetadata)
			postproc.setFactorsToFilter(factorsToFilter);
		
		// flag whether spearman analysis has been done
		postproc.setHasSpearman(includeSpearman);
		
		// set threshold
		double threshold = 0.025;
		
		// With 0.025, only triplets whose p-value is strictly below it are drawn.
		postproc.setThreshold(threshold);
		
		// load taxon interaction network 
		postproc.setTaxonNetwork(taxonNetwork);
		
		System.out.println("Parsing result...");
		// Must precede visualizeAsNetwork, which reads only the maps filled here. The saved file
		// name joins the descriptor and threshold, giving
		// interaction_info_20_180_SUR_pval0.025.gdl.
		postproc.parse();
		
		// this prepares a new network with three nodes and three arcs per triple of interacting entites.
		GraphDataLinker gdl = postproc.visualizeAsNetwork();
		// save graph
		gdl.save("interaction_info_" + expDescriptor +"_pval" + threshold + ".gdl");
	}

}
