package be.ac.garvevex.bsb.cooccurrence.measures;

import be.ac.valtevel.bigre.pathwayinference.core.io.AttributeReader;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named double matrix: rows are usually taxa (or features) and columns samples.
 * 
 * File format (tab-delimited): the first line holds a corner label followed by the column names,
 * every further line a row name followed by the row's values. NaN, NA and empty cells are read as NaN.
 * Row metadata are kept in a Data object keyed by row name, column metadata keyed by column name.
 */
public class Matrix {

	/** Written in the upper left corner of the header line. */
	public static String CORNER_LABEL = "col_names";

	private DoubleMatrix2D _matrix = new DenseDoubleMatrix2D(0, 0);
	private String[] _rowNames = new String[0];
	private String[] _colNames = new String[0];
	private String _name = "";
	private Data _rowMetaData = Data.newData("row metadata");
	private Data _colMetaData = Data.newData("column metadata");
	private Map<String, String> _specialChars = new HashMap<String, String>();

	public Matrix() {
	}

	public Matrix(int rows, int columns) {
		_matrix = new DenseDoubleMatrix2D(rows, columns);
		_rowNames = new String[rows];
		_colNames = new String[columns];
		for (int i = 0; i < rows; i++) {
			_rowNames[i] = "row" + i;
		}
		for (int j = 0; j < columns; j++) {
			_colNames[j] = "col" + j;
		}
	}

