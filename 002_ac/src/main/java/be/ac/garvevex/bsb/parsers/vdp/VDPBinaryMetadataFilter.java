/*
 * Cleans a binary metadata matrix in two passes. The first is a row minimum-occurrence filter; the
 * second removes rows holding fewer than two distinct non-NaN values. Callers set the input matrix
 * and, optionally, the threshold, call filter, then read the filtered matrix. main does this for
 * one file and writes the result as tab-separated text.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.util.HashSet;
import java.util.Set;

public class VDPBinaryMetadataFilter {

	private Matrix _binMatrix;
	private Matrix _filteredBinMatrix;
	private Integer _minocc;
	
	public VDPBinaryMetadataFilter(){
		this._binMatrix = new Matrix();
		this._filteredBinMatrix = new Matrix();
		// The threshold used when setMinocc is never called.
		this._minocc = (Integer) 10;
	}
	
	public void filter(){
		MatrixFilterer filterer = new MatrixFilterer(getBinMatrix());
		// The threshold reaches the filterer as text, so 10 becomes "10".
		filterer.setFilterMethods("row_minocc");
		filterer.setFilterNumbers(getMinocc().toString());
		filterer.filter();
		System.out.println(filterer.toString());
		
		setFilteredBinMatrix(filterer.getFilteredMatrix());
		
		Set<String> rowsToFilter = new HashSet<>();
		for (int rowIndex = 0; rowIndex< this.getFilteredBinMatrix().getMatrix().rows(); rowIndex ++){
			Set<Double> values = ArrayTools.arrayToSet(this.getFilteredBinMatrix().getMatrix().viewRow(rowIndex).toArray());
			// Set removal uses Double.equals, which treats NaN as equal to NaN, so missing cells
			// are never counted as a value.
			values.remove(Double.NaN);
			// Filter node if only 1 unique value 
			if (values.size() < 2) {
				System.out.println("Removing constant row " + getFilteredBinMatrix().getRowName(rowIndex));
				rowsToFilter.add(getFilteredBinMatrix().getRowName(rowIndex));
			}
		}
		
		// Names are collected inside the loop and removed in one call afterwards, so row indices
		// stay valid while iterating.
		if (rowsToFilter.size() > 0){
			System.out.println("Removing " + rowsToFilter.size() + " constant rows.");
			setFilteredBinMatrix(MatrixToolsProvider.getSubmatrixWithoutRows(getFilteredBinMatrix(), rowsToFilter));
		}
		
	}
	
	public Matrix getBinMatrix() {
		return _binMatrix;
	}

	public void setBinMatrix(Matrix _binMatrix) {
		this._binMatrix = _binMatrix;
	}

	public Matrix getFilteredBinMatrix() {
		return _filteredBinMatrix;
	}

	/**
	 * Private, so the filtered matrix can only be set by filter.
	 */
	private void setFilteredBinMatrix(Matrix _filteredBinMatrix) {
		this._filteredBinMatrix = _filteredBinMatrix;
	}

	public Integer getMinocc() {
		return _minocc;
	}

	public void setMinocc(Integer _minocc) {
		this._minocc = _minocc;
	}

	public static void main(String[] args) {
		
		String allBinLocation = "/Users/user/Documents/Documents_Owner/BSB_Lab/Data/VDP_for_owner/Parsed_Freeze1/Metadata/vdpmetadata_binary_all.txt";
		Matrix binMatrix = new Matrix();
		binMatrix.readMatrix(allBinLocation, false);
		System.out.println("Binary matrix rows: " + binMatrix.getMatrix().rows());
		
		VDPBinaryMetadataFilter filterer = new VDPBinaryMetadataFilter();
		filterer.setMinocc(10);
		filterer.setBinMatrix(binMatrix);
		filterer.filter();
		binMatrix = filterer.getFilteredBinMatrix();
		System.out.println("Binary matrix rows after filtering: " + binMatrix.getMatrix().rows());
		binMatrix.writeMatrix("vdpmetadata_binary.txt", "\t", true, true);
		
	}

}
