/*
 * Counts how many three-member groupings found in interaction networks also appear among the
 * targets and feature pairs of a feature-selection table. compareTriplets drives the run: it
 * builds the env factor set, has FeatureSelectionResultParser fill _tripletsFeatures, then fills
 * _tripletsNetworks from .gdl graphs via extractTriplets or from indirect interaction tables via
 * IndirectEdgeTableParser. Both parsers are non-static inner classes, so they write straight into
 * the enclosing lists and read its settings and env set. All settings must be given through the
 * setters before compareTriplets runs. Overlap is found by exact equality of ordered "a===b===c"
 * strings.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Compares triplets found in networks (or indirect interaction tables) with triplets
 * derived from a table of features selected to predict target taxa.
 * 
 * The number of collected triplets is divided by 6 for triplets in networks and by 10 for triplets in predicted features,
 * since each triplet is stored several times.
 */
public class FeatureSelectionPredictionMapper 
{	
	// the values of these two parameters depend on how triplets are stored (see _tripletsNetworks and _tripletsFeatures below)
	public static Integer TRIPLET_NUM_DIVISION_FACTOR_NETWORKS = 6; // each network triplet is stored in all 6 orderings
	public static Integer TRIPLET_NUM_DIVISION_FACTOR_FEATURES = 10; // each feature row yields one triplet per pair of its 5 features
	
	/**
	 * Names of environmental factors. It stays empty until compareTriplets fills it from
	 * _envParamString split on "/". Both triplet sources test node identifiers against it by exact
	 * string equality.
	 */
	private Set<String> _envParams = new HashSet<String>();
	private String _networkFolder = "";
	private String _networkLocation = "";
	private String _predictedFeatTableLocation = "";
	private String _envParamString = "";	
	private boolean _envTripletsOnly = false;
	private boolean _parseFromIndirectEdgeTables = false;
	/**
	 * Compared by substring against the layer and size fraction found in each feature-table row,
	 * but only when _matchToCurrentFraction is true.
	 */
	private String _currentFraction = "";
	private boolean _matchToCurrentFraction = false;
	/**
	 * Each network triplet string that also occurs in the feature list, in network-list order,
	 * added once per occurrence. None of these lists is ever cleared, so calling compareTriplets
	 * twice on one instance appends to the results of the first call.
	 */
	private List<String> _overlappingTriplets = new ArrayList<String>();
	
	/**
	 * All triplets in all networks. 
	 * Triplet members are separated by TRIPLET_MEMBER_SEPARATOR.
	 * Each triplet A-B-C is stored 6 times: A-B-C, A-C-B, B-A-C, B-C-A, C-A-B, C-B-A.
	 */
	private List<String> _tripletsNetworks = new ArrayList<String>();
	
	/**
	 * All triplets in the parsed feature table.
	 * Each triplet consists of the target followed by two of its selected features,
	 * so a row with five selected features yields 10 triplets.
	 */
	private List<String> _tripletsFeatures = new ArrayList<String>();	
	/**
	 * Joins the three members into one string. Overlap is exact string equality, so member order
	 * matters, which is why network triplets are stored in every ordering.
	 */
	public static String TRIPLET_MEMBER_SEPARATOR = "===";
	
	/**
	 * Reads the tab-delimited feature-selection table and appends target-feature-feature strings
	 * to the enclosing _tripletsFeatures.
	 */
	public class FeatureSelectionResultParser extends GenericDelimFlatFileParser
	{
		public String ENV_MODEL_TYPE = "ENV";
		public String TAXON_MODEL_TYPE = "OTU";
		public String TAXON_ENV_MODEL_TYPE = "ENVOTU";	
		
		/**
		 * Per-model-type counts of accepted rows, printed after parsing. Rows with any other model
		 * string are counted nowhere but still yield triplets.
		 */
		public int numTargetOTUsENV = 0;
		public int numTargetOTUsTAX = 0;
		public int numTargetOTUsTAXENV = 0;
		
		public FeatureSelectionResultParser()
		{
			super.init();
		}

