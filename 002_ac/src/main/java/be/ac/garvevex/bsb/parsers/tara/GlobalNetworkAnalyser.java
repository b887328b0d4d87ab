/*
 * Analyses a co-occurrence network held as a GraphDataLinker. It counts arcs by interaction type,
 * prints global network properties, searches MCL inflation values for the highest modularity,
 * partitions the network and labels nodes by domain. All instance methods share the _globalNetwork
 * field. computeOptimalPosModularity and clusterNetwork replace that field with a copresence-only
 * or partitioned network, so any later call sees the reduced network. The inner TableParser turns
 * tab-delimited edge tables into maps from edge keys to groups, and printOceanStats matches those
 * keys against arc identifiers.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.cooccurrence.analysis.LinearRegression;
import be.ac.garvevex.bsb.cooccurrence.analysis.NetworkPropertiesCalculator;
import be.ac.garvevex.bsb.cooccurrence.analysis.OptimalClusteringFinder;
import be.ac.garvevex.bsb.cooccurrence.branotix.CooccurrenceNetworkTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphPartitioner;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphPropertiesViaIgraphProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.NaNTreatment;
import be.ac.garvevex.bsb.cooccurrence.measures.NaNTreatmentProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.cooccurrence.util.VectorToolsProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Holds the network under analysis plus flags that steer computeProperties and whether clustering
 * and domain labelling drop helper attributes.
 */
public class GlobalNetworkAnalyser {
	
	/**
	 * Network read by every instance method; computeOptimalPosModularity, clusterNetwork and
	 * setGlobalNetwork overwrite it in place.
	 */
	private GraphDataLinker _globalNetwork;
	
	/**
	 * Slash-separated identifiers of environmental-parameter nodes. colorDomainsInNetwork splits
	 * this on "/" into a set and labels any node whose identifier is in it as environmental,
	 * checked before the phage prefix and lineage lookups.
	 */
	public static String ENV_PARAMS = "FLAG-SEASON-1-4-Spring-Summer-Autumn-Winter/Lyapunov-exp/Mean-Depth-MLD-Sigma-m/Mean-Depth-MLD-Temp-m/" +
			"Mean-Depth-Max-Fluo-m/Mean-Depth-Max-N2-m/" +
			"Mean-Depth-Max-O2-m/Mean-Depth-Min-O2-m/Mean-Depth-Nitrocline-m/Mean-Angular-scattering-coef-at-117-470-nm-adj-in-situ-dark-m-1-Sr-1/" +
			"Mean-Chloro-HPLC-adjusted-mg-Chl-m3/" +
			"Mean-Density-sigma-theta-Kg-m^3/Mean-Depth-salt-water-m/" +
			"Mean-Fcdom-factory-ppb-QSE/Mean-Lat/Mean-Long/Mean-Nitrates-adjusted-Mol-L/Mean-Oxygen-adjusted-umol-Kg/" +
			"Mean-Part-backscattering-coef-470-nm-adj-in-situ-dark-m-1/" +
			"Mean-Pressure-Digiquartz-db/" +
			"Mean-Salinity-PSU/Mean-Temperature-ITS-90-deg-C/" +
			"Mean-bbp470-adj-in-situ-dark-m-1/"+
			"Mean-beam-attenuation-coef-660-nm-adjusted-deep-zero-m-1/NO2/NO2NO3/Okubo-Weiss/PO4/SEASON-PART-1-3-early-middle-late/" +
			"SI/grad-SST-adv/retention";
	
	
	/**
	 * When true, computeProperties gets path length, betweenness and diameter from igraph over an
	 * R connection instead of from NetworkPropertiesCalculator.
	 */
	public boolean slowPropsWithIgraph = false;
	
	/**
	 * When true, computeProperties stops after the four counts and the percentage, so only five
	 * values are printed under the ten-column header.
	 */
	public boolean test = false;
	
	/**
	 * When true, clusterNetwork and colorDomainsInNetwork remove the attributes they name from the
	 * network they keep.
	 */
	public boolean cleanAttribs = false;
	
