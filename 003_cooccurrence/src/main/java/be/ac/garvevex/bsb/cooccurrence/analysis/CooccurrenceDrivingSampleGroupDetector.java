package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.GenericTableGenerator;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Finds the sample groups that drive the co-occurrence of network edges. For an edge between rows
 * a and b of the matrix, each sample i contributes s * z_a(i) * z_b(i) to the Pearson correlation r
 * (z: standardised values, s: sign of r). The local score of a group is the mean contribution of
 * its samples, its effect size the local score divided by |r| (1: an average group), and its
 * p-value the fraction of random sample sets of the same size (iterations) scoring at least as
 * high. A group drives the edge if its p-value is at most the local pattern p-value threshold and
 * its effect size at least the effect size threshold.
 * Group files (exportGroupFiles) list for each edge: source->target, local score, effect size and p-value.
 */
public class CooccurrenceDrivingSampleGroupDetector extends GenericTableGenerator {

	public static Integer DEFAULT_ITER_NUMBER = 1000;
	/** Arc attribute of the network listing the groups driving the arc. */
	public static String DRIVING_GROUPS_ATTRIBUTE = "drivinggroups";

	private Matrix _matrix = new Matrix();
	private GraphDataLinker _network;
	private String _sampleGroupLocation = "";
	private Set<String> _selectedSampleGroups = new HashSet<String>();
	private int _iterations = DEFAULT_ITER_NUMBER;
	private double _localPatternPValThreshold = 0.05;
	private double _effectSizeThreshold = 1.0;
	private boolean _computeFullScore = false;
	private String _outputFolder = "";
	private Groups _groups;
	private String _format = TEXT_FORMAT;
	// group vs results of its edges: {source, target, full score, score without group, local score, effect size, p-value}
	private Map<String, List<Object[]>> _groupVsResults = new LinkedHashMap<String, List<Object[]>>();

	public CooccurrenceDrivingSampleGroupDetector() {
		setFormat(TEXT_FORMAT);
	}

	/**
	 * @return the indices of the matrix columns named as members of the group (or of its member groups)
	 */
	public static List<Integer> getSampleIndicesOfGroup(String group, Groups groups, Matrix matrix) {
		Set<String> members = groups.getMembersOfSuperGroup(group);
		List<Integer> indices = new ArrayList<Integer>();
		for (int j = 0; j < matrix.getMatrix().columns(); j++) {
			if (members.contains(matrix.getColName(j))) indices.add(j);
		}
		return indices;
	}

	private Groups getGroups() {
		if (_groups == null) {
			_groups = new Groups();
			_groups.parseGroupsFile(_sampleGroupLocation, false);
		}
		return _groups;
	}

	public void detectCoocDrivers() {
		Random random = new Random();
		_groupVsResults.clear();
		int columns = _matrix.getMatrix().columns();
		for (String group : getGroups().getLayer(0)) {
			if (!_selectedSampleGroups.isEmpty() && !_selectedSampleGroups.contains(group)) continue;
			List<Integer> samples = getSampleIndicesOfGroup(group, getGroups(), _matrix);
			if (samples.isEmpty() || samples.size() == columns) {
				System.err.println("Group " + group + " has " + samples.size() + " of " + columns + " samples. It is skipped.");
				continue;
			}
			List<Object[]> results = new ArrayList<Object[]>();
			for (Arc arc : _network.getGraph().getArcs()) {
				String source = _network.getGraph().getTail(arc).getIdentifier(), target = _network.getGraph().getHead(arc).getIdentifier();
				if (!_matrix.hasRowName(source) || !_matrix.hasRowName(target)) continue;
				double[] contributions = getProducts(source, target, null);
				double r = mean(contributions, null);
				if (r < 0) for (int j = 0; j < columns; j++) contributions[j] = -contributions[j];
				double local = mean(contributions, samples);
				int higher = 0;
				List<Integer> all = new ArrayList<Integer>();
				for (int j = 0; j < columns; j++) all.add(j);
				for (int i = 0; i < _iterations; i++) {
					// partial Fisher-Yates shuffle: the first samples.size() indices form a random set
					for (int k = 0; k < samples.size(); k++) java.util.Collections.swap(all, k, k + random.nextInt(columns - k));
					if (mean(contributions, all.subList(0, samples.size())) >= local) higher++;
				}
				double pValue = (higher + 1.0) / (_iterations + 1.0);
				double effect = r == 0 ? Double.NaN : local / Math.abs(r);
				double without = Double.NaN;
				if (_computeFullScore) {
					List<Integer> rest = new ArrayList<Integer>();
					for (int j = 0; j < columns; j++) if (!samples.contains(j)) rest.add(j);
					without = mean(getProducts(source, target, rest), rest);
				}
				results.add(new Object[]{source, target, r, without, local, effect, pValue});
				if (pValue <= _localPatternPValThreshold && effect >= _effectSizeThreshold) markArc(arc, group);
			}
			_groupVsResults.put(group, results);
			System.out.println("Group " + group + " (" + samples.size() + " samples): " + results.size() + " edges scored.");
		}
	}

