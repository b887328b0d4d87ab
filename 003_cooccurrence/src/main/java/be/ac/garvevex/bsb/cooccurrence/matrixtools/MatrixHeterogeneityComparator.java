package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.analysis.UnifracWrapper;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.measures.DistributionComparer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.MeasureToolBox;
import be.ac.garvevex.bsb.cooccurrence.resampling.DownSizedMatrixBatchPreparer;
import be.ac.garvevex.bsb.cooccurrence.util.HigherLevelTaxaAssigner;
import be.ac.garvevex.bsb.cooccurrence.util.IRConnectionManager;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.ArrayList;
import java.util.List;

import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Aim is to identify which matrix is more 'heterogeneous'.
 * 
 * Takes two matrices as input, optionally equalizes their sizes, and compares them
 * either by their PAM clustering results or by their distance distributions.
 * 
 * Output default is the code, representing which matrix is more heterogeneous. 
 * To get output containing more information about why this is so, a detailed result description 
 * can be requested and printed using toString().
 * 
 */
public class MatrixHeterogeneityComparator implements IRConnectionManager{

	private Matrix _matrixA = new Matrix();
	private String _matrixAMetadataLocation = "";
	private Matrix _matrixB = new Matrix();
	private String _matrixBMetadataLocation = "";
	private String _metadataItems = "";
	private boolean _clusterColumns = false;
	private String _measure = MatrixHeterogeneityExplorer.DEFAULT_MEASURE;
	
	/**
	 * The default strategy decides in compareMatrices between PAM clustering and the distance
	 * distribution comparison.
	 */
	private String _heterogeneityAssessmentStrategy = MatrixHeterogeneityExplorer.DEFAULT_HETEROGENEITY_ASSSSMENT_STRATEGY;
	
	
	/* If false, the matrices are downsized to equal row and column numbers.
	 * If true, we keep the matrices full size. 
	 * 
	 */
	private boolean _keepMatrixSizes = false;
	
	private boolean _assignHigherLevelTaxa = false;
	
	/**
	 * -100 is the code for not computed or failed, as listed in the description text. The other
	 * codes are 0, 1 and 2.
	 */
	private int _result = -100;
	
	/* Further information about the comparison procedure and its results.
	 * Will be empty if queried before matrix comparison is done.
	 */
	private String _resDescript = "";
	
	private String _distribsPlotLocation = "";
	
	private DoubleMatrix1D _distanceDistribA;
	private DoubleMatrix1D _distanceDistribB;
	
	private boolean _rConnectionSet = false;
	private RConnection _rConnection;
	
	
	public MatrixHeterogeneityComparator(){
	}
	
	/**
	 * @param A
	 * @param B
	 */
	public MatrixHeterogeneityComparator(Matrix A, Matrix B){
		this.setMatrixA(A);
		this.setMatrixB(B);
	}
	
	
	/*
	 * Compare distance distributions using R's wilcoxon test
	 * if p-value > 0.95 the A is better described as homogeneous than B
	 */
	private void assessDistanceDistribDifference(DoubleMatrix1D distribA, DoubleMatrix1D distribB){
		// 0. store the distributions
		this.setDistanceDistribA(distribA);
		this.setDistanceDistribB(distribB);
		
		// The description lines are appended, so they follow the size and measure lines written by
		// compareMatrices.
		this._resDescript += "Computed " + this.getDistanceDistribA().size() + " distance values for matrix A\n";
		this._resDescript += "Computed " + this.getDistanceDistribB().size() + " distance values for matrix B\n";
		
		// 0.5 show distributions as plot:
		String xLabel = IOTools.getFileWithoutDir(this.getMatrixA().getName());
		String yLabel = IOTools.getFileWithoutDir(this.getMatrixB().getName());
		// The histogram plot is written only when a location is set. Each axis label is the matrix
		// name without its directories.
		if(!this.getDistribsPlotLocation().isEmpty()){
			PlotTools.plotTwoHistogramsUsingR(this.getDistribsPlotLocation(), 
					this.getDistanceDistribA(), 
					this.getDistanceDistribB(), 
					xLabel, yLabel,"", false);
		}
		
		// 1. compare using R's wilcoxon test
		DistributionComparer comparer = new DistributionComparer();
		comparer.setX(this.getDistanceDistribA());
		comparer.setY(this.getDistanceDistribB());
		comparer.setDirection(2);
		comparer.setTest(DistributionComparer.WILCOX);
		comparer.setRConnection(this.getRConnection());
		comparer.compare();
		double pVal = comparer.getPValue();
		this._resDescript += "P-value of distance distribution comparison: " + pVal + "\n";
		/*
		 * If the P-value is above 0.95, we call the matrix A more homogenous than B 
		 * and give the corresponding result code.
		 */
		if(pVal > 0.95){
			// A p-value above 0.95 gives code 2 (B more heterogeneous than A). Below 0.05 gives
			// code 1 (A more heterogeneous than B). Anything in between, 0.05 to 0.95 inclusive,
			// counts as a tie (0).
			setResult(2);
		}
		/*
		 * If the P-value is below 0.05, we call the matrix B more homogenous than A 
		 * and give the corresponding result code.
		 */
		else if(pVal < 0.05){
			setResult(1);
		}
		else{
			setResult(0);
		}
		
		/*
		 * If no wilcoxon result was output, but instead NaN was set as p-value,
		 * the comparison is marked as failed to prevent it from
		 * impacting other results.
		 */
		if(Double.isNaN(pVal)){
			// This check must stay after the threshold chain. A NaN p-value fails both
			// comparisons, so the chain first sets 0, and only this override turns it into the
			// failure code -100.
			setResult(-100);
		}
	}
	