	/**
	 * Prints the top n hub nodes and exports them to resFile if a file is given
	 */
	public void listTopNHubNodes(int n, boolean posOnly, boolean negOnly, String resFile){
		NetworkPropertiesCalculator networkPropsCalculator = new NetworkPropertiesCalculator(this.getGlobalNetwork());
		String res = networkPropsCalculator.getTopNConnectedNodes(n, posOnly, negOnly, "interactionType");
		System.out.println(res);
		// An empty resFile means print only; the string must not be null because isEmpty is called
		// on it.
		if(!resFile.isEmpty()){
			IOTools.exportStringToFile(res, resFile);
		}
	}
	
	/**
	 * Counts arcs whose "interactionType" values contain mutualExclusion but not copresence, and
	 * separately copresence-only arcs. Arcs with both or neither value are printed, and arcs
	 * lacking the attribute go to stderr; those arcs fall in neither count. Printing the arc total
	 * next to neg+pos shows how many were unclassified, e.g. 100 arcs with 60 negative and 38
	 * positive leaves 2. Only the negative count is returned.
	 */
	public static int getNumberOfMutualExclusionEdges(GraphDataLinker network){
		int numNegEdges = 0;
		int numPosEdges = 0;
		Collection<String> interactionTypes = new HashSet();
		
		for(Arc arc : network.getGraph().getArcs()){
			if(!network.hasDataAnnotation(arc.getIdentifier(), "interactionType")){
				System.err.println("Edge " + arc.getIdentifier() + " has no value for attribute " + "interactionType");
			}
			else{
				// An attribute value can hold several interaction types, so it is read as a
				// collection and tested for each type.
				interactionTypes = GraphAttributeTools.getAttributeValueAsACollection(network, arc.getIdentifier(), "interactionType");
				if(interactionTypes.isEmpty()){
					System.err.println("No interaction type value for arc " + arc.getIdentifier());
				}
				if(interactionTypes.contains("mutualExclusion") && !interactionTypes.contains("copresence")){
					numNegEdges++;
				}
				else if(interactionTypes.contains("copresence") && !interactionTypes.contains("mutualExclusion")){
					numPosEdges++;
				}
				else{
					System.out.println("edge " + arc.getIdentifier() + " has " + interactionTypes);
				}
			}
		}
		System.out.println(numNegEdges + " exclusion edges found.");
		System.out.println(numPosEdges + " copresence edges found.");
		System.out.println(network.getGraph().getNumArcs());
		System.out.println(numNegEdges + numPosEdges);
		return numNegEdges;
	}
	