	/*
	 * Per sample, the product of the standardised values (over the given samples, or all) of both
	 * rows: their mean over these samples is the Pearson correlation.
	 */
	private double[] getProducts(String row1, String row2, List<Integer> samples) {
		double[] a = standardize(row1, samples), b = standardize(row2, samples);
		for (int j = 0; j < a.length; j++) a[j] *= b[j];
		return a;
	}

	private double[] standardize(String row, List<Integer> samples) {
		double[] values = _matrix.getMatrix().viewRow(_matrix.getIndexOfRowName(row)).toArray();
		double mean = mean(values, samples), var = 0;
		int n = samples == null ? values.length : samples.size();
		for (int j = 0; j < values.length; j++) if (samples == null || samples.contains(j)) var += (values[j] - mean) * (values[j] - mean) / n;
		for (int j = 0; j < values.length; j++) values[j] = var == 0 ? 0 : (values[j] - mean) / Math.sqrt(var);
		return values;
	}

	private static double mean(double[] values, List<Integer> samples) {
		double sum = 0;
		if (samples == null) {
			for (double v : values) sum += v;
			return sum / values.length;
		}
		for (int j : samples) sum += values[j];
		return sum / samples.size();
	}

	private void markArc(Arc arc, String group) {
		if (_network.getDatas().isEmpty()) _network.addData(Data.newData(_network.getGraph().getIdentifier()));
		Object old = _network.getDataAnnotation(arc.getIdentifier(), DRIVING_GROUPS_ATTRIBUTE);
		Set<String> groups = new LinkedHashSet<String>();
		if (old != null) groups.addAll(Arrays.asList(old.toString().split(",")));
		groups.add(group);
		_network.getDatas().get(0).replace(arc.getIdentifier(), DRIVING_GROUPS_ATTRIBUTE, String.join(",", groups));
	}

	private boolean isDriver(Object[] result) {
		return (Double) result[6] <= _localPatternPValThreshold && (Double) result[5] >= _effectSizeThreshold;
	}

	private String getNetworkName() {
		return _network.getGraph().getIdentifier();
	}

	/**
	 * Writes all scored (edge, group) pairs to folder/networkname_coocdrivers.txt (or .html).
	 */
	public void createTable(String folder) {
		List<String> columns = new ArrayList<String>(Arrays.asList("source", "target", "group", "samples"));
		if (_computeFullScore) columns.addAll(Arrays.asList("fullscore", "scorewithoutgroup"));
		columns.addAll(Arrays.asList("localscore", "effectsize", "pval", "driver"));
		setColumnNames(columns);
		setFileName(folder + File.separator + getNetworkName() + "_coocdrivers." + (isText() ? "txt" : "html"));
		setTableTitle("Co-occurrence driving sample groups of " + getNetworkName());
		open();
		for (String group : _groupVsResults.keySet()) {
			for (Object[] result : _groupVsResults.get(group)) {
				_columnVsCurrentValue.put("source", result[0]);
				_columnVsCurrentValue.put("target", result[1]);
				_columnVsCurrentValue.put("group", group);
				_columnVsCurrentValue.put("samples", getSampleIndicesOfGroup(group, getGroups(), _matrix).size());
				_columnVsCurrentValue.put("fullscore", result[2]);
				_columnVsCurrentValue.put("scorewithoutgroup", result[3]);
				_columnVsCurrentValue.put("localscore", result[4]);
				_columnVsCurrentValue.put("effectsize", result[5]);
				_columnVsCurrentValue.put("pval", result[6]);
				_columnVsCurrentValue.put("driver", isDriver(result));
				printCurrentLine();
			}
		}
		close();
	}

	@Override
	public void setFormat(String format) {
		_format = format;
		super.setFormat(format);
	}

	private boolean isText() {
		return _format.equals(TEXT_FORMAT);
	}

