package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a series of pathway-inference evaluation experiments. An experiment is one parameter
 * combination [graph type, pathway set, reaction weight, compound weight, directed, remove
 * high-degree compounds]: every pathway of the pathway set (a folder of pathway gdl files) is
 * inferred from its seeds (the compounds where the reference pathway starts and ends) on the
 * metabolic graph of the document repository, and its reactions are compared with the reference.
 * Experiments are numbered from expUnid in the order of their combinations; each one writes
 * experiment_ID.tab into the ant directory. Only local runs are carried out.
 */
public abstract class EvaluationMetaLauncher {

	/** Prefix of the identifiers of the weighted graphs built for the experiments. */
	public static String BASE_NAME_GRAPH_ID = "REA_Kegg";

	public static final String OBJECT_TYPE = "ObjectType";
	public static final String REACTION = "Reaction";
	public static final String WEIGHTS_DATA = "weights data";
	public static final String WEIGHT = "weight";
	public static final String HIGH_DEGREE_COMPOUNDS_FILE = "highDegreeCompoundsToRemoveKegg.txt";
	public static final String REA_PROGRAM = "rea";
	/** Number of paths asked from REA for each pair of seeds. */
	public static final int K = 5;

	public int expUnid = 1;
	public int testNumber = 1;
	public String organism = "";
	public boolean dryRun;
	public boolean dontCountAlternativeReactionsAsFP;
	public boolean verbose;
	public boolean keepLauncherScripts;
	public boolean test;
	public boolean useGivenGraphs;
	public boolean resume;
	public boolean runLocal;
	public boolean filterDubiousReactions;
	public boolean doSpecialComb;

	private String _kWalksDirectory = "";
	private String _antDirectory = ".";
	private String _pathwaySetLocation = "";
	private String _documentRepository = "";
	private String _reaDirectory = "";
	private HashSet<Integer> _experimentIdsToSkip = new HashSet<Integer>();
	private HashSet<List> _combinationsToDo;
	private StringBuilder _report = new StringBuilder();
	private GraphDataLinker _metabolicGraph;

	/** @return the name of the metabolic graph file in the document repository */
	protected abstract String getGraphFileName();

	/**
	 * @return the combinations of the launcher's full series: the reaction graph with all pathways,
	 * unit reaction weights, each compound weight, directed or not, with or without the high-degree
	 * compounds
	 */
	protected Collection<List> getSeriesCombinations() {
		List<List> combinations = new ArrayList<List>();
		for (String compoundWeight : new String[] {"CompoundUnitWeight", "CompoundDegreeWeight"}) {
			for (boolean directed : new boolean[] {false, true}) {
				for (boolean removeHighDegree : new boolean[] {false, true}) {
					combinations.add(Arrays.asList("ReactionGraph", "all", "ReactionUnitWeight", compoundWeight, directed, removeHighDegree));
				}
			}
		}
		return combinations;
	}

	/**
	 * Infers a pathway from the seeds on the weighted graph (arcs carry "weight" in "weights data").
	 * @param workDir folder for the input files of the programs run
	 * @param value value of the optimized parameter, null when none is optimized
	 * @return identifiers of the nodes of the inferred pathway
	 */
	protected abstract Set<String> inferPathway(GraphDataLinker weightedGraph, Set<String> sources, Set<String> targets, File workDir, Double value);

	/** @return the values of the optimized parameter, one experiment each */
	protected List<Double> getParameterValues() {
		return Arrays.asList((Double) null);
	}

	public void launchEvaluations() {
		launch(getSeriesCombinations());
	}

	public void launchSelectedEvaluations() {
		if (_combinationsToDo == null) {
			throw new IllegalStateException("No combinations to do were set");
		}
		launch(_combinationsToDo);
	}

	public String getReport() {
		return _report.toString();
	}

