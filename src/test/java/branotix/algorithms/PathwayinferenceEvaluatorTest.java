/*
 * Runs the evaluator's main class as a separate Java process in a temporary root and checks its
 * merged output and exit code. The cases are a local series, an optimization series and a missing
 * input option. Each test builds the command with run(), which also sets BRANOTIX_ROOT to the temp
 * root, where the header's REA and kwalks paths are expected.
 */
package branotix.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/** The evaluator run as a command in a child JVM (it ends through System.exit on bad options). */
public class PathwayinferenceEvaluatorTest {

	@Rule
	public TempFiles tmp = new TempFiles();

	private int exitCode;

	private String run(String... options) throws Exception {
		StringBuilder classPath = new StringBuilder();
		// Class path entries are made absolute because the child runs with the temp root as its
		// working directory, where relative entries would not resolve.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
		}
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				classPath.toString(), PathwayinferenceEvaluator.class.getName()));
		command.addAll(Arrays.asList(options));
		ProcessBuilder builder = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true);
		// Standard error is merged into the output, and the whole of it goes to out.txt, which
		// run() returns once the process ends.
		builder.redirectOutput(new File(tmp.getRoot(), "out.txt"));
		builder.environment().put("BRANOTIX_ROOT", tmp.getRoot().getPath());
		exitCode = builder.start().waitFor();
		return TempFiles.read(tmp.path("out.txt"));
	}

	@Test
	public void localKWalksSeriesSkipsTheExperimentsMarkedDoneAndWritesTheLog() throws Exception {
		String out = run("-p", tmp.newFolder("pathways").getPath(), "-a", tmp.newFolder("ant").getPath(), "-i",
				tmp.newFolder("data").getPath(), "-l", "-L", "-v");
		assertEquals(out, 0, exitCode);
		assertTrue(out, out.startsWith("PathwayinferenceEvaluationMetaLauncher for organism yeast on " + tmp.path("data/"
				+ "Metacyc_26_03_2007_standardMetabolicREAFormat.gdl") + ", pathway sets in " + tmp.path("pathways") + ", REA in "
				+ tmp.path("REA") + ", kWalks in " + tmp.path("kwalks/bin") + "\n"));
		assertTrue(out, out.contains("runLocal=true") && out.contains("testNumber=2"));
		// execute() marks ids 245 to 340 as done: the series' 8 experiments (245 to 252) are all skipped
		assertTrue(out, out.contains("experiment 245 [ReactionGraph, all, ReactionUnitWeight, CompoundDegreeWeight, false, false]: skipped (already done)\n"));
		// Splitting on the marker gives one piece more than the marker's occurrences.
		assertEquals(out, 8, out.split(": skipped \\(already done\\)").length - 1);
		assertTrue(out, out.contains("experiment 252 "));
		// The log file holds exactly what was printed.
		assertEquals(out, TempFiles.read(tmp.path("evaluationSeries.log")));
		// Nothing is written into the ant folder.
		assertEquals(0, new File(tmp.getRoot(), "ant").list().length);
	}

	@Test
	public void optimizationRunsEachExtractionPercentageOverTheSeriesFromExperiment341On() throws Exception {
		String out = run("-p", tmp.newFolder("pathways").getPath(), "-a", tmp.newFolder("ant").getPath(), "-i",
				tmp.newFolder("data").getPath(), "-o", "-d");
		// 22 percentages x 8 combinations from 245: 245 to 340 are marked done, 341 to 420 remain
		assertEquals(out, 96, out.split(": skipped \\(already done\\)").length - 1);
		assertEquals(out, 80, out.split(": dry run, not executed").length - 1);
		assertTrue(out, out.contains("experiment 341 ") && out.contains("experiment 420 ") && !out.contains("experiment 421 "));
	}

	@Test
	public void missingInputDirectoryIsReported() throws Exception {
		String out = run("-p", tmp.getRoot().getPath(), "-a", tmp.getRoot().getPath(), "-l");
		// Without -i the evaluator prints only the error line and exits with 255.
		assertEquals(255, exitCode);
		assertEquals("No document repository specified!\n", out);
	}
}
