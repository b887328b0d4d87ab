package be.ac.garvevex.bsb.cooccurrence.util;

import cern.colt.matrix.DoubleMatrix1D;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Entry-wise vector transformations and export.
 */
public class VectorToolsProvider {

	/** @return a new vector with the logarithm in the given base of each entry */
	public static DoubleMatrix1D logEntries(DoubleMatrix1D vector, double base) {
		DoubleMatrix1D logged = vector.copy();
		for (int i = 0; i < logged.size(); i++) {
			logged.set(i, Math.log(logged.get(i)) / Math.log(base));
		}
		return logged;
	}

	/** @return a new vector with 1/x of each entry */
	public static DoubleMatrix1D inverseEntries(DoubleMatrix1D vector) {
		DoubleMatrix1D inverse = vector.copy();
		for (int i = 0; i < inverse.size(); i++) {
			inverse.set(i, 1.0 / inverse.get(i));
		}
		return inverse;
	}

	/** Writes one value per line. */
	public static void exportVector(ArrayList<Double> vector, String location) {
		try (PrintWriter pw = new PrintWriter(new FileWriter(location))) {
			for (Double value : vector) {
				pw.println(value);
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not write " + location + ": " + e.getMessage(), e);
		}
	}
}
