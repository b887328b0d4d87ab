/*
 * Picks a subset of a Matrix's columns and optionally writes it as a tab-delimited file.
 * splitMatrix applies up to two selections: an inclusive index range when toCol is above zero, and
 * a name-substring match when subString is non-empty, each skipping forbidden column names. If
 * both apply, the substring result replaces the range result in _subMatrix, though both are
 * written when a folder is set. The source matrix, filters and output folder must be set before
 * splitMatrix is called; main reads one matrix and splits it once per patient prefix.
 */
package be.ac.garvevex.bsb.parsers.util;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MatrixSplitter {
	
	private Matrix _matrix = new Matrix();
	/**
	 * Empty until splitMatrix runs, then holds the most recent selection.
	 */
	private Matrix _subMatrix = new Matrix();
	
	//columns that should not or cannot be part of the output
	private Set<String> _forbiddenColumns = new HashSet<String>();
	//columns should be in the range [fromCol, toCol]
	private int _fromCol = 0;
	private int _toCol = 0;
	//columns should contain the subString
	private String _subString = "";
	
	private String _outputFolder = "";
	
	private Matrix getSubMatrixWithinRange (){
		Set<Integer> selectedColumns = new HashSet<Integer>();
		// Both bounds are included: fromCol 2 and toCol 4 examine columns 2, 3 and 4.
		for (int col = this.getFromCol(); col<= this.getToCol(); col++){
			String colName = _matrix.getColName(col);
			if (!this.getForbiddenColumns().contains(colName)){
				selectedColumns.add(col);
			}
		}
		return MatrixToolsProvider.getSubMatrixWithColIndices(this.getMatrix(), selectedColumns);
		
	}
	
	private Matrix getColumnsWithSubString (){
		Set<Integer> selectedColumns = new HashSet<Integer>();
		for (int col = 0; col<_matrix.getMatrix().columns(); col++){
			String colName = _matrix.getColName(col);
			// Matching is by containment, so with subString "FMT_1" and "FMT_1_01" forbidden, a
			// column named "FMT_1_03" is kept.
			if (colName.contains(_subString) && !this.getForbiddenColumns().contains(colName)){
				selectedColumns.add(col);
			}
		}
		return MatrixToolsProvider.getSubMatrixWithColIndices(this.getMatrix(), selectedColumns);
	}
	
	public void splitMatrix(){
		// A toCol of zero switches range selection off, so a range ending at column 0 cannot be
		// requested.
		if (getToCol()>0){
			this.setSubMatrix(getSubMatrixWithinRange());
			if (!this.getOutputFolder().isEmpty()){
				// With matrix name "m", fromCol 2 and toCol 5 this gives folder/m_from_2_to_5.txt.
				String outputLocation = this.getOutputFolder()
						+File.separator+getMatrix().getName()+"_from_"
						+this.getFromCol()+"_to_"+this.getToCol()+".txt";
				this.getSubMatrix().writeMatrix(outputLocation, "\t", true, true);
			}
		}
		if (!this.getSubString().isEmpty()){
			// Replaces any range result stored above.
			this._subMatrix = this.getColumnsWithSubString();
			if (!_outputFolder.isEmpty()){
				String outputLocation = this.getOutputFolder()
						+File.separator+getMatrix().getName()+"_"+_subString+".txt";
				this.getSubMatrix().writeMatrix(outputLocation, "\t", true, true);
			}
		}
	}

	public Matrix getMatrix() {
		return _matrix;
	}

	public void setMatrix(Matrix _matrix) {
		this._matrix = _matrix;
	}


	public int getFromCol() {
		return _fromCol;
	}

	public void setFromCol(int _fromCol) {
		this._fromCol = _fromCol;
	}

	public int getToCol() {
		return _toCol;
	}

	public void setToCol(int _toCol) {
		this._toCol = _toCol;
	}

	public String getSubString() {
		return _subString;
	}

	public void setSubString(String _subString) {
		this._subString = _subString;
	}

	public Set<String> getForbiddenColumns() {
		return _forbiddenColumns;
	}

	public void setForbiddenColumns(Set<String> _forbiddenColumns) {
		this._forbiddenColumns = _forbiddenColumns;
	}

	public Matrix getSubMatrix() {
		return _subMatrix;
	}

	public void setSubMatrix(Matrix _subMatrix) {
		this._subMatrix = _subMatrix;
	}

	public String getOutputFolder() {
		return _outputFolder;
	}

	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}
	
	public static void main(String[] args) {
		String matrixLocation = "/Users/jdoe/Documents/Results/FecalTransfer/Input/FMT_continuous_metadata.txt";
		String outputLocation = "/Users/jdoe/Documents/Results/FecalTransfer/InputPatients/";
		Set<String> forbiddenCols = new HashSet<String>();
		forbiddenCols.add("FMT_1_01");
		forbiddenCols.add("FMT_1_02");
		forbiddenCols.add("FMT_2_01");
		forbiddenCols.add("FMT_2_02");
		forbiddenCols.add("FMT_3_01");
		forbiddenCols.add("FMT_3_02");
		forbiddenCols.add("FMT_4_01");
		forbiddenCols.add("FMT_4_02");
		forbiddenCols.add("FMT_5_01");
		forbiddenCols.add("FMT_5_02");
		forbiddenCols.add("FMT_6_01");
		forbiddenCols.add("FMT_6_02");
		forbiddenCols.add("FMT_7_01");
		forbiddenCols.add("FMT_7_02");
		
		Matrix mat = new Matrix();
		mat.readMatrix(matrixLocation, false);
		String name = IOTools.getFileWithoutDir(matrixLocation);
		// Drops the extension so output names such as name_FMT_3.txt do not carry ".txt" twice.
		name = name.replace(".txt","");
		mat.setName(name);
		
		for (int patientNr = 1; patientNr<=7; patientNr++){
			System.out.println("Processing matrix "+patientNr);
			MatrixSplitter ms = new MatrixSplitter();
			// Every splitter shares the same matrix and forbidden set; only the substring changes
			// per patient.
			ms.setMatrix(mat);
			ms.setForbiddenColumns(forbiddenCols);
			ms.setSubString("FMT_"+patientNr);
			ms.setOutputFolder(outputLocation);
			ms.splitMatrix();
			System.out.println("Submatrix has "+ms.getSubMatrix().getMatrix().columns()+" columns.");
		}
	}

}
