/*
 * Combines two or three data matrices, each paired with a feature matrix, into one joined data
 * matrix and one joined feature matrix. Callers fill the slots through the setters, optionally
 * turn on transposition, call join, then read the results through getJoinedMat and getJoinedFeat.
 * Data and feature matrices go through the same merge and transpose steps in parallel. The main
 * method loads the inputs from files, joins them with transposition on, prints the joined size and
 * writes both results.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

public class VDPStratifiedMatrixJoiner {
	
	/**
	 * When true, join transposes both merged results as its last step; defaults to false.
	 */
	private boolean _transpose = false;
	
	/**
	 * Each slot starts as an empty Matrix, so an unset input reaches the merge as an empty matrix
	 * rather than null.
	 */
	private Matrix _mat1 = new Matrix();
	private Matrix _mat2 = new Matrix();
	private Matrix _mat3 = new Matrix();
	private Matrix _feat1 = new Matrix();
	private Matrix _feat2 = new Matrix();
	private Matrix _feat3 = new Matrix();
	
	/**
	 * Hold the results of the last join; before the first join they are empty matrices.
	 */
	private Matrix _joinedMat = new Matrix();
	private Matrix _joinedFeat = new Matrix();
	
	/**
	 * Only setMat3 raises this flag, so a third feature matrix set alone is ignored by join.
	 * Setting only the third data matrix makes join merge the empty default _feat3.
	 */
	private boolean _mat3Set = false;
	
	public VDPStratifiedMatrixJoiner() {
		
	}
	
	/**
	 * Merges slots 1 and 2 first, then merges that result with slot 3. Each call rebuilds both
	 * results from the current slots and flag values.
	 */
	public void join() {
		//Merge the matrices and featurematrices
		_joinedMat = MatrixToolsProvider.mergeMatricesRowWise(_mat1, _mat2);
		_joinedFeat = MatrixToolsProvider.mergeMatricesRowWise(_feat1, _feat2);
		//Also merge with extra child matrices if they were set
		if(_mat3Set) {
					_joinedMat = MatrixToolsProvider.mergeMatricesRowWise(_joinedMat, _mat3);
					_joinedFeat = MatrixToolsProvider.mergeMatricesRowWise(_joinedFeat, _feat3);
		}
		//If the matrices were 'Samples' per row, transpose them to 'OTU's' as rows
		if(isTranspose()) {
			_joinedMat = MatrixToolsProvider.getTransposedMatrix(_joinedMat);
			_joinedFeat = MatrixToolsProvider.getTransposedMatrix(_joinedFeat);
		}
	}
	public Matrix getMat1() {
		return _mat1;
	}
	public void setMat1(Matrix _mat1) {
		this._mat1 = _mat1;
	}
	public Matrix getMat2() {
		return _mat2;
	}
	public void setMat2(Matrix _mat2) {
		this._mat2 = _mat2;
	}
	public Matrix getMat3() {
		return _mat3;
	}
	/**
	 * Besides storing the matrix, marks the third pair as present so join includes it; nothing
	 * clears this mark.
	 */
	public void setMat3(Matrix _mat3) {
		this._mat3 = _mat3;
		_mat3Set = true;
	}
	public Matrix getFeat1() {
		return _feat1;
	}
	public void setFeat1(Matrix _feat1) {
		this._feat1 = _feat1;
	}
	public Matrix getFeat2() {
		return _feat2;
	}
	public void setFeat2(Matrix _feat2) {
		this._feat2 = _feat2;
	}
	public Matrix getFeat3() {
		return _feat3;
	}
	public void setFeat3(Matrix _feat3) {
		this._feat3 = _feat3;
	}	
	public boolean isTranspose() {
		return _transpose;
	}
	public void setTranspose(boolean _transpose) {
		this._transpose = _transpose;
	}
	public Matrix getJoinedMat() {
		return _joinedMat;
	}
	public Matrix getJoinedFeat() {
		return _joinedFeat;
	}
	
	public static void main(String[] args) {
		
		String locationMat1 = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/VDP3/InputBSS/Transposed/vdp_genera_stoole_score_5.0.txt";
		String locationMat2 = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/VDP3/InputBSS/Transposed/vdp_genera_stoole_score_6.0.txt";
		String locationFeat1 = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/VDP3/InputBSS/Transposed/vdp_metadata_stoole_score_5.0.txt";
		String locationFeat2 = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/VDP3/InputBSS/Transposed/vdp_metadata_stoole_score_6.0.txt";
		String locationMat3 = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/VDP3/InputBSS/Transposed/vdp_genera_stoole_score_7.0.txt";
		String locationFeat3 = "/Users/user01/Documents/Documents_User/BSB_Lab/Results/VDP3/InputBSS/Transposed/vdp_metadata_stoole_score_7.0.txt";
		
		Matrix mat1 = new Matrix(); 
		mat1.readMatrix(locationMat1, false);
		Matrix mat2  = new Matrix();
		mat2.readMatrix(locationMat2, false);
		Matrix feat1 = new Matrix();
		feat1.readMatrix(locationFeat1, false);
		Matrix feat2 = new Matrix();
		feat2.readMatrix(locationFeat2, false);
		VDPStratifiedMatrixJoiner joiner = new VDPStratifiedMatrixJoiner();
		joiner.setMat1(mat1);
		joiner.setMat2(mat2);
		joiner.setFeat1(feat1);
		joiner.setFeat2(feat2);
		// The third pair is loaded only when its path is non-empty, so the joiner's third-slot
		// flag stays unset otherwise.
		if(!locationMat3.isEmpty()) {
			Matrix mat3 = new Matrix();
			mat3.readMatrix(locationMat3, false);
			Matrix feat3 = new Matrix();
			feat3.readMatrix(locationFeat3, false);
			joiner.setMat3(mat3);
			joiner.setFeat3(feat3);
		}
		// The flag must be set before join, since join reads it only while running.
		joiner.setTranspose(true);
		joiner.join();
		System.out.println("Rows joined matrix: " + joiner.getJoinedMat().getMatrix().rows());
		System.out.println("Columns joined matrix: " + joiner.getJoinedMat().getMatrix().columns());
		// Both results are written with a tab separator to relative paths, which resolve against
		// the working directory.
		joiner.getJoinedMat().writeMatrix("vdp_genera_StoolScore_3.txt", "\t", true, true);
		joiner.getJoinedFeat().writeMatrix("vdp_metadata_StoolScore_3.txt", "\t", true, true);
	}

}
