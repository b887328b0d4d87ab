package be.ac.garvevex.bsb.cooccurrence.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads files of scores obtained on randomized (permuted or bootstrapped) data.
 */
public class RandomizationToolBox {

	public static String NETWORK_SCORE_ID = "network";

	/**
	 * Reads a tab-delimited score file: each line holds an edge identifier (e.g.
	 * "A->B=correl_spearman") or NETWORK_SCORE_ID, followed by its scores. Lines starting with "#"
	 * are skipped.
	 * @return element 0: the network scores (List of Double); element 1: edge identifier -> scores
	 * (HashMap of String to List of Double)
	 * @throws IllegalArgumentException when the file cannot be read
	 */
	public static List<Object> getNetworkAndEdgeScores(String scoreFile){
		List<Double> networkScores = new ArrayList<Double>();
		HashMap<String, List<Double>> edgeScores = new HashMap<String, List<Double>>();
		try (BufferedReader reader = new BufferedReader(new FileReader(scoreFile))){
			String line;
			while ((line = reader.readLine()) != null){
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				String[] fields = line.split("\t");
				List<Double> scores = fields[0].equals(NETWORK_SCORE_ID) ? networkScores : new ArrayList<Double>();
				for (int i = 1; i < fields.length; i++) scores.add(Double.parseDouble(fields[i]));
				if (!fields[0].equals(NETWORK_SCORE_ID)) edgeScores.put(fields[0], scores);
			}
		} catch (IOException e){
			throw new IllegalArgumentException("Cannot read score file " + scoreFile + ": " + e, e);
		}
		List<Object> result = new ArrayList<Object>();
		result.add(networkScores);
		result.add(edgeScores);
		return result;
	}
}
