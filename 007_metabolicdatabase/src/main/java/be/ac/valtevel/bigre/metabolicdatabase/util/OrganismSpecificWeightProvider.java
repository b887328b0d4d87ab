package be.ac.valtevel.bigre.metabolicdatabase.util;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.queries.ReactionGetter;
import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeWriter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.WeightProvider;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adds a penalty (weightDifference) to the weight of reactions that are not present in the chosen
 * organisms, or not present in the organism-specific graph, and then moves node weights onto arcs.
 */
public class OrganismSpecificWeightProvider {
	private Set<String> _organisms = new HashSet<String>();
	private HashMap<String, Boolean> _reactionsInOrganisms = new HashMap<String, Boolean>();
	private Data _weightData;
	private Data _weightConfigData;
	private String _exclusionAttribute = "ReferencedObject.PublicId";
	private GraphDataLinker _metabolicGDL;
	
	//organism-specific graph; when a set of organisms is given instead, this is an empty dummy graph
	private GraphDataLinker _orgSpecificGDL;	
	private boolean _weightsProvided = false;

	public boolean doNotHandleHibernateSession = false;
	public double weightDifference = 10; //false reactions get this value added to their weight
	public boolean keggIds = false;
	public boolean biocycIds = false;
	public boolean organismSynonyms = false; //if Organism synonyms are used
	public boolean saveUnmodifiedWeights = false; //if true, the unmodified weights for the graph are saved in a file
	
	/**
	 * 
	 * @param metabolicGDL
	 * @param weightsProvided: whether the graph wights are provided or need to be calculated
	 * @param organisms: set of KEGG organism identifiers for which a pathway needs to be created (e.g. 'eco') 
	 * @param weightConfigData
	 * @param exclusionAttribute : name of attribute on which the elements should be excluded (i.e., which has to be in organism)
	 */
	public OrganismSpecificWeightProvider(GraphDataLinker metabolicGDL, boolean weightsProvided, Set<String> organisms, Data weightConfigData, String exclusionAttribute){
		assert !organisms.isEmpty() : "Given set of organism identifiers is empty!";
		_organisms = organisms; 
		// The dummy graph is never consulted, because a non-empty organism set makes
		// reactionInOrganisms query the database instead.
		_orgSpecificGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
		init(metabolicGDL, weightsProvided, weightConfigData, exclusionAttribute);
	}
	/**
	 * @param metabolicGDL
	 * @param weightsProvided: whether the graph wights are provided or need to be calculated
	 * @param orgSpecificGDL: false reactions are reactions in metabolicGDL that are not present in orgSpecificGDL.
	 * @param weightConfigData
	 * @param exclusionAttribute : name of attribute on which the elements should be excluded (i.e., which has to be in organism)
	 */

	public OrganismSpecificWeightProvider(GraphDataLinker metabolicGDL, boolean weightsProvided, GraphDataLinker orgSpecificGDL, Data weightConfigData, String exclusionAttribute){
		assert orgSpecificGDL != null : "Given organism-specific metabolic graphDataLinker is null!"; 
		assert orgSpecificGDL.getGraph() != null : "Given organism-specific metabolic graphDataLinker does not have a graph!"; 
		_orgSpecificGDL = orgSpecificGDL; 
		_organisms = new HashSet<String>();
		init(metabolicGDL, weightsProvided, weightConfigData, exclusionAttribute);
		// The graph-based mode never queries the database, so no Hibernate session is opened or
		// closed in computeOrganismSpecificWeights.
		doNotHandleHibernateSession = true;
	}
	
	private void init(GraphDataLinker metabolicGDL, boolean weightsProvided, Data weightConfigData, String exclusionAttribute){
		assert metabolicGDL != null : "Given metabolic graphDataLinker is null!"; 
		assert metabolicGDL.getGraph() != null : "Given metabolic graphDataLinker does not have a graph!"; 
		assert weightConfigData != null : "Given weight configuration data is null!";
		assert !exclusionAttribute.equals("") : "Given exclusion attribute is an empty String!"; 		
		_metabolicGDL = metabolicGDL;
		_weightsProvided = weightsProvided;
		_exclusionAttribute = exclusionAttribute;
		_weightConfigData = weightConfigData;
		_weightData = Data.newData("weights data"); //empty data
		setDefaultWeightConfigValues();
	}
	
