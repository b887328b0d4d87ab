/*
 * Builds one network from a directory of comma-separated co-occurrence network files, one file per
 * body site, and then renames its nodes by taxon lineage. mergeBodysiteSpecificNetworkFiles turns
 * each matching file into a temporary tab-delimited edge list through EricAlmNetworkParser,
 * imports it as a graph, tags its identifiers with the body site read from the file name, and
 * unions it into the shared _globalNetwork field. changeIdentifiers is then called on that merged
 * network with a lineage attribute file. It returns a new network whose nodes carry taxon-derived
 * names joined to the body site, plus lineage, taxon and body site attributes. The keep-OTUs flag
 * must be set before merging, because it is read while each file is parsed.
 */
package be.ac.garvevex.bsb.parsers.curtis;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphAttributeTools;
import be.ac.garvevex.bsb.cooccurrence.branotix.GraphDataLinkerTools;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.hmp.HMP16SRNAPatSchlossFullTableAnalyser;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class EricAlmGlobalNetworkAssembler {

	// only for HMP data set
	private Map<String, String> _bodysiteMap = new HashMap();
	/**
	 * Null until mergeBodysiteSpecificNetworkFiles reads at least one file with the network
	 * suffix. The first parsed network becomes this value directly, and later ones are unioned
	 * into it.
	 */
	private GraphDataLinker _globalNetwork;
	/**
	 * Set only by the one-argument constructor; no setter exists, so the no-argument constructor
	 * leaves it empty.
	 */
	private String _directory = "";
	/**
	 * Passed to each EricAlmNetworkParser in parseNetwork. When false, nodes are bare lineages;
	 * when true, each lineage carries its OTU number.
	 */
	private boolean _keepOTUs = false;

	/**
	 * Only directory entries whose names end with this are merged; all other entries are ignored.
	 */
	private static String ERIC_ALM_NETWORK_SUFFIX = ".csv";
	private Logger _logger = Logger.getLogger(this.getClass().getPackage().getName());

	public EricAlmGlobalNetworkAssembler() {
		fillBodysiteDictionary();

	}

	public EricAlmGlobalNetworkAssembler(String networkDir) {
		_directory = networkDir;
		fillBodysiteDictionary();
	}

	// maps the bodysite prefix of the network file names to the HMP bodysite names
	private void fillBodysiteDictionary() {
		_bodysiteMap.put("Throat", HMP16SRNAPatSchlossFullTableAnalyser.THROAT);
		_bodysiteMap.put("RRetroauricularcrease",
				HMP16SRNAPatSchlossFullTableAnalyser.R_RETROAURICULAR_CREASE);
		_bodysiteMap.put("LRetroauricularcrease",
				HMP16SRNAPatSchlossFullTableAnalyser.L_RETROAURICULAR_CREASE);
		_bodysiteMap.put("RAntecubitalfossa",
				HMP16SRNAPatSchlossFullTableAnalyser.R_ANTECUBITAL_FOSSA);
		_bodysiteMap.put("LAntecubitalfossa",
				HMP16SRNAPatSchlossFullTableAnalyser.L_ANTECUBITAL_FOSSA);
		_bodysiteMap.put("Posteriorfornix",
				HMP16SRNAPatSchlossFullTableAnalyser.POSTERIOR_FORNIX);
		_bodysiteMap.put("Vaginalintroitus",
				HMP16SRNAPatSchlossFullTableAnalyser.VAGINAL_INTROITUS);
		_bodysiteMap.put("Midvagina", HMP16SRNAPatSchlossFullTableAnalyser.MID_VAGINA);
		_bodysiteMap.put("Stool", HMP16SRNAPatSchlossFullTableAnalyser.STOOL);
		_bodysiteMap.put("Tonguedorsum",
				HMP16SRNAPatSchlossFullTableAnalyser.TONGUE_DORSUM);
		_bodysiteMap.put("Buccalmucosa",
				HMP16SRNAPatSchlossFullTableAnalyser.BUCCAL_MUCOSA);
		_bodysiteMap.put("Saliva", HMP16SRNAPatSchlossFullTableAnalyser.SALIVA);
		_bodysiteMap.put("PalatineTonsils",
				HMP16SRNAPatSchlossFullTableAnalyser.PALATINE_TONSILS);
		_bodysiteMap.put("Anteriornares",
				HMP16SRNAPatSchlossFullTableAnalyser.ANTERIOR_NARES);
		_bodysiteMap.put("Keratinizedgingiva",
				HMP16SRNAPatSchlossFullTableAnalyser.KERATTINIZED_GINGIVA);
		_bodysiteMap.put("Subgingivalplaque",
				HMP16SRNAPatSchlossFullTableAnalyser.SUBGINGIVAL_PLAQUE);
		_bodysiteMap.put("Supragingivalplaque",
				HMP16SRNAPatSchlossFullTableAnalyser.SUPRAGINGIVAL_PLAQUE);
		_bodysiteMap.put("Hardpalate", HMP16SRNAPatSchlossFullTableAnalyser.HARD_PALATE);
	}

	/**
	 * Writes the converted edge list to a temporary file in the current directory and imports that
	 * file as a graph. The importer is set to use node ids as labels and to allow a missing arc
	 * separator. The temporary file is deleted only after the importer has read it, because the
	 * importer reads from the file.
	 */
	private GraphDataLinker parseNetwork(String networkLocation) {
		String currentDir = ToolBox.getCurrentDir();
		String tmpFileName = DiverseTools.getTempFileName();
		EricAlmNetworkParser parser = new EricAlmNetworkParser();
		parser.setInputLocation(networkLocation);
		parser.setOutputLocation(currentDir + PathwayinferenceConstants.PATH_SEPARATOR
				+ tmpFileName);
		parser.setKeepOTUs(isKeepOTUs());
		parser.parse();
		GraphFlatFileImporter networkImporter = new GraphFlatFileImporter(currentDir
				+ PathwayinferenceConstants.PATH_SEPARATOR + tmpFileName);
		networkImporter.addNodeIdAsLabel = true;
		networkImporter.allowMissingArcSeparator = true;
		networkImporter.parse();
		IOTools.deleteFileInDirectory(tmpFileName, currentDir);
		return networkImporter.getParsedGraphDataLinker();
	}

	/**
	 * The body site is the file name's text before the first underscore: "Stool_net.csv" gives
	 * "Stool", which is then mapped to the HMP name. A prefix missing from the map is logged and
	 * used unchanged. Files are processed in the order File.list returns them, which is not
	 * specified.
	 */
	public void mergeBodysiteSpecificNetworkFiles() {
		File networkDirectory = new File(_directory);
		ParserTools.checkFolder(_directory);
		GraphDataLinker bodysiteSpecificNetwork;
		String bodysite = "";
		boolean first = true;
		for (String file : networkDirectory.list()) {
			if (file.endsWith(ERIC_ALM_NETWORK_SUFFIX)) {
				_logger.info("Parsing file " + file);
				// A name without an underscore makes the whole file name, including ".csv", the
				// body site.
				bodysite = file.split("_")[0];
				if (_bodysiteMap.containsKey(bodysite)) {
					bodysite = _bodysiteMap.get(bodysite);
				} else {
					_logger.info("Missing bodysite " + bodysite + " in dictionary!");
				}

				bodysiteSpecificNetwork = parseNetwork(_directory
						+ PathwayinferenceConstants.PATH_SEPARATOR + file);
				_logger.info("Parsed " + bodysiteSpecificNetwork.getGraph().getNumArcs()
						+ " arcs.");
				// Appending "_" plus the body site to node and arc ids keeps the same taxon from
				// different body sites apart in the union. changeIdentifiers later splits that
				// body site back off after the underscore.
				bodysiteSpecificNetwork = GraphDataLinkerTools
						.addSuffixToNodeAndEdgeId(bodysiteSpecificNetwork, "_"
								+ bodysite);
				// The first network is used as the global network unchanged; each later one is
				// unioned with it by the library call, which merges attribute collections.
				if (first) {
					_globalNetwork = bodysiteSpecificNetwork;
					first = false;
				} else {
					_globalNetwork = BranoTix
							.unionGraphDataLinkerWithCollectionMerging(
									bodysiteSpecificNetwork, _globalNetwork);
				}
			}
		}
	}

	public GraphDataLinker changeIdentifiers(GraphDataLinker globalEricAlmNetwork,
			String lineageAttribFile) {

		// Both maps are keyed on column 2, the taxon. This one maps to column 0, the node name,
		// and the second maps to column 1, the lineage. A value may come back as a Collection,
		// which is handled below.
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(lineageAttribFile);
		parser.setKeyColumn(2);
		parser.setValueColumn(0);
		HashMap<String, Object> taxonVsNodeName = parser.parse();
		parser = new TwoColumnHashMapParser(lineageAttribFile);
		parser.setKeyColumn(2);
		parser.setValueColumn(1);
		HashMap<String, Object> taxonVsLineage = parser.parse();

		String taxonA = "";
		String bodysiteA = "";
		String lineageA = "";
		String taxonB = "";
		String bodysiteB = "";
		String lineageB = "";
		String updatedNodeIdA = "";
		String updatedNodeIdB = "";
		String updatedArcId = "";

		// The new graph and its single Data object reuse the identifiers of the input graph and of
		// its first Data. Only that first Data is read, so the input must have at least one.
		GraphDataLinker updatedNetwork = GraphDataLinker.newGraphDataLinker(Graph
				.newGraph(globalEricAlmNetwork.getGraph().getIdentifier()));
		Data updatedData = Data.newData(globalEricAlmNetwork.getDatas().get(0)
				.getIdentifier());
		updatedNetwork.addData(updatedData);

		// Only arcs are walked, so nodes without arcs in the input are missing from the result.
		for (Arc arc : globalEricAlmNetwork.getGraph().getArcs()) {
			// Example: arc "T1_Stool->T2_Stool" gives taxonA "T1", taxonB "T2" and body site
			// "Stool". The source's body site is copied from the target side, because both ends
			// come from the same body-site network.
			taxonA = arc.getIdentifier().split("->")[0].split("_")[0];
			taxonB = arc.getIdentifier().split("->")[1].split("_")[0];
			bodysiteB = arc.getIdentifier().split("->")[1].split("_")[1];
			bodysiteA = bodysiteB;
			if (taxonVsLineage.containsKey(taxonA)) {
				lineageA = taxonVsLineage.get(taxonA).toString();
			} else {
				// A missing lineage is logged and stored as an empty string; processing continues.
				lineageA = "";
				_logger.error("Taxon " + taxonA
						+ " not contained in lineage attribute file!");
			}
			if (taxonVsLineage.containsKey(taxonB)) {
				lineageB = taxonVsLineage.get(taxonB).toString();
			} else {
				lineageB = "";
				_logger.error("Taxon " + taxonB
						+ " not contained in lineage attribute file!");
			}
			// When several node names map to one taxon, only the first returned by the
			// collection's iterator is used. The text before its first underscore is kept, and the
			// body site is appended again.
			if (taxonVsNodeName.containsKey(taxonA)) {
				// taxon is contained in node attribute file
				updatedNodeIdA = (taxonVsNodeName.get(taxonA) instanceof Collection ? ((Collection) taxonVsNodeName.get(taxonA)).iterator().next() : taxonVsNodeName.get(taxonA)).toString()
						.split("_")[0];
				updatedNodeIdA = updatedNodeIdA + "_" + bodysiteA;
			} else {
				updatedNodeIdA = taxonA + "_" + bodysiteA;
			}
			if (taxonVsNodeName.containsKey(taxonB)) {
				// taxon is contained in node attribute file
				updatedNodeIdB = (taxonVsNodeName.get(taxonB) instanceof Collection ? ((Collection) taxonVsNodeName.get(taxonB)).iterator().next() : taxonVsNodeName.get(taxonB)).toString()
						.split("_")[0];
				updatedNodeIdB = updatedNodeIdB + "_" + bodysiteB;
			} else {
				updatedNodeIdB = taxonB + "_" + bodysiteB;
			}
			updatedArcId = updatedNodeIdA + "->" + updatedNodeIdB;

			// add node A if not already done
			if (!updatedNetwork.getGraph().hasNode(updatedNodeIdA)) {
				// Attributes and copied annotations are set only when the node is first created. A
				// node reached again from a later arc keeps the values from the first arc.
				updatedNetwork.getGraph().addNode(updatedNodeIdA);
				// add node data attributes

				updatedNetwork.getDatas().get(0).put(updatedNodeIdA, "lineage", lineageA);
				updatedNetwork.getDatas().get(0).put(updatedNodeIdA, "taxon", taxonA);
				updatedNetwork.getDatas().get(0).put(updatedNodeIdA, "bodysite",
						bodysiteA);
				// Copies the annotations of the original source node, found as the arc id's part
				// before "->", onto the renamed node.
				GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(
						globalEricAlmNetwork, updatedNetwork, arc.getIdentifier().split(
								"->")[0], updatedNodeIdA, false, false);
			}
			// add node B if not already done
			if (!updatedNetwork.getGraph().hasNode(updatedNodeIdB)) {
				updatedNetwork.getGraph().addNode(updatedNodeIdB);
				// add node data attributes;
				updatedNetwork.getDatas().get(0).put(updatedNodeIdB, "lineage", lineageB);
				updatedNetwork.getDatas().get(0).put(updatedNodeIdB, "taxon", taxonB);
				updatedNetwork.getDatas().get(0).put(updatedNodeIdB, "bodysite",
						bodysiteB);

				GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(
						globalEricAlmNetwork, updatedNetwork, arc.getIdentifier().split(
								"->")[1], updatedNodeIdB, false, false);
			}

			// Arc ids are built from the new node ids. Two input arcs that map to the same pair
			// therefore collapse into one arc, and only the first arc's annotations are copied.
			if (!updatedNetwork.getGraph().hasArc(updatedArcId)) {
				updatedNetwork.getGraph().addArc(updatedArcId,
						updatedNetwork.getGraph().getNode(updatedNodeIdA),
						updatedNetwork.getGraph().getNode(updatedNodeIdB));

				GraphAttributeTools.addAllElementAnnotationsFromNetworkAToB(
						globalEricAlmNetwork, updatedNetwork, arc.getIdentifier(),
						updatedArcId, false, false);
			}

		}
		return updatedNetwork;
	}

	/**
	 * @return the _globalNetwork
	 */
	public GraphDataLinker getGlobalNetwork() {
		// Null until a merge has read at least one .csv file.
		return _globalNetwork;
	}

	/**
	 * @param _keepOTUs the _keepOTUs to set
	 */
	public void setKeepOTUs(boolean _keepOTUs) {
		this._keepOTUs = _keepOTUs;
	}

	/**
	 * @return the _keepOTUs
	 */
	public boolean isKeepOTUs() {
		return _keepOTUs;
	}

	/**
	 * Runs the whole pipeline on fixed local paths. It merges with OTUs dropped, prints the arc
	 * count, renames identifiers, then prints the node and arc counts.
	 */
	public static void main(String[] args) {
		String networkDir = "/Users/alex/Documents/Documents_Alex/BSB_Lab/Collaborations/Sam_Lee/sparse_networks/selected_bodysitespecific_networks";
		EricAlmGlobalNetworkAssembler networkAssembler = new EricAlmGlobalNetworkAssembler(
				networkDir);
		networkAssembler.setKeepOTUs(false);
		networkAssembler.mergeBodysiteSpecificNetworkFiles();
		System.out.println(networkAssembler.getGlobalNetwork().getGraph().getNumArcs());
		String lineageAttribFile = "/Users/alex/Documents/Documents_Alex/BSB_Lab/Results/HMP_16S_phylotypes_improved/InputHouston/hmp16SPhylotypeLineageAttribFile.txt";
		GraphDataLinker globalNetwork = networkAssembler.changeIdentifiers(
				networkAssembler.getGlobalNetwork(), lineageAttribFile);
		System.out.println("Global Sam Lee network node number: "
				+ globalNetwork.getGraph().getNumNodes());
		System.out.println("Global Sam Lee network arc number: "
				+ globalNetwork.getGraph().getNumArcs());
	}
}
