/*
 * Plots the abundance profiles of a selected subset of network edges, using R. plot() first runs
 * the inner EdgeTableParser over the global edge table. That parser filters and deduplicates the
 * edges and, for each kept edge, records the name of its source network in the shared
 * _edgeSourceMatrix map. plot() then maps each source network name to an abundance matrix file,
 * reads the two taxon rows and writes one PDF per edge until _edgeNumToPlot plots exist. The
 * filter flags must be set before plot(), because the parser reads them while parsing.
 */
package be.ac.garvevex.bsb.parsers.tara;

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

public class EnvFreeEdgePlotter {

	private Integer _edgeNumToPlot = 10;
	private boolean _copresencesOnly = false;
	private boolean _exclusionsOnly = false;
	private boolean _removeIndirectEdges = false;
	private boolean _removeOceanEdges = false;
	private String _plotFolder = "";
	private String _globalNetworkLocation = "";
	private String _matrixRootFolder = "";
	/**
	 * Keyed by "source->target" edge strings and filled by EdgeTableParser.processLine. plot()
	 * reads it to find which network, and so which matrix, each edge came from.
	 */
	private Map<String, String> _edgeSourceMatrix = new HashMap<String, String>();
	

	/**
	 * An inner (non-static) class, so it reads the outer plotter's filter flags and writes into
	 * its _edgeSourceMatrix.
	 */
	public class EdgeTableParser extends GenericDelimFlatFileParser{

		/**
		 * Kept edges in "source->target" form, holding only one direction of each taxon pair.
		 */
		public Set<String> edges = new HashSet<String>();
		private int negEdgeCounter = 0;
		private int posEdgeCounter = 0;
		private int edgeCounter = 0;
		private int indirectEdgeCounter = 0; 
		private int oceanEdgeCounter = 0;
		private int skippedEdgeCounter = 0;

		public EdgeTableParser() {
			super.init();
		}

		@Override
		public void parse() {
			super.goThroughLines();
			System.out.println("Negative edge number: "+this.negEdgeCounter);
			System.out.println("Positive edge number: "+this.posEdgeCounter);
			System.out.println("Env-driven edge number: "+this.indirectEdgeCounter);
			System.out.println("ocean-specific edge number: "+this.oceanEdgeCounter);
			System.out.println("Total edge number: "+this.edgeCounter);
			System.out.println("Number of edges parsed: "+this.edges.size());
			System.out.println("Number of edges skipped: "+this.skippedEdgeCounter);
		}

		@Override
		protected String processLine(String line) {
			if(this.getLineCounter() > 0) {
				// Counts every data line, whether or not the filters later reject it.
				this.edgeCounter++;
				boolean ok = true;
				String[] splitted = line.split("\t");
				String source = splitted[0];
				String target = splitted[1];
				String interactionType = splitted[4];
				String envDriver = splitted[5];
				String ocean = splitted[7];
				String sourceNetworks = splitted[8].replace("[", "").replace("]", "");
				// For example, "[A, B]" becomes "A, B" and then a set holding A and B.
				Set<String> sourceNetworkSet = DiverseTools.stringToSet(sourceNetworks, ", ");
				// Each active filter can only clear ok, so an edge is kept only if it passes all
				// active filters. Setting both copresence-only and exclusion-only rejects every
				// edge.
				if(EnvFreeEdgePlotter.this.isCopresencesOnly() && !interactionType.equals("copresence")) {
					ok = false;
				}
				if(EnvFreeEdgePlotter.this.isExclusionsOnly() && !interactionType.equals("mutualExclusion")) {
					ok = false;
				}
				if(EnvFreeEdgePlotter.this.isRemoveIndirectEdges() && !envDriver.equals("none") ) {
					ok = false;
				}
				if(EnvFreeEdgePlotter.this.isRemoveOceanEdges() && !ocean.contains("none") ) {
					ok = false;
				}
				// These statistics are gathered for all data lines, independent of the filters.
				// Any interaction type other than "copresence" counts as negative.
				if(!envDriver.equals("none")) {
					this.indirectEdgeCounter++;
				}
				if(!ocean.equals("[none]") && !ocean.equals("none")) {
					this.oceanEdgeCounter++;
				}
				if(!interactionType.equals("copresence")) {
					this.negEdgeCounter++;
				}else {
					this.posEdgeCounter++;
				}				
				String forwardEdge = source+"->"+target;
				String revEdge = target+"->"+source;
				if(ok) {

					// Keeps a single direction per pair: if B->A was kept earlier, a later A->B
					// line is not added to the set.
					if(!this.edges.contains(revEdge)) {
						this.edges.add(forwardEdge);
					}
					// Only one element of the source network set is recorded; any further networks
					// for the edge are ignored.
					EnvFreeEdgePlotter.this._edgeSourceMatrix.put(forwardEdge, sourceNetworkSet.iterator().next());
				}else {
					this.skippedEdgeCounter++;
				}
			}
			return "";
		}

	}

	/**
	 * Only the names 08_5_DCM_euk and 08_5_SUR_euk map to matrix files under the matrix root
	 * folder. Any other name returns a new, unread Matrix, which plot() skips through its
	 * isEmpty() check.
	 */
	private Matrix getMatrix(String matrixName) {
		Matrix matrix = new Matrix();
		String matrixNameInMatrixFolder = "";
		if(matrixName.equals("08_5_DCM_euk")) {
			matrixNameInMatrixFolder = "08_5_DCM.matrix.txt";
		}
		if(matrixName.equals("08_5_SUR_euk")) {
			matrixNameInMatrixFolder = "08_5_SUR.matrix.txt";
		}
		if(!matrixNameInMatrixFolder.isEmpty()) {
			matrix.readMatrix(this.getMatrixRootFolder()+File.separator+matrixNameInMatrixFolder, false);
			matrix.setName(matrixName);
		}
		return matrix;
	}

