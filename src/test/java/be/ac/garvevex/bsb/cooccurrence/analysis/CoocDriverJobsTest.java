/*
 * Tests the sample-group co-occurrence driver jobs: the wrapper's detection and plotting loops,
 * the per-network p-value corrector, and the detector on its own. prepare writes one matrix,
 * network, group file and master table in the layout the wrapper reads, with a fixed random seed
 * so the asserted p-values repeat. The wrapper writes per-group files under out/<result name>, one
 * p-value row per edge. The corrector reads per-group files named <network>_<group>.txt and writes
 * one filtered file per network. The plotting test needs Rserve and is skipped otherwise.
 */
package be.ac.garvevex.bsb.cooccurrence.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TempFiles.assumeRserveListening;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import java.io.File;
import java.util.Collections;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;

import testsupport.TempFiles;

/**
 * Co-occurrence driving sample groups: detection loop of the wrapper, BH correction per network,
 * plotting of significant and top edges. t1-t2 co-vary only in the CARI samples, t3-t4 in all.
 */
public class CoocDriverJobsTest {

	/**
	 * The rule's root holds matrices, networks, groups.txt, master.txt and the out folders.
	 */
	@Rule
	public TempFiles tmp = new TempFiles();

	/* 30 samples in 3 oceans; matrix, groups, network and master table as the wrapper reads them */
	private CooccurrenceDrivingSampleGroupWrapper prepare() throws Exception {
		// Seed 3 fixes every Gaussian draw, so the detector's p-values repeat across runs.
		Random random = new Random(3);
		StringBuilder header = new StringBuilder(), groups = new StringBuilder();
		StringBuilder[] rows = {new StringBuilder("t1"), new StringBuilder("t2"), new StringBuilder("t3"), new StringBuilder("t4")};
		String[] oceans = {"CARI", "REDS", "SATL"};
		for (int i = 0; i < 30; i++) {
			// The header has no leading label, so its first field is st0.
			header.append(i == 0 ? "" : "\t").append("st").append(i);
			// i / 10 places st0 to st9 in CARI, st10 to st19 in REDS and st20 to st29 in SATL.
			groups.append("st").append(i).append('\t').append(oceans[i / 10]).append('\n');
			// c is a shared shift applied to t1 and t2 only in the CARI samples, so they co-vary
			// there and elsewhere differ only by small independent noise. g is shared by t3 and t4
			// in every sample.
			double c = i < 10 ? 5 * random.nextGaussian() : 0, g = random.nextGaussian();
			double[] values = {10 + c + 0.3 * random.nextGaussian(), 10 + c + 0.3 * random.nextGaussian(), 5 + g, 5 + g + 0.2 * random.nextGaussian()};
			for (int r = 0; r < 4; r++) rows[r].append('\t').append(values[r]);
		}
		String matrix = header + "\n" + rows[0] + "\n" + rows[1] + "\n" + rows[2] + "\n" + rows[3] + "\n";
		tmp.write("matrices/m.txt", matrix);
		// The network has no data section; its arcs e1 and e2 join t1-t2 and t3-t4.
		tmp.write("networks/net.gdl", "graph\tnet\nnode\tt1\nnode\tt2\nnode\tt3\nnode\tt4\narc\te1\tt1\tt2\narc\te2\tt3\tt4\n");
		CooccurrenceDrivingSampleGroupWrapper wrapper = new CooccurrenceDrivingSampleGroupWrapper();
		wrapper.setMatrixRootFolder(tmp.getRoot() + "/matrices");
		wrapper.setNetworkRootFolder(tmp.getRoot() + "/networks");
		wrapper.setSampleGroupFileLocation(tmp.write("groups.txt", groups.toString()));
		wrapper.setOutputRootFolder(tmp.getRoot() + "/out");
		// The master table maps result res1 to the network and matrix file names, and res1 becomes
		// the output subfolder.
		wrapper.setMasterTableLocation(tmp.write("master.txt", "#result\tnetwork\tmatrix\nres1\tnet.gdl\tm.txt\n"));
		wrapper.setIterationNumber(200);
		return wrapper;
	}

