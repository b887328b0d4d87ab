package be.ac.garvevex.bsb.cooccurrence.indirectedges;

/**
 * Reads size fraction and kingdom from the names of indirect edge tables, such as
 * "interaction_info_SUR_08_5_prok_euk.txt" or "interaction_info_DCM_08_5_vs_180_2000_interfrac.txt".
 */
public class IndirectEdgeTableBatchAnalyser {

	private static String[] FRACTIONS = {"08_inf", "08_5", "5_20", "20_180", "180_2000"};

	/**
	 * @param crossFraction if true and the name holds two fractions joined by "_vs_", both are returned ("08_5_vs_180_2000")
	 * @return the fraction found first in the name, or "" if none
	 */
	public static String getFracGivenName(String name, boolean crossFraction){
		String frac = "";
		int position = Integer.MAX_VALUE;
		for (String candidate : FRACTIONS){
			int index = name.indexOf(candidate);
			// a fraction must not be the tail of a longer one (as "5_20" in "0_5_20")
			if (index >= 0 && index < position && (index == 0 || name.charAt(index - 1) == '_')){
				position = index;
				frac = candidate;
			}
		}
		if (crossFraction && !frac.isEmpty() && name.startsWith(frac + "_vs_", position)){
			String second = getFracGivenName(name.substring(position + frac.length() + 4), false);
			if (!second.isEmpty()) frac = frac + "_vs_" + second;
		}
		return frac;
	}

	/**
	 * @return "prok_euk", "prok", "euk", "phages" or "interfrac" as found in the name, else ""
	 */
	public static String getKingdomFromGivenName(String name){
		if (name.contains("prok_euk")) return "prok_euk";
		if (name.contains("prok")) return "prok";
		if (name.contains("euk")) return "euk";
		if (name.contains("phage")) return "phages";
		if (name.contains("interfrac")) return "interfrac";
		return "";
	}
}