	/**
	 * Builds one row of numbers in header order: nodes, arcs, positive arcs, negative arcs,
	 * percentage positive, then the slow properties. The order of the first four adds matters
	 * because positions 2 and 3 are read back as the positive and negative counts.
	 */
	public void computeProperties(){
		List<Double> networkProps = new ArrayList<Double>();
		String header = "nodes\tarcs\tpositive arcs\tnegative arcs\tpercentage of positive arcs\taverage path length\tbetweenness\tdiameter\taverage clustering coefficient" +
				"\tadjusted R2 of power law fit to node degree distribution" + "\n";
		
		networkProps.add(Integer.valueOf(this.getGlobalNetwork().getGraph().getNumNodes()).doubleValue());
		networkProps.add(Integer.valueOf(this.getGlobalNetwork().getGraph().getNumArcs()).doubleValue());
		networkProps.add(Integer.valueOf(CooccurrenceNetworkTools.getNumberOfCopresenceEdges(this.getGlobalNetwork())).doubleValue());
		networkProps.add(Integer.valueOf(CooccurrenceNetworkTools.getNumberOfMutualExclusionEdges(this.getGlobalNetwork())).doubleValue());
		
		double posArcNumber = networkProps.get(2);
		double negArcNumber = networkProps.get(3);
		// The percentage is taken over classified arcs only, not all arcs: 30 positive and 70
		// negative give one percent = 1.0 and a percentage of 30. With no classified arcs it
		// becomes 0/0, i.e. NaN.
		double onePercentOfTotalArcNumber = (posArcNumber + negArcNumber) / 100;
		double posArcPercentage = posArcNumber / onePercentOfTotalArcNumber;
		networkProps.add(posArcPercentage);
		
		if(!test){
			NetworkPropertiesCalculator networkPropsCalculator = new NetworkPropertiesCalculator(this.getGlobalNetwork());
			
			if(slowPropsWithIgraph){
				// The flag is set before the connection is requested, so it is already in place
				// when getInstance runs.
				RConnectionProvider.LOAD_IGRAPH = true;
				RConnection rConnection = null;
				try {
					rConnection = RConnectionProvider.getInstance();
					// The network is copied into igraph once; the three queries that follow all
					// run against that copy on the same connection.
					GraphPropertiesViaIgraphProvider.transferNetworkToIgraph(this.getGlobalNetwork(),false, rConnection, ToolBox.getCurrentDir());
					System.out.println("Calculating average path length with igraph...");
					networkProps.add(GraphPropertiesViaIgraphProvider.getAveragePathLength(rConnection));
					System.out.println("Calculating betweenness with igraph...");
					networkProps.add(GraphPropertiesViaIgraphProvider.getBetweenness(rConnection));
					System.out.println("Calculating diameter with igraph...");
					networkProps.add(GraphPropertiesViaIgraphProvider.getDiameter(rConnection));
				} catch (RserveException e) {
					e.printStackTrace();
				} catch (REXPMismatchException e) {
					e.printStackTrace();
				}
				// Columns igraph could not deliver are printed as NaN so later values stay under their header.
				while(networkProps.size() < 8){
					networkProps.add(Double.NaN);
				}
			}
			else{
				System.out.println("Calculating average path length...");
				networkProps.add(networkPropsCalculator.calculateAveragePathLength());
				System.out.println("Calculating betweenness...");
				networkProps.add(networkPropsCalculator.calculateBetweenness());
				System.out.println("Calculating diameter...");
				networkProps.add(networkPropsCalculator.calculateDiameter());
			}
			System.out.println("Calculating clustering coefficient...");
			
			// The clustering coefficient always comes from NetworkPropertiesCalculator, even in
			// the igraph branch, which is why the calculator is built before the branch.
			networkProps.add(networkPropsCalculator.calculateClusterCoefficient());
			
			// These settings go on the shared NaNTreatmentProvider singleton, so they also apply
			// to any later caller in the same process.
			NaNTreatmentProvider.getInstance().setTreatmentStrategy(NaNTreatment.PAIRWISE_NA_OMIT);
			NaNTreatmentProvider.getInstance().setRequiredNaNFreeNumber(2);
			LinearRegression linReg = new LinearRegression();
			try {
				linReg.setRConnection(RConnectionProvider.getInstance());
			} catch (RserveException e) {
				e.printStackTrace();
			}
			// The first vector of the distribution becomes X and the second Y, both log base 2. A
			// power law y = c·x^k becomes the line log y = log c + k·log x, so the fit, with a
			// free intercept, tests how well the degrees follow a power law.
			List<DoubleMatrix1D> degreeDistrib = networkPropsCalculator.getDegreeDistribution();
			linReg.setX(VectorToolsProvider.logEntries(degreeDistrib.get(0), 2.0));
			linReg.setY(VectorToolsProvider.logEntries(degreeDistrib.get(1), 2.0));
			linReg.setInterceptZero(false);
			System.out.println("Calculating regression coefficient...");
			linReg.doLinearRegression();
			// The adjusted R² is the tenth column; the p-value is only printed, not stored in the
			// row.
			networkProps.add(linReg.getRSquareAdj());
			System.out.println("P-value of linear regression " + linReg.getPVal());
		}
		
		System.out.println("Properties of network " + this.getGlobalNetwork().getGraph().getIdentifier() + ": ");
		System.out.println(header);
		// Values are printed tab-separated in list order with no closing newline.
		for(double prop : networkProps){
			System.out.print(prop + "\t");
		}
	}
	