	private void setDefaultWeightConfigValues(){
		/*
		 * annotations:
		 * prefix "Weight.":
		 * 		Attribute: node attribute on which weights are defined
		 * 		Policy:	policy to compute the weights in case the network has no weights on the nodes
		 * prefix "PARAM:"
		 * 		Inflation_Param
		 * 		ReverseWeights
		 * 		WeightOnNodes
		 * 		
		 */
		//gather weight config parameters
		String defaultWeightAttrib = "Weight";
		String defaultWeightPolicy = "Differential_Connectivity_Weight";
		Double defaultInflationParam = 1.; //no weight modification
		String defaultNodeToArcConversion = "NodeWeightMean"; //or Tail Node
		boolean defaultReverse = false;//if the weights are reversed or not
		boolean defaultOnNodes = false; //by default weights are first calculated on the network and then transferred to the arcs
		
		//set default parameters if necessary
		if(!_weightConfigData.hasAnnotation("PARAM","Weight.Attribute")){
			System.err.println("Given weight config data does not provide weight attribute! Default attribute is "+
					defaultWeightAttrib);
			_weightConfigData.put("PARAM","Weight.Attribute",defaultWeightAttrib);
		}
		if(!_weightConfigData.hasAnnotation("PARAM","Weight.Policy")){
			System.err.println("Given weight config data does not provide weight policy! Default policy is "+
					defaultWeightPolicy);
			_weightConfigData.put("PARAM","Weight.Policy",defaultWeightPolicy);
		}
		if(!_weightConfigData.hasAnnotation("PARAM","NodeToArcConversion")){
			System.err.println("Given weight config data does not provide how to convert node to edge weights! By default, " +
					"conversion is done with method "+defaultNodeToArcConversion);
			_weightConfigData.put("PARAM","NodeToArcConversion",defaultNodeToArcConversion);
		}
		if(!_weightConfigData.hasAnnotation("PARAM","Inflation_Param")){
			if(!_weightsProvided){
				System.err.println("Given weight config data does not provide inflation parameter! Default inflation " +
						"parameter is "+defaultInflationParam);	
			}
			// The inflation default is stored even when weights are provided; only the warning is
			// skipped, since inflation only matters when weights are computed.
			_weightConfigData.put("PARAM","Inflation_Param",defaultInflationParam);
		}
		if(!_weightConfigData.hasAnnotation("PARAM","ReverseWeights")){
			System.err.println("Given weight config data does not provide whether to reverse weights! By default, " +
					"weights are not reversed.");	
			_weightConfigData.put("PARAM","ReverseWeights",defaultReverse);
		}
		if(!_weightConfigData.hasAnnotation("PARAM","WeightOnNodes")){
			System.err.println("Given weight config data does not provide whether to compute node weights! By default, " +
					"edge weights are computed");
			_weightConfigData.put("PARAM","WeightOnNodes",defaultOnNodes);
		}
	}
	
	
	private boolean reactionInOrganisms(String reactionId){
		if(!_reactionsInOrganisms.containsKey(reactionId)){
			// An empty organism set marks the graph-based constructor. The set-based constructor
			// asserts that its set is non-empty.
			if(!_organisms.isEmpty()){ //the reactionVersusOrganism map needs to be built

				Set<String> organismIds = new HashSet<String>();
				ReactionGetter getter = null;
				Reaction reaction = new Reaction();
				Subreaction subreaction = new Subreaction();
				if(keggIds){
					getter = new ReactionGetter(reactionId, "KEGG");
				}else if(biocycIds){
					getter = new ReactionGetter(reactionId, "BioCyc");
				}
				// Exactly one of keggIds or biocycIds must be true; computeOrganismSpecificWeights
				// enforces this before any lookup.
				getter.fetchObjects(); //first get reaction with same source and id
				Set<Object> reactionObjs = getter.getObjects();
				for(Object reactionObj:reactionObjs){
					if(reactionObj instanceof Reaction){
						// A Reaction result replaces the organisms gathered so far, while
						// Subreaction results add to them.
						reaction = (Reaction)reactionObj;//assume only one object returned
						organismIds = MetabolicDBHelperTools.organismSetToStringSet(reaction.getOrganisms(), true, organismSynonyms);
						continue;
					}else if(reactionObj instanceof Subreaction){
						subreaction = (Subreaction)reactionObj;
						for(ReactionVersusSubreaction rVS:subreaction.getReactionVersusSubreaction()){
							// Only reactions linked through the "main" reactant-pair class
							// contribute organisms.
							if(rVS.getRpairClass().equals("main")){
								organismIds.addAll(MetabolicDBHelperTools.organismSetToStringSet(rVS.getReaction().getOrganisms(), true, organismSynonyms));
							}
						}
					}
					
				}
				// If no organism of the reaction is among the requested ones, the reaction counts
				// as false and gets penalized.
				organismIds.retainAll(_organisms); //get intersection
				if(organismIds.isEmpty())
					_reactionsInOrganisms.put(reactionId,false);
				else
					_reactionsInOrganisms.put(reactionId,true);
			}else{ //the information is in the organism-specific graph
				if(_orgSpecificGDL.getGraph().hasNode(reactionId))
					_reactionsInOrganisms.put(reactionId,true);
				else{
					_reactionsInOrganisms.put(reactionId,false);
				}
			}
		}
		// Results are cached per reaction id, so each id is looked up at most once per provider.
		return _reactionsInOrganisms.get(reactionId);
	}
	
	
	/*
	 * Computes the weights of the nodes in the graph based on the given weight policy. The weight is reversed (i.e., 1/x) if reverse=true.
	 */
	private void computeWeights(boolean onNodes, boolean reverse, double inflationFactor){
		/*
		 * attention: the hybrid weight method will overwrite the previously reverse weights. For now, only one call of 
		 * reversing (1/) is allowed! computing the weights should be called with reverse=true. If then more weightproviders are called, which also need
		 * to be reverse, they should be called beforehand with reverse=false! 
		 */
		if(((String)_weightConfigData.getAnnotation("PARAM","Weight.Policy")).equals("Differential_Connectivity_Weight_Hybrid")){
			// The hybrid policy ignores the reverse argument. It stores plain weights under
			// "Weight" and reversed weights under "weight", then unions both into _weightData.
			WeightProvider provider = new WeightProvider(_metabolicGDL,"Differential_Connectivity_Weight","Weight");
			// Inflation is switched on only for factors above 1; the default of 1 leaves weights
			// unchanged.
			Data weightData = provider.computeWeights(onNodes,false, inflationFactor>1 ? true:false);
			provider = new WeightProvider(_metabolicGDL,"Differential_Connectivity_Weight","weight");
			_weightData = provider.computeWeights(onNodes, true, inflationFactor>1 ? true:false); //reverse = true
			_weightData = BranoTix.unionData(_weightData,weightData);
		}else{
			WeightProvider provider = new WeightProvider(_metabolicGDL,
					(String)_weightConfigData.getAnnotation("PARAM","Weight.Policy"),(String)_weightConfigData
					.getAnnotation("PARAM", "Weight.Attribute"));
			_weightData = provider.computeWeights(onNodes, reverse, inflationFactor>1 ? true:false); //weights will be reversed if reverse = true
		}
			
	}
	
	
	/**
	 * Penalizes a single reaction node and stores its weight in _weightData. Nodes that are not
	 * reactions, or that lack the exclusion or weight attribute, are left out of _weightData.
	 */
	private void computeWeightOfNode(Node node, String weightAttribute, boolean reverse){
		String exclusionAttribValue = "";
		double weight = 0;
		if(_metabolicGDL.hasDataAnnotation(node.getIdentifier(), "ObjectType")){
			if(_metabolicGDL.getDataAnnotation(node.getIdentifier(),"ObjectType").equals("Reaction")){
				if(_metabolicGDL.hasDataAnnotation(node.getIdentifier(), _exclusionAttribute)){ //if attribute is not present, weight is not changed --> edge is kept in the map!
					exclusionAttribValue = (String)_metabolicGDL.getDataAnnotation(node.getIdentifier(), _exclusionAttribute);
					if(_metabolicGDL.hasDataAnnotation(node.getIdentifier(), weightAttribute)){
						weight = (Double) _metabolicGDL.getDataAnnotation(node.getIdentifier(), weightAttribute);
						// The penalty is added in the unreversed scale and then reversed again.
						// For example, a stored weight of 0.5 becomes 2, then 12 after adding 10,
						// and is stored as 1/12.
						if(reverse)
							weight = 1/weight;
						if(!reactionInOrganisms(exclusionAttribValue)){
							weight = weight + weightDifference; //false reactions get value added to their weight
							
						}
						if(reverse)
							weight = 1/weight;
						// Replace is used when the computed weights already hold this node, and
						// put is used when the weights were provided rather than computed.
						if(_weightData.hasAnnotation(node.getIdentifier(), weightAttribute))
							_weightData.replace(node.getIdentifier(), weightAttribute, weight);
						else //if the attribute does not exist yet, it is added
							_weightData.put(node.getIdentifier(),weightAttribute, weight); 
					}else{
						System.err.println("Node "+node.getIdentifier()+" does not provide a value for the weight attribute: "+
								weightAttribute+"!");
					}
					}else{
						System.err.println("Node "+node.getIdentifier()+" does not provide a value for the exclusion attribute: "+
								_exclusionAttribute+"!");
					}
			}
		}else{
			System.err.println("Node "+node.getIdentifier()+" does not provide a value for the "+
					"ObjectType"+" attribute!");
		}
	}
	
