/*
 * Removes listed indirect taxon associations from every .gdl network in a folder and saves each
 * reduced network under the same file name in an output folder. filterNetworks first parses the
 * indirect-edge table into a set that holds each pair in both directions. It then loads each
 * network, strips layer and size-fraction suffixes from arc identifiers so they compare with the
 * table, and deletes the matching arcs. Across all networks it also counts distinct removed and
 * kept associations as unordered pairs, and prints both counts at the end.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class filters all the taxon associations in a network collection for a set of indirect taxon associations specified
 * in a file.
 * 
 */
public class TaraNetworkFilterer 
{

	private String _indirectEdgeFile = "";
	private String _networkFolder = "";
	private String _outputFolder = "";
	
	private boolean _filterNetworkSpecific = false;
	
	/**
	 * Distinct associations over all networks, each counted once per unordered pair: a->b is not
	 * added when b->a is already present.
	 */
	private Set<String> _filteredNonRedundantTaxonEdges = new HashSet<String>();
	private Set<String> _remainingNonredundantTaxonEdges = new HashSet<String>();
	
	/**
	 * Every indirect pair in both orientations, so a lookup needs no reversal.
	 */
	protected Set<String> indirectEdges = new HashSet<String>();
	/**
	 * Networks per indirect pair, keyed by whichever orientation was seen first; rows "a b ..
	 * net1" then "b a .. net2" give key a->b with {net1, net2}.
	 */
	protected Map<String,Set<String>> indirectEdgeVsNetworks = new HashMap<String,Set<String>>();
	
	/**
	 * Reads tab-separated rows of source, target, a third column and network; the header row
	 * begins with "source".
	 */
	public class IndirectEdgeSingleTableParser extends GenericDelimFlatFileParser{

		public IndirectEdgeSingleTableParser()
		{
			super.init();
		}
		
		@Override
		public void parse() 
		{			
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) 
		{
			// The first three columns are read before the header check, so the header needs at
			// least three columns and data rows need four.
			String[] splitted = line.split("\t");
			String source = splitted[0];
			String target = splitted[1];
			String driver = splitted[2];
			
			if(!line.startsWith("source"))
			{
				String network = splitted[3];
				
				String forwardEdge = source + "->" + target;
				String revEdge = target + "->" + source;
				
				String edge = "";
				indirectEdges.add(forwardEdge);
				indirectEdges.add(revEdge);
				
				if(indirectEdgeVsNetworks.containsKey(forwardEdge))
				{
					edge = forwardEdge;
				}
				else
				{
					if(indirectEdgeVsNetworks.containsKey(revEdge))
					{
						edge = revEdge;
					}
					else
					{
						edge = forwardEdge;
					}
				}
				
				if(indirectEdgeVsNetworks.containsKey(edge))
				{
					indirectEdgeVsNetworks.get(edge).add(network);
				}
				else
				{
					Set<String> networks = new HashSet<String>();
					networks.add(network);
					indirectEdgeVsNetworks.put(edge,networks);
				}
			}
			
			return "";
		}
		
	}
	
	private void parseIndirectEdges() 
	{
		IndirectEdgeSingleTableParser parser = new IndirectEdgeSingleTableParser();
		parser.setInputLocation(this.getIndirectEdgeFile());
		parser.parse();
		System.out.println("Parsed " + indirectEdges.size() + " indirect edges.");
	}
	
	private String filterArc(String arcId){
		// Removes the four layer/size-fraction suffixes wherever they occur;
		// x-20-180-SUR->y-180-2000-DCM becomes x->y, the plain form used in the table.
		String filteredArcId = arcId.replace("-20-180-SUR", "");
		filteredArcId = filteredArcId.replace("-20-180-DCM", "");
		filteredArcId = filteredArcId.replace("-180-2000-DCM", "");
		filteredArcId = filteredArcId.replace("-180-2000-SUR", "");
		
		return filteredArcId;
	}
	
