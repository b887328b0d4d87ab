/*
 * Compares indirect-edge tables against feature-selection prediction tables, one fraction at a
 * time. compare lists the indirect-edge root folder and pairs each eligible table with a DCM or
 * SUR prediction table. It hands both to a FeatureSelectionPredictionMapper limited to
 * environmental triplets. Each fraction's overlaps go to their own file, and one tab-separated
 * count per fraction is collected into summary.txt. Both roots must be set before compare runs.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.io.File;

public class ComparisonWrapper {

	private String _indirectEdgeTableRoot = "";
	private String _featPredictionRoot = "";
	
	public void compare(String resultLocation)
	{
		// Slash-separated environmental parameter names, handed unchanged to every mapper.
		String envParams = "Lyapunov-exp/Mean-Angular-scattering-coef-at-117-470-nm-adj-in-situ-dark-m-1-Sr-1/Mean-Chloro-HPLC-adjusted-mg-Chl-m3/Mean-Depth-MLD-Sigma-m/Mean-Depth-Max-Fluo-m/Mean-Depth-Max-N2-m/Mean-Depth-Max-O2-m/Mean-Depth-Min-O2-m/Mean-Depth-Nitrocline-m/Mean-Fcdom-factory-ppb-QSE/Mean-Lat/Mean-Long/Mean-Nitrates-adjusted-Mol-L/Mean-Oxygen-adjusted-umol-Kg/Mean-Part-backscattering-coef-470-nm-adj-in-situ-dark-m-1/Mean-Pressure-Digiquartz-db/Mean-Salinity-PSU/Mean-Temperature-ITS-90-deg-C/Mean-bbp470-adj-in-situ-dark-m-1/Mean-beam-attenuation-coef-660-nm-adjusted-deep-zero-m-1/NO2/NO2NO3/Okubo-Weiss/PO4/time-in-year/SI/grad-SST-adv/retention/spring/spring-lagged/summer/summer-lagged/AMODIS-CDOM/AMODIS-PAR8d-Einsteins-m-2-d-1/AMODIS-PARm-Einsteins-m-2-d-1/NPP-8d-VGPM-mgC-m2-day/NPP-month-VGPM-mgC-m2-day/Mean-Flux-150m";
		// Header of the summary; it grows by one row for each processed table across the whole
		// loop.
		String reporterString = "network\tsharedtriplets\n";
		String overlappingTripletsString = "";
		File indirectEdgeRootFolder  = new File(getIndirectEdgeTableRoot());
		// File.list returns null when the root is not a readable directory, so the loop then fails
		// with a NullPointerException.
		for(String indirectEdgeTable : indirectEdgeRootFolder.list())
		{
			// Reset for each table so that each overlap file holds only its own fraction's
			// triplets.
			overlappingTripletsString = "";
			if(indirectEdgeTable.endsWith(".txt") && !indirectEdgeTable.contains("phage"))
			{
				String featPredictionTable = getFeatPredictionRoot() + File.separator;
				// Any table name containing DCM uses finalDCM.txt; every other eligible table uses
				// finalSUR.txt.
				if(indirectEdgeTable.contains("DCM"))
					featPredictionTable += "finalDCM.txt";
				else
					featPredictionTable += "finalSUR.txt";
				FeatureSelectionPredictionMapper mapper = new FeatureSelectionPredictionMapper();
				mapper.setPredictedFeatTableLocation(featPredictionTable);
				mapper.setNetworkLocation(getIndirectEdgeTableRoot() + File.separator + indirectEdgeTable);
				mapper.setEnvParamString(envParams);
				mapper.setEnvTripletsOnly(true);
				mapper.setParseFromIndirectEdgeTables(true);
				// The name must contain interaction_info_, or split yields one element and [1]
				// throws. The suffix keeps its extension: interaction_info_SUR_x.txt gives
				// SUR_x.txt and the output SUR_x.txt_overlappingTriplets.txt.
				final String currentFrac = indirectEdgeTable.split("interaction_info_")[1];
				System.out.println("Mapping "+currentFrac+"...");
				mapper.setCurrentFraction(currentFrac);
				mapper.setMatchToCurrentFraction(true);
				// The overlap set is read only after this call has run the comparison.
				mapper.compareTriplets();
				int overlappingTriplets = mapper.getOverlappingTriplets().size();
				reporterString += currentFrac+"\t"+overlappingTriplets+"\n";
				for(String overlap : mapper.getOverlappingTriplets())
					overlappingTripletsString += overlap+"\n";
				IOTools.exportStringToFile(overlappingTripletsString, resultLocation+File.separator+currentFrac+"_overlappingTriplets.txt");
			}
		}
		// Written once after the loop, so a failure partway through leaves no summary.
		IOTools.exportStringToFile(reporterString, resultLocation+File.separator+"summary.txt");
	}
	
	
	public String getIndirectEdgeTableRoot() {
		return _indirectEdgeTableRoot;
	}

	public void setIndirectEdgeTableRoot(String _indirectEdgeTableRoot) {
		this._indirectEdgeTableRoot = _indirectEdgeTableRoot;
	}

	public String getFeatPredictionRoot() {
		return _featPredictionRoot;
	}

	public void setFeatPredictionRoot(String _featPredictionRoot) {
		this._featPredictionRoot = _featPredictionRoot;
	}

	
	public static void main(String [] args)
	{
		ComparisonWrapper wrapper = new ComparisonWrapper();
		wrapper.setFeatPredictionRoot("/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling2/Collaborator/parsed/");
		wrapper.setIndirectEdgeTableRoot("/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling2/OutputInteractionInfoEnvTriplets/SecondRound/");
		wrapper.compare("/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling2/Collaborator/Comparison");
	}
	
}
