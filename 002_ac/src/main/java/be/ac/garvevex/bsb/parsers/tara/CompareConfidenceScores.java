/*
 * Counts how many confidence scores equal "1", "2" or "3" in two two-column maps, one of true
 * positives and one of false negatives, and prints the counts for each.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;

import java.util.Map;

public class CompareConfidenceScores {
	
	/**
	 * Values are compared as exact strings, so anything other than "1", "2" or "3", such as " 1"
	 * or "1.0", is not counted.
	 */
	public static void printScoreStats(Map<String, String> idVsScore) {
		int scoresLevel1 = 0;
		int scoresLevel2 = 0;
		int scoresLevel3 = 0;
		for (String id : idVsScore.keySet()) {
			if (idVsScore.get(id).equals("1")) {
				scoresLevel1 += 1;
			}
			else {
				if (idVsScore.get(id).equals("2")) {
					scoresLevel2 += 1;
				}
				else {
					if (idVsScore.get(id).equals("3")) {
						scoresLevel3 += 1;
					}
				}
			}
		}
		System.out.println("Number level 1 scores: " + scoresLevel1);
		System.out.println("Number level 2 scores: " + scoresLevel2);
		System.out.println("Number level 3 scores: " + scoresLevel3);
	}
	
	public static void main(String[] args) {
		String tpLocation = "/Users/jdoe/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/parsed/TP_found_extended.txt";
		String fnLocation = "/Users/jdoe/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/parsed/FN_in_matrix.txt";
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(tpLocation);
		parser.setKeyColumn(0);
		// The true-positive file is keyed by column 0 with scores in column 8, while the
		// false-negative file below uses columns 1 and 5.
		parser.setValueColumn(8);
		Map<String, String> tpIdVsConfScore = parser.parse();
		parser = new TwoColumnHashMapParser(fnLocation);
		parser.setKeyColumn(1);
		parser.setValueColumn(5);
		Map<String, String> fnIdVsConfScore = parser.parse();
		
		System.out.println("TP score stats");
		printScoreStats(tpIdVsConfScore);
		System.out.println("FN score stats");
		printScoreStats(fnIdVsConfScore);
	}

}
