package be.ac.garvevex.bsb.cooccurrence.util;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends a matrix by one row per higher-level taxon found in the lineages of its rows. A taxon
 * row holds the sum of the rows whose lineage contains the taxon. Lineages are read from the row
 * metadata attribute set with setLineageAttrib, so the metadata must be read first. Lineage levels
 * are separated by ";" (also "," or "|" for non-QIIME lineages); standard QIIME lineages
 * ("k__Bacteria; p__Firmicutes; ...") lose their level prefixes and empty levels.
 */
public class HigherLevelTaxaAssigner {

	private Matrix _inputMatrix;
	private Matrix _extendedMatrix;
	private String _lineageAttrib = "lineage";
	private boolean _standardQiimeLineage = false;

	public void assignHigherLevelTaxa() {
		Map<String, DoubleMatrix1D> taxonVsSum = new LinkedHashMap<String, DoubleMatrix1D>();
		Map<String, String> taxonVsLineage = new LinkedHashMap<String, String>();
		for (int i = 0; i < _inputMatrix.getMatrix().rows(); i++) {
			Object lineage = _inputMatrix.getRowMetaAnnotation(i, _lineageAttrib);
			if (lineage == null) {
				continue;
			}
			List<String> taxa = parseLineage(lineage.toString());
			for (int level = 0; level < taxa.size(); level++) {
				String taxon = taxa.get(level);
				if (_inputMatrix.hasRowName(taxon)) {
					continue;
				}
				if (!taxonVsSum.containsKey(taxon)) {
					taxonVsSum.put(taxon, _inputMatrix.getMatrix().viewRow(i).copy());
					taxonVsLineage.put(taxon, String.join(";", taxa.subList(0, level + 1)));
				} else {
					DoubleMatrix1D sum = taxonVsSum.get(taxon);
					sum.assign(_inputMatrix.getMatrix().viewRow(i), MatrixToolsProvider.Functions_2.plus);
				}
			}
		}
		Matrix taxonMatrix = new Matrix(taxonVsSum.size(), _inputMatrix.getMatrix().columns());
		taxonMatrix.setColNames(_inputMatrix.getColNames());
		int row = 0;
		for (String taxon : taxonVsSum.keySet()) {
			taxonMatrix.setRowName(row, taxon);
			taxonMatrix.setRow(row, taxonVsSum.get(taxon).toArray());
			taxonMatrix.setRowMetaAnnotation(row, _lineageAttrib, taxonVsLineage.get(taxon));
			row++;
		}
		_extendedMatrix = MatrixToolsProvider.mergeMatricesRowWise(_inputMatrix, taxonMatrix);
	}

	private List<String> parseLineage(String lineage) {
		List<String> taxa = new ArrayList<String>();
		for (String taxon : lineage.split(_standardQiimeLineage ? ";" : "[;,|]")) {
			taxon = taxon.trim();
			if (_standardQiimeLineage && taxon.matches("^[a-zA-Z]__.*")) {
				taxon = taxon.substring(3).trim();
			}
			if (!taxon.isEmpty() && !taxa.contains(taxon)) {
				taxa.add(taxon);
			}
		}
		return taxa;
	}

	public Matrix getExtendedMatrix() {
		return _extendedMatrix;
	}

	public void setInputMatrix(Matrix inputMatrix) {
		_inputMatrix = inputMatrix;
	}

	public void setLineageAttrib(String lineageAttrib) {
		_lineageAttrib = lineageAttrib;
	}

	public void setStandardQiimeLineage(boolean standardQiimeLineage) {
		_standardQiimeLineage = standardQiimeLineage;
	}
}