	/**
	 * Reads a tab-delimited matrix file (see class comment). A header one field shorter than the
	 * data lines holds column names only (no corner label). Names get the special character
	 * replacements, if set.
	 */
	public void readMatrix(String location, boolean transpose) {
		List<String> rowNames = new ArrayList<String>();
		List<double[]> rows = new ArrayList<double[]>();
		String[] header = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(location));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] fields = line.split("\t", -1);
				if (header == null) {
					header = fields;
					continue;
				}
				rowNames.add(replaceSpecialChars(fields[0].trim()));
				double[] values = new double[fields.length - 1];
				for (int i = 1; i < fields.length; i++) {
					values[i - 1] = parseValue(fields[i]);
				}
				rows.add(values);
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read matrix " + location + ": " + e.getMessage(), e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (header == null) {
			throw new IllegalArgumentException("Matrix file " + location + " is empty.");
		}
		int columns = rows.isEmpty() ? header.length - 1 : rows.get(0).length;
		int offset = header.length - columns;
		if (offset < 0) {
			throw new IllegalArgumentException("Header of " + location + " has fewer names than the rows have values.");
		}
		_colNames = new String[columns];
		for (int j = 0; j < columns; j++) {
			_colNames[j] = replaceSpecialChars(header[j + offset].trim());
		}
		_matrix = new DenseDoubleMatrix2D(rows.size(), columns);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).length != columns) {
				throw new IllegalArgumentException("Row " + rowNames.get(i) + " of " + location + " has " + rows.get(i).length + " values instead of " + columns + ".");
			}
			_matrix.viewRow(i).assign(rows.get(i));
		}
		_rowNames = rowNames.toArray(new String[0]);
		if (transpose) {
			Matrix transposed = MatrixToolsProvider.getTransposedMatrix(this);
			_matrix = transposed.getMatrix();
			_rowNames = transposed.getRowNames();
			_colNames = transposed.getColNames();
		}
	}

	private static double parseValue(String value) {
		value = value.trim().replace("\"", "");
		if (value.isEmpty() || value.equalsIgnoreCase("NaN") || value.equals("NA")) {
			return Double.NaN;
		}
		return Double.parseDouble(value.replace(",", "."));
	}

	private String replaceSpecialChars(String name) {
		for (Map.Entry<String, String> entry : _specialChars.entrySet()) {
			name = name.replace(entry.getKey(), entry.getValue());
		}
		return name;
	}

	public void writeMatrix(String location, String delimiter, boolean writeRowNames, boolean writeColNames) {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(location)));
			if (writeColNames) {
				StringBuilder header = new StringBuilder();
				if (writeRowNames) {
					header.append(CORNER_LABEL).append(delimiter);
				}
				header.append(String.join(delimiter, _colNames));
				pw.println(header);
			}
			for (int i = 0; i < _matrix.rows(); i++) {
				StringBuilder line = new StringBuilder();
				if (writeRowNames) {
					line.append(_rowNames[i]).append(delimiter);
				}
				for (int j = 0; j < _matrix.columns(); j++) {
					if (j > 0) {
						line.append(delimiter);
					}
					line.append(_matrix.get(i, j));
				}
				pw.println(line);
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not write matrix " + location + ": " + e.getMessage(), e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * Reads row metadata from an attribute file (tab-delimited: a header naming the attributes,
	 * then one line per row name, as AttributeWriter writes it). Only the given attributes are
	 * kept, each converted to its Java type (e.g. java.lang.String).
	 */
	public void readRowMetaData(String location, List<String> attributes, List<String> javaTypeNames) {
		AttributeReader reader = new AttributeReader(location, attributes, javaTypeNames);
		reader.removeQuotes = true;
		reader.setSpecialCharReplacements(_specialChars);
		reader.readAttributeFile();
		Data read = reader.getAttributeData();
		for (String element : read.getElements()) {
			for (String attribute : read.getAnnotations(element)) {
				_rowMetaData.force(element, attribute, read.getAnnotation(element, attribute));
			}
		}
	}

	/**
	 * Copies the row and column metadata of the rows and columns that the target matrix also has
	 * (matched by name).
	 */
	public void copyMetadataToTargetMatrix(Matrix target) {
		copyAnnotations(_rowMetaData, target.getRowMetaData(), target.getRowNames());
		copyAnnotations(_colMetaData, target._colMetaData, target.getColNames());
	}

	/**
	 * Copies the row metadata to the target's column metadata and the column metadata to its row
	 * metadata (matched by name), for a transposed copy.
	 */
	public void copyTransposedMetadataToTargetMatrix(Matrix target) {
		copyAnnotations(_rowMetaData, target._colMetaData, target.getColNames());
		copyAnnotations(_colMetaData, target._rowMetaData, target.getRowNames());
	}

	private static void copyAnnotations(Data source, Data target, String[] elements) {
		for (String element : elements) {
			if (element != null && source.hasElement(element)) {
				for (String attribute : source.getAnnotations(element)) {
					target.force(element, attribute, source.getAnnotation(element, attribute));
				}
			}
		}
	}

	/**
	 * Exports the matrix as network: one node per row and column name, one arc row->column
	 * for each value above the threshold, carrying the value as "weight".
	 * @param excludeSelfLoops if true, no arc is made between a row and a column of the same name
	 */
	public GraphDataLinker exportMatrixAsWeightedNetwork(double threshold, boolean excludeSelfLoops) {
		String id = _name.isEmpty() ? "matrix" : _name;
		Graph graph = Graph.newGraph(id);
		GraphDataLinker network = GraphDataLinker.newGraphDataLinker(graph);
		Data data = Data.newData(id + " data");
		network.addData(data);
		for (int i = 0; i < _matrix.rows(); i++) {
			for (int j = 0; j < _matrix.columns(); j++) {
				double value = _matrix.get(i, j);
				if (!(value > threshold) || (excludeSelfLoops && _rowNames[i].equals(_colNames[j]))) {
					continue;
				}
				Node tail = graph.hasNode(_rowNames[i]) ? graph.getNode(_rowNames[i]) : graph.addNode(_rowNames[i]);
				Node head = graph.hasNode(_colNames[j]) ? graph.getNode(_colNames[j]) : graph.addNode(_colNames[j]);
				String arcId = _rowNames[i] + "->" + _colNames[j];
				if (!graph.hasArc(arcId)) {
					graph.addArc(arcId, tail, head);
					data.put(arcId, "weight", value);
				}
			}
		}
		return network;
	}

	public boolean isEmpty() {
		return _matrix.rows() == 0 || _matrix.columns() == 0;
	}

	public int getIndexOfRowName(String rowName) {
		return indexOf(_rowNames, rowName);
	}

	public int getIndexOfColName(String colName) {
		return indexOf(_colNames, colName);
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasRowName(String rowName) {
		return getIndexOfRowName(rowName) >= 0;
	}

	public Object getRowMetaAnnotation(int rowIndex, String attribute) {
		return _rowMetaData.getAnnotation(getRowName(rowIndex), attribute);
	}

	public void setRowMetaAnnotation(int rowIndex, String attribute, String value) {
		_rowMetaData.force(getRowName(rowIndex), attribute, value);
	}

	public void setColumnMetaAnnotation(int colIndex, String attribute, Object value) {
		_colMetaData.force(getColName(colIndex), attribute, value);
	}

	public Data getRowMetaData() {
		return _rowMetaData;
	}

	public void setRow(int rowIndex, double[] values) {
		_matrix.viewRow(rowIndex).assign(values);
	}

	public void setColumn(int colIndex, double[] values) {
		_matrix.viewColumn(colIndex).assign(values);
	}

	public String getRowName(int rowIndex) {
		return _rowNames[rowIndex];
	}

	public String getRowName(Integer rowIndex) {
		return _rowNames[rowIndex.intValue()];
	}

	public String getColName(int colIndex) {
		return _colNames[colIndex];
	}

	public String getColName(Integer colIndex) {
		return _colNames[colIndex.intValue()];
	}

	public void setRowName(int rowIndex, String name) {
		_rowNames[rowIndex] = name;
	}

	public void setColName(int colIndex, String name) {
		_colNames[colIndex] = name;
	}

	public String[] getRowNames() {
		return _rowNames;
	}

	public void setRowNames(String[] rowNames) {
		_rowNames = rowNames.clone();
	}

	public String[] getColNames() {
		return _colNames;
	}

	public void setColNames(String[] colNames) {
		_colNames = colNames.clone();
	}

	public DoubleMatrix2D getMatrix() {
		return _matrix;
	}

	/** Sets the values; names are kept when the size fits and replaced by defaults otherwise. */
	public void setMatrix(DoubleMatrix2D matrix) {
		_matrix = matrix;
		if (_rowNames.length != matrix.rows()) {
			_rowNames = new Matrix(matrix.rows(), 0)._rowNames;
		}
		if (_colNames.length != matrix.columns()) {
			_colNames = new Matrix(0, matrix.columns())._colNames;
		}
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	/** Sets the replacements (special character to replacement) applied to names read from files. */
	public void setSpecialChars(Map<String, String> specialChars) {
		_specialChars = specialChars;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append(_name).append(" (").append(_matrix.rows()).append(" x ").append(_matrix.columns()).append(")\n");
		out.append(CORNER_LABEL).append("\t").append(String.join("\t", _colNames)).append("\n");
		for (int i = 0; i < _matrix.rows(); i++) {
			out.append(_rowNames[i]);
			for (int j = 0; j < _matrix.columns(); j++) {
				out.append("\t").append(_matrix.get(i, j));
			}
			out.append("\n");
		}
		return out.toString();
	}
}