	private void launch(Collection<List> combinations) {
		List<List> ordered = new ArrayList<List>(combinations);
		ordered.sort(Comparator.comparing(Object::toString));
		report(getClass().getSimpleName() + " for organism " + organism + " on " + new File(_documentRepository, getGraphFileName())
				+ ", pathway sets in " + _pathwaySetLocation + ", REA in " + _reaDirectory + ", kWalks in " + _kWalksDirectory);
		report("settings: dryRun=" + dryRun + " runLocal=" + runLocal + " resume=" + resume + " test=" + test + " testNumber=" + testNumber
				+ " dontCountAlternativeReactionsAsFP=" + dontCountAlternativeReactionsAsFP + " filterDubiousReactions="
				+ filterDubiousReactions + " useGivenGraphs=" + useGivenGraphs + " doSpecialComb=" + doSpecialComb);
		int id = expUnid;
		for (List combination : ordered) {
			for (Double value : getParameterValues()) {
				String name = "experiment " + id + " " + combination + (value == null ? "" : " " + value);
				File resultFile = new File(_antDirectory, "experiment_" + id + ".tab");
				if (_experimentIdsToSkip.contains(id)) {
					report(name + ": skipped (already done)");
				} else if (resume && resultFile.exists()) {
					report(name + ": skipped (resumed, result in " + resultFile + ")");
				} else if (dryRun) {
					report(name + ": dry run, not executed");
				} else if (!runLocal) {
					report(name + ": not run, only local runs are available");
				} else {
					try {
						report(name + ": " + runExperiment(id, combination, value, resultFile));
					} catch (RuntimeException e) {
						report(name + ": failed, " + e.getMessage());
					}
				}
				id++;
			}
		}
	}

	private String runExperiment(int id, List combination, Double value, File resultFile) {
		if (!"ReactionGraph".equals(combination.get(0))) {
			throw new IllegalArgumentException("graph type " + combination.get(0) + " is not available");
		}
		File pathwaySet = "all".equals(combination.get(1)) ? new File(_pathwaySetLocation) : new File(_pathwaySetLocation, (String) combination.get(1));
		File[] files = pathwaySet.listFiles((dir, fileName) -> fileName.endsWith(".gdl"));
		if (files == null || files.length == 0) {
			throw new IllegalArgumentException("no pathway gdl files in " + pathwaySet);
		}
		Arrays.sort(files);
		if (test) {
			files = Arrays.copyOf(files, Math.min(testNumber, files.length));
		}
		Set<String> excluded = ((Boolean) combination.get(5)) ? readLines(new File(_documentRepository, HIGH_DEGREE_COMPOUNDS_FILE)) : new HashSet<String>();
		File workDir = new File(_antDirectory, "launcher_" + id);
		workDir.mkdirs();
		StringBuilder table = new StringBuilder("Pathway\tTP\tFP\tFN\tAlternatives\tSensitivity\tPPV\tAccuracy\n");
		double sumSn = 0, sumPpv = 0, sumAcc = 0;
		int[] total = new int[4];
		int evaluated = 0;
		for (File file : files) {
			GraphDataLinker reference = GraphDataLinker.newGraphDataLinker(file.getPath());
			Set<String> sources = new LinkedHashSet<String>();
			Set<String> targets = new LinkedHashSet<String>();
			Graph refGraph = reference.getGraph();
			for (Node node : refGraph.getNodes()) {
				if (!isReaction(reference, node.getIdentifier())) {
					if (refGraph.getInDegree(node) == 0) {
						sources.add(node.getIdentifier());
					} else if (refGraph.getOutDegree(node) == 0) {
						targets.add(node.getIdentifier());
					}
				}
			}
			Set<String> seeds = new HashSet<String>(sources);
			seeds.addAll(targets);
			GraphDataLinker weighted = weightGraph(combination, excluded, seeds);
			Set<String> inferred = inferPathway(weighted, sources, targets, workDir, value);
			int[] counts = compare(reactions(reference, refGraph.getNodes()), reactions(getMetabolicGraph(), inferred),
					getMetabolicGraph().getGraph(), dontCountAlternativeReactionsAsFP);
			double sn = counts[0] + counts[2] == 0 ? 0 : counts[0] / (double) (counts[0] + counts[2]);
			double ppv = counts[0] + counts[1] == 0 ? 0 : counts[0] / (double) (counts[0] + counts[1]);
			double acc = Math.sqrt(sn * ppv);
			table.append(refGraph.getIdentifier()).append('\t').append(counts[0]).append('\t').append(counts[1]).append('\t').append(counts[2])
					.append('\t').append(counts[3]).append('\t').append(sn).append('\t').append(ppv).append('\t').append(acc).append('\n');
			if (verbose) {
				System.out.println(refGraph.getIdentifier() + ": seeds " + sources + " -> " + targets + ", inferred " + inferred);
			}
			for (int i = 0; i < 4; i++) {
				total[i] += counts[i];
			}
			sumSn += sn;
			sumPpv += ppv;
			sumAcc += acc;
			evaluated++;
		}
		write(resultFile, table.toString());
		if (!keepLauncherScripts) {
			for (File f : workDir.listFiles()) {
				f.delete();
			}
			workDir.delete();
		}
		return evaluated + " pathways, TP " + total[0] + " FP " + total[1] + " FN " + total[2] + " alternatives " + total[3]
				+ ", mean sensitivity " + round(sumSn / evaluated) + " PPV " + round(sumPpv / evaluated) + " accuracy "
				+ round(sumAcc / evaluated) + " (" + resultFile + ")";
	}