	/**
	 * Compare the two matrices and get an answer to the question: which matrix has its parts more tightly assembled?
	 */
	public void compareMatrices(){		
		/*
		 * Check combined use of non-metric distance value of Fast UniFrac or Branch length measure with sample clustering before comparing matrices.
		 */
		if((this.getMeasure().equals(MatrixHeterogeneityExplorer.UNIFRAC_MEASURE) 
				|| this.getMeasure().equals(MatrixHeterogeneityExplorer.BRANCHLENGTH_MEASURE)) 
				&& this.isClusterColumns()){
			// UniFrac and branch-length values are not metric, so combining them with column
			// clustering ends the whole JVM rather than returning a result.
			System.err.println("Column-wise clustering should not be enabled for measure " + this.getMeasure() + "!");
			System.exit(-1);
		}
		/*
		 * In case of other measures, the measure should be a dissimilarity or a distance
		 */
		else if(!this.getMeasure().equals(MatrixHeterogeneityExplorer.UNIFRAC_MEASURE)
				&& !this.getMeasure().equals(MatrixHeterogeneityExplorer.BRANCHLENGTH_MEASURE)
				&& !MeasureToolBox.isDistance(this.getMeasure())){
			// Every other measure must be reported as a distance by MeasureToolBox, or the JVM
			// exits here.
			System.err.println("The measure should be a dissimilarity or a distance!");
			System.exit(-1);
		}
		
		/*
		 * Initialize the result description
		 */
		_resDescript = "";
		// The result is reset to the failure code before any work. If an R exception interrupts
		// the run before a result is set, or if the strategy matches neither known value,
		// getResult() stays at -100.
		this.setResult(-100);
		
		/*
		 * Read/load matrix metadata if available
		 */
		if(!this.getMatrixAMetadataLocation().isEmpty() || !this.getMatrixBMetadataLocation().isEmpty()){
			//Set the metadata attribute names and types (which are assumed all to be of class java.lang.String)
			List<String> metadataAttribs = DiverseTools.stringToList(this.getMetadataItems(), CooccurrenceAnalyser.ITEM_SEPARATOR);
			// One type entry is added per attribute name, so the type list always has the same
			// length as the attribute list and every type is java.lang.String.
			List<String> metadataTypes = new ArrayList<String>();
			if(!metadataAttribs.isEmpty()){
				for(@SuppressWarnings("unused") String attribute: metadataAttribs){
					metadataTypes.add("java.lang.String");
				}
			}
			// Each matrix's metadata is read only when its own location is non-empty, so one
			// matrix may have metadata and the other none.
			if(!this.getMatrixAMetadataLocation().isEmpty())
				this.getMatrixA().readRowMetaData(getMatrixAMetadataLocation(), metadataAttribs, metadataTypes);
			if(!this.getMatrixBMetadataLocation().isEmpty())
				this.getMatrixB().readRowMetaData(getMatrixBMetadataLocation(), metadataAttribs, metadataTypes);
		}
		
		/* 
		 * Replace lower taxa with higher taxa in input matrices. 
		 * These new matrices are used for comparing matrices.
		 */
		if(this._assignHigherLevelTaxa){
			
			//For matrix A:
			HigherLevelTaxaAssigner higherLevelTaxaAssigner = new HigherLevelTaxaAssigner();
			// The "lineage" attribute is expected in the row metadata. That is why the metadata is
			// read before higher-level taxa are assigned.
			higherLevelTaxaAssigner.setLineageAttrib("lineage");
			higherLevelTaxaAssigner.setInputMatrix(this.getMatrixA());
			higherLevelTaxaAssigner.assignHigherLevelTaxa();
			this.setMatrixA(higherLevelTaxaAssigner.getExtendedMatrix());
			
			//For matrix B:
			higherLevelTaxaAssigner = new HigherLevelTaxaAssigner();
			higherLevelTaxaAssigner.setLineageAttrib("lineage");
			higherLevelTaxaAssigner.setInputMatrix(this.getMatrixB());
			higherLevelTaxaAssigner.assignHigherLevelTaxa();
			this.setMatrixB(higherLevelTaxaAssigner.getExtendedMatrix());
		}		
		
		/*
		 * Re-orient matrices if requested
		 */
		if(this.isClusterColumns()){
			// Plain assignment replaces the description, which was emptied just above, so nothing
			// is lost.
			this._resDescript = "Input matrices were transposed.\n";
			this.setMatrixA(MatrixToolsProvider.getTransposedMatrix(this.getMatrixA()));
			this.setMatrixB(MatrixToolsProvider.getTransposedMatrix(this.getMatrixB()));
		}
		this._resDescript += "Input matrix A has " + 
				this.getMatrixA().getMatrix().rows() + " rows and " + this.getMatrixA().getMatrix().columns() + " columns.\n";
		this._resDescript += "Input matrix B has " + 
				this.getMatrixB().getMatrix().rows() + " rows and " + this.getMatrixB().getMatrix().columns() + " columns.\n";
		this._resDescript += "Distance measure: " + this.getMeasure() +"\n";
		
		// One downsizer serves both passes. Each pass sets its matrix and target size again before
		// calling prepareMatrix().
		DownSizedMatrixBatchPreparer downSizer = new DownSizedMatrixBatchPreparer();
		List<Integer> downSizeNum = new ArrayList<Integer>();
		boolean AlargerB = false;
		
		// When sizes are kept, the matrices are compared at their full and possibly different
		// sizes, and no "after equalizing" lines are written.
		if(!this.isKeepMatrixSizes()){
			
			//Equalize row numbers (by downsizing the columns of the transposed larger matrix)
			if(this.getMatrixA().getMatrix().rows() != this.getMatrixB().getMatrix().rows()){
				//Matrix A larger than B
				if(this.getMatrixA().getMatrix().rows() > this.getMatrixB().getMatrix().rows()){
					// Rows are equalized by transposing the larger matrix, cutting its columns and
					// transposing back. For example, A with 100 rows and B with 60 gives a
					// transposed A cut to 60 columns, so A ends with 60 rows.
					downSizer.setMatrix(MatrixToolsProvider.getTransposedMatrix(this.getMatrixA()));
					downSizeNum.add(this.getMatrixB().getMatrix().rows());
					AlargerB = true;
				//Matrix B larger than A
				}else{
					downSizer.setMatrix(MatrixToolsProvider.getTransposedMatrix(this.getMatrixB()));
					downSizeNum.add(this.getMatrixA().getMatrix().rows());
				}
				downSizer.setColumnNumberDownSizedMatrix(downSizeNum);
				if(AlargerB){
					this.setMatrixA(MatrixToolsProvider.getTransposedMatrix(downSizer.prepareMatrix()));
				}
				else{
					this.setMatrixB(MatrixToolsProvider.getTransposedMatrix(downSizer.prepareMatrix()));
				}
				
				//Reset both downSizeNum and bool
				AlargerB = false;
				downSizeNum = new ArrayList<Integer>();
			}
			
			//Equalize column numbers
			if(this.getMatrixA().getMatrix().columns() != this.getMatrixB().getMatrix().columns()){
				//Matrix A larger than B
				if(this.getMatrixA().getMatrix().columns() > this.getMatrixB().getMatrix().columns()){
					downSizer.setMatrix(this.getMatrixA());
					downSizeNum.add(this.getMatrixB().getMatrix().columns());
					AlargerB = true;
				//Matrix B larger than A
				}else{
					downSizer.setMatrix(this.getMatrixB());
					downSizeNum.add(this.getMatrixA().getMatrix().columns());
				}
				downSizer.setColumnNumberDownSizedMatrix(downSizeNum);
				if(AlargerB){
					this.setMatrixA(downSizer.prepareMatrix());
				}
				else{
					this.setMatrixB(downSizer.prepareMatrix());
				}
			}
			
			this._resDescript += "After equalizing, input matrix A has " + 
					this.getMatrixA().getMatrix().rows() + " rows and " + this.getMatrixA().getMatrix().columns() + " columns.\n";
			this._resDescript += "After equalizing, input matrix B has " + 
					this.getMatrixB().getMatrix().rows() + " rows and " + this.getMatrixB().getMatrix().columns() + " columns.\n";
		}
		
		
		/*
		 * Get an R-Connection if there is not yet one set.
		 */
		try{
			// A fresh connection is fetched only when none was supplied from outside.
			if(!this.isRConnectionSet()){
				this.setInternalRConnection(RConnectionProvider.getInstance());
			}
			/*
			 * Explore the matrices and search for cluster-y structure (clusters) / assesses their 
			 * distance distributions and compare this information (based on the strategy defined)
			 */
			
			//Matrix A
			MatrixHeterogeneityExplorer explorerA = new MatrixHeterogeneityExplorer();
			explorerA.setInputMatrix(this.getMatrixA());
			explorerA.setHeterogeneityAssessmentStrategy(this.getHeterogeneityAssessmentStrategy());
			explorerA.setMeasure(this.getMeasure());
			explorerA.setRConnection(this.getRConnection());
			explorerA.computeProperties();
			//Matrix B
			MatrixHeterogeneityExplorer explorerB = new MatrixHeterogeneityExplorer();
			explorerB.setInputMatrix(this.getMatrixB());
			explorerB.setHeterogeneityAssessmentStrategy(this.getHeterogeneityAssessmentStrategy());
			explorerB.setMeasure(this.getMeasure());
			explorerB.setRConnection(this.getRConnection());
			explorerB.computeProperties();

			//Make calculations in case of comparing cluster results (compare cluster numbers first,
			//then cluster scores)
			if(this.getHeterogeneityAssessmentStrategy().equals(MatrixHeterogeneityExplorer.HETEROGENEITY_WITH_PAM)){
				
				this._resDescript += "Matrices are compared using matrix cluster algorithm PAM.\n";
				int clusterNumA = explorerA.getClusterNumber();
				int clusterNumB = explorerB.getClusterNumber();
				double clusterScoreA = explorerA.getClusterScore();
				double clusterScoreB = explorerB.getClusterScore();
				this._resDescript += "Matrix A has " + clusterNumA + " clusters giving an optimal Calinski-Harabasz index of " + clusterScoreA + ".\n";
				this._resDescript += "Matrix B has " + clusterNumB + " clusters giving an optimal Calinski-Harabasz index of " + clusterScoreB +".\n";
				
				// The cluster number decides first: more clusters in A gives 1, more in B gives 2.
				// On equal numbers, the higher Calinski-Harabasz score marks the less
				// heterogeneous matrix. Equal numbers and equal scores give 0.
				if(clusterNumA > clusterNumB) 
					setResult(1);
				else if(clusterNumA < clusterNumB) 
					setResult(2);
				else if(clusterScoreA > clusterScoreB) 
					setResult(2);
				else if(clusterScoreA < clusterScoreB) 
					setResult(1);
				else setResult(0);

			}
			//Make a comparison of the distance distributions (if p-value high, matrix B more heterogeneous than A, if low, matrix A more heterogeneous than B)
			else if(_heterogeneityAssessmentStrategy.equals(MatrixHeterogeneityExplorer.HETEROGENEITY_WITH_DIST_DISTRIBS)){	
				
				this._resDescript  += "Matrices are compared by comparing their distance distributions.\n";
				assessDistanceDistribDifference(explorerA.getDistanceDistrib(), explorerB.getDistanceDistrib());
			}
			this._resDescript += "Result = " + this.getResult() + "\n";
			this._resDescript += "Code:\n0 = A as heterogenous as B\n1 = A more heterogeneous than B\n2 = B more heterogeneous than A\n-100 = computation failed\n";
		} catch (RserveException e) {
			e.printStackTrace();
			// After an R failure the stack trace is printed and the provider's connection is
			// closed. The description then lacks the result and code lines.
			RConnectionProvider.closeRConnection();
		} catch (REngineException e) {
			e.printStackTrace();
			RConnectionProvider.closeRConnection();
	    } finally{
			// Only a connection this method fetched for itself is closed here. A connection passed
			// in through setRConnection sets the flag, so it stays open for the caller to reuse.
			if(!this.isRConnectionSet() && this.getRConnection() != null){
				this.getRConnection().close();
			}
		}			
	}
	

