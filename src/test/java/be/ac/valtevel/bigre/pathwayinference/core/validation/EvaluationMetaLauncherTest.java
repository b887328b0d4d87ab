/*
 * Tests EvaluationMetaLauncher on a seven-reaction network in three ways. A local run calls an
 * executable REA script and scores the inferred pathways. Report lines are checked for skipped,
 * resumed, cluster and dry-run experiments, and the static compare is checked for its counts of
 * true positives, false positives, false negatives and alternatives. graph() builds the bipartite
 * reaction–compound graphs, and launcher() writes them with the script into a temporary folder
 * layout and points the launcher at it before any launch.
 */
package be.ac.valtevel.bigre.pathwayinference.core.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EvaluationMetaLauncherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** R2b does what R2 does (C2 to C3); H is a hub compound. */
	private static final String[][] REACTIONS = {{"R1", "C1 H", "C2"}, {"R2", "C2", "C3"}, {"R2b", "C2", "C3"}, {"R3", "C3", "C4 H"},
			{"R4", "C4", "C5"}, {"R5", "C1", "C6 H"}, {"R6", "C6 H", "C5"}};

	/**
	 * Substrates (side 1) get an arc compound->reaction and products (side 2) an arc
	 * reaction->compound; only the listed reactions are added, in REACTIONS order.
	 */
	private static GraphDataLinker graph(String id, String... reactions) {
		Graph g = Graph.newGraph(id);
		Data data = Data.newData(id + " data");
		for (String[] r : REACTIONS) {
			if (!Arrays.asList(reactions).contains(r[0])) {
				continue;
			}
			g.addNode(r[0]);
			data.put(r[0], "ObjectType", "Reaction");
			for (int side = 1; side <= 2; side++) {
				for (String c : r[side].split(" ")) {
					// The hub H is dropped from every graph built on fewer than all seven
					// reactions, so the reference pathways lack it while the full metabolic graph
					// links through it.
					if (reactions.length < REACTIONS.length && c.equals("H")) {
						continue;
					}
					g.addNode(c);
					data.force(c, "ObjectType", "Compound");
					String tail = side == 1 ? c : r[0];
					String head = side == 1 ? r[0] : c;
					g.addArc(tail + "->" + head, g.getNode(tail), g.getNode(head));
				}
			}
		}
		GraphDataLinker gdl = GraphDataLinker.newGraphDataLinker(g);
		gdl.addData(data);
		return gdl;
	}

	private EvaluationMetaLauncher launcher(EvaluationMetaLauncher launcher) throws Exception {
		File data = tmp.newFolder("data");
		File pathways = tmp.newFolder("pathways");
		File rea = tmp.newFolder("REA");
		// The full graph goes under the file name the launcher itself reports; the two reference
		// pathways cover R1–R2 and R3–R4.
		graph("metabolic", "R1", "R2", "R2b", "R3", "R4", "R5", "R6").save(new File(data, launcher.getGraphFileName()).getPath());
		graph("C1_to_C3", "R1", "R2").save(new File(pathways, "C1_to_C3.gdl").getPath());
		graph("C3_to_C5", "R3", "R4").save(new File(pathways, "C3_to_C5.gdl").getPath());
		File program = new File(rea, EvaluationMetaLauncher.REA_PROGRAM);
		// The script runs rea.REA with this JVM and class path and passes its arguments on; it
		// must be executable for the launcher to start it.
		Files.write(program.toPath(), ("#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '"
				+ System.getProperty("java.class.path") + "' rea.REA \"$@\"\n").getBytes());
		program.setExecutable(true);
		launcher.setDocumentRepository(data.getPath());
		launcher.setPathwaySetLocation(pathways.getPath());
		launcher.setReaDirectory(rea.getPath());
		// Result tables such as experiment_7.tab are then looked for in the temp root given here.
		launcher.setAntDirectory(tmp.getRoot().getPath());
		launcher.runLocal = true;
		return launcher;
	}

	private static HashSet<List> combinations(boolean directed) {
		HashSet<List> combinations = new HashSet<List>();
		// A single combination; only the directed flag, the fifth item, changes between calls.
		combinations.add(Arrays.asList("ReactionGraph", "all", "ReactionUnitWeight", "CompoundDegreeWeight", directed, false));
		return combinations;
	}

	/** The evaluator's kWalks series run locally: the pathways are inferred and scored, the report and result file written. */
	@Test
	public void localRunInfersAndScoresEachPathway() throws Exception {
		EvaluationMetaLauncher launcher = launcher(new PathwayinferenceEvaluationMetaLauncher());
		// The id fixes both the report line and the experiment_7.tab name.
		launcher.expUnid = 7;
		launcher.setCombinationsToDo(combinations(true));
		launcher.launchSelectedEvaluations();
		assertTrue(launcher.getReport(), launcher.getReport().contains("experiment 7 [ReactionGraph, all, ReactionUnitWeight, "
				+ "CompoundDegreeWeight, true, false]: 2 pathways, TP 4 FP 2 FN 0 alternatives 1"));
		List<String> table = Files.readAllLines(new File(tmp.getRoot(), "experiment_7.tab").toPath());
		// The C1_to_C3 row gives 2, 1, 0 and 1 in the report's order of TP, FP, FN and
		// alternatives.
		assertEquals("C1_to_C3\t2\t1\t0\t1", table.get(1).substring(0, 16));
		// No launcher_7 working folder is left after the run.
		assertFalse(new File(tmp.getRoot(), "launcher_7").exists());
	}

	@Test
	public void skippedDryResumedAndClusterExperimentsAreNotRun() throws Exception {
		EvaluationMetaLauncher launcher = launcher(new PathfindingEvaluationMetaLauncher());
		// No combinations are set, so the launcher's own series applies; experiment 1 is marked
		// done up front.
		launcher.setExperimentIdsToSkip(new HashSet<Integer>(Arrays.asList(1)));
		// With resume on, this existing result file makes experiment 2 count as done.
		Files.write(new File(tmp.getRoot(), "experiment_2.tab").toPath(), "done".getBytes());
		launcher.resume = true;
		launcher.runLocal = false;
		// The first launch, with runLocal off, leaves experiment 3 as not run; the second, with
		// dryRun on, reports experiment 8 as a dry run, and the report gathers both launches.
		launcher.launchEvaluations();
		launcher.dryRun = true;
		launcher.launchEvaluations();
		String report = launcher.getReport();
		assertTrue(report, report.contains("experiment 1 [ReactionGraph, all, ReactionUnitWeight, CompoundDegreeWeight, false, false]: skipped (already done)"));
		assertTrue(report, report.contains("experiment 2 [ReactionGraph, all, ReactionUnitWeight, CompoundDegreeWeight, false, true]: skipped (resumed"));
		assertTrue(report, report.contains("experiment 3 [ReactionGraph, all, ReactionUnitWeight, CompoundDegreeWeight, true, false]: not run"));
		assertTrue(report, report.contains("experiment 8 [ReactionGraph, all, ReactionUnitWeight, CompoundUnitWeight, true, true]: dry run"));
		assertFalse(new File(tmp.getRoot(), "experiment_3.tab").exists());
	}

	@Test
	public void comparisonCountsTruePositivesFalsePositivesFalseNegativesAndAlternatives() {
		Graph g = graph("metabolic", "R1", "R2", "R2b", "R3", "R4", "R5", "R6").getGraph();
		HashSet<String> reference = new HashSet<String>(Arrays.asList("R1", "R2", "R3"));
		HashSet<String> inferred = new HashSet<String>(Arrays.asList("R1", "R2b", "R6"));
		// R1 found; R2b is an alternative of R2 (same compounds); R6 is wrong; R2 and R3 are missed
		assertArrayEquals(new int[] {1, 2, 2, 1}, EvaluationMetaLauncher.compare(reference, inferred, g, false));
		// With the fourth argument true only 1 false positive is counted instead of 2; the other
		// counts stay the same.
		assertArrayEquals(new int[] {1, 1, 2, 1}, EvaluationMetaLauncher.compare(reference, inferred, g, true));
		// A reference compared with itself gives 3 true positives and nothing else.
		assertArrayEquals(new int[] {3, 0, 0, 0}, EvaluationMetaLauncher.compare(reference, reference, g, false));
	}
}