	/**
	 * Node weights are computed first because the arc loop reads them back from _weightData.
	 */
	private void computeWeightDifferences(String weightAttribute, boolean onNodes, boolean reverse){
		double headNodeWeight = 0;
		double tailNodeWeight = 0;
		double weight = 0;
		String nodeToArcMethod = (String)_weightConfigData.getAnnotation("PARAM", "NodeToArcConversion");

		for(Node node:_metabolicGDL.getGraph().getNodes()){
			computeWeightOfNode(node, weightAttribute, reverse); //adds node weight to _weightData
			if(!_weightData.hasAnnotation(node.getIdentifier(), weightAttribute) && _metabolicGDL.hasDataAnnotation(node.getIdentifier(), weightAttribute))
				_weightData.put(node.getIdentifier(), weightAttribute, (Double) _metabolicGDL.getDataAnnotation(node.getIdentifier(), weightAttribute));
		}
		if(!onNodes){
			for(Arc arc:_metabolicGDL.getGraph().getArcs()){
				Node headNode = _metabolicGDL.getGraph().getHead(arc);
				Node tailNode = _metabolicGDL.getGraph().getTail(arc);
				// Both end nodes must have a weight in _weightData, or the unboxing fails.
				headNodeWeight = (Double) _weightData.getAnnotation(headNode.getIdentifier(),weightAttribute);
				tailNodeWeight = (Double) _weightData.getAnnotation(tailNode.getIdentifier(),weightAttribute);
				if(nodeToArcMethod.equals("NodeWeightMean")){ //assign weight through the mean of the adjacent nodes
					if(!reverse)
						weight = (headNodeWeight + tailNodeWeight)/2;
					else{
						// For reversed weights, the mean is taken in the original scale. Head 0.5
						// and tail 0.25 become 2 and 4, which gives a mean of 3 and an arc weight
						// of 1/3.
						headNodeWeight = 1/headNodeWeight; //reversed back for setting mean
						tailNodeWeight = 1/tailNodeWeight;
						weight = (headNodeWeight + tailNodeWeight)/2;
						weight = 1/weight; //reversed back
					}
				}else if(nodeToArcMethod.equals("TailNodeWeights")){
					// With TailNodeWeights the arc takes only the weight of its tail node, so arc
					// direction matters.
					weight = tailNodeWeight;
				}else{
					throw new IllegalArgumentException("Given node to arc conversion method ("+nodeToArcMethod+") not known! Please use "+
							"NodeWeightMean or TailNodeWeights.");
				}
				
				_weightData.put(arc.getIdentifier(),weightAttribute,weight);
			}
		}		
	}

	
	/**
	 * adds the false reaction attribute in the weight data,
	 * looks at the weight of the nodes in the graph, and fills the edge attributes
	 */
	public void computeOrganismSpecificWeights(){
		// The ids must be either KEGG or BioCyc, never both and never neither, because
		// reactionInOrganisms picks the database source from them.
		if(!keggIds && !biocycIds || keggIds && biocycIds)
			throw new IllegalArgumentException("Specify whether the metabolic graph provides kegg or biocyc identifiers!");

		String weightAttribute = (String)_weightConfigData.getAnnotation("PARAM","Weight.Attribute");	
		String weightPolicy = (String)_weightConfigData.getAnnotation("PARAM","Weight.Policy");	
		boolean onNodes = (Boolean)_weightConfigData.getAnnotation("PARAM", "WeightOnNodes");
		boolean reverse = (Boolean)_weightConfigData.getAnnotation("PARAM", "ReverseWeights");
		double inflationFactor = (Double)_weightConfigData.getAnnotation("PARAM", "Inflation_Param");
		// Weights are computed on nodes and attached to the metabolic graph, because
		// computeWeightOfNode reads them from _metabolicGDL.
		if(!_weightsProvided){ //features generate the weight attribute
			computeWeights(true,reverse,inflationFactor); //on nodes, reverse=reverse weights, adds inflation param
			_metabolicGDL.addData(_weightData);
		}
		
		/*****************  Save the unmodified weights  ******************/
		if(saveUnmodifiedWeights){			
			//save the data that contains the unmodified weight attribute
			Data tmpWeights = BranoTix.copyData(_weightData, _weightData.getIdentifier(), "");
			String networkName =_metabolicGDL.getGraph().getIdentifier()+"_unmodifiedWeights.txt"; 
			
			//now set the weight to which the false reaction increase has to be added
			computeWeights(onNodes, reverse , inflationFactor); 
	
			//now write out the original weights (attribute = Weight)
			ArrayList<String> attribs = new ArrayList<String>();
			// Only the "Weight" attribute is exported, so with a different configured attribute
			// this file holds no values.
			attribs.add("Weight");
			AttributeWriter writer = new AttributeWriter(_weightData, attribs);
			writer.exportToAttributeFile(networkName);
			
			//reset _weightData to its initial value (will be annotated with the extra false reaction increase later)
			_weightData = tmpWeights;
		}
		/*********************************************************************************************************/

		try {
			if(!doNotHandleHibernateSession)
				InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			// The hybrid policy penalizes both attributes: "Weight" in the plain scale and
			// "weight" in the reversed scale, always on arcs.
			if(weightPolicy.equals("Differential_Connectivity_Weight_Hybrid")){
				computeWeightDifferences("Weight", false, false);
				computeWeightDifferences("weight", false, true); //reverse = true
			}else
				computeWeightDifferences(weightAttribute, onNodes, reverse);
			if(!doNotHandleHibernateSession)
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
			
		} catch (RuntimeException e) {
			// A runtime failure is printed and rethrown, and the finally block still closes
			// the session factory.
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the shared session factory happens after every call in set-based mode,
			// including calls that failed.
			if(!doNotHandleHibernateSession)
				InitSessionFactory.close();
		}
	}
	
	
	/*
	 * annotates arcs, and corresponding to this, the nodes with the new weight attribute and writes the new weight annotation to the specified file
	 */
	public void writeWeightsToFile(String weightFileName){
		List<String> weightAttributes = new ArrayList<String>();
		boolean onNodes = (Boolean)_weightConfigData.getAnnotation("PARAM", "WeightOnNodes");
		String weightPolicy = (String)_weightConfigData.getAnnotation("PARAM","Weight.Policy");			

		if(weightPolicy.equals("Differential_Connectivity_Weight_Hybrid")){
			weightAttributes.add("Weight");
			weightAttributes.add("weight");
		}else{
			String weightAttribute = (String)_weightConfigData.getAnnotation("PARAM","Weight.Attribute");	
			weightAttributes.add(weightAttribute);			
		}
		
		GraphDataLinker weightGDL = GraphDataLinker.newGraphDataLinker(_metabolicGDL.getGraph());
		weightGDL.addData(_weightData);
		AttributeWriter writer = new AttributeWriter(weightGDL,weightAttributes);
		// Only one kind of element is written: nodes when weights stay on nodes, otherwise arcs.
		if(onNodes)
			writer.nodesOnly = true;
		else
			writer.arcsOnly = true;
		writer.graphElementsOnly = true; //only graph nodes and arcs have to appear in the weights file
		writer.exportToAttributeFile(weightFileName);
		
	}