	@Test
	public void wrapperDetectionLoopFindsTheDrivingGroupOfAnEdge() throws Exception {
		prepare().runCoocDriverDetectionLoop();
		String folder = tmp.getRoot() + "/out/res1/";
		// Row 0 is a header. Row 1 is t1->t2, named by source and target rather than by the arc id
		// e1, with its p-value in the fourth field.
		String[] cari = IOTools.fileContentToString(folder + "net_CARI.txt").split("\n");
		assertEquals("t1->t2", cari[1].split("\t")[0]);
		assertTrue(Double.parseDouble(cari[1].split("\t")[3]) < 0.05);
		// t3->t4 co-varies in every ocean, so CARI is not expected to drive it.
		assertTrue(Double.parseDouble(cari[2].split("\t")[3]) > 0.05);
		String reds = IOTools.fileContentToString(folder + "net_REDS.txt").split("\n")[1];
		assertTrue(Double.parseDouble(reds.split("\t")[3]) > 0.5);
		// Only t1-t2 with CARI is expected among the global edges.
		assertEquals("source\ttarget\tgroups\nt1\tt2\tCARI\n", IOTools.fileContentToString(folder + "net_globaledges.txt"));
		assertTrue(IOTools.fileContentToString(folder + "net_coocdrivers.txt").contains("t1\tt2\tCARI\t10\t"));
		assertTrue(new File(folder + "settings_net.txt").exists());
	}

	@Test
	public void pValueCorrectorAdjustsPerNetworkAndFilters() throws Exception {
		// network a: p-values 0.01, 0.04 (adjusted 0.02, 0.04); network b: 0.01, 0.5, 0.6 (0.03, 0.6, 0.6)
		tmp.write("root/a/a_CARI.txt", "#edge\tscore\teffect\tpval\nx->y\t1\t2\t0.01\n");
		tmp.write("root/a/a_REDS.txt", "x->y\t1\t2\t0.04\n");
		tmp.write("root/b/b_CARI.txt", "x->y\t1\t2\t0.01\nx->z\t1\t2\t0.5\n");
		tmp.write("root/b/b_SATL.txt", "x->y\t1\t2\t0.6\n");
		tmp.write("root/b/b_OTHER.txt", "x->y\t1\t2\t0.001\n");
		CooccurrenceDrivingSampleGroupPValueCorrector corrector = new CooccurrenceDrivingSampleGroupPValueCorrector();
		corrector.setRootLocation(tmp.getRoot() + "/root");
		corrector.setSampleGroups("CARI/REDS/SATL");
		corrector.setCorrectedPValThreshold(0.05);
		corrector.writeCorrectedPValues = true;
		corrector.process();
		// The output is named after the network plus the threshold. Edge ids are split into source
		// and target columns.
		String a = IOTools.fileContentToString(tmp.getRoot() + "/root/a/a_bhcorrected_filtered0.05.txt");
		assertTrue(a.contains("x\ty\tCARI\t0.02"));
		assertTrue(a.contains("x\ty\tREDS\t0.04"));
		String b = IOTools.fileContentToString(tmp.getRoot() + "/root/b/b_bhcorrected_filtered0.05.txt");
		assertTrue(b.contains("x\ty\tCARI\t0.03"));
		// Only CARI's 0.03 in b passes 0.05.
		assertFalse(b.contains("SATL") || b.contains("OTHER") || b.contains("x\tz"));
	}