		@Override
		public void parse() 
		{	
			super.setInputDelimiter("\t");				
			super.goThroughLines();						
			System.out.println("Target taxa predicted from taxa: " + numTargetOTUsTAX);
			System.out.println("Target taxa predicted from env factors: " + numTargetOTUsENV);
			System.out.println("Target taxa predicted from taxa and env factors: " + numTargetOTUsTAXENV);
		}

		@Override
		protected String processLine(String line) 
		{
			// Lines for which getLineCounter() returns 0 are skipped as the header. Each data row
			// needs at least 13 fields, because index 12 is read unconditionally. String.split
			// drops trailing empty fields, so empty trailing columns shorten the array and cause
			// an out-of-bounds exception.
			if(this.getLineCounter() > 0)
			{				
				String[] processed = line.split(this.getInputDelimiter()); // Fraction	Model	Dim_model	selected_feat_att_prev	Feat1	AttImp1	Feat2	AttImp2	Feat3	AttImp3	Feat4	AttImp4	Feat5	AttImp5
				// [0] Fraction
				if(currentFractionMatched(processed[0]))
				{
					// The first column, normalized by modifId, becomes the target, which is the
					// first member of every triplet built from this row.
					String target = modifId(processed[0]);
					String modelType = processed[1]; // ENV, ENVOTU, OTU
					System.out.println("model " + modelType);
					if(modelType.equals(TAXON_ENV_MODEL_TYPE))
					{
						System.out.println("is taxon env model");
						numTargetOTUsTAXENV++;						
					}
					else if(modelType.equals(TAXON_MODEL_TYPE))
					{
						System.out.println("is taxon model");
						numTargetOTUsTAX++;						
					}
					else if(modelType.equals(ENV_MODEL_TYPE))
					{
						System.out.println("is env model");
						numTargetOTUsENV++;						
					}
					
					// up to 5 selected features; missing ones are NA
					String feat1 = modifId(processed[4]); //	Feat1	AttImp1
					String feat2 = modifId(processed[6]);
					String feat3 = modifId(processed[8]);
					String feat4 = modifId(processed[10]);
					String feat5 = modifId(processed[12]);
					
					// Only an NA second feature stops triplet building. A row with NA in later
					// feature columns still adds all ten strings, some holding the NA member, so
					// dividing by TRIPLET_NUM_DIVISION_FACTOR_FEATURES yields one per row that
					// passed this test.
					if(!feat2.equals("NA"))
					{								
						// Pairs keep column order. For target T with features A and B, only
						// T===A===B is stored, so a network ordering must list the same members in
						// exactly that order to match.
						String triplet = target + TRIPLET_MEMBER_SEPARATOR + feat1 + TRIPLET_MEMBER_SEPARATOR + feat2;
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat1 + TRIPLET_MEMBER_SEPARATOR + feat3;
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat1 + TRIPLET_MEMBER_SEPARATOR + feat4;
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat1 + TRIPLET_MEMBER_SEPARATOR + feat5;	
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat2 + TRIPLET_MEMBER_SEPARATOR + feat3;
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat2 + TRIPLET_MEMBER_SEPARATOR + feat4;
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat2 + TRIPLET_MEMBER_SEPARATOR + feat5;	
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat3 + TRIPLET_MEMBER_SEPARATOR + feat4;	
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat3 + TRIPLET_MEMBER_SEPARATOR + feat5;	
						_tripletsFeatures.add(triplet);
						triplet = target + TRIPLET_MEMBER_SEPARATOR + feat4 + TRIPLET_MEMBER_SEPARATOR + feat5;						
						_tripletsFeatures.add(triplet);						
					}
					else
					{
						// Such rows add no triplets, yet they were already counted under their
						// model type above.
						System.err.println("Target " + target + " is only predicted from one feature, namely " + feat1 + "!");
					}
				}					
			}
			
			return "";
		}		
		