	/**
	 * Edges come from a HashSet, so which edges are plotted when more qualify than _edgeNumToPlot
	 * is not defined. The counter only grows for edges that were actually plotted. An edge whose
	 * matrix is empty is skipped silently, and one whose taxa are missing from the matrix is
	 * reported on stderr.
	 */
	public void plot() throws RserveException {
		//Parse all edges.
		int plotCounter = 0;
		EdgeTableParser parser = new EdgeTableParser();
		parser.setInputLocation(this.getGlobalNetworkLocation());
		parser.parse();
		Set<String> selectedEdges = parser.edges;
		System.out.println("Loaded "+selectedEdges.size()+" selected global edges.");
		//Make a RConnectionProvider
		RConnectionProvider.getInstance();
		for(String edge : selectedEdges) {
			if(plotCounter >= this._edgeNumToPlot) {
				break;
			}
			// Every edge in the set had its source network stored under the same key, so the
			// lookup finds a name.
			Matrix matrix = this.getMatrix(this._edgeSourceMatrix.get(edge));
			if(!matrix.isEmpty()) {
				String taxon1 = edge.split("->")[0];
				String taxon2 = edge.split("->")[1];
				if(matrix.hasRowName(taxon1)  && matrix.hasRowName(taxon2)) {
					int indexTaxon1 = matrix.getIndexOfRowName(taxon1);
					int indexTaxon2 = matrix.getIndexOfRowName(taxon2);
					DoubleMatrix1D taxon1Abund = matrix.getMatrix().viewRow(indexTaxon1);
					DoubleMatrix1D taxon2Abund = matrix.getMatrix().viewRow(indexTaxon2);
					// The file name joins both taxa and the matrix name, so the same pair taken
					// from different matrices gets different files.
					String plotFileName = taxon1+"_"+taxon2+"_"+matrix.getName()+".pdf";
					PlotTools.plotVectorsUsingR(taxon1Abund, taxon2Abund, matrix.getColNames(), 
							taxon1, taxon2, new ArrayList<>(), "", "", this.getPlotFolder()+File.separator+plotFileName, false);
					plotCounter++;
				}else {
					System.err.println("Could not find edge "+edge+" in matrix "+matrix.getName()+"!");
				}
			}
		}
	}

	public String getGlobalNetworkLocation() {
		return _globalNetworkLocation;
	}

	public void setGlobalNetworkLocation(String _globalNetworkLocation) {
		this._globalNetworkLocation = _globalNetworkLocation;
	}

	public String getPlotFolder() {
		return _plotFolder;
	}

	public void setPlotFolder(String _plotFolder) {
		this._plotFolder = _plotFolder;
	}

	public boolean isRemoveOceanEdges() {
		return _removeOceanEdges;
	}

	public void setRemoveOceanEdges(boolean _removeOceanEdges) {
		this._removeOceanEdges = _removeOceanEdges;
	}

	public boolean isRemoveIndirectEdges() {
		return _removeIndirectEdges;
	}

	public void setRemoveIndirectEdges(boolean _removeIndirectEdges) {
		this._removeIndirectEdges = _removeIndirectEdges;
	}

	public boolean isExclusionsOnly() {
		return _exclusionsOnly;
	}

	public void setExclusionsOnly(boolean _exclusionsOnly) {
		this._exclusionsOnly = _exclusionsOnly;
	}

	public boolean isCopresencesOnly() {
		return _copresencesOnly;
	}

	public void setCopresencesOnly(boolean _copresencesOnly) {
		this._copresencesOnly = _copresencesOnly;
	}

	public Integer getEdgeNumToPlot() {
		return _edgeNumToPlot;
	}

	public void setEdgeNumToPlot(Integer _edgeNumToPlot) {
		this._edgeNumToPlot = _edgeNumToPlot;
	}

	public String getMatrixRootFolder() {
		return _matrixRootFolder;
	}

	public void setMatrixRootFolder(String _matrixRootFolder) {
		this._matrixRootFolder = _matrixRootFolder;
	}
	
	public static void main(String[] args) {
		String edgeListLocation = "/Users/jdoe/Documents/Documents_Jane/BSB_Lab/Results/TARA-indirect-disentangling3/globalTaxonNetwork_nonredundant_edges.txt";
		String sourceMatrixLocation = "/Users/jdoe/Documents/Documents_Jane/BSB_Lab/Results/TARA-indirect-disentangling3/Input/ori_names/all";
		String plotLocation = "/Users/jdoe/Documents/Documents_Jane/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/Figures/abundance_profiles/PositiveGlobal";
		boolean neg = false;
		// The neg switch picks the output folder and, through the two setters below, whether
		// copresences or mutual exclusions are kept.
		if(neg) {
			 plotLocation = "/Users/jdoe/Documents/Documents_Jane/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/Figures/abundance_profiles/NegativeGlobal";
		}
		EnvFreeEdgePlotter plotter = new EnvFreeEdgePlotter();
		plotter.setGlobalNetworkLocation(edgeListLocation);
		plotter.setMatrixRootFolder(sourceMatrixLocation);
		plotter.setPlotFolder(plotLocation);
		plotter.setEdgeNumToPlot(100);
		plotter.setRemoveIndirectEdges(true);
		plotter.setRemoveOceanEdges(true);
		plotter.setCopresencesOnly(!neg);
		plotter.setExclusionsOnly(neg);
		try {
			plotter.plot();
		} catch (RserveException e) {
			e.printStackTrace();
		}
	}

}
