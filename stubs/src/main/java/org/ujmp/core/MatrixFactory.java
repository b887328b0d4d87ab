/*
 * Stand-in for org.ujmp.core.MatrixFactory of the old UJMP 0.2 API, which no registry serves
 * (ujmp-core 0.3.0 has no such class). Only the members the callers use; the matrices are the
 * object matrices of ujmp-core 0.3.0.
 */
package org.ujmp.core;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

public class MatrixFactory {

	/** A 0 x 0 object matrix. */
	public static Matrix emptyMatrix() {
		return new DefaultDenseObjectMatrix2D(0, 0);
	}

	/**
	 * Imports a delimited text file into an object matrix of Strings: one row per
	 * non-empty line (the header is row 0), as many columns as the longest line.
	 * Missing cells stay null.
	 *
	 * @param parameters the column separator (a literal String, default tab)
	 */
	public static Matrix importFromFile(FileFormat format, String file, Object... parameters) throws MatrixException, IOException {
		if (format != FileFormat.CSV) {
			throw new MatrixException("Unsupported format " + format);
		}
		String separator = parameters.length > 0 ? parameters[0].toString() : "\t";
		List<String[]> rows = new ArrayList<String[]>();
		int columns = 0;
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.isEmpty()) {
					continue;
				}
				String[] fields = line.split(Pattern.quote(separator), -1);
				columns = Math.max(columns, fields.length);
				rows.add(fields);
			}
		} finally {
			reader.close();
		}
		Matrix matrix = new DefaultDenseObjectMatrix2D(rows.size(), columns);
		for (int r = 0; r < rows.size(); r++) {
			String[] fields = rows.get(r);
			for (int c = 0; c < fields.length; c++) {
				matrix.setAsObject(fields[c], r, c);
			}
		}
		return matrix;
	}
}
