/*
 * Builds metabolic graphs from KGML pathway files, an RPAIR table and BioCyc pathway files,
 * extracts RPAIR lines from KEGG reaction entries, and checks the arc weights
 * OrganismSpecificWeightProvider computes. Inputs are written as text into temporary files through
 * the TempFiles rule. kgml yields one small pathway that some tests patch with replace, and RPAIRS
 * serves both as input to the graph constructor and as the expected output of RPAIRFileCreator.
 * parse reads the tab-separated node and arc format into a GraphDataLinker for the weight tests.
 */
package be.ac.valtevel.bigre.metabolicdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicGraphConstructorKGML;
import be.ac.valtevel.bigre.metabolicdatabase.kgml.KGML2MetabolicDBPathway;
import be.ac.valtevel.bigre.metabolicdatabase.parse.BioCycMainCompoundFileParser;
import be.ac.valtevel.bigre.metabolicdatabase.util.OrganismSpecificWeightProvider;
import be.ac.valtevel.bigre.pathwayinference.core.data.RPAIRFileCreator;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/**
 * KGML, RPAIR and BioCyc files turned into metabolic graphs, and the weights put on them.
 */
public class MetabolicGraphsTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	/** arginine biosynthesis steps: R00259 irreversible (gene org:b2818), R02649 reversible (two genes) */
	static String kgml(String org, String title) {
		// org goes into the pathway name, the org attribute and every gene name, so asking for eco
		// yields genes such as eco:b2818; the second gene entry names two genes separated by a
		// space.
		return "<?xml version=\"1.0\"?>\n<!DOCTYPE pathway SYSTEM \"https://www.kegg.jp/kegg/xml/KGML_v0.7.2_.dtd\">\n"
				+ "<pathway name=\"path:" + org + "00220\" org=\"" + org + "\" number=\"00220\" title=\"" + title + "\">\n"
				+ "<entry id=\"1\" name=\"" + org + ":b2818\" type=\"gene\" reaction=\"rn:R00259\"/>\n"
				+ "<entry id=\"2\" name=\"" + org + ":b3959 " + org + ":b3960\" type=\"gene\" reaction=\"rn:R02649\"/>\n"
				+ "<entry id=\"3\" name=\"cpd:C00624\" type=\"compound\"/>\n"
				+ "<reaction id=\"1\" name=\"rn:R00259\" type=\"irreversible\"><substrate id=\"4\" name=\"cpd:C00025\"/>"
				+ "<substrate id=\"6\" name=\"cpd:C00024\"/><product id=\"3\" name=\"cpd:C00624\"/><product id=\"7\" name=\"cpd:C00010\"/></reaction>\n"
				+ "<reaction id=\"2\" name=\"rn:R02649\" type=\"reversible\"><substrate id=\"3\" name=\"cpd:C00624\"/>"
				+ "<substrate id=\"8\" name=\"gl:G00002\"/><product id=\"5\" name=\"cpd:C04133\"/></reaction>\n</pathway>\n";
	}

	/**
	 * Columns are tab-separated: reaction, RPAIR id, left compound, right compound, class; the
	 * line starting with # is the header.
	 */
	static final String RPAIRS = "# reaction\trpair\tleft\tright\tclass\nR00259\tRP00001\tC00025\tC00624\tmain\n"
			+ "R00259\tRP00002\tC00024\tC00010\tcofac\nR02649\tRP00003\tC04133\tC00624\tmain\n";

	@Test
	public void kgmlGraphHasDirectionNodesOnlyForReversibleReactions() throws Exception {
		File file = tmp.file("eco00220.xml", kgml("eco", "Arginine biosynthesis"));
		KGML2MetabolicDBPathway loader = new KGML2MetabolicDBPathway(file.getPath());
		// With true, each reaction gets direction nodes: the irreversible R00259 gets only
		// R00259>, while R02649 also gets R02649<, entered from its product C04133.
		loader.buildMetabolicGraph(true);
		Graph graph = loader.getPathwayGDL().getGraph();
		assertTrue(graph.hasNode("R00259>") && !graph.hasNode("R00259<") && graph.hasNode("R02649<"));
		assertTrue(graph.hasArc("C00025->R00259>") && graph.hasArc("R00259>->C00624") && graph.hasArc("C04133->R02649<"));
		// The glycan G00002 becomes a node named without its gl: prefix.
		assertTrue(graph.hasNode("G00002"));
		assertEquals("eco:b3959 eco:b3960", loader.getPathwayGDL().getDataAnnotation("R02649<", "ENZYME"));
		// The direction node carries the gene names of its entry as ENZYME and the bare reaction
		// id as ExclusionAttribute.
		assertEquals("R02649", loader.getPathwayGDL().getDataAnnotation("R02649<", "ExclusionAttribute"));

		loader = new KGML2MetabolicDBPathway(file.getPath());
		// With false there are no direction nodes, and even the irreversible R00259 is linked to
		// its compounds both ways.
		loader.buildMetabolicGraph(false);
		graph = loader.getPathwayGDL().getGraph();
		assertTrue(graph.hasArc("C00025->R00259") && graph.hasArc("R00259->C00025") && !graph.hasNode("R00259>"));
	}

	@Test
	public void genesOfTwoEntriesForTheSameReactionAreBothKept() throws Exception {
		// A second gene entry for R00259 is inserted before the compound entry; its gene is
		// appended after the first, in entry order, with a space.
		File file = tmp.file("eco00220.xml", kgml("eco", "Arginine biosynthesis").replace("<entry id=\"3\"",
				"<entry id=\"9\" name=\"eco:b2819\" type=\"gene\" reaction=\"rn:R00259\"/>\n<entry id=\"3\""));
		KGML2MetabolicDBPathway loader = new KGML2MetabolicDBPathway(file.getPath());
		loader.buildMetabolicGraph(true);
		assertEquals("eco:b2818 eco:b2819", loader.getPathwayGDL().getDataAnnotation("R00259>", "ENZYME"));
	}

	@Test
	public void everyReactionOfAReactionElementNamingSeveralGetsItsCompoundsAndGenes() throws Exception {
		// The replace changes both the gene entry's reaction attribute and the reaction element's
		// name, so the entry and the element both name R02649 and R99999.
		File file = tmp.file("eco00220.xml", kgml("eco", "Arginine biosynthesis").replace("rn:R02649\"", "rn:R02649 rn:R99999\""));
		KGML2MetabolicDBPathway loader = new KGML2MetabolicDBPathway(file.getPath());
		loader.buildMetabolicGraph(true);
		Graph graph = loader.getPathwayGDL().getGraph();
		for (String reaction : new String[] { "R02649", "R99999" }) {
			assertTrue(graph.hasArc("C00624->" + reaction + ">") && graph.hasArc("C04133->" + reaction + "<"));
			assertEquals("eco:b3959 eco:b3960", loader.getPathwayGDL().getDataAnnotation(reaction + "<", "ENZYME"));
		}
	}

	@Test
	public void rpairGraphIsBuiltFromKgmlAndCached() throws Exception {
		// The KGML file is placed at organisms/eco inside the repository folder the constructor is
		// given.
		File repository = tmp.newFolder("organisms");
		tmp.file("organisms/eco/eco00220.xml", kgml("eco", "Arginine biosynthesis"));
		File rpairs = tmp.file("rpairs.tab", RPAIRS);
		MetabolicGraphConstructorKGML constructor = new MetabolicGraphConstructorKGML(repository.getPath(), "SubreactionGraph");
		constructor.directed = true;
		constructor.keepIrreversibleReactions = true;
		constructor.getOrganisms().add("eco");
		constructor.setRpairFile(rpairs.getPath());
		constructor.constructMetabolicGraph();
		GraphDataLinker graph = constructor.getMetabolicGraph();
		// RPAIRs take the place of reactions: those of the irreversible R00259 get only a > node,
		// and RP00003 of the reversible R02649 gets both; G00002, in no RPAIR line, is absent.
		assertEquals(new HashSet<String>(Arrays.asList("RP00001>", "RP00002>", "RP00003>", "RP00003<", "C00025", "C00624", "C00024",
				"C00010", "C04133")), nodes(graph));
		// RP00003 lists C04133 as left and C00624 as right, so its < node runs from C00624 to
		// C04133.
		assertTrue(graph.getGraph().hasArc("C00624->RP00003<") && graph.getGraph().hasArc("RP00003<->C04133"));
		// The class column becomes the RPAIRS.Linkage.Type annotation of the arc.
		assertEquals("main", graph.getDataAnnotation("C00025->RP00001>", "RPAIRS.Linkage.Type"));
		// The built graph is saved under OrgSpecGraphFiles in a file whose name records the
		// organism and the directed, irreversible and rpair settings, among others.
		assertTrue(new File(repository, "OrgSpecGraphFiles/eco_directed_true_withIrreversible_true_dbVersion_46.0_rpair_true.txt").exists());

		constructor = new MetabolicGraphConstructorKGML(repository.getPath(), "SubreactionGraph");
		constructor.directed = true;
		constructor.keepIrreversibleReactions = true;
		constructor.getOrganisms().add("eco");
		constructor.setRpairFile(rpairs.getPath());
		// Restricting to class main drops RP00002, whose class is cofac, and keeps RP00001.
		constructor.getFilter().getSubreactionClasses().add("main");
		constructor.constructMetabolicGraph();
		assertFalse(constructor.getMetabolicGraph().getGraph().hasNode("RP00002>"));
		assertTrue(constructor.getMetabolicGraph().getGraph().hasNode("RP00001>"));
	}

	static HashSet<String> nodes(GraphDataLinker gdl) {
		HashSet<String> nodes = new HashSet<String>();
		for (be.ac.valtevel.scmbb.snow.graph.core.Node n : gdl.getGraph().getNodes()) {
			nodes.add(n.getIdentifier());
		}
		return nodes;
	}

	@Test
	public void reactionsMissingFromTheOrganismGraphArePenalized() throws Exception {
		// Flat format: a #nodes header naming the columns, one node per line, then #arcs with a
		// tail and head per line; the organism graph lacks RP2 and its arcs.
		String nodes = "#nodes\tObjectType\tExclusionAttribute\nC1\tCompound\tC1\nC2\tCompound\tC2\nC3\tCompound\tC3\n";
		File all = tmp.file("all.txt", nodes + "RP1\tReaction\tRP1\nRP2\tReaction\tRP2\n#arcs\nC1\tRP1\nRP1\tC2\nC2\tRP2\nRP2\tC3\n");
		File org = tmp.file("org.txt", nodes + "RP1\tReaction\tRP1\n#arcs\nC1\tRP1\nRP1\tC2\n");
		OrganismSpecificWeightProvider provider = new OrganismSpecificWeightProvider(parse(all), false, parse(org),
				Data.newData("weight config data"), "ExclusionAttribute");
		provider.keggIds = true;
		provider.computeOrganismSpecificWeights();
		// RP1, present in the organism graph, keeps weight 1, while the missing RP2 is raised to
		// 11; the arc C2->RP2 gets the mean (2 + 11) / 2 = 6.5.
		assertEquals(1.0, (Double) provider.getWeightData().getAnnotation("RP1", "Weight"), 0);
		assertEquals(11.0, (Double) provider.getWeightData().getAnnotation("RP2", "Weight"), 0);
		assertEquals((2 + 11) / 2.0, (Double) provider.getWeightData().getAnnotation("C2->RP2", "Weight"), 0);
		// main hands the weights on to the file writer
		provider.writeWeightsToFile(tmp.path("weights.txt"));
		// Each arc is written as its identifier, a tab and its weight on one line.
		assertTrue(TempFiles.read(tmp.path("weights.txt")).contains("C2->RP2\t6.5\n"));
	}

	@Test
	public void providedWeightsArePenalizedAndWrittenOnArcs() throws Exception {
		String nodes = "#nodes\tObjectType\tExclusionAttribute\nC1\tCompound\tC1\nC2\tCompound\tC2\nC3\tCompound\tC3\n";
		GraphDataLinker all = parse(tmp.file("all.txt", nodes + "RP1\tReaction\tRP1\nRP2\tReaction\tRP2\n#arcs\nC1\tRP1\nRP1\tC2\nC2\tRP2\nRP2\tC3\n"));
		Data weights = Data.newData("provided weights");
		// Every node gets weight 2.0 in data added to the graph before the provider is built, here
		// with the flag true instead of false.
		for (String node : new String[] { "C1", "C2", "C3", "RP1", "RP2" }) {
			weights.put(node, "Weight", 2.0);
		}
		all.addData(weights);
		OrganismSpecificWeightProvider provider = new OrganismSpecificWeightProvider(all, true,
				parse(tmp.file("org.txt", nodes + "RP1\tReaction\tRP1\n#arcs\nC1\tRP1\nRP1\tC2\n")), Data.newData("weight config data"), "ExclusionAttribute");
		provider.keggIds = true;
		provider.computeOrganismSpecificWeights();
		provider.writeWeightsToFile(tmp.path("weights.txt"));
		String written = TempFiles.read(tmp.path("weights.txt"));
		// RP1->C2, between nodes of the organism graph, keeps 2.0, while C2->RP2, touching the
		// missing RP2, is raised to 7.0.
		assertTrue(written, written.contains("C2->RP2\t7.0\n") && written.contains("RP1->C2\t2.0\n"));
	}

	static GraphDataLinker parse(File file) {
		GraphFlatFileImporter importer = new GraphFlatFileImporter(file.getPath());
		// parse is called before getParsedGraphDataLinker is read.
		importer.parse();
		return importer.getParsedGraphDataLinker();
	}

	@Test
	public void mainCompoundsOfTheLastPathwayAreRead() throws Exception {
		// A pathway record ends with //; REACTION-LAYOUT gives each reaction's left and right
		// primaries, and both sides together form its main compound set.
		File dat = tmp.file("pathways.dat", "UNIQUE-ID - ARGSYN-PWY\nREACTION-LAYOUT - (ORNCARBAMTRANSFER-RXN "
				+ "(:LEFT-PRIMARIES CARBAMOYL-P L-ORNITHINE) (:DIRECTION :L2R) (:RIGHT-PRIMARIES L-CITRULLINE))\n//\n");
		BioCycMainCompoundFileParser parser = new BioCycMainCompoundFileParser(dat.getPath());
		parser.readInCompoundStatus();
		assertEquals(new HashSet<String>(Arrays.asList("CARBAMOYL-P", "L-ORNITHINE", "L-CITRULLINE")),
				parser.getMainCompoundSet("ARGSYN-PWY", "ORNCARBAMTRANSFER-RXN"));
		// The report text must not start with null.
		assertFalse(parser.getReport().startsWith("null"));
	}

	@Test
	public void subPathwaysOfALeadingSuperPathwayStayWithIt() throws Exception {
		// ARGININE-SYN comes first and lists ARGSYN-PWY as a sub-pathway; the lookup maps it to
		// that one sub-pathway and has no other entry.
		File dat = tmp.file("pathways.dat", "UNIQUE-ID - ARGININE-SYN\nSUB-PATHWAYS - ARGSYN-PWY\n//\nUNIQUE-ID - ARGSYN-PWY\n"
				+ "REACTION-LAYOUT - (ORNCARBAMTRANSFER-RXN (:LEFT-PRIMARIES CARBAMOYL-P L-ORNITHINE) (:DIRECTION :L2R) "
				+ "(:RIGHT-PRIMARIES L-CITRULLINE))\n//\n");
		BioCycMainCompoundFileParser parser = new BioCycMainCompoundFileParser(dat.getPath());
		parser.readInCompoundStatus();
		assertEquals(Collections.singletonMap("ARGININE-SYN", Collections.singleton("ARGSYN-PWY")), parser.getSuperpathwayPathwayLookup());
	}

	@Test
	public void rpairLinesOfKeggReactionEntriesAreExtracted() throws Exception {
		// KEGG reaction entries end with ///, and an RPAIR continuation line has only indentation
		// in place of the keyword; R00001 has no RPAIR line.
		File reactions = tmp.file("reactions", "ENTRY       R00259                      Reaction\n"
				+ "RPAIR       RP00001  C00025_C00624 main\n            RP00002  C00024_C00010 cofac\nENZYME      2.3.1.1\n///\n"
				+ "ENTRY       R00001                      Reaction\nENZYME      3.2.1.1\n///\n");
		RPAIRFileCreator creator = new RPAIRFileCreator(reactions.getPath());
		creator.generateRPAIRsFile(tmp.getRoot() + "/rpairs");
		// The expected output is the R00259 part of RPAIRS with its header columns renamed; each
		// compound pair such as C00025_C00624 is split into left and right columns.
		assertEquals(RPAIRS.substring(0, RPAIRS.indexOf("R02649")).replace("left\tright", "left compound\tright compound")
				.replace("\tclass", "\trpair class"), IOTools.fileContentToString(tmp.getRoot() + "/rpairs"));
		// Both entries count as reactions, and only R00259 counts as one with RPAIRs.
		assertTrue(creator.getStatistics().contains("Reactions: 2\nReactions with RPAIRs: 1"));
	}
}