	/**
	 * Compares the reactions of an inferred pathway with those of the reference. An inferred
	 * reaction outside the reference that has the same compound neighbours in the graph as a
	 * reference reaction is an alternative reaction; it is a false positive unless
	 * dontCountAlternativesAsFP is set.
	 * @return {true positives, false positives, false negatives, alternative reactions}
	 */
	public static int[] compare(Set<String> referenceReactions, Set<String> inferredReactions, Graph graph, boolean dontCountAlternativesAsFP) {
		Set<Set<Node>> referenceNeighbours = new HashSet<Set<Node>>();
		for (String reaction : referenceReactions) {
			if (graph.hasNode(reaction)) {
				referenceNeighbours.add(graph.getNeighbors(graph.getNode(reaction)));
			}
		}
		int[] counts = new int[4];
		for (String reaction : inferredReactions) {
			if (referenceReactions.contains(reaction)) {
				counts[0]++;
			} else if (graph.hasNode(reaction) && referenceNeighbours.contains(graph.getNeighbors(graph.getNode(reaction)))) {
				counts[3]++;
				if (!dontCountAlternativesAsFP) {
					counts[1]++;
				}
			} else {
				counts[1]++;
			}
		}
		for (String reaction : referenceReactions) {
			if (!inferredReactions.contains(reaction)) {
				counts[2]++;
			}
		}
		return counts;
	}

	/**
	 * Copies the metabolic graph without the excluded nodes (seeds are kept), adds the reverse arcs
	 * when the combination is undirected and weights each arc with the weight of its head node:
	 * 1 for reactions, 1 or the degree for compounds (CompoundUnitWeight, CompoundDegreeWeight).
	 */
	protected GraphDataLinker weightGraph(List combination, Set<String> excluded, Set<String> seeds) {
		if (!"ReactionUnitWeight".equals(combination.get(2))) {
			throw new IllegalArgumentException("reaction weight " + combination.get(2) + " is not available");
		}
		String compoundWeight = (String) combination.get(3);
		if (!compoundWeight.equals("CompoundUnitWeight") && !compoundWeight.equals("CompoundDegreeWeight")) {
			throw new IllegalArgumentException("compound weight " + compoundWeight + " is not available");
		}
		boolean directed = (Boolean) combination.get(4);
		GraphDataLinker metabolic = getMetabolicGraph();
		Graph source = metabolic.getGraph();
		Graph graph = Graph.newGraph(BASE_NAME_GRAPH_ID + "_" + compoundWeight + "_directed_" + directed);
		for (Node node : source.getNodes()) {
			if (!excluded.contains(node.getIdentifier()) || seeds.contains(node.getIdentifier())) {
				graph.addNode(node.getIdentifier());
			}
		}
		for (Arc arc : source.getArcs()) {
			String tail = source.getTail(arc).getIdentifier();
			String head = source.getHead(arc).getIdentifier();
			if (graph.hasNode(tail) && graph.hasNode(head)) {
				if (!graph.hasArc(tail + "->" + head)) {
					graph.addArc(tail + "->" + head, graph.getNode(tail), graph.getNode(head));
				}
				if (!directed && !graph.hasArc(head + "->" + tail)) {
					graph.addArc(head + "->" + tail, graph.getNode(head), graph.getNode(tail));
				}
			}
		}
		Map<String, Double> nodeWeights = new HashMap<String, Double>();
		for (Node node : graph.getNodes()) {
			boolean degreeWeight = compoundWeight.equals("CompoundDegreeWeight") && !isReaction(metabolic, node.getIdentifier());
			nodeWeights.put(node.getIdentifier(), degreeWeight ? (double) graph.getNeighbors(node).size() : 1.0);
		}
		Data weights = Data.newData(WEIGHTS_DATA);
		for (Arc arc : graph.getArcs()) {
			weights.put(arc.getIdentifier(), WEIGHT, nodeWeights.get(graph.getHead(arc).getIdentifier()));
		}
		GraphDataLinker weighted = GraphDataLinker.newGraphDataLinker(graph);
		weighted.addData(weights);
		return weighted;
	}