	@Test
	public void pValueCorrectorReadsGroupsWithUnderscores() throws Exception {
		// season-and-climate groups as main configures them
		tmp.write("root/a/a_summer_temperate.txt", "x->y\t1\t2\t0.01\n");
		// Each group name contains an underscore, so it has to be matched whole in the file name.
		// With two p-values, 0.01 × 2 / 1 = 0.02 and 0.02 × 2 / 2 = 0.02.
		tmp.write("root/a/a_spring_polar.txt", "x->y\t1\t2\t0.02\n");
		CooccurrenceDrivingSampleGroupPValueCorrector corrector = new CooccurrenceDrivingSampleGroupPValueCorrector();
		corrector.setRootLocation(tmp.getRoot() + "/root");
		corrector.setSampleGroups("spring_polar/summer_temperate");
		corrector.setCorrectedPValThreshold(0.05);
		corrector.writeCorrectedPValues = true;
		corrector.process();
		String a = IOTools.fileContentToString(tmp.getRoot() + "/root/a/a_bhcorrected_filtered0.05.txt");
		assertTrue(a, a.contains("x\ty\tsummer_temperate\t0.02"));
		assertTrue(a, a.contains("x\ty\tspring_polar\t0.02"));
	}

	/** Needs Rserve on 127.0.0.1:6311; skipped otherwise. */
	@Test
	public void wrapperAndAnalyserPlotDrivenEdges() throws Exception {
		// Skips the test unless Rserve answers on the default local port.
		assumeRserveListening();
		CooccurrenceDrivingSampleGroupWrapper wrapper = prepare();
		wrapper.runCoocDriverDetectionLoop();
		// A corrected file is written by hand so the significant-edge loop finds one CARI edge.
		// The output root then moves to plots while the loops still read from out.
		tmp.write("out/res1/res1_bhcorrected_filtered0.05.txt", "source\ttarget\tsamplegroup\tadjusted.pval\nt1\tt2\tCARI\t0.01\n");
		wrapper.setOutputRootFolder(tmp.getRoot() + "/plots");
		wrapper.runPlottingLoopSigEdges("", tmp.getRoot() + "/out", 0.05);
		assertTrue(new File(tmp.getRoot() + "/plots/res1/res1_CARI_t1-vs-t2.pdf").length() > 0);
		wrapper.runPlottingLoopTopEdges("", tmp.getRoot() + "/out", 5);
		assertTrue(new File(tmp.getRoot() + "/plots/res1/net_CARI_top1_t1-vs-t2.pdf").exists());
		// Five top edges are requested, but only one plot carrying "_top" is expected.
		assertEquals(1, new File(tmp.getRoot() + "/plots/res1").list((dir, name) -> name.contains("_top")).length);
	}

	@Test
	public void effectSizeThresholdAndSelectedGroupsRestrictDrivers() throws Exception {
		// Called only for the input files it writes; the wrapper it returns is not used.
		prepare();
		CooccurrenceDrivingSampleGroupDetector detector = new CooccurrenceDrivingSampleGroupDetector();
		Matrix matrix = new Matrix();
		matrix.readMatrix(tmp.getRoot() + "/matrices/m.txt", false);
		detector.setMatrix(matrix);
		detector.setNetwork(GraphDataLinker.newGraphDataLinker(tmp.getRoot() + "/networks/net.gdl"));
		detector.setSampleGroupLocation(tmp.getRoot() + "/groups.txt");
		detector.setSelectedSampleGroups(Collections.singleton("CARI"));
		detector.setIterations(200);
		// Only CARI is selected, and with effect size threshold 10 no edge is expected among the
		// global edges. No file is written for the unselected REDS.
		detector.setEffectSizeThreshold(10);
		detector.detectCoocDrivers();
		detector.exportGroupFiles(tmp.getRoot().getPath());
		detector.exportGlobalEdges(tmp.getRoot().getPath());
		assertEquals("source\ttarget\tgroups\n", IOTools.fileContentToString(tmp.getRoot() + "/net_globaledges.txt"));
		assertTrue(new File(tmp.getRoot(), "net_CARI.txt").exists());
		Groups groups = new Groups();
		groups.parseGroupsFile(tmp.getRoot() + "/groups.txt", false);
		assertFalse(new File(tmp.getRoot(), "net_REDS.txt").exists());
		// The static lookup ignores the selection: SATL still maps to its 10 samples, st20 to
		// st29.
		assertEquals(10, CooccurrenceDrivingSampleGroupDetector.getSampleIndicesOfGroup("SATL", groups, matrix).size());
	}
}
