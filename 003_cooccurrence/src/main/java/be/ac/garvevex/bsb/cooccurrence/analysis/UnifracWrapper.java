package be.ac.garvevex.bsb.cooccurrence.analysis;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Distances on the taxonomic tree that the row lineages of a matrix span (row metadata attribute
 * LINEAGE_ATTRIB, as read from a QIIME OTU metadata file). Each lineage level is a branch of unit
 * length and each row a leaf below its lineage. Lineage levels are separated by ";", "," or "|";
 * QIIME level prefixes ("p__") and empty levels are dropped.
 */
public class UnifracWrapper {

	/** Row metadata items of a QIIME OTU metadata file (separated by CooccurrenceAnalyser.ITEM_SEPARATOR). */
	public static String QIIME_METADATA_NAMES = "lineage";
	public static String LINEAGE_ATTRIB = "lineage";

	/*
	 * Tree path from the root to the row's leaf: the lineage levels, then the row name.
	 */
	private static List<String> getPath(Matrix matrix, int row){
		List<String> path = new ArrayList<String>();
		Object lineage = matrix.getRowMetaAnnotation(row, LINEAGE_ATTRIB);
		if (lineage != null){
			for (String taxon : lineage.toString().split("[;,|]")){
				taxon = taxon.trim().replaceAll("^[a-zA-Z]__", "");
				if (!taxon.isEmpty()) path.add(path.isEmpty() ? taxon : path.get(path.size() - 1) + ";" + taxon);
			}
		}
		path.add("leaf:" + matrix.getRowName(row));
		return path;
	}

	/**
	 * @return row x row matrix of the number of tree branches between the rows' leaves
	 */
	public static DoubleMatrix2D getBranchLengths(Matrix matrix){
		int rows = matrix.getMatrix().rows();
		List<List<String>> paths = new ArrayList<List<String>>();
		for (int i = 0; i < rows; i++) paths.add(getPath(matrix, i));
		DoubleMatrix2D lengths = new DenseDoubleMatrix2D(rows, rows);
		for (int i = 0; i < rows; i++){
			for (int j = i + 1; j < rows; j++){
				List<String> a = paths.get(i), b = paths.get(j);
				int common = 0;
				while (common < a.size() && common < b.size() && a.get(common).equals(b.get(common))) common++;
				lengths.set(i, j, a.size() + b.size() - 2 * common);
				lengths.set(j, i, lengths.get(i, j));
			}
		}
		return lengths;
	}

	/**
	 * @return column x column matrix of unweighted UniFrac distances: the share of the branches
	 * leading to the present taxa (value above 0) of either column that lead to those of one only
	 */
	public static DoubleMatrix2D getUnweightedUnifrac(Matrix matrix){
		int rows = matrix.getMatrix().rows(), columns = matrix.getMatrix().columns();
		List<List<String>> paths = new ArrayList<List<String>>();
		for (int i = 0; i < rows; i++) paths.add(getPath(matrix, i));
		List<Set<String>> branches = new ArrayList<Set<String>>();
		for (int j = 0; j < columns; j++){
			Set<String> present = new HashSet<String>();
			for (int i = 0; i < rows; i++){
				if (matrix.getMatrix().get(i, j) > 0) present.addAll(paths.get(i));
			}
			branches.add(present);
		}
		DoubleMatrix2D distances = new DenseDoubleMatrix2D(columns, columns);
		for (int a = 0; a < columns; a++){
			for (int b = a + 1; b < columns; b++){
				Set<String> union = new HashSet<String>(branches.get(a));
				union.addAll(branches.get(b));
				Set<String> shared = new HashSet<String>(branches.get(a));
				shared.retainAll(branches.get(b));
				double distance = union.isEmpty() ? 0.0 : (union.size() - shared.size()) / (double) union.size();
				distances.set(a, b, distance);
				distances.set(b, a, distance);
			}
		}
		return distances;
	}
}