	/**
	 * Runs the REA program of the REA directory from every source to every target and collects the
	 * nodes of the lightest paths (all of them when several are equally light).
	 */
	protected Set<String> reaPaths(Graph graph, Map<Arc, Double> costs, Set<String> sources, Set<String> targets, File workDir) {
		File graphFile = new File(workDir, graph.getIdentifier() + ".rea");
		StringBuilder arcs = new StringBuilder();
		for (Arc arc : graph.getArcs()) {
			arcs.append(graph.getTail(arc).getIdentifier()).append('\t').append(graph.getHead(arc).getIdentifier()).append('\t')
					.append(costs.get(arc)).append('\n');
		}
		write(graphFile, arcs.toString());
		Set<String> nodes = new LinkedHashSet<String>();
		for (String source : sources) {
			for (String target : targets) {
				double lightest = -1;
				for (String line : runRea(graphFile, source, target)) {
					String[] fields = line.split("\t");
					double cost = Double.parseDouble(fields[1]);
					if (lightest < 0) {
						lightest = cost;
					}
					if (cost <= lightest + 1e-9) {
						nodes.addAll(Arrays.asList(fields[2].split(" ")));
					}
				}
			}
		}
		return nodes;
	}

	private List<String> runRea(File graphFile, String source, String target) {
		String program = new File(_reaDirectory, REA_PROGRAM).getPath();
		List<String> lines = new ArrayList<String>();
		Process process = null;
		try {
			process = new ProcessBuilder(program, graphFile.getPath(), source, target, String.valueOf(K)).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			}
			if (process.waitFor() != 0) {
				throw new IllegalStateException(program + " failed: " + lines);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("cannot run " + program + ": " + e.getMessage(), e);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return lines;
	}

	protected GraphDataLinker getMetabolicGraph() {
		if (_metabolicGraph == null) {
			_metabolicGraph = GraphDataLinker.newGraphDataLinker(new File(_documentRepository, getGraphFileName()).getPath());
		}
		return _metabolicGraph;
	}

	private static boolean isReaction(GraphDataLinker gdl, String node) {
		return REACTION.equals(gdl.getDataAnnotation(node, OBJECT_TYPE));
	}

	private Set<String> reactions(GraphDataLinker annotated, Collection<?> nodes) {
		Set<String> reactions = new HashSet<String>();
		for (Object node : nodes) {
			String id = node instanceof Node ? ((Node) node).getIdentifier() : (String) node;
			if (isReaction(annotated, id) || isReaction(getMetabolicGraph(), id)) {
				reactions.add(id);
			}
		}
		return reactions;
	}

	private static Set<String> readLines(File file) {
		try {
			Set<String> lines = new HashSet<String>();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					lines.add(line.trim());
				}
			}
			return lines;
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + file, e);
		}
	}

	private static void write(File file, String content) {
		try {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot write " + file, e);
		}
	}

	private static double round(double value) {
		return Math.round(value * 1000) / 1000.0;
	}

	private void report(String line) {
		System.out.println(line);
		_report.append(line).append('\n');
	}

	public void setKWalksDirectory(String kWalksDirectory) {
		_kWalksDirectory = kWalksDirectory;
	}

	public void setAntDirectory(String antDirectory) {
		_antDirectory = antDirectory;
	}

	public void setPathwaySetLocation(String pathwaySetLocation) {
		_pathwaySetLocation = pathwaySetLocation;
	}

	public void setDocumentRepository(String documentRepository) {
		_documentRepository = documentRepository;
	}

	public void setReaDirectory(String reaDirectory) {
		_reaDirectory = reaDirectory;
	}

	public void setExperimentIdsToSkip(HashSet<Integer> experimentIdsToSkip) {
		_experimentIdsToSkip = experimentIdsToSkip;
	}

	public void setCombinationsToDo(HashSet<List> combinationsToDo) {
		_combinationsToDo = combinationsToDo;
	}
}
