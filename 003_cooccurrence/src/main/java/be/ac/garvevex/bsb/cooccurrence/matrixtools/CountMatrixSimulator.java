package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

import cern.jet.random.Binomial;
import cern.jet.random.Gamma;
import cern.jet.random.engine.MersenneTwister;
import cern.jet.random.engine.RandomEngine;

import java.util.Date;
import java.util.List;

/**
 * Simulates count matrices (rows taxa, columns samples).
 */
public class CountMatrixSimulator {

	/**
	 * Dirichlet-multinomial with the parameters of dirmult: taxon probabilities pi and overdispersion
	 * theta, so that the Dirichlet parameters are pi * (1 - theta) / theta.
	 */
	public static String DIRICHLET_MULTINOMIAL_DISTRIB = "dirichlet-multinomial";

	private static RandomEngine _engine = new MersenneTwister(new Date());

	/**
	 * @param totalCounts total count of each sample (one column per entry)
	 * @param probabilities taxon probabilities (one row per entry)
	 * @throws IllegalArgumentException if theta is not in (0,1)
	 */
	public static Matrix simulateDirichletMultinomial(List<Integer> totalCounts, List<Double> probabilities, double theta){
		if (!(theta > 0 && theta < 1)) throw new IllegalArgumentException("Theta must be in (0,1), not " + theta + "!");
		int taxa = probabilities.size();
		Matrix matrix = new Matrix(taxa, totalCounts.size());
		for (int i = 0; i < taxa; i++) matrix.setRowName(i, "taxon" + (i + 1));
		for (int j = 0; j < totalCounts.size(); j++) matrix.setColName(j, "sample" + (j + 1));
		Gamma gamma = new Gamma(1.0, 1.0, _engine);
		Binomial binomial = new Binomial(1, 0.5, _engine);
		double[] p = new double[taxa];
		for (int j = 0; j < totalCounts.size(); j++){
			double sum = 0;
			while (sum == 0){
				for (int i = 0; i < taxa; i++){
					double alpha = probabilities.get(i) * (1 - theta) / theta;
					p[i] = alpha > 0 ? gamma.nextDouble(alpha, 1.0) : 0.0;
					sum += p[i];
				}
			}
			// multinomial draw as a chain of binomials on the remaining counts and probability mass
			int remaining = totalCounts.get(j);
			double mass = 1.0;
			for (int i = 0; i < taxa && remaining > 0; i++){
				double share = p[i] / sum / mass;
				int count = share >= 1 || i == taxa - 1 ? remaining : share <= 0 ? 0 : binomial.nextInt(remaining, share);
				matrix.getMatrix().set(i, j, count);
				remaining -= count;
				mass -= p[i] / sum;
			}
		}
		return matrix;
	}
}