	/**
	 * Keeps only copresence arcs, replacing the stored network, and runs unweighted local MCL for
	 * each inflation value. It then reports the inflation with the highest modularity and writes
	 * the results to resultFile.
	 */
	public void computeOptimalPosModularity(String resultFile){
		System.out.println("Searching for inflation parameter associated with optimal modularity...");
		
		this.setGlobalNetwork(GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(
				this.getGlobalNetwork(), "interactionType", "copresence",
				true));
		System.out.println("Positive edges: " + this.getGlobalNetwork().getGraph().getNumArcs());
		OptimalClusteringFinder optimumFinder = new OptimalClusteringFinder(this.getGlobalNetwork());
		
		optimumFinder.setWeightedMCL(false);
		optimumFinder.setMclRemote(false);
		
		// Apply MCL with various inflation parameters.
		optimumFinder.getMclValues().add(1.1);
		optimumFinder.getMclValues().add(1.2);
		optimumFinder.getMclValues().add(1.3);
		optimumFinder.getMclValues().add(1.4);
		optimumFinder.getMclValues().add(1.5);
		optimumFinder.getMclValues().add(1.6);
		optimumFinder.getMclValues().add(1.7);
		optimumFinder.getMclValues().add(1.8);
		optimumFinder.getMclValues().add(1.9);
		optimumFinder.getMclValues().add(2.0);
		optimumFinder.getMclValues().add(2.2);
		optimumFinder.getMclValues().add(2.4);
		optimumFinder.getMclValues().add(2.6);
		optimumFinder.getMclValues().add(2.8);
		optimumFinder.getMclValues().add(3.0);
		optimumFinder.getMclValues().add(3.4);
		optimumFinder.getMclValues().add(3.8);
		optimumFinder.getMclValues().add(4.2);
		optimumFinder.getMclValues().add(4.6);
		optimumFinder.getMclValues().add(5.0);
		optimumFinder.findOptimalClustering();
		
		// The three vectors are read by shared index, relying on the finder filling modularities
		// and cluster numbers in the same order as the inflation list.
		DoubleMatrix1D mclValues = new DenseDoubleMatrix1D(ArrayTools.toArray_2(optimumFinder.getMclValues()));
		DoubleMatrix1D modularities = new DenseDoubleMatrix1D(ArrayTools.toArray_2(optimumFinder.getModularities()));
		DoubleMatrix1D clusters = new DenseDoubleMatrix1D(optimumFinder.getClusterNumber().size());
		for(int index = 0; index < clusters.size(); index++){
			clusters.set(index, optimumFinder.getClusterNumber().get(index).intValue());
		}
		
		// The best value starts at 0, so only a positive modularity can win; if none is positive,
		// inflation and cluster number are reported as 0. The strict > keeps the first of equal
		// maxima: modularities 0.3, 0.5, 0.5 select the second inflation.
		double maxModularity = 0;
		double optimalInflation = 0;
		double optimalClusterNumber = 0;
		
		for(int index = 0; index < modularities.size(); index++){
			if(modularities.get(index) > maxModularity){
				maxModularity = modularities.get(index);
				optimalInflation = mclValues.get(index);
				optimalClusterNumber = clusters.get(index);
			}
		}
		System.out.println("Optimal inflation parameter="+optimalInflation+", giving maximal modularity of " + maxModularity + ".");
		final String linebreak = "\n";			
		String mclResults = "MCL Results for network " + this.getGlobalNetwork().getGraph().getIdentifier() + linebreak;
		mclResults += "Inflation values="+mclValues.toString()+linebreak;
		mclResults += "Modularities="+modularities.toString()+linebreak;
		mclResults += "Cluster numbers="+clusters.toString()+linebreak;
		mclResults += "Largest modularity="+maxModularity+linebreak;
		mclResults += "Optimal inflation="+optimalInflation+linebreak;
		mclResults += "Cluster number of optimal inflation="+optimalClusterNumber+linebreak;	
		System.out.println(mclResults);
		IOTools.exportStringToFile(mclResults, resultFile);
	}
	
