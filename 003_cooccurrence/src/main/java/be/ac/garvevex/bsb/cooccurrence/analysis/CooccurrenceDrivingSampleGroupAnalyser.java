package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plots the top edges driven by a sample group, read from the group files that
 * CooccurrenceDrivingSampleGroupDetector.exportGroupFiles wrote for a network
 * (edge table root folder/networkname_group.txt). An edge is driven by a group if its p-value there
 * is at most CooccurrenceDrivingSampleGroupWrapper.PVAL_THRESHOLD.
 */
public class CooccurrenceDrivingSampleGroupAnalyser {

	private Matrix _matrix = new Matrix();
	private String _networkName = "";
	private String _sampleGroupFile = "";
	private String _resultFolder = "";
	private String _edgeTableRootFolder = "";

	/* Reads a group file: edge vs {effect size, p-value} */
	private class GroupFileParser extends GenericDelimFlatFileParser {
		Map<String, double[]> edgeVsEffectAndPValue = new HashMap<String, double[]>();

		GroupFileParser(String location) {
			super.init();
			setInputLocation(location);
		}

		public void parse() {
			goThroughLines();
		}

		protected String processLine(String line) {
			String[] splitted = line.split(getInputDelimiter());
			edgeVsEffectAndPValue.put(splitted[0], new double[]{Double.parseDouble(splitted[2]), Double.parseDouble(splitted[3])});
			return "";
		}
	}

	private Map<String, double[]> readGroupFile(String group) {
		GroupFileParser parser = new GroupFileParser(_edgeTableRootFolder + File.separator + _networkName + "_" + group + ".txt");
		parser.parse();
		return parser.edgeVsEffectAndPValue;
	}

	/**
	 * Plots the n edges driven by the group with the lowest p-values (sortByPval) or the largest
	 * effect sizes to resultfolder/networkname_group_top{rank}_{source}-vs-{target}.pdf.
	 * @param uniqueToGroup true to consider only edges driven by no other group of layer 0 of the sample group file
	 */
	public void plotTopNEdges(String group, int n, boolean sortByPval, boolean verbose, boolean uniqueToGroup) {
		final Map<String, double[]> edges = readGroupFile(group);
		List<String> driven = new ArrayList<String>();
		for (String edge : edges.keySet()) {
			if (edges.get(edge)[1] <= CooccurrenceDrivingSampleGroupWrapper.PVAL_THRESHOLD) driven.add(edge);
		}
		if (uniqueToGroup) {
			Set<String> drivenElsewhere = new HashSet<String>();
			Groups groups = new Groups();
			groups.parseGroupsFile(_sampleGroupFile, false);
			for (String other : groups.getLayer(0)) {
				if (other.equals(group) || !new File(_edgeTableRootFolder + File.separator + _networkName + "_" + other + ".txt").exists()) continue;
				Map<String, double[]> otherEdges = readGroupFile(other);
				for (String edge : otherEdges.keySet()) {
					if (otherEdges.get(edge)[1] <= CooccurrenceDrivingSampleGroupWrapper.PVAL_THRESHOLD) drivenElsewhere.add(edge);
				}
			}
			driven.removeAll(drivenElsewhere);
		}
		driven.sort((a, b) -> sortByPval ? Double.compare(edges.get(a)[1], edges.get(b)[1]) : Double.compare(edges.get(b)[0], edges.get(a)[0]));
		CooccurrenceDrivingSampleGroupDetector detector = new CooccurrenceDrivingSampleGroupDetector();
		detector.setMatrix(_matrix);
		detector.setSampleGroupLocation(_sampleGroupFile);
		for (int rank = 0; rank < Math.min(n, driven.size()); rank++) {
			String edge = driven.get(rank);
			detector.plotEdge(edge, group, _resultFolder + File.separator + _networkName + "_" + group + "_top" + (rank + 1) + "_" + edge.replace("->", "-vs-") + ".pdf", verbose);
		}
		System.out.println("Plotted " + Math.min(n, driven.size()) + " of " + driven.size() + " edges driven by " + group);
	}

	public void setMatrix(Matrix matrix) {
		_matrix = matrix;
	}

	public void setNetworkName(String networkName) {
		_networkName = networkName;
	}

	public void setSampleGroupFile(String sampleGroupFile) {
		_sampleGroupFile = sampleGroupFile;
	}

	public void setResultFolder(String resultFolder) {
		_resultFolder = resultFolder;
	}

	public void setEdgeTableRootFolder(String edgeTableRootFolder) {
		_edgeTableRootFolder = edgeTableRootFolder;
	}
}