		/**
		 * Returns true for every row when fraction matching is off. Otherwise it derives a layer
		 * (DCM if present, else SUR) and a size fraction (the first of 180_2000, prok, 20_180,
		 * 08_5 found) from the column value, and requires _currentFraction to contain both.
		 * Example: a value containing DCM and 20_180 matches DCM_20_180 but fails against
		 * SUR_20_180 on the layer.
		 */
		private boolean currentFractionMatched(String target) 
		{
			boolean matched = false;
			boolean layerMatched = false;
			boolean fracMatched = false;
			
			if(!isMatchToCurrentFraction())
			{
				return true;
			}
			else
			{
				String targetFrac = "";
				String targetLayer = "SUR";
				if(target.contains("DCM"))
				{
					targetLayer = "DCM";
				}
				if(target.contains("180_2000"))
				{
					targetFrac = "180_2000";
				}
				else if(target.contains("prok"))
				{
					targetFrac = "prok";
				}
				else if(target.contains("20_180"))
				{
					targetFrac = "20_180";
				}
				else if(target.contains("08_5"))
				{
					targetFrac = "08_5";
				}
				
				if(_currentFraction.contains(targetLayer))
				{
					layerMatched = true;
				}
				if(_currentFraction.contains(targetFrac))
				{
					fracMatched = true;
				}
				// A prok row is also accepted when the current fraction names the combined
				// prok_euk fraction.
				if(targetFrac.equals("prok") && _currentFraction.contains("prok_euk"))
				{
					fracMatched = true;
				}
				
				if(layerMatched && fracMatched)
				{
					matched = true;
				}
			}			
			
			return matched;			
		}

