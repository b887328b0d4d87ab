/*
 * Renders abundance scatter plots through R for a capped number of taxon pairs, each pair taken
 * from its own abundance matrix file. Edges and their source matrix names either come from setters
 * or are parsed from a tab-delimited file by the inner FNEdgeParser during plot(). plot() first
 * loads an optional OTU-to-lineage table that turns identifiers into readable labels. It then
 * reads each edge's matrix, pulls the rows of both taxa and passes them, with the column names, to
 * PlotTools. The edge set and the two edge-keyed maps are shared by the parser and the plotting
 * loop, so parsed entries are added to whatever was set before.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.rosuda.REngine.Rserve.RserveException;

public class FalseNegativeEdgePlotter {

	private String _falseNegEdgeFileLocation = "";
	private String _lineageLocation = "";
	private String _plotFolder = "";
	private String _matrixRootFolder = "";
	/**
	 * Upper bound on plots written; edges skipped for an empty matrix or missing rows do not count
	 * toward it.
	 */
	private Integer _edgeNumToPlot = 10;
	private Integer _fnId = 0;
	/**
	 * Edges are stored as "source->target"; plot() splits on "->", so identifiers must not contain
	 * that sequence.
	 */
	private Set<String> _edges = new HashSet<String>();
	private Map<String, String> _edgeSourceMatrix = new HashMap<String, String>();
	private Map<String, String> _edgeInteractionId = new HashMap<String, String>();
	/**
	 * Filled only when a lineage location is set; otherwise labels fall back to the raw
	 * identifiers.
	 */
	private Map<String, String> _otuVsLineage = new HashMap<String, String>();

	/**
	 * Reads rows of id, source, bracketed target list and matrix name, and registers one
	 * orientation per taxon pair.
	 */
	public class FNEdgeParser extends GenericDelimFlatFileParser {

		public FNEdgeParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// The first line is a header and is skipped.
			if (this.getLineCounter() > 0) {
				String[] splitted = line.split("\t");
				String id = splitted[0];
				String source = splitted[1];
				String targetSetStr = splitted[2];
				targetSetStr = targetSetStr.replace("[", "").replace("]", "");
				Set<String> targets = DiverseTools.stringToSet(targetSetStr, ", ");
				// Only one element of the target set is used; which one depends on the set's
				// iteration order.
				String target = targets.iterator().next();
				String sourceMatrix = splitted[3];
				String forwardEdge = source + "->" + target;
				String revEdge = target + "->" + source;
				// A pair keeps the orientation first seen: if B->A is already present, A->B is not
				// added, so each pair is plotted at most once.
				if (!getEdges().contains(revEdge)) {
					getEdges().add(forwardEdge);
				}
				// Matrix name and id are recorded under the forward key even when that key was not
				// added to the edges, and a later row with the same key overwrites them.
				getEdgeSourceMatrix().put(forwardEdge, sourceMatrix);
				_edgeInteractionId.put(forwardEdge, id);
			}
			return "";
		}

	}

	private void loadLineageTable() {
		if (!this.getLineageLocation().isEmpty()) {
			TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getLineageLocation());
			parser.setKeyColumn(0);
			parser.setValueColumn(1);
			_otuVsLineage = parser.parse();
			System.out.println("Loaded " + _otuVsLineage.keySet().size() + " OTU lineages.");
		}
	}

	/**
	 * An empty name yields an empty Matrix, which plot() skips without counting it.
	 */
	private Matrix getMatrix(String matrixName) {
		Matrix matrix = new Matrix();
		if (!matrixName.isEmpty()) {
			System.out.println("Matrix location: " + this.getMatrixRootFolder() + File.separator + matrixName);
			matrix.readMatrix(this.getMatrixRootFolder() + File.separator + matrixName, false);
			matrix.setName(matrixName);
		}
		return matrix;
	}

	/**
	 * Builds a label from the last two "|"-separated lineage levels, so the lineage needs at least
	 * two levels. If the last level contains the one before, "Bacillus|Bacillus+subtilis" keeps
	 * only the last and gives "Bacillus subtilis"; otherwise "Prochlorococcus|marinus" joins both
	 * into "Prochlorococcus marinus". Plus signs become spaces.
	 */
	private String getTaxonName(String lineage) {
		String[] splitted = lineage.split("\\|");
		String taxonName = "";
		if (splitted[splitted.length - 1].contains(splitted[splitted.length - 2])) {
			taxonName = splitted[splitted.length - 1];
		} else {
			taxonName = splitted[splitted.length - 2] + " " + splitted[splitted.length - 1];
		}
		taxonName = taxonName.replace("+", " ");
		return taxonName;
	}

	public void plot() throws RserveException {
		int plotCounter = 0;
		this.loadLineageTable();
		// Without an edge file, the edges and matrix names given through the setters are used as
		// they are.
		if (!this.getFalseNegEdgeFileLocation().isEmpty()) {
			FNEdgeParser parser = new FNEdgeParser();
			parser.setInputLocation(this.getFalseNegEdgeFileLocation());
			parser.parse();
			System.out.println("Loaded a sub-set of " + getEdges().size() + " FN _edges.");
		}
		// Obtained once before the loop; the return value is not used here.
		RConnectionProvider.getInstance();
		// HashSet order is unspecified, so when the cap is reached, which edges were plotted is
		// not fixed.
		for (String edge : getEdges()) {
			if (plotCounter >= _edgeNumToPlot) {
				break;
			}
			Matrix matrix = this.getMatrix(getEdgeSourceMatrix().get(edge));
			System.out.println("Source matrix of edge " + edge + ": " + getEdgeSourceMatrix().get(edge));
			if (!matrix.isEmpty()) {
				String taxon1 = edge.split("->")[0];
				String taxon2 = edge.split("->")[1];
				// Both taxa must be row names of the same matrix; otherwise an error is printed
				// and the counter stays unchanged.
				if (matrix.hasRowName(taxon1) && matrix.hasRowName(taxon2)) {
					int indexTaxon1 = matrix.getIndexOfRowName(taxon1);
					int indexTaxon2 = matrix.getIndexOfRowName(taxon2);
					DoubleMatrix1D taxon1Abund = matrix.getMatrix().viewRow(indexTaxon1);
					DoubleMatrix1D taxon2Abund = matrix.getMatrix().viewRow(indexTaxon2);
					String id = "";
					if (_edgeInteractionId.containsKey(edge)) {
						id = _edgeInteractionId.get(edge);
					}
					String taxonName1 = taxon1;
					String taxonName2 = taxon2;
					if (_otuVsLineage.containsKey(taxon1)) {
						taxonName1 = getTaxonName(_otuVsLineage.get(taxon1));
					}
					if (_otuVsLineage.containsKey(taxon2)) {
						taxonName2 = getTaxonName(_otuVsLineage.get(taxon2));
					}
					// The name is taxon1_taxon2_[id_]matrixName.pdf, and the id segment appears
					// only when the edge has a non-empty interaction id.
					String plotFileName = taxon1 + "_" + taxon2 + "_" + matrix.getName() + ".pdf";
					if (!id.isEmpty()) {
						plotFileName = taxon1 + "_" + taxon2 + "_" + id + "_" + matrix.getName() + ".pdf";
					}
					PlotTools.plotVectorsUsingR(taxon1Abund, taxon2Abund, matrix.getColNames(), taxonName1, taxonName2, new ArrayList<String>(), "",
							"", this.getPlotFolder() + File.separator + plotFileName, false);
					plotCounter++;
				} else {
					System.err.println("Could not find edge " + edge + " in matrix " + matrix.getName() + "!");
				}
			}
		}
	}

	public String getMatrixRootFolder() {
		return _matrixRootFolder;
	}

	public void setMatrixRootFolder(String _matrixRootFolder) {
		this._matrixRootFolder = _matrixRootFolder;
	}

	public String getPlotFolder() {
		return _plotFolder;
	}

	public void setPlotFolder(String _plotFolder) {
		this._plotFolder = _plotFolder;
	}

	public Integer getEdgeNumToPlot() {
		return _edgeNumToPlot;
	}

	public void setEdgeNumToPlot(Integer _edgeNumToPlot) {
		this._edgeNumToPlot = _edgeNumToPlot;
	}

	public String getFalseNegEdgeFileLocation() {
		return _falseNegEdgeFileLocation;
	}

	public void setFalseNegEdgeFileLocation(String _falseNegEdgeFileLocation) {
		this._falseNegEdgeFileLocation = _falseNegEdgeFileLocation;
	}

	public Set<String> getEdges() {
		return _edges;
	}

	public void setEdges(Set<String> _edges) {
		this._edges = _edges;
	}

	public Map<String, String> getEdgeSourceMatrix() {
		return _edgeSourceMatrix;
	}

	public void setEdgeSourceMatrix(Map<String, String> _edgeSourceMatrix) {
		this._edgeSourceMatrix = _edgeSourceMatrix;
	}

	public String getLineageLocation() {
		return _lineageLocation;
	}

	public void setLineageLocation(String _lineageLocation) {
		this._lineageLocation = _lineageLocation;
	}

	/**
	 * Plots one edge given directly with its matrix file; no edge file is set, so the parser step
	 * is skipped.
	 */
	public static void main(String[] args) {
		String edgeListLocation = "/Users/u0000001/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round4/parsed/falseNegativeInteractionsPresentInMatrices.txt";
		String sourceMatrixLocation = "/Users/u0000001/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/Input/matched/subset/";
		String plotLocation = "/Users/u0000001/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round4/PlotsTargetedFN/";
		String lineageLocation = "/Users/u0000001/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/Input/lineages/parsed/allLineages.txt";

		String edge = "eaadfd24b88f874ab847d9e130dd7e9e->717f93cd1ef051b7166839f93d345ef9";
		Set<String> edges = new HashSet<String>();
		edges.add(edge);
		Map<String, String> edgeVsSourceMat = new HashMap<String, String>();
		edgeVsSourceMat.put(edge, "taxonmatrix_1.txt");

		FalseNegativeEdgePlotter plotter = new FalseNegativeEdgePlotter();
		plotter.setMatrixRootFolder(sourceMatrixLocation);
		plotter.setPlotFolder(plotLocation);
		plotter.setLineageLocation(lineageLocation);
		plotter.setEdges(edges);
		plotter.setEdgeSourceMatrix(edgeVsSourceMat);
		plotter.setEdgeNumToPlot(500);
		try {
			plotter.plot();
		} catch (RserveException e) {
			e.printStackTrace();
		}
	}

}
