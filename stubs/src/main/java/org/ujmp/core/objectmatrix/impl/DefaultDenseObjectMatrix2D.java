/*
 * Stand-in for org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D as the old UJMP 0.2 API
 * had it. ujmp-core 0.3.0 has a class of the same name, but without the DefaultDenseObjectMatrix2D(long...)
 * constructor and without exportToFile(String), which the callers use. As a class cannot be extended
 * under its own name, this file takes its place: it keeps every public member of the 0.3.0 class
 * (same column-major storage, so the rest of ujmp-core 0.3.0 works with it unchanged) and adds the
 * two old members. It must come before ujmp-core-0.3.0.jar on the class path (target/classes does).
 */
package org.ujmp.core.objectmatrix.impl;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.ujmp.core.Matrix;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.interfaces.HasObjectArray;
import org.ujmp.core.objectmatrix.stub.AbstractDenseObjectMatrix2D;

public class DefaultDenseObjectMatrix2D extends AbstractDenseObjectMatrix2D implements HasObjectArray {

	private static final long serialVersionUID = 1L;

	private final Object[] values;
	private final int rows;
	private final int cols;

	/** Old API: a matrix of the given size (rows, columns). */
	public DefaultDenseObjectMatrix2D(long... size) {
		this((int) size[0], (int) size[1]);
	}

	public DefaultDenseObjectMatrix2D(Matrix m) {
		this((int) m.getRowCount(), (int) m.getColumnCount());
		for (long[] c : m.allCoordinates()) {
			setObject(m.getAsObject(c), c[0], c[1]);
		}
		if (m.getMetaData() != null) {
			setMetaData(m.getMetaData().clone());
		}
	}

	public DefaultDenseObjectMatrix2D(int rows, int columns) {
		this(new Object[rows * columns], rows, columns);
	}

	public DefaultDenseObjectMatrix2D(Object[] v, int rows, int cols) {
		super(rows, cols);
		this.rows = rows;
		this.cols = cols;
		this.values = v;
	}

	public Object getObject(long row, long column) {
		return values[(int) (column * rows + row)];
	}

	public void setObject(Object value, long row, long column) {
		values[(int) (column * rows + row)] = value;
	}

	public Object getObject(int row, int column) {
		return values[column * rows + row];
	}

	public void setObject(Object value, int row, int column) {
		values[column * rows + row] = value;
	}

	public final Matrix copy() {
		Object[] result = new Object[values.length];
		System.arraycopy(values, 0, result, 0, values.length);
		Matrix m = new DefaultDenseObjectMatrix2D(result, rows, cols);
		if (getMetaData() != null) {
			m.setMetaData(getMetaData().clone());
		}
		return m;
	}

	public final Matrix transpose() {
		Object[] result = new Object[cols * rows];
		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) {
				result[r * cols + c] = values[c * rows + r];
			}
		}
		return new DefaultDenseObjectMatrix2D(result, cols, rows);
	}

	public Object[] getObjectArray() {
		return values;
	}

	/**
	 * Old API: writes the matrix to a text file, one line per row, cells separated
	 * by tabs (empty for null), as MatrixFactory.importFromFile(CSV, file, "\t") reads it.
	 */
	public void exportToFile(String file) throws MatrixException, IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					Object value = values[c * rows + r];
					writer.write((c > 0 ? "\t" : "") + (value == null ? "" : value.toString()));
				}
				writer.write("\n");
			}
		} finally {
			writer.close();
		}
	}
}