		/**
		 * Converts a feature-table identifier to the network node naming. Identifiers containing
		 * OTU lose "OTU-" and everything from the first underscore on, so OTU-123_abc becomes 123.
		 * A fixed list of env names then loses the ENV- prefix and doubled dashes. Any unlisted
		 * name is returned as it stands, so an unlisted env factor keeps ENV- and only matches a
		 * node carrying that prefix.
		 */
		private String modifId(String id)
		{
			if(id.contains("OTU"))
			{
				id = id.replace("OTU-", "");
				if(id.contains("_"))
				{
					id = id.split("_")[0];
				}		
			}
			
			// map env factor names of the feature table to the network node names
			if(id.equals("ENV-AMODIS-PAR8d-Einsteins-m-2-d-1"))
			{
				return "AMODIS-PAR8d-Einsteins-m-2-d-1";
			}
			if(id.equals("ENV-AMODIS-PARm-Einsteins-m-2-d-1"))
			{
				return "AMODIS-PARm-Einsteins-m-2-d-1";
			}
			if(id.equals("ENV-Lyapunov-exp-"))
			{
				return "Lyapunov-exp";
			}
			if(id.equals("ENV-Mean-Angular-scattering-coef--at-117--470-nm--adj-in-situ-dark--m-1-Sr-1-"))
			{
				return "Mean-Angular-scattering-coef-at-117-470-nm-adj-in-situ-dark-m-1-Sr-1";
			}
			if(id.equals("ENV-Mean-Part-backscattering-coef--470-nm--adj-in-situ-dark--m-1-"))
			{
				return "Mean-Part-backscattering-coef-470-nm-adj-in-situ-dark-m-1";
			}
			if(id.equals("ENV-Mean-bbp470--adj-in-situ-dark--m-1-"))
			{
				return "Mean-bbp470-adj-in-situ-dark-m-1";
			}
			if(id.equals("ENV-Mean-beam-attenuation-coef--660-nm--adjusted-deep-zero--m-1-"))
			{
				return "Mean-beam-attenuation-coef-660-nm-adjusted-deep-zero-m-1";
			}
			if(id.equals("ENV-Mean-Chloro-HPLC-adjusted--mg-Chl-m3-"))
			{
				return "Mean-Chloro-HPLC-adjusted-mg-Chl-m3";
			}
			if(id.equals("ENV-Mean-Depth-Max-O2--m-"))
			{
				return "Mean-Depth-Max-O2-m";
			}
			if(id.equals("ENV-Mean-Depth-Max-Fluo--m-"))
			{
				return "Mean-Depth-Max-Fluo-m";
			}			
			if(id.equals("ENV-Mean-Depth-Max-N2--m-"))
			{
				return "Mean-Depth-Max-N2-m";
			}
			if(id.equals("ENV-Mean-Depth-Min-O2--m-"))
			{
				return "Mean-Depth-Min-O2-m";
			}
			if(id.equals("ENV-Mean-Depth-Nitrocline--m-"))
			{
				return "Mean-Depth-Nitrocline-m";
			}
			if(id.equals("ENV-Mean-Depth-MLD-Sigma--m-"))
			{
				return "Mean-Depth-MLD-Sigma-m";
			}
			if(id.equals("ENV-Mean-Fcdom--factory--ppb-QSE-"))
			{
				return "Mean-Fcdom-factory-ppb-QSE";
			}
			// Unlike the other mappings, this one appends a trailing m, giving the Mean-Flux-150m
			// name used in main's env list.
			if(id.equals("ENV-Mean-Flux-150"))
			{
				return "Mean-Flux-150m";
			}
			if(id.equals("ENV-Mean-Lat"))
			{
				return "Mean-Lat";
			}
			if(id.equals("ENV-Mean-Long"))
			{
				return "Mean-Long";
			}
			if(id.equals("ENV-Mean-Nitrates--adjusted--Mol-L-"))
			{
				return "Mean-Nitrates-adjusted-Mol-L";
			}
			if(id.equals("ENV-Mean-Oxygen--adjusted--umol-Kg-"))
			{
				return "Mean-Oxygen-adjusted-umol-Kg";
			}
			if(id.equals("ENV-Mean-Pressure-Digiquartz--db-"))
			{
				return "Mean-Pressure-Digiquartz-db";
			}
			if(id.equals("ENV-Mean-Salinity--PSU-"))
			{
				return "Mean-Salinity-PSU";
			}
			if(id.equals("ENV-Mean-Temperature--ITS-90--deg-C-"))
			{
				return "Mean-Temperature-ITS-90-deg-C";
			}
			if(id.equals("ENV-NO2"))
			{
				return "NO2";
			}
			if(id.equals("ENV-NO2NO3"))
			{
				return "NO2NO3";
			}
			if(id.equals("ENV-NPP-8d--VGPM---mgC-m2-day-"))
			{
				return "NPP-8d-VGPM-mgC-m2-day";
			}
			if(id.equals("ENV-NPP-month--VGPM---mgC-m2-day-"))
			{
				return "NPP-month-VGPM-mgC-m2-day";
			}
			if(id.equals("ENV-Okubo-Weiss"))
			{
				return "Okubo-Weiss";
			}
			if(id.equals("ENV-PO4"))
			{
				return "PO4";
			}
			if(id.equals("ENV-SI"))
			{
				return "SI";
			}
			if(id.equals("ENV-spring"))
			{
				return "spring";
			}
			if(id.equals("ENV-spring-lagged"))
			{
				return "spring-lagged";
			}
			if(id.equals("ENV-summer"))
			{
				return "summer";
			}
			if(id.equals("ENV-summer-lagged"))
			{
				return "summer-lagged";
			}
			if(id.equals("ENV-retention"))
			{
				return "retention";
			}
			
			return id;
		}	
		
	}	
	
	
	/**
	 * Reads an indirect interaction table and takes the first three tab-separated columns of each
	 * line as one triplet for the enclosing _tripletsNetworks. Unlike the feature parser, its
	 * processLine has no line-counter check.
	 */
	public class IndirectEdgeTableParser extends GenericDelimFlatFileParser
	{
		public IndirectEdgeTableParser()
		{
			super.init();
		}

		@Override
		public void parse() 
		{	
			super.setInputDelimiter("\t");				
			super.goThroughLines();					
		}

