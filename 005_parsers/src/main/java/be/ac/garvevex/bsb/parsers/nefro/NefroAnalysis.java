/*
 * Runs exploratory analyses of the nefro data set from static entry points. bicluster reads an OTU
 * table, splits it into eight FABIA biclusters and writes each one, plus summary matrices, as
 * tab-separated files. explorePatients, the method main calls, splits metadata by patient and
 * tests each patient's samples against all samples. A patient is read from the second
 * dash-separated field of each column name, which getPatientSpecificSubMatrix uses to pick
 * columns. Continuous metadata is compared in R through one Rserve connection, fetched once and
 * shared by every patient's test; binary metadata gets one overrepresentation table per patient.
 */
package be.ac.garvevex.bsb.parsers.nefro;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.Biclusterer;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.MatrixRowSetComparatorWrapper;
import be.ac.garvevex.bsb.cooccurrence.matrixtools.OverrepresentationAnalyser;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class NefroAnalysis {
	
/**
 * Input paths are absolute and shared by the methods below: bicluster reads the OTU and continuous
 * files, and explorePatients reads the binary and continuous ones.
 */
public static String NEFRO_OTU_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_otus_minocc10.txt";
	
	public static String NEFRO_CONTINUOUS_FEATURES_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_metadata_continuous_parsed.txt";
	
	public static String NEFRO_BINARY_FEATURES_LOCATION = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Input/nefro_metadata_binary_parsed_matched_atc.txt";
	
	
	public static void bicluster() {
		Matrix inputMatrix = new Matrix();
		inputMatrix.readMatrix(NEFRO_OTU_LOCATION, false);
		
		Matrix featMatrix = new Matrix();
		featMatrix.readMatrix(NEFRO_CONTINUOUS_FEATURES_LOCATION, false);
		
		// The continuous feature matrix is read either way, but it reaches the biclusterer only
		// when this flag is set.
		boolean loadFeats = false;
		
		Biclusterer biclusterer = new Biclusterer();
		biclusterer.setInputMatrix(inputMatrix);
		if(loadFeats) biclusterer.setFeatureMatrix(featMatrix);
		// All settings must be made before biclusterMatrix, since that call does the clustering
		// with them.
		biclusterer.setMinSampleCount(9000);
		biclusterer.setRarefy(true);
		biclusterer.setIncludeOpp(true);
		biclusterer.setStand(true);
		biclusterer.setIterations(1);
		biclusterer.setBiclusterAlg(Biclusterer.FABIA);
		biclusterer.setBiclusterNumber(8);
		biclusterer.biclusterMatrix();
		biclusterer.assessBiClusterQuality();
		
		//Output biclusters
		int counter = 0; 
		String outputLocation = "/Users/analyst/Documents/Documents_analyst/BSB_Lab/Results/Nefro/Biclustering/Fabia/8biclusters";
		// Output names come from the input file name: for the OTU file the first bicluster is
		// written as nefro_otus_minocc10_bicluster_0_alg_ followed by the algorithm value and
		// .txt, and the counter numbers the rest in the order getBiclusters returns them.
		String outputName = IOTools.getFileWithoutDir(NEFRO_OTU_LOCATION).replace(".txt", "_bicluster_");
		for (Matrix clusterMat : biclusterer.getBiclusters()) {
			clusterMat.writeMatrix(outputLocation + File.separator + outputName + counter + "_" + "alg_" + biclusterer.getBiclusterAlg() + ".txt", "\t", true, true);
			counter++;
		}
		biclusterer.getNonclusteredMatrix().writeMatrix(outputLocation + File.separator + outputName + "notclustered_" + "alg_" + biclusterer.getBiclusterAlg() + ".txt", "\t", true, true);
		biclusterer.getClusteredMatrix().writeMatrix(outputLocation + File.separator + outputName + "clustered_" + "alg_" + biclusterer.getBiclusterAlg() + ".txt", "\t", true, true);
		biclusterer.getBiclusSampleMembershipMatrix().writeMatrix(outputLocation + File.separator + outputName + "samplewise_" + "alg_" + biclusterer.getBiclusterAlg() + ".txt", "\t", true, true);
		System.out.println(biclusterer.toString());
	}
	
	public static Matrix getPatientSpecificSubMatrix(Matrix matrix, String patientNumber) {
		Set<String> columnsToKeep = new HashSet<String>();
		for (String colName : matrix.getColNames()) {
			// Column names need at least two dash-separated fields or the index throws; for a
			// column named A-7-x the patient is "7", which matches the string "7" but not "07".
			String patientNumberObs = colName.split("-")[1]; //Patient number is the second dash-separated field
			if(patientNumber.equals(patientNumberObs)) {
				columnsToKeep.add(colName);
			}
		}
		// If no column matches, an empty set of columns is passed on.
		return MatrixToolsProvider.getSubMatrixWithColumns(matrix, columnsToKeep);
	}
	
	public static void doOverrepresentation(Matrix refMat, Matrix queryMat, String resultLocation) {
		//Check overrepresentation in patient
		System.out.println("Query sample size: " + queryMat.getMatrix().columns());
		System.out.println("Matrix sample size: " + refMat.getMatrix().columns());
		OverrepresentationAnalyser overrepAnalyser = new OverrepresentationAnalyser();
		overrepAnalyser.setBinaryMatrix(refMat);
		// Only the query's column names are used, and they are tested against the whole reference
		// matrix, which also contains them.
		overrepAnalyser.setQuerySamples(ArrayTools.arrayToSet(queryMat.getColNames()));
		overrepAnalyser.setFormat("text");
		overrepAnalyser.createTable(resultLocation);
	}
	
	public static void continuousMetadataShiftTest(Set<String> querySamples, String queryName, Matrix metadata, RConnection rConnection) {
		Set<String> allMetadataSamples = ArrayTools.arrayToSet(metadata.getColNames());
		MatrixRowSetComparatorWrapper wrapper = new MatrixRowSetComparatorWrapper();
		// The comparison runs in R through the given connection, which the caller keeps open
		// across calls. Group 2 holds every metadata sample, so the query samples also sit in the
		// comparison group.
		wrapper.useR = true;
		wrapper.setRConnection(rConnection);
		wrapper.setMatrix(metadata);
		wrapper.setSampleGroup1(querySamples);
		wrapper.setSampleGroup2(allMetadataSamples);
		wrapper.setSampleGroup1Name(queryName);
		wrapper.setSampleGroup2Name("all");
		wrapper.compareSampleGroups();
	}
	
	public static void explorePatients() {
		// A matrix is only read when its flag is set, so with doBinary false inputMatrix stays
		// empty and the binary branch is skipped.
		boolean doBinary = false;
		boolean doContinuous = true;
		Matrix inputMatrix = new Matrix();
		if(doBinary) inputMatrix.readMatrix(NEFRO_BINARY_FEATURES_LOCATION, false);
		
		Matrix metadata = new Matrix();
		if(doContinuous) metadata.readMatrix(NEFRO_CONTINUOUS_FEATURES_LOCATION, false);
		
		try {
			// One connection is reused for every patient; the catch sits outside the loop, so an
			// RserveException stops all remaining patients.
			RConnection rConnection = RConnectionProvider.getInstance();
			// Patients 1 through 17 are visited, and each index becomes the string that
			// getPatientSpecificSubMatrix compares with column names.
			for (Integer patientIndex = 1; patientIndex < 18; patientIndex++) {
				Matrix patientMatrix = new Matrix();
				if(doBinary) {
					patientMatrix = getPatientSpecificSubMatrix(inputMatrix, patientIndex.toString());
					System.out.println("Number of samples in patient " + patientIndex + ": " + patientMatrix.getMatrix().columns());
					System.out.println("Check over-representation of binary metadata in patient with index " + patientIndex);
					// Each patient gets its own relative result file, for example
					// nefro_overrepresentation_patient_3.txt.
					doOverrepresentation(inputMatrix, patientMatrix, "nefro_overrepresentation_patient_" + patientIndex + ".txt");
				}
				if(doContinuous) {
					patientMatrix = getPatientSpecificSubMatrix(metadata, patientIndex.toString());
					System.out.println("Number of samples in patient " + patientIndex + ": " + patientMatrix.getMatrix().columns());
					String queryName = "Patient_" + patientIndex;
					Set<String> querySamples = ArrayTools.arrayToSet(patientMatrix.getColNames());
					continuousMetadataShiftTest(querySamples, queryName, metadata, rConnection);
				}
			}
		} catch (RserveException e) {
			e.printStackTrace();
		}
		
	}

	public static void main(String[] args) {
		NefroAnalysis.explorePatients();
	}
}