	/**
	 * Optionally reduces the network to copresence arcs named by interactionTypeAttrib, then
	 * partitions it with the leading-eigenvector method. The partitioner's input graph, which now
	 * carries the cluster data, becomes the stored network and is saved when a path is given.
	 */
	public void clusterNetwork(String clusteredNetworkLocation, String interactionTypeAttrib, boolean pos){
		if(pos){
			this.setGlobalNetwork(GraphDataLinkerTools.getGraphDataLinkerFromArcsSharingAttribValue(
					this.getGlobalNetwork(), interactionTypeAttrib, "copresence", true));
			System.out.println("Positive edges: " + this.getGlobalNetwork().getGraph().getNumArcs());
		}
		GraphPartitioner graphClus = new GraphPartitioner(this.getGlobalNetwork());
		graphClus.setDoLocal(true);
		graphClus.setParseIntraEdges(true);
		graphClus.setFast(true);
		graphClus.setClusterMethod(GraphPartitioner.LEADING_EV);
		graphClus.partitionGraph();
		System.out.println(graphClus.toString()); // Clustering statistics
		
		if(this.cleanAttribs){
			// Attributes are removed before the graph is stored and saved, so neither the field
			// nor the file keeps them.
			GraphAttributeTools.removeAttribute(graphClus.getInputGraph(), "qval");
			GraphAttributeTools.removeAttribute(graphClus.getInputGraph(), "scores");
			GraphAttributeTools.removeAttribute(graphClus.getInputGraph(), "network");	
		}
		
		// We add the cluster data
		this._globalNetwork = graphClus.getInputGraph();
		// An empty path skips saving; the clustered network is still kept in the field.
		if(!clusteredNetworkLocation.isEmpty()){
			graphClus.getInputGraph().save(clusteredNetworkLocation);
		}
	}
	
	
	/**
	 * Works in two passes. The first gives every node a "status" attribute from the env-parameter
	 * set, the "ph-" prefix or its lineage from the two-column file (id, lineage). The second
	 * reads that status at both ends of each arc to count domain pairs, overall and for copresence
	 * arcs.
	 */
	public void colorDomainsInNetwork(String lineageLocation, String interactionTypeAttrib){
		String nodeTypeAttrib = "status";
		Set<String> envParams = DiverseTools.stringToSet(ENV_PARAMS, "/");
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(lineageLocation);
		parser.setKeyColumn(0);
		parser.setValueColumn(1);
		Map<String, String> idVsLineage = parser.parse();
		System.out.println("Loaded " + idVsLineage.keySet().size() + " lineages.");
		
		String statusAttribVal = "";
		String lineageOfNode = "";
		int phageCounter = 0;
		int eukCounter = 0;
		int archCounter = 0;
		int bacCounter = 0;
		int envCounter = 0;
		int unknownCounter = 0;
		int noLineageCounter = 0;
		
		Map<String,Integer> domainCombi = new HashMap();
		Map<String,Integer> posDomainCombi = new HashMap();
		
		// Each node goes to exactly one counter, so the printed Sum equals the node count. A
		// lineage naming more than one domain is labelled by the first match in the order
		// Eukaryota, Bacteria, Archaea.
		for(Node node : _globalNetwork.getGraph().getNodes()){
			if(envParams.contains(node.getIdentifier())){
				envCounter++;
				statusAttribVal = GlobalNetworkCytoscapeNodeAndEdgeListGenerator.ENV_STATUS;
			}
			else if(node.getIdentifier().startsWith("ph-")){
				phageCounter++;
				statusAttribVal = GlobalNetworkCytoscapeNodeAndEdgeListGenerator.PHAGE_STATUS;
			}
			else if(idVsLineage.containsKey(node.getIdentifier())){
				lineageOfNode = idVsLineage.get(node.getIdentifier());
				if(lineageOfNode.contains("Eukaryota")){
					statusAttribVal = GlobalNetworkCytoscapeNodeAndEdgeListGenerator.EUK_STATUS;
					eukCounter++;
				}
				else if(lineageOfNode.contains("Bacteria")){
					bacCounter++;
					statusAttribVal = GlobalNetworkCytoscapeNodeAndEdgeListGenerator.BACTERIA_STATUS;
				}
				else if(lineageOfNode.contains("Archaea")){
					statusAttribVal = GlobalNetworkCytoscapeNodeAndEdgeListGenerator.ARCHAON_STATUS;
					archCounter++;
				}
				else{
					System.err.println("Unknown domain in lineage " + lineageOfNode + " for node " + node.getIdentifier() + "!");
					unknownCounter++;
					statusAttribVal = "unknown";
				}
			}
			else{
				noLineageCounter++;
				statusAttribVal = "unknown";
				System.err.println("Lineage of node " + node.getIdentifier() + "not available!");
			}
			
			// The status goes into the first Data of the linker; the arc pass relies on every node
			// having one, since it calls toString on the annotation.
			_globalNetwork.getDatas().get(0).put(node.getIdentifier(), nodeTypeAttrib, statusAttribVal);
		}
		
		String domainCombiOfArc = "";
		String revDomainCombiOfArc = "";
		String headDomain = "";
		String tailDomain = "";
		String interactionType = "";
		
		// Count domain combinations
		for(Arc arc : _globalNetwork.getGraph().getArcs()){
			headDomain = _globalNetwork.getDataAnnotation(_globalNetwork.getGraph().getHead(arc).getIdentifier(),nodeTypeAttrib).toString();
			tailDomain = _globalNetwork.getDataAnnotation(_globalNetwork.getGraph().getTail(arc).getIdentifier(),nodeTypeAttrib).toString();
			// The pair is built as tail-head with its reverse beside it, so a pair is counted
			// under one key whatever its orientation. If Y-X is seen first, a later X-Y arc adds
			// to Y-X; same-domain pairs such as X-X give identical keys.
			domainCombiOfArc = tailDomain+"-"+headDomain;
			revDomainCombiOfArc = headDomain+"-"+tailDomain;
			if(!domainCombi.containsKey(domainCombiOfArc)&&!domainCombi.containsKey(revDomainCombiOfArc)){
				domainCombi.put(domainCombiOfArc, 1);
			}
			else if (!domainCombi.containsKey(domainCombiOfArc)){
				domainCombi.put(revDomainCombiOfArc, domainCombi.get(revDomainCombiOfArc)+1);
			}
			else{
				domainCombi.put(domainCombiOfArc, domainCombi.get(domainCombiOfArc)+1);
			}
			interactionType = CooccurrenceNetworkTools.getInteractionType(this.getGlobalNetwork(), arc.getIdentifier(), interactionTypeAttrib, false);
			if(interactionType.equals("copresence")){
				if(!posDomainCombi.containsKey(domainCombiOfArc)&&!posDomainCombi.containsKey(revDomainCombiOfArc)){
					// domainCombi was updated just above, so it already holds one orientation.
					// Using that same key keeps posDomainCombi aligned with domainCombi for the
					// print loop; pairs without a copresence arc print null.
					posDomainCombi.put(domainCombi.containsKey(domainCombiOfArc) ? domainCombiOfArc : revDomainCombiOfArc, 1);
				}
				else if (!posDomainCombi.containsKey(domainCombiOfArc)){
					posDomainCombi.put(revDomainCombiOfArc, posDomainCombi.get(revDomainCombiOfArc)+1);
				}
				else{
					posDomainCombi.put(domainCombiOfArc, posDomainCombi.get(domainCombiOfArc)+1);
				}
			}
		}
		for(String combi : domainCombi.keySet()){
			System.out.println("Counts for " + combi + "=" + domainCombi.get(combi));
			System.out.println("Positive counts for " + combi + "=" + posDomainCombi.get(combi));
		}
		// Each arc adds exactly 1 to one key, so this sum equals the number of arcs.
		int edgeSum = 0;
		for(String combi : domainCombi.keySet()){
			edgeSum += domainCombi.get(combi);
		}
		System.out.println("Sum of domain combinations: " + edgeSum);
		
		System.out.println("The network has " + this.getGlobalNetwork().getGraph().getNumNodes() + " nodes.");
		System.out.println("There are " + eukCounter + " eukaryotes.");
		System.out.println("There are " + archCounter + " archaea.");
		System.out.println("There are " + bacCounter + " bacteria.");
		System.out.println("There are " + phageCounter + " phages.");
		System.out.println("There are " + envCounter + " env factors.");
		System.out.println("There are " + unknownCounter + " nodes of unknown status given lineage.");
		System.out.println("There are " + noLineageCounter + " nodes without lineage.");
		System.out.println("Sum: " + (eukCounter+archCounter+bacCounter+phageCounter+envCounter+unknownCounter+noLineageCounter));
	
		if(this.cleanAttribs){
			// Attributes are removed only after both passes, so they are still present while
			// statuses and pairs are counted.
			GraphAttributeTools.removeAttribute(this._globalNetwork, "methodname_score");	
			GraphAttributeTools.removeAttribute(this._globalNetwork, "source.matrix");
		}
	}
	
	
	/**
	 * Inner, non-static parser, so it needs an enclosing GlobalNetworkAnalyser. It reads
	 * tab-delimited rows of two node names with an optional third group column and stores each row
	 * as "a->b" and "b->a", so a lookup matches either orientation. If edgeFormat is false, the
	 * third column is appended to both keys as "-value".
	 */
	public class TableParser extends GenericDelimFlatFileParser{