		@Override
		protected String processLine(String line) 
		{			
			// A line with fewer than three fields throws an out-of-bounds exception.
			String[] splitted = line.split(this.getInputDelimiter());
			String node1 = splitted[0];
			String node2 = splitted[1];
			String node3 = splitted[2];
			
			boolean node1IsEnv = _envParams.contains(node1);
			boolean node2IsEnv = _envParams.contains(node2);
			boolean node3IsEnv = _envParams.contains(node3);
			
			// a triplet counts as env triplet if exactly one member is an env factor
			boolean isEnvTriplet = false;
			
			// Each branch accepts one position as the only env member, so two, three or zero env
			// members leave this false. Example: OTU1, NO2, OTU2 with NO2 in the env set passes,
			// while NO2, PO4, OTU1 does not.
			if(node1IsEnv && !node2IsEnv && !node3IsEnv)
			{
				isEnvTriplet = true;										
			}
			else if(!node1IsEnv && node2IsEnv && !node3IsEnv)
			{
				isEnvTriplet = true;										
			}
			else if(!node1IsEnv && !node2IsEnv && node3IsEnv)
			{
				isEnvTriplet = true;										
			}
			
			// Equivalent to !_envTripletsOnly || isEnvTriplet: with filtering off, every line is
			// stored.
			if((_envTripletsOnly && isEnvTriplet) || !_envTripletsOnly)
			{
				//1=2 -> 3
				String triplet = node1 + TRIPLET_MEMBER_SEPARATOR + node2 + TRIPLET_MEMBER_SEPARATOR + node3;
				// All six orderings are stored so that, whichever member a feature row uses as
				// target and whatever its feature order, one ordering can equal that feature
				// string. This is why the network count is divided by 6.
				_tripletsNetworks.add(triplet);
				//1=3 -> 2
				triplet = node1 + TRIPLET_MEMBER_SEPARATOR + node3 + TRIPLET_MEMBER_SEPARATOR + node2;
				_tripletsNetworks.add(triplet);
				//2=1 -> 3
				triplet = node2 + TRIPLET_MEMBER_SEPARATOR + node1 + TRIPLET_MEMBER_SEPARATOR + node3;
				_tripletsNetworks.add(triplet);
				//2=3 -> 1
				triplet = node2 + TRIPLET_MEMBER_SEPARATOR + node3 + TRIPLET_MEMBER_SEPARATOR + node1;
				_tripletsNetworks.add(triplet);
				//3=1 -> 2
				triplet = node3 + TRIPLET_MEMBER_SEPARATOR + node1 + TRIPLET_MEMBER_SEPARATOR + node2;
				_tripletsNetworks.add(triplet);
				//3=2 -> 1
				triplet = node3 + TRIPLET_MEMBER_SEPARATOR + node2 + TRIPLET_MEMBER_SEPARATOR + node1;
				_tripletsNetworks.add(triplet);
			}			
			
			return "";
		}		
		
	}	
	
	
	/**
	 * Finds each set of three nodes that are pairwise connected in the graph, ignoring arc
	 * direction, and stores it in all six orderings. The TreeSet sorts and de-duplicates
	 * identifiers. The three nested loops visit all n³ combinations, so time grows with the cube
	 * of the node count.
	 */
	private void extractTriplets(GraphDataLinker network)
	{
		// collect all network nodes
		Set<String> nodes = new TreeSet<String>();
		for(Node node : network.getGraph().getNodes())
		{
			nodes.add(node.getIdentifier());
		}		
						
		// triplets to be inserted
		String node1 = "";
		String node2 = "";
		String node3 = "";		
		boolean node1IsEnv = false;
		boolean node2IsEnv = false;
		boolean node3IsEnv = false;		
			
		for(String node1Temp : nodes)
		{			
			for(String node2Temp : nodes)
			{
				for(String node3Temp : nodes)
				{					
					node1IsEnv = _envParams.contains(node1Temp);
					node2IsEnv = _envParams.contains(node2Temp);
					node3IsEnv = _envParams.contains(node3Temp);
					
					// Here an env triplet needs at least one env member, whereas
					// IndirectEdgeTableParser requires exactly one. The env test runs before the
					// ordering test, so it is evaluated for every combination, repeated nodes
					// included.
					if((isEnvTripletsOnly() && (node1IsEnv || node2IsEnv || node3IsEnv)) || !isEnvTripletsOnly())
					{
						// Strict ordering drops combinations with repeated nodes and keeps one of
						// the six permutations of each set. For nodes a, b and c, only (a, b, c)
						// passes.
						if(node1Temp.compareTo(node2Temp) < 0 && node2Temp.compareTo(node3Temp) < 0)
						{
							node1 = node1Temp;
							node2 = node2Temp;
							node3 = node3Temp;
							
							// edge between 1 and 2
							String edge12 = node1 + "->" + node2;
							String edge21 = node2 + "->" + node1; 
							
							// edge between 2 and 3
							String edge23 = node2 + "->" + node3;
							String edge32 = node3 + "->" + node2;
							
							// edge between 1 and 3
							String edge31 = node3 + "->" + node1; 
							String edge13 = node1 + "->" + node3; 							
							
							// all three nodes are connected in either direction
							if((network.getGraph().hasArc(edge13) || network.getGraph().hasArc(edge31)) && 
										(network.getGraph().hasArc(edge12) || network.getGraph().hasArc(edge21)) && 
										(network.getGraph().hasArc(edge23) || network.getGraph().hasArc(edge32)))
							{
								String triplet = node1 + TRIPLET_MEMBER_SEPARATOR + node2 + TRIPLET_MEMBER_SEPARATOR + node3;
								_tripletsNetworks.add(triplet);
								triplet = node1 + TRIPLET_MEMBER_SEPARATOR + node3 + TRIPLET_MEMBER_SEPARATOR + node2;
								_tripletsNetworks.add(triplet);
								triplet = node2 + TRIPLET_MEMBER_SEPARATOR + node1 + TRIPLET_MEMBER_SEPARATOR + node3;
								_tripletsNetworks.add(triplet);
								triplet = node2 + TRIPLET_MEMBER_SEPARATOR + node3 + TRIPLET_MEMBER_SEPARATOR + node1;
								_tripletsNetworks.add(triplet);
								triplet = node3 + TRIPLET_MEMBER_SEPARATOR + node1 + TRIPLET_MEMBER_SEPARATOR + node2;
								_tripletsNetworks.add(triplet);
								triplet = node3 + TRIPLET_MEMBER_SEPARATOR + node2 + TRIPLET_MEMBER_SEPARATOR + node1;
								_tripletsNetworks.add(triplet);								
							}							
						}						
					}
				}				
			}			
		}		
	}
	
	
	/**
	 * Fills _tripletsNetworks from a source chosen by the settings. A non-empty network location
	 * means that single file; otherwise every suitable file directly inside the network folder is
	 * used. The indirect-table flag picks interaction_info*.txt tables via
	 * IndirectEdgeTableParser, or else .gdl graphs scanned by extractTriplets. Other files are
	 * ignored, and all files append to the same list.
	 */
	private void collectTripletsInNetworks()
	{
		if(getNetworkLocation().isEmpty()) // no single file given: go through the network folder
		{
			File networkFolder = new File(getNetworkFolder());
			for(String child : networkFolder.list())
			{
				if(isParseFromIndirectEdgeTables())
				{
					if(child.startsWith("interaction_info") && child.endsWith(".txt"))
					{
						System.out.println("Collecting triplets from indirect interaction table: " + getNetworkFolder() + File.separator + child);
						IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
						parser.setInputLocation(getNetworkFolder() + File.separator + child);
						parser.parse();
					}
				}
				else
				{
					if(child.endsWith(".gdl"))
					{
						System.out.println("Collecting triplets in network: " + child);
						GraphDataLinker network = GraphDataLinker.newGraphDataLinker(getNetworkFolder() + File.separator + child);
						// Names the graph after its file without the .gdl extension before
						// extraction.
						network.getGraph().setIdentifier(child.replace(".gdl", ""));
						extractTriplets(network);
					}
				}					
			}			
		}
		else // only one file
		{
			if(isParseFromIndirectEdgeTables())
			{
				System.out.println("Collecting triplets from indirect interaction table: " + getNetworkLocation());
				IndirectEdgeTableParser parser = new IndirectEdgeTableParser();
				parser.setInputLocation(getNetworkLocation());
				parser.parse();
			}
			else
			{
				System.out.println("Collecting triplets in network: " + getNetworkLocation());
				GraphDataLinker network = GraphDataLinker.newGraphDataLinker(getNetworkLocation());
				network.getGraph().setIdentifier(IOTools.getFileWithoutDir(getNetworkLocation()).replace(".gdl", ""));
				extractTriplets(network);
			}
		}		
	}
	
	
	/**
	 * Builds _tripletsFeatures from the configured table path through a fresh
	 * FeatureSelectionResultParser.
	 */
	private void collectTripletsInFeatures()
	{
		// input: tab-delimited table (Fraction	Model	Dim_model	selected_feat_att_prev	Feat1	AttImp1	Feat2	AttImp2	Feat3	AttImp3	Feat4	AttImp4	Feat5	AttImp5)
		// output: triplets collected in memory
		System.out.println("Collecting triplets from table: " + _predictedFeatTableLocation);
		FeatureSelectionResultParser parser = new FeatureSelectionResultParser();
		parser.setInputLocation(_predictedFeatTableLocation);
		parser.parse();
	}
	
	
	public void compareTriplets()
	{
		// Must come before both collection steps, because IndirectEdgeTableParser and
		// extractTriplets read _envParams. Assigning the field replaces any earlier set.
		_envParams = DiverseTools.stringToSet(_envParamString, "/");
		
		collectTripletsInFeatures();
		collectTripletsInNetworks();
		
		int overlap = 0;
		// Integer division converts stored strings back into triplet counts. For example, 60
		// network strings give 10 triplets and 47 feature strings give 4.
		int tripletsInNetworks = _tripletsNetworks.size()/TRIPLET_NUM_DIVISION_FACTOR_NETWORKS;
		int tripletsInFeatures = _tripletsFeatures.size()/TRIPLET_NUM_DIVISION_FACTOR_FEATURES;
		System.out.println("Collected " + tripletsInNetworks + " network triplets.");
		System.out.println("Collected " + tripletsInFeatures + " feature triplets.");
		
		System.out.println("Comparing triplets...");
		System.out.println("List of overlapping triplets:");
		// List.contains is a linear scan, so comparison cost is network strings times feature
		// strings. Each network ordering is checked on its own, so one triplet can count several
		// times. This happens when rows with different targets, or with a different feature order,
		// cover the same three members.
		for(String triplet : _tripletsNetworks)
		{
			if(_tripletsFeatures.contains(triplet))
			{
				_overlappingTriplets.add(triplet);
				System.out.println(triplet);
				overlap++;
			}
		}
		
		System.out.println("Triplet overlap: " + overlap);
		System.out.println("Triplets in feature table: " + tripletsInFeatures);		
		System.out.println("Triplets in network: " + tripletsInNetworks);		
	}

	