	/**
	 * Get matrix A
	 * @return
	 */
	public Matrix getMatrixA() {
		return _matrixA;
	}

	/**
	 * Set the first matrix, A
	 * @param _matrixA
	 */
	public void setMatrixA(Matrix _matrixA) {
		this._matrixA = _matrixA;
	}
	
	/**
	 * Get file location of matrix A's metadata file
	 * @return
	 */
	public String getMatrixAMetadataLocation() {
		return _matrixAMetadataLocation;
	}

	/**
	 * Set matrix A's metadata file
	 * @param _matrixAMetadataLocation
	 */
	public void setMatrixAMetadataLocation(String _matrixAMetadataLocation) {
		this._matrixAMetadataLocation = _matrixAMetadataLocation;
	}

	/**
	 * Get matrix B
	 * @return
	 */
	public Matrix getMatrixB() {
		return _matrixB;
	}

	/**
	 * Set the second matrix, B
	 * @param _matrixB
	 */
	public void setMatrixB(Matrix _matrixB) {
		this._matrixB = _matrixB;
	}
	
	/**
	 * Get file location of matrix B's metadata file
	 * @return
	 */
	public String getMatrixBMetadataLocation() {
		return _matrixBMetadataLocation;
	}

	/**
	 * Set matrix B's metadata file
	 * @param _matrixBMetadataLocation
	 */
	public void setMatrixBMetadataLocation(String _matrixBMetadataLocation) {
		this._matrixBMetadataLocation = _matrixBMetadataLocation;
	}