		public Set<String> items = new HashSet();
		public Map<String,Set<String>> edgeVsGroups = new HashMap();
		public Map<String,Set<String>> groupVsEdges = new HashMap();
		public boolean edgeFormat = false;
		public boolean parseGroups = false;
		public int counter = 0;
		
		public TableParser() {
			super.init();
		}

		public void parse() {
			super.setInputDelimiter("\t");
			super.goThroughLines();
		}
		
		protected String processLine(String line) {
			// Comment lines and header lines starting with "node1" or "source" are skipped.
			if(!line.startsWith("#") && !line.startsWith("node1") && !line.startsWith("source")){
				String[] splitted = line.split(this.getInputDelimiter());
				String sample1 = splitted[0];
				String sample2 = splitted[1];
				String medi = "";
				String forwardItem = sample1+"->"+sample2;
				String reverseItem = sample2+"->"+sample1;
				// The third column is read when keys need it (edgeFormat false) or when groups are
				// wanted; in edge format without parseGroups, only the two names are used.
				if(!edgeFormat||parseGroups){
					medi = splitted[2];
					if(!edgeFormat){
						forwardItem += "-"+medi;
						reverseItem += "-"+medi;
					}
					Set<String> groups = new HashSet();
					// A bracketed value such as "[X, Y]" loses its brackets and splits on ", "
					// into {X, Y}; any other value is one group.
					if(medi.startsWith("[")){
						medi = medi.replace("[", "");
						medi= medi.replace("]", "");
						groups = DiverseTools.stringToSet(medi, ", ");
					}
					else{
						groups.add(medi);
					}
					// Forward and reverse keys are always inserted together and first share the
					// same set object, so a repeated pair merges its new groups into one set seen
					// under both keys.
					if(edgeVsGroups.containsKey(forwardItem)){
						edgeVsGroups.get(forwardItem).addAll(groups);
						edgeVsGroups.get(reverseItem).addAll(groups);
					}
					else{
						edgeVsGroups.put(forwardItem, groups);
						edgeVsGroups.put(reverseItem, groups);
					}
					
					// Per group only the forward key is stored, and it is skipped when the reverse
					// is already there, so a pair listed in both directions appears once per
					// group.
					String edgeToPlace = forwardItem;
					for(String group : groups){		
						if(groupVsEdges.containsKey(group)){
								if(!groupVsEdges.get(group).contains(reverseItem)){
									groupVsEdges.get(group).add(edgeToPlace);
								}
						}
						else{
							Set<String> edges = new HashSet();
							edges.add(edgeToPlace);
							groupVsEdges.put(group, edges);
						}
					}
				}
				// Counts data rows read, including repeated pairs, not distinct items.
				counter++;
				this.items.add(forwardItem);
				this.items.add(reverseItem);
			}
				
			return "";
		}	
	}
	