	/**
	 * @return the weights that are modified by adding the false reaction increase.
	 */
	public Data getWeightData() {
		// This holds the penalized weights, not the ones attached to _metabolicGDL by
		// computeOrganismSpecificWeights.
		return _weightData;
	}


	public static void main(String[] args){

		String orgSpecificMetabolicLocation = "/Users/example/Documents/Graphs/sce_KEGG46_rpair_undirected.txt";
		String metabolicLocation = "/Users/example/workspace/metabolicpathfinding/networks/RPAIRGraph_allRPAIRs_undirected_KEGG_v49.txt";

		GraphFlatFileImporter importer = new GraphFlatFileImporter(orgSpecificMetabolicLocation);
		importer.parse();
		GraphDataLinker orgSpecificMetabolicGDL = importer.getParsedGraphDataLinker();
		importer = new GraphFlatFileImporter(metabolicLocation);
		importer.parse();
		GraphDataLinker metabolicGDL = importer.getParsedGraphDataLinker();
		String exclusionAttrib = "ExclusionAttribute";
		Set<String> organisms = new HashSet<String>();
		Data configData = Data.newData("weight config data");
		configData.put("PARAM", "Weight.Policy", "Differential_Connectivity_Weight");
		String weightFileName = "TestWeightFile.txt";
		
		OrganismSpecificWeightProvider provider;
		// The graph-based constructor is used here, so the empty organism set is never queried.
		provider = new OrganismSpecificWeightProvider(metabolicGDL, false, orgSpecificMetabolicGDL, configData,
				exclusionAttrib);
		provider.keggIds = true;
		provider.saveUnmodifiedWeights = false;
		provider.computeOrganismSpecificWeights();
		provider.writeWeightsToFile(weightFileName);
	}
}