	/**
	 * Get the metadata items present in matrices metadata, 
	 * to enable (source-specific) metadata fields to be handled
	 * @return
	 */
	public String getMetadataItems() {
		return _metadataItems;
	}

	/**
	 * Set the metadata items present in matrices metadata, 
	 * to enable (source-specific) metadata fields to be handled
	 * @param _metadataItems
	 */
	public void setMetadataItems(String _metadataItems) {
		this._metadataItems = _metadataItems;
	}

	/**
	 * Get strategy to use for heterogeneity assessment
	 * @return
	 */
	public String getHeterogeneityAssessmentStrategy() {
		return _heterogeneityAssessmentStrategy;
	}

	/**
	 * Set strategy to use for heterogeneity assessment
	 * @param _heterogeneityAssessmentStrategy
	 */
	public void setHeterogeneityAssessmentStrategy(
			String _heterogeneityAssessmentStrategy) {
		this._heterogeneityAssessmentStrategy = _heterogeneityAssessmentStrategy;
	}

	/**
	 * Determine whether or not columns are clustered
	 * @return
	 */
	public boolean isClusterColumns() {
		return _clusterColumns;
	}

	/**
	 * Set whether or not columns should be clustered
	 * @param _clusterColumns
	 */
	public void setClusterColumns(boolean _clusterColumns) {
		this._clusterColumns = _clusterColumns;
	}