	/**
	 * Parses the file in edge format with groups, so keys are "a->b" and the map holds each edge
	 * twice, hence the halved count. Only arcs whose identifier equals a parsed key are counted
	 * per group; an arc with groups {X, Y} adds 2 to the redundant count and 1 to each of X and Y.
	 */
	public void printOceanStats(String oceanDrivenEdgeFileLocation, boolean exportMEDI){
		Map<String,Integer> oceanVsCount = new HashMap();
		Set mediEdges = new HashSet<>();
		int redundantOceanCount = 0;
		TableParser parser = new TableParser();
		parser.setInputLocation(oceanDrivenEdgeFileLocation);
		parser.parseGroups = true;
		parser.edgeFormat = true;
		parser.parse();
		System.out.println("Parsed " + (parser.edgeVsGroups.keySet().size()/2) + " non-redundant ocean-driven edges.");
		Set<String> oceans = new HashSet();
		for(Arc arc : this._globalNetwork.getGraph().getArcs()){
			// Reset for each arc so a group set is never carried over from the previous arc.
			oceans = new HashSet();
			if(parser.edgeVsGroups.containsKey(arc.getIdentifier())){
				oceans = parser.edgeVsGroups.get(arc.getIdentifier());
				redundantOceanCount += oceans.size();
				for(String ocean : oceans){
					// With exportMEDI, arcs with any group containing "MEDI" are collected and
					// later written to mediEdges.txt in the working directory.
					if(exportMEDI&&ocean.contains("MEDI")){
						mediEdges.add(arc.getIdentifier());
					}
					if(!oceanVsCount.containsKey(ocean)){
						oceanVsCount.put(ocean, 1);
					}
					else{
						oceanVsCount.put(ocean, oceanVsCount.get(ocean)+1);
					}
				}
			}
		}
		System.out.println("Redundant ocean edge count (counting edges driven by more than one ocean several times:) " + redundantOceanCount);
		for(String ocean : oceanVsCount.keySet()){
			System.out.println(ocean+"="+oceanVsCount.get(ocean));
		}	
		if(exportMEDI){
			ParserTools.exportCollectionToOneColumnFile(mediEdges, "mediEdges.txt");
		}
	}
	