	private GraphDataLinker filterNetwork(GraphDataLinker network) 
	{		
		Set<String> arcsToDelete = new HashSet<String>();
		String arcId = "";
		String revArcId = "";
		for(Arc arc : network.getGraph().getArcs())
		{
			arcId = filterArc(arc.getIdentifier());
			// Identifiers must contain "->"; the reversed id serves only to avoid counting an
			// unordered pair twice.
			revArcId = arcId.split("->")[1] + "->" + arcId.split("->")[0];
			if(indirectEdges.contains(arcId))
			{
				// The unstripped identifier is stored because the graph looks arcs up by their
				// original identifiers.
				arcsToDelete.add(arc.getIdentifier());
				if(!_filteredNonRedundantTaxonEdges.contains(revArcId)){
					_filteredNonRedundantTaxonEdges.add(arcId);
				}
			}
			else{
				if(!_remainingNonredundantTaxonEdges.contains(revArcId)){
					_remainingNonredundantTaxonEdges.add(arcId);
				}
			}
		}
		System.out.println("Before filtering, the network has " + network.getGraph().getNumArcs() + " edges.");
		System.out.println("Removing " + arcsToDelete.size() + " indirect edges in network " + network.getGraph().getIdentifier());
		// Removal waits until the arc loop ends so the arc collection is not changed while it is
		// iterated; hasArc skips any id that is no longer present.
		for(String arcToDelete : arcsToDelete)
		{
			if(network.getGraph().hasArc(arcToDelete))
			{
				network.getGraph().removeArc(network.getGraph().getArc(arcToDelete));
			}
		}
		System.out.println("After filtering, the network has " + network.getGraph().getNumArcs() + " edges.");
		
		return network;
	}
	
	public void filterNetworks() 
	{
		this.parseIndirectEdges();
		File networkFolder = new File(this.getNetworkFolder());
		for(String networkFile : networkFolder.list())
		{
			if(networkFile.endsWith(".gdl"))
			{
				GraphDataLinker network = GraphDataLinker.newGraphDataLinker(this.getNetworkFolder() + File.separator + networkFile);
				// The graph id becomes the file name without .gdl, so the log lines name the
				// network.
				network.getGraph().setIdentifier(networkFile.replace(".gdl", ""));
				network = this.filterNetwork(network);
				// The output keeps the input file name, so using the input folder as the output
				// folder overwrites the originals.
				network.save(this.getOutputFolder() + File.separator + networkFile);
			}
		}
		System.out.println("Total count of filtered non-redundant taxon edges: " + _filteredNonRedundantTaxonEdges.size());
		System.out.println("Total count of remaining non-redundant taxon edges after filtering: " + _remainingNonredundantTaxonEdges.size());
	}
	
	public String getIndirectEdgeFile() 
	{
		return _indirectEdgeFile;
	}

	public void setIndirectEdgeFile(String _indirectEdgeFile) 
	{
		this._indirectEdgeFile = _indirectEdgeFile;
	}

	public String getNetworkFolder() 
	{
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) 
	{
		this._networkFolder = _networkFolder;
	}

	public String getOutputFolder() 
	{
		return _outputFolder;
	}

	public void setOutputFolder(String _outputFolder)
	{
		this._outputFolder = _outputFolder;
	}
	
	/**
	 * Filters one network folder against one indirect-edge table.
	 */
	public static void main(String[] args)
	{			
		String indirectEdgeTable = "/Users/u0000000/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/IndirectEdges/summary/interactionInfoOnlyNonredundantTriplets.txt";
		String networkFolder = "/Users/u0000000/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/TaxonNetworksFiltered/all/";
		String outputFolder = "/Users/u0000000/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/TaxonNetworksFiltered/allwithoutindirectii/";
			
		TaraNetworkFilterer filterer = new TaraNetworkFilterer();
		filterer.setNetworkFolder(networkFolder);
		filterer.setOutputFolder(outputFolder);
		filterer.setIndirectEdgeFile(indirectEdgeTable);
		filterer.filterNetworks();
	}

}