	/**
	 * Get the code for the distance measure to be used
	 * @return
	 */
	public String getMeasure() {
		return _measure;
	}

	/**
	 * Set the code for the distance measure to be used
	 * @param _measure
	 */
	public void setMeasure(String _measure) {
		this._measure = _measure;
	}

	/**
	 * Get the file name to output the plot containing the two distribs on top of each other.
	 * @return
	 */
	public String getDistribsPlotLocation() {
		return _distribsPlotLocation;
	}

	/**
	 * Set the file name to output the plot containing the two distribs on top of each other.
	 * @param _distribsPlotLocation
	 */
	public void setDistribsPlotLocation(String _distribsPlotLocation) {
		this._distribsPlotLocation = _distribsPlotLocation;
	}

	/**
	 * Get the result code.
	 * @return
	 */
	public int getResult() {
		return _result;
	}
	
	
	/**
	 * The result is set only from inside this class, during compareMatrices.
	 */
	private void setResult(int _result) {
		this._result = _result;
	}
	
	/**
	 * Get A's distance distribution. Will not be set for use of PAM.
	 * @return
	 */
	public DoubleMatrix1D getDistanceDistribA() {
		return _distanceDistribA;
	}

	/**
	 * @param _distanceDistribA the _distanceDistribA to set
	 */
	private void setDistanceDistribA(DoubleMatrix1D _distanceDistribA) {
		this._distanceDistribA = _distanceDistribA;
	}