	public GraphDataLinker getGlobalNetwork() {
		return _globalNetwork;
	}

	public void setGlobalNetwork(GraphDataLinker _globalNetwork) {
		this._globalNetwork = _globalNetwork;
	}
	
	/**
	 * Loads a network flat file as directed, names the graph after its file name, and sets the
	 * analysis flags. It labels domains on the full network first, then clusters the copresence
	 * subnetwork. Labelling comes first because clusterNetwork with posOnly replaces the network
	 * with copresence arcs only.
	 */
	public static void main(String args[]){
		String networkLocation = "/Users/user/Documents/Data/BSB_Lab/Results/TARA-indirect-disentangling3/FINAL_noNegII/GlobalNetwork/Corrected/globalNetworkCorrected_tab.txt";
		String networkName = IOTools.getFileWithoutDir(networkLocation);
		String lineages = "/Users/user/Documents/Data/BSB_Lab/Results/TARA-indirect-disentangling3/Input/lineages/parsed/allLineages.txt";
		String sampleGroupFile = "/Users/user/Documents/Data/BSB_Lab/Results/TARA-indirect-disentangling3/CoocDrivers/OceanAnalysis/nonRedundantOceanEdgeList.txt";
		System.out.println("Reading in network from location: " + networkLocation);
		GraphFlatFileImporter reader = new GraphFlatFileImporter(networkLocation);
		reader.directed = true;
		reader.parse();
		GraphDataLinker network = reader.getParsedGraphDataLinker();
		network.getGraph().setIdentifier(networkName);
		System.out.println("Arcs in network: " + network.getGraph().getNumArcs());
		GlobalNetworkAnalyser analyser = new GlobalNetworkAnalyser();
		analyser.setGlobalNetwork(network);
		// Set to true to compute path length, betweenness and
		// diameter with igraph.
		analyser.slowPropsWithIgraph = true;
		analyser.test = true;
		boolean posOnly = true;
		analyser.colorDomainsInNetwork(lineages, "interaction.type");
		analyser.clusterNetwork("posTaxonNetworkClustered.gdl", "interaction.type", posOnly);
	}

}