	public String getNetworkFolder() {
		return _networkFolder;
	}

	public void setNetworkFolder(String _networkFolder) {
		this._networkFolder = _networkFolder;
	}

	public String getNetworkLocation() {
		return _networkLocation;
	}

	public void setNetworkLocation(String _networkLocation) {
		this._networkLocation = _networkLocation;
	}

	public String getPredictedFeatTableLocation() {
		return _predictedFeatTableLocation;
	}

	public void setPredictedFeatTableLocation(String _predictedFeatTableLocation) {
		this._predictedFeatTableLocation = _predictedFeatTableLocation;
	}

	public String getEnvParamString() {
		return _envParamString;
	}

	public void setEnvParamString(String _envParamString) {
		this._envParamString = _envParamString;
	}

	public boolean isEnvTripletsOnly() {
		return _envTripletsOnly;
	}

	public void setEnvTripletsOnly(boolean _envTripletsOnly) {
		this._envTripletsOnly = _envTripletsOnly;
	}


	public boolean isParseFromIndirectEdgeTables() {
		return _parseFromIndirectEdgeTables;
	}


	public void setParseFromIndirectEdgeTables(
			boolean _parseFromIndirectEdgeTables) {
		this._parseFromIndirectEdgeTables = _parseFromIndirectEdgeTables;
	}