	/**
	 * Get B's distance distribution. Will not be set for use of PAM.
	 * @return
	 */
	public DoubleMatrix1D getDistanceDistribB() {
		return _distanceDistribB;
	}

	/**
	 * @param _distanceDistribB the _distanceDistribB to set
	 */
	private void setDistanceDistribB(DoubleMatrix1D _distanceDistribB) {
		this._distanceDistribB = _distanceDistribB;
	}

	/**
	 * @return the _keepMatrixSizes
	 */
	public boolean isKeepMatrixSizes() {
		return _keepMatrixSizes;
	}

	/**
	 * @param _keepMatrixSizes the _keepMatrixSizes to set
	 */
	public void setKeepMatrixSizes(boolean _keepMatrixSizes) {
		this._keepMatrixSizes = _keepMatrixSizes;
	}

	@Override
	public void setRConnection(RConnection connection) {
		_rConnection = connection;
		_rConnectionSet = true;
	}
	
	@Override
	public RConnection getRConnection(){return _rConnection;}
	
	@Override
	public boolean isRConnectionSet() {return _rConnectionSet;
	}
	
	/**
	 * This does not set _rConnectionSet. A connection stored this way is therefore treated as
	 * internal and closed at the end of compareMatrices.
	 */
	protected void setInternalRConnection(RConnection connection){
		_rConnection = connection;
	}
	
	/*
	 * Print the further information about the comparison procedure and its results
	 * if present or the empty string.
	 */
	@Override
	public String toString(){
		return this._resDescript;
	}
	
	
	/**
	 * Example run comparing two matrices via their distance distributions.
	 * @param args
	 */
	public static void main(String[] args) {
		// 0. load matrices and metadata
		String locationMatA = "/Users/analyst/Documents/Results/Quiime/InputEnvSpec/moistforests/moistforests.txt";
		String locationMatB = "/Users/analyst/Documents/Results/Quiime/InputEnvSpec2/oralcavity/oralcavity.txt";
		String metadataLocationA = "/Users/analyst/Documents/Results/Quiime/InputEnvSpec/moistforests/qiime_db_otu_metadata_moistforests.txt";
		String metadataLocationB = "/Users/analyst/Documents/Results/Quiime/InputEnvSpec2/oralcavity/qiime_db_otu_metadata_oralcavity.txt";

		Matrix matrixA = new Matrix();
		Matrix matrixB = new Matrix();
		matrixA.readMatrix(locationMatA, false);
		matrixB.readMatrix(locationMatB, false);
		
		MatrixHeterogeneityComparator matrixHeteroComparer = new MatrixHeterogeneityComparator();
		matrixHeteroComparer.setMatrixA(matrixA);
		matrixHeteroComparer.setMatrixAMetadataLocation(metadataLocationA);
		matrixHeteroComparer.setMatrixB(matrixB);
		matrixHeteroComparer.setMatrixBMetadataLocation(metadataLocationB);

		matrixHeteroComparer.setMetadataItems(UnifracWrapper.QIIME_METADATA_NAMES);

		matrixHeteroComparer.setDistribsPlotLocation("/Users/analyst/moistforest-vs-oral.pdf");
		matrixHeteroComparer.setClusterColumns(false);
		
		matrixHeteroComparer.setHeterogeneityAssessmentStrategy(MatrixHeterogeneityExplorer.HETEROGENEITY_WITH_DIST_DISTRIBS);
		matrixHeteroComparer.setMeasure(MatrixHeterogeneityExplorer.BRANCHLENGTH_MEASURE);

		try {
			// The connection is supplied from outside, so compareMatrices leaves it open after the
			// comparison.
			matrixHeteroComparer.setRConnection(RConnectionProvider.getInstance());
			

			matrixHeteroComparer.compareMatrices();
			System.out.println(matrixHeteroComparer.toString());
			
		} catch (RserveException e) {
			e.printStackTrace();
		}
		
	}
}
