/*
 * Builds one combined matrix from two count matrices read from disk. Each is read and, unless
 * skipped, normalized on its own with the column sum-division method. The two are then merged
 * row-wise, and the column sums of the result are printed. Both locations and the skip flag must
 * be set before getCompositeRandomMatrix is called.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.cooccurrence.conversion.AbundanceMatrixNormalizer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;

public class CompositeRandomMatrixPreparer {

	private String _countMatrixALocation = "";
	private String _countMatrixBLocation = "";
	/**
	 * When true, both matrices are merged exactly as read, without normalization.
	 */
	private boolean _skipNorm = false;
	
	/**
	 * Drives the normalizer in its required order: set the matrix, set the method, normalize, then
	 * fetch the result. It prints the normalizer's own summary along the way.
	 */
	private Matrix normalize(Matrix matrix)
	{
		AbundanceMatrixNormalizer normalizer = new AbundanceMatrixNormalizer();
		normalizer.setAbundanceMatrix(matrix);
		normalizer.setStandardizationMethods(AbundanceMatrixNormalizer.COLUMN_NORMALIZATION_BY_SUMDIVISION);
		normalizer.normalize();
		System.out.println(normalizer.toString());
		return normalizer.getNormalizedAbundanceMatrix();
	}
	
	public Matrix getCompositeRandomMatrix()
	{
		
		Matrix matrixA = new Matrix();
		System.out.println("Reading matrix A from: "+getCountMatrixALocation());
		matrixA.readMatrix(getCountMatrixALocation(), false);
		// Each part is normalized before merging, so its columns are scaled by its own sums rather
		// than the combined ones.
		if(!isSkipNorm())
			matrixA	= normalize(matrixA);
		Matrix matrixB = new Matrix();
		System.out.println("Reading matrix B from: "+getCountMatrixBLocation());
		matrixB.readMatrix(getCountMatrixBLocation(), false);		
		if(!isSkipNorm())
			matrixB	= normalize(matrixB);
		Matrix merged = MatrixToolsProvider.mergeMatricesRowWise(matrixA, matrixB);
		
		// Prints one sum for each merged column as a check on the result; with normalization
		// skipped these are sums of the values as read.
		for(int colIndex = 0; colIndex < merged.getMatrix().columns(); colIndex++)
		{
			double colSum = StatsProvider.getSum(merged.getMatrix().viewColumn(colIndex),false);
			System.out.println("Sum of column "+merged.getColName(colIndex)+": "+colSum);
		}
		
		return merged;
	}

	public String getCountMatrixALocation() {
		return _countMatrixALocation;
	}

	public void setCountMatrixALocation(String _countMatrixALocation) {
		this._countMatrixALocation = _countMatrixALocation;
	}

	public String getCountMatrixBLocation() {
		return _countMatrixBLocation;
	}

	public void setCountMatrixBLocation(String _countMatrixBLocation) {
		this._countMatrixBLocation = _countMatrixBLocation;
	}
	
	public boolean isSkipNorm() {
		return _skipNorm;
	}

	public void setSkipNorm(boolean _skipNorm) {
		this._skipNorm = _skipNorm;
	}
	
	public static void main(String [] args)
	{
		// The layer name is spliced into both input names and the output name, so SUR gives
		// phage_SUR_phagepart.matrix_counts.txt and phage_SUR_counts.txt.
		String layer = "SUR";
		String phagePartLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/FalsePositiveRate_round2/CountMatrices/CountsProkPhages/" + "phage"+"_"+layer+"_"+"phagepart.matrix_counts.txt";
		String prokPartLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/FalsePositiveRate_round2/CountMatrices/CountsProkPhages/" + "phage"+"_"+layer+"_"+"prokpart.matrix_counts.txt";
		CompositeRandomMatrixPreparer compositeRandPreparer = new CompositeRandomMatrixPreparer();
		compositeRandPreparer.setCountMatrixALocation(phagePartLocation);
		compositeRandPreparer.setCountMatrixBLocation(prokPartLocation);
		compositeRandPreparer.setSkipNorm(true);
		// The output path is relative, so the file lands in the working directory.
		compositeRandPreparer.getCompositeRandomMatrix().writeMatrix("phage"+"_"+layer+"_"+"counts.txt", "\t", true, true);
		
	}
	
}