	/**
	 * Writes the driven edges with their driving groups to folder/networkname_globaledges.txt.
	 */
	public void exportGlobalEdges(String folder) {
		Map<String, Set<String>> edgeVsGroups = new LinkedHashMap<String, Set<String>>();
		for (String group : _groupVsResults.keySet()) {
			for (Object[] result : _groupVsResults.get(group)) {
				if (!isDriver(result)) continue;
				String edge = result[0] + "\t" + result[1];
				if (!edgeVsGroups.containsKey(edge)) edgeVsGroups.put(edge, new LinkedHashSet<String>());
				edgeVsGroups.get(edge).add(group);
			}
		}
		StringBuilder content = new StringBuilder("source\ttarget\tgroups\n");
		for (String edge : edgeVsGroups.keySet()) content.append(edge).append('\t').append(String.join(",", edgeVsGroups.get(edge))).append('\n');
		IOTools.exportStringToFile(content.toString(), folder + File.separator + getNetworkName() + "_globaledges.txt");
	}

	/**
	 * Writes for each group folder/networkname_group.txt with all its scored edges.
	 */
	public void exportGroupFiles(String folder) {
		for (String group : _groupVsResults.keySet()) {
			StringBuilder content = new StringBuilder("#edge\tlocalscore\teffectsize\tpval\n");
			for (Object[] result : _groupVsResults.get(group)) {
				content.append(result[0]).append("->").append(result[1]).append('\t').append(result[4]).append('\t').append(result[5]).append('\t').append(result[6]).append('\n');
			}
			IOTools.exportStringToFile(content.toString(), folder + File.separator + getNetworkName() + "_" + group + ".txt");
		}
	}

	/**
	 * Plots (in R) the values of both nodes of the edge ("source->target") across samples, the
	 * samples of the group in red.
	 */
	public void plotEdge(String edge, String group, String outFile, boolean verbose) {
		String[] nodes = edge.split("->");
		if (!_matrix.hasRowName(nodes[0]) || !_matrix.hasRowName(nodes[1])) {
			System.err.println("Edge " + edge + " has a node missing in the matrix. It is not plotted.");
			return;
		}
		List<String> highlighted = new ArrayList<String>();
		for (int j : getSampleIndicesOfGroup(group, getGroups(), _matrix)) highlighted.add(_matrix.getColName(j));
		PlotTools.plotVectorsUsingR(new DenseDoubleMatrix1D(_matrix.getMatrix().viewRow(_matrix.getIndexOfRowName(nodes[0])).toArray()),
				new DenseDoubleMatrix1D(_matrix.getMatrix().viewRow(_matrix.getIndexOfRowName(nodes[1])).toArray()), _matrix.getColNames(),
				nodes[0], nodes[1], highlighted, edge, "Samples of " + group + " in red", outFile, verbose);
	}

	@Override
	public String toString() {
		return "Co-occurrence driving sample group detection\n# Sample group location=" + _sampleGroupLocation + "\n# Selected sample groups=" + _selectedSampleGroups
				+ "\n# Iterations=" + _iterations + "\n# Local pattern p-value threshold=" + _localPatternPValThreshold
				+ "\n# Effect size threshold=" + _effectSizeThreshold + "\n# Compute full score=" + _computeFullScore + "\n# Output folder=" + _outputFolder;
	}

	public GraphDataLinker getNetwork() {
		return _network;
	}

	public void setNetwork(GraphDataLinker network) {
		_network = network;
	}

	public void setMatrix(Matrix matrix) {
		_matrix = matrix;
	}

	public void setSampleGroupLocation(String sampleGroupLocation) {
		_sampleGroupLocation = sampleGroupLocation;
		_groups = null;
	}

	/** @param selectedSampleGroups groups of layer 0 to examine (all if empty) */
	public void setSelectedSampleGroups(Set<String> selectedSampleGroups) {
		_selectedSampleGroups = selectedSampleGroups;
	}

	public void setIterations(int iterations) {
		_iterations = iterations;
	}

	public void setLocalPatternPValThreshold(double localPatternPValThreshold) {
		_localPatternPValThreshold = localPatternPValThreshold;
	}

	public void setEffectSizeThreshold(double effectSizeThreshold) {
		_effectSizeThreshold = effectSizeThreshold;
	}

	/** @param computeFullScore true to report the correlation on all samples and without the group's samples */
	public void setComputeFullScore(boolean computeFullScore) {
		_computeFullScore = computeFullScore;
	}

	/** Only reported in the settings: the export methods take their folder. */
	public void setOutputFolder(String outputFolder) {
		_outputFolder = outputFolder;
	}
}