	public String getCurrentFraction() {
		return _currentFraction;
	}


	public void setCurrentFraction(String _currentFraction) {
		this._currentFraction = _currentFraction;
	}


	public boolean isMatchToCurrentFraction() {
		return _matchToCurrentFraction;
	}


	public void setMatchToCurrentFraction(boolean _matchToCurrentFraction) {
		this._matchToCurrentFraction = _matchToCurrentFraction;
	}


	/**
	 * Returns the internal list itself, so a caller's changes alter the mapper's state.
	 */
	public List<String> getOverlappingTriplets() {
		return _overlappingTriplets;
	}

	/**
	 * Because a network location is set, the folder is not scanned. With fraction matching off,
	 * the current fraction has no effect. Only indirect tables are read, and only lines with
	 * exactly one env member are kept.
	 */
	public static void main(String[] args) 
	{
		String featTable = "/Users/jdoe/Documents/Results/TARA-indirect-disentangling2/features/parsed/finalDCM.txt";
		String networkFolder = "/Users/jdoe/Documents/Results/TARA-indirect-disentangling2/features/Test";		
		String envParams = "Lyapunov-exp/" + 
		"Mean-Angular-scattering-coef-at-117-470-nm-adj-in-situ-dark-m-1-Sr-1/" + 
		"Mean-Chloro-HPLC-adjusted-mg-Chl-m3/" + 
		"Mean-Depth-MLD-Sigma-m/" + 
		"Mean-Depth-Max-Fluo-m/" + 
		"Mean-Depth-Max-N2-m/" + 
		"Mean-Depth-Max-O2-m/" + 
		"Mean-Depth-Min-O2-m/" + 
		"Mean-Depth-Nitrocline-m/" + 
		"Mean-Fcdom-factory-ppb-QSE/" + 
		"Mean-Lat/" + 
		"Mean-Long/" + 
		"Mean-Nitrates-adjusted-Mol-L/" + 
		"Mean-Oxygen-adjusted-umol-Kg/" + 
		"Mean-Part-backscattering-coef-470-nm-adj-in-situ-dark-m-1/" + 
		"Mean-Pressure-Digiquartz-db/" + 
		"Mean-Salinity-PSU/" + 
		"Mean-Temperature-ITS-90-deg-C/" + 
		"Mean-bbp470-adj-in-situ-dark-m-1/" + 
		"Mean-beam-attenuation-coef-660-nm-adjusted-deep-zero-m-1/" + 
		"NO2/" + 
		"NO2NO3/" + 
		"Okubo-Weiss/" + 
		"PO4/" + 
		"time-in-year/" +
		"SI/" + 
		"grad-SST-adv/" +
		"retention/" + 
		"spring/" + 
		"spring-lagged/" + 
		"summer/" + 
		"summer-lagged/" +
		"AMODIS-CDOM/" + 
		"AMODIS-PAR8d-Einsteins-m-2-d-1/" + 
		"AMODIS-PARm-Einsteins-m-2-d-1/" + 
		"NPP-8d-VGPM-mgC-m2-day/" + 
		"NPP-month-VGPM-mgC-m2-day/" +
		"Mean-Flux-150m";
		
		FeatureSelectionPredictionMapper mapper = new FeatureSelectionPredictionMapper();
		mapper.setPredictedFeatTableLocation(featTable);
		mapper.setNetworkFolder(networkFolder);
		mapper.setEnvParamString(envParams);
		mapper.setEnvTripletsOnly(true);
		mapper.setParseFromIndirectEdgeTables(true);
		mapper.setCurrentFraction("DCM_prok");
		mapper.setNetworkLocation(networkFolder + "/interaction_info_DCM__prok.txt");
		mapper.setMatchToCurrentFraction(false);
		mapper.compareTriplets();
	}

}
