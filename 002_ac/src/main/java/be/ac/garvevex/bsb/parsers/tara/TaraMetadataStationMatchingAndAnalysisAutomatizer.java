/*
 * Runs a batch job over the subfolders of a root folder: in each chosen folder it can match the
 * shared metadata matrix to that folder's input matrix and write both matched matrices, then run
 * an interaction-information analysis on those files. run() drives the loop, getting an R
 * connection first if none was injected, and calls doMatching before doAnalysis for each folder.
 * That order matters because doAnalysis reads the files that doMatching writes. With matching
 * switched off, the files must already exist from an earlier run.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.indirectedges.InteractionExplorerOLD;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.IRConnectionManager;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

//each sub folder of the root folder (optionally restricted to the folders to do) contains INPUT_MATRIX_NAME; for each of those
//the metadata matrix can be matched and both matched matrices (matched metadata, matched input matrix) written,
//then for each folder the analysis specified by _analysis can be done and the results written
public class TaraMetadataStationMatchingAndAnalysisAutomatizer implements IRConnectionManager {
	
	/**
	 * These constants are the fixed file names looked up or written inside each subfolder.
	 */
	public static String INPUT_MATRIX_NAME = "outputmat.txt";
	public static String RESULT_NETWORK_NAME = "results_ensemble.gdl";
	public static String MATCHED_INPUT_MATRIX_NAME = "matched-input.txt";
	public static String MATCHED_METADATA_NAME = "matched-metadata.txt";
	public static String INTERACTION_INFO_ANALYSIS = "interaction-info";
	
	private String _rootFolder = "";
	/**
	 * An empty set means every subfolder of the root is processed.
	 */
	private Set<String> _foldersToDo = new HashSet<String>();
	/**
	 * This set is handed to the analysis as factors to skip, but only when it is non-empty.
	 */
	private Set<String> _metadataToFilter = new HashSet<String>();
	private String _analysis = "";
	private Matrix _metadataMatrix = new Matrix();
	private boolean _match = false;
	private boolean _analyse = false;
	private boolean _test = false;
	/**
	 * Used only outside test mode, as the iteration count of the analysis.
	 */
	private int _iterations = 100;
	private int _fromEdge = 0;
	
	private RConnection _rConnection;
	/**
	 * Becomes true only through the public setRConnection. A connection obtained inside run()
	 * leaves it false, which is how run() knows to close that connection itself.
	 */
	private boolean _rConnectionSet = false;
	
	/**
	 * Uses the matcher defaults: no transpose, no suffix filter, "-" separator and no SUR rewrite.
	 * Because nothing is transposed, the shared metadata matrix is not replaced between folders.
	 */
	private void doMatching(String subFolder) {
		String inputMatrixLocation = subFolder + File.separator + INPUT_MATRIX_NAME;
		Matrix inputMatrix = new Matrix();
		inputMatrix.readMatrix(inputMatrixLocation, false);
		TaraMetadataStationMatcher matcher = new TaraMetadataStationMatcher();
		matcher.setAbundances(inputMatrix);
		matcher.setMetadata(this.getMetadataMatrix());
		matcher.match();
		// The matched metadata is written transposed, so its samples become columns, like those of
		// the matched input matrix on the next line.
		MatrixToolsProvider.getTransposedMatrix(matcher.getMatchedMetadata()).writeMatrix(subFolder + File.separator +  MATCHED_METADATA_NAME, "\t", true, true);
		matcher.getMatchedAbundances().writeMatrix(subFolder + File.separator +  MATCHED_INPUT_MATRIX_NAME, "\t", true, true);
	}
	
	/**
	 * Any analysis name other than INTERACTION_INFO_ANALYSIS does nothing. The matched files and
	 * RESULT_NETWORK_NAME must already exist in the folder.
	 */
	private void doAnalysis(String subFolder) {
		//do the provided analysis type in the given folder
		if(this.getAnalysis().equals(INTERACTION_INFO_ANALYSIS)) {
			String matchedMetadataLocation = subFolder + File.separator +  MATCHED_METADATA_NAME;
			String matchedInputMatrixLocation = subFolder + File.separator +  MATCHED_INPUT_MATRIX_NAME;
			String networkLocation = subFolder + File.separator +  RESULT_NETWORK_NAME;
			
			Matrix matchedMetadata = new Matrix();
			matchedMetadata.readMatrix(matchedMetadataLocation, false);
			Matrix matchedInputMatrix = new Matrix();
			matchedInputMatrix.readMatrix(matchedInputMatrixLocation, false);
			GraphDataLinker network = GraphDataLinker.newGraphDataLinker(networkLocation);
			
			InteractionExplorerOLD interactionExplorer = new InteractionExplorerOLD();
			interactionExplorer.setRConnection(this.getRConnection());
			interactionExplorer.setFactorMatrix(matchedMetadata);
			interactionExplorer.setInputMatrix(matchedInputMatrix);
			interactionExplorer.setNetwork(network);
			if(!this.getMetadataToFilter().isEmpty()) {
				interactionExplorer.setFactorsToSkip(this.getMetadataToFilter());
			}
			interactionExplorer.setTest(this.isTest());
			interactionExplorer.setReportSpearman(true);
			interactionExplorer.setFromEdge(this.getFromEdge());
			// Test mode runs zero iterations at threshold 0.7, while normal mode uses the
			// configured iterations at threshold 0.05.
			if(interactionExplorer.isTest()) {
				interactionExplorer.setIterationNumber(0);
				interactionExplorer.setThreshold(0.7);
			} else {
				interactionExplorer.setThreshold(0.05);
				interactionExplorer.setIterationNumber(this.getIterations());
			}
			interactionExplorer.setEntropyEstimator(InteractionExplorerOLD.SHRINK_ESTIMATOR);
			interactionExplorer.setDiscretizationStrategy(InteractionExplorerOLD.DISCRETIZATION_EQUALFREQ);
			interactionExplorer.setFormat("text");
			// The threshold is appended as a double, giving for example
			// "interaction_info_pval0.05.txt" normally and "interaction_info_0.7.txt" in test
			// mode.
			String resultName = "interaction_info_";
			if (!this.isTest()) {
				resultName += "pval";
			}				
			resultName += interactionExplorer.getThreshold() + ".txt";
			interactionExplorer.exploreInteractions(subFolder + File.separator + resultName);
		}
	}
	
	/**
	 * Each subfolder gets matching and then analysis, as the flags allow. The R connection is
	 * fetched before the loop because the analysis needs it.
	 */
	public void run() {
		File root = new File(this.getRootFolder());
		
		try {
			if(!this.isRConnectionSet()) {
				// The connection is stored without setting the injected flag, so the finally block
				// closes it.
				this.setInternalRConnection(RConnectionProvider.getInstance());
			}
			
			for (String child : root.list()) {
				// This reduces to: process the child if no folders are listed or if it is listed.
				if((!this.getFoldersToDo().isEmpty() && this.getFoldersToDo().contains(child)) || this.getFoldersToDo().isEmpty()) {
					File childF = new File(root, child);
					// Plain files in the root, such as a metadata file, are skipped.
					if(!childF.isFile()) {
						System.out.println("Processing folder " + child);
						if(this.isMatch()) {
							this.doMatching(this.getRootFolder() + File.separator + child);
						}
						if(this.isAnalyse()) {
							this.doAnalysis(this.getRootFolder() + File.separator + child);
						}		
					}
				}
			}
		} catch (REngineException e) {
			e.printStackTrace();
			// If the R step fails, an injected connection is closed here, while an internal one is
			// closed in the finally block.
			if(this.isRConnectionSet()) {
				this.getRConnection().close();
			}
		} finally {
			// an internally created connection is always closed here
			if(!this.isRConnectionSet() && this.getRConnection() != null) {
				this.getRConnection().close();
			}
		}
	}
	
	public String getRootFolder() {
		return _rootFolder;
	}
	public void setRootFolder(String _rootFolder) {
		this._rootFolder = _rootFolder;
	}
	public String getAnalysis() {
		return _analysis;
	}
	public void setAnalysis(String _analysis) {
		this._analysis = _analysis;
	}
	public Matrix getMetadataMatrix() {
		return _metadataMatrix;
	}
	public void setMetadataMatrix(Matrix _metadataMatrix) {
		this._metadataMatrix = _metadataMatrix;
	}
	public boolean isMatch() {
		return _match;
	}
	public void setMatch(boolean _match) {
		this._match = _match;
	}
	public boolean isAnalyse() {
		return _analyse;
	}
	public void setAnalyse(boolean _analyse) {
		this._analyse = _analyse;
	}
	public int getIterations() {
		return _iterations;
	}
	public void setIterations(int _iterations) {
		this._iterations = _iterations;
	}
	public int getFromEdge() {
		return _fromEdge;
	}
	public void setFromEdge(int _fromEdge) {
		this._fromEdge = _fromEdge;
	}
	public Set<String> getFoldersToDo() {
		return _foldersToDo;
	}
	public void setFoldersToDo(Set<String> _foldersToDo) {
		this._foldersToDo = _foldersToDo;
	}
	public Set<String> getMetadataToFilter() {
		return _metadataToFilter;
	}
	public void setMetadataToFilter(Set<String> _metadataToFilter) {
		this._metadataToFilter = _metadataToFilter;
	}
	public boolean isTest() {
		return _test;
	}
	public void setTest(boolean _test) {
		this._test = _test;
	}
	@Override
	public RConnection getRConnection() {
		return this._rConnection;
	}
	@Override
	public boolean isRConnectionSet() {
		return this._rConnectionSet;
	}
	/**
	 * Unlike setRConnection, this leaves _rConnectionSet false.
	 */
	private void setInternalRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
	}
	@Override
	public void setRConnection(RConnection rConnection) {
		this._rConnection = rConnection;
		this._rConnectionSet = true;
	}

	/**
	 * Sets up one run of the analysis. In local mode the folder and the skip list are fixed; in
	 * remote mode they come from the command line.
	 */
	public static void main(String[] args) {
		boolean remote = false; //false for local, true for remote
		
		int iterations = 100;
		String folderToRun = "";
		String fileWithMetadataToSkip = "";
		int fromEdge = 10;
		if(remote) {
			// Remote mode needs three arguments: the folder to run, the edge start value and a
			// file listing the metadata to skip.
			folderToRun = args[0];
			fromEdge = Integer.parseInt(args[1]);
			fileWithMetadataToSkip = args[2];
		}
		
		Set<String> foldersToDo = new HashSet<String>();
		if(remote)
			foldersToDo.add(folderToRun);
		else
			foldersToDo.add("180_2000_SUR");

		Set<String> metadataToFilter = new HashSet<String>();
		if(remote) {
			String metadataToSkip = IOTools.fileContentToString(fileWithMetadataToSkip);
			// The skip file is split on newlines, one metadata name per line.
			ArrayList<String> metadataToSkipCollection = (ArrayList<String>) DiverseTools.stringToCollection(metadataToSkip, "\n");
			for (String toSkip : metadataToSkipCollection) {
				metadataToFilter.add(toSkip);
			}
			System.out.println(metadataToFilter);
		} else {
			metadataToFilter.add("AMODIS:CDOM");
			metadataToFilter.add("Source");
			metadataToFilter.add("WOA09:Seasonal:Temperature [C]");
			metadataToFilter.add("WOA09:Monthly:AOU [ml/l]");
			metadataToFilter.add("WOA09:Seasonal:AOU [ml/l]");
			metadataToFilter.add("WOA09:Annual:AOU [ml/l]");
			metadataToFilter.add("WOA09:Annual:Temperature [C]");
			metadataToFilter.add("STD_Chloro_HPLC");
		}
		String root = "/Users/jdoe/Documents/Results/TARA-bio-abio-april-2013/Input";
		String metadataMatrixLocation = "/Users/jdoe/Documents/Results/TARA-bio-abio-april-2013/TARA_metadata_processed.txt";
		if(remote) {
			root = "/home/jdoe/Tara_interactioninfo/Input";
			metadataMatrixLocation = "/home/jdoe/Tara_interactioninfo/TARA_metadata_processed.txt";
		}
		
		Matrix metadata = new Matrix();
		metadata.readMatrix(metadataMatrixLocation, false);
		
		TaraMetadataStationMatchingAndAnalysisAutomatizer automatizer = new TaraMetadataStationMatchingAndAnalysisAutomatizer();
		automatizer.setRootFolder(root);
		automatizer.setMetadataMatrix(metadata);
		// Matching is off, so every processed folder must already hold the matched input and
		// metadata files from an earlier run.
		automatizer.setMatch(false);
		automatizer.setAnalyse(true);
		automatizer.setAnalysis(INTERACTION_INFO_ANALYSIS);
		//if  interaction-info, specify the number of iterations
		automatizer.setIterations(iterations);
		automatizer.setFoldersToDo(foldersToDo);
		automatizer.setMetadataToFilter(metadataToFilter);
		automatizer.setFromEdge(fromEdge);
		
		automatizer.run();
	}

}
