/*
 * Pairs query samples with matched control samples, once per query, by running a VDPStratifier2
 * for each set of query fields against a pre-computed sample dissimilarity matrix. Callers first
 * load the genera, metadata, binary and (optionally) non-ordinal categoric matrices through the
 * setters, then set the query list, the flags and the two paths, and finally call pairSamples.
 * Each query gets its own sub-folder under the output root, which receives the paired sample table
 * and, if requested, the query and control matrices. The main method shows one full run: it reads
 * the input matrices, optionally computes the dissimilarities, and then pairs the samples.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VDPQueryControlSamplesWrapper {
	
	// Queries and paths
	private List<Set<String>> _queryFields = new ArrayList<Set<String>>();
	private String _outputRootFolder = "";
	private String _dissimMatrixLocation = "";
	
	// The VDP matrices and meta data
	private Matrix _vdpGenera;
	/**
	 * Expected with samples as columns and metadata variables as rows; main transposes the loaded
	 * matrix to get this layout.
	 */
	private Matrix _vdpMetadata;
	private Matrix _vdpNonOrdCategoricMetadata;
	private Matrix _vdpBinary;
	
	// Special flags
	// If source samples of queries need to be IBD samples...
	private Set<String> _onlyIBDSamples = new HashSet<String>(); 

	private boolean _onlyVaginalModeControl = false;
	
	private boolean _noIBDConstraintOnControl = false;
	
	private boolean _saveMatrices = false;
	
	private boolean _saveSelectedOnly = false;
	
	// Other variables
	private boolean _nonordCategoricMetadataSet = false;
	
	public void pairSamples() {
		// The dissimilarities are read, never computed, during pairing, so an empty location is
		// rejected before any folder is created.
		if(getDissimMatrixLocation().isEmpty()) {
			throw new IllegalArgumentException("The sample dissimilarity matrix needs to be pre-computed and its location provided!");
		}
		
		System.out.println(getQueryFields().size() + " queries requested.");
		
		for(Set<String> selectedFields : getQueryFields()) {
			
			// Any match between the query's fields and the IBD set is enough: a query {A, B} with
			// only A in the set still has onlyIBD true.
			boolean onlyIBD = false;
			for(String selected : selectedFields) {
				if(getOnlyIBDSamples().contains(selected)) {
					onlyIBD = true;
				}
			}
			
			System.out.println("Processing fields: " + selectedFields);
			// make an output folder for this field type
			String fieldsString = selectedFields.toString().replace("[", "").replace("]", "").replace(", ", "_");
			// The folder name is the set's text form with brackets removed and ", " turned into
			// "_", so a set printing as "[A, B]" gives "A_B". The order follows the set's
			// iteration order.
			System.out.println("Making sub-folder " + fieldsString + " in output folder " + _outputRootFolder);
			File fieldsFolder = new File(_outputRootFolder + File.separator + fieldsString);
			if(!fieldsFolder.exists()) {
				fieldsFolder.mkdirs();
			}
			
			// The same path as fieldsFolder; the paired table inside it is named after the fields
			// too, e.g. "A_B/A_B_paired.txt".
			String outputFolder = _outputRootFolder + File.separator + fieldsString;
			String pairedSampleLocation = outputFolder + File.separator + fieldsString + "_paired.txt"; 
			
			// Now create the paired sample tables
			VDPStratifier2 abMedStratifier = new VDPStratifier2();
			// A new stratifier is built for every query, so no stratification state carries over
			// from one query to the next; only the input matrices are shared between them.
			abMedStratifier.setVdpBinary(_vdpBinary); // the entire binary data set
			abMedStratifier.setVdpGenera(_vdpGenera);
			abMedStratifier.setVdpMetadata(_vdpMetadata);
			if(this._nonordCategoricMetadataSet) {
				abMedStratifier.setNonOrdCategoricMetadataMatrix(_vdpNonOrdCategoricMetadata);
			}
			
			abMedStratifier.setPairedSampleTableLocation(pairedSampleLocation);
			abMedStratifier.setSelectedMedABFields(selectedFields);
			abMedStratifier.setOnlyIBD(onlyIBD);
			abMedStratifier.setNoIBDConstraintOnControls(this.isNoIBDConstraintOnControl());
			// These three options are fixed for every query; only the fields, the IBD restriction
			// and the two control flags vary.
			abMedStratifier.setKeepOtherABMedFields(true);
			abMedStratifier.setKeepProblematicBMIAgeSamples(true);
			abMedStratifier.setMatchAbMedNoAbMedSamples(true);
			abMedStratifier.setOnlyVaginalControls(this.isOnlyVaginalModeControl());
					
			abMedStratifier.setGowerLocation(getDissimMatrixLocation());
			// This must stay true, because pairSamples only checks that a location was given and
			// never computes the matrix itself.
			abMedStratifier.setReadGower(true); // read the pre-computed sample dissimilarities
		    abMedStratifier.stratify();
		    
		    // Matrices are only available after stratify has run. Unlike the folder name, these
		    // file names use the raw set text, so a query [A] writes "vdp_[A]_genera.txt".
		    if(this.isSaveMatrices()) {
		    String query = selectedFields.toString();
		    abMedStratifier.getAbMedGenera().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_genera.txt", "\t", true, true);
		    abMedStratifier.getAbMedMetadata().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_metadata.txt", "\t", true, true);
		    abMedStratifier.getAbMedBinMetadata().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_binarymetadata.txt", "\t", true, true);
		    // When only selected metadata is saved, the non-ordinal categoric matrix is skipped
		    // for the query side and, below, for the control side.
		    if(!this.isSaveSelectedOnly()) {
		    abMedStratifier.getAbMedNonOrdCategoricMetadata().writeMatrix(outputFolder + File.separator + "vdp_" + query + "_categoricmetadata.txt", "\t", true, true);
		    }
		    		    
		    // The control-side files repeat the query-side ones, with "control_" inserted after
		    // the "vdp_" prefix.
		    abMedStratifier.getNoAbMedGenera().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_genera.txt", "\t", true, true);
		    abMedStratifier.getNoAbMedMetadata().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_metadata.txt", "\t", true, true);
		    abMedStratifier.getNoAbMedBinMetadata().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_binarymetadata.txt", "\t", true, true);
		    if(!this.isSaveSelectedOnly()) {
		    abMedStratifier.getNoAbMedNonOrdCategoricMetadata().writeMatrix(outputFolder + File.separator + "vdp_control_" + query + "_categoricmetadata.txt", "\t", true, true);
		    }
		    }

		}
	}

	public List<Set<String>> getQueryFields() {
		return _queryFields;
	}

	public void setQueryFields(List<Set<String>> _queryFields) {
		this._queryFields = _queryFields;
	}

	public Matrix getVdpGenera() {
		return _vdpGenera;
	}

	public void setVdpGenera(Matrix _vdpGenera) {
		this._vdpGenera = _vdpGenera;
	}

	public Matrix getVdpMetadata() {
		return _vdpMetadata;
	}

	public void setVdpMetadata(Matrix _vdpMetadata) {
		this._vdpMetadata = _vdpMetadata;
	}

	public Matrix getVdpNonOrdCategoricMetadataMatrix() {
		return _vdpNonOrdCategoricMetadata;
	}

	/**
	 * Besides storing the matrix, this raises the flag that makes pairSamples pass it on to each
	 * stratifier.
	 */
	public void setVdpNonOrdCategoricMetadataMatrix(
			Matrix _nonOrdCategoricMetadataMatrix) {
		this._vdpNonOrdCategoricMetadata = _nonOrdCategoricMetadataMatrix;
		this._nonordCategoricMetadataSet = true;
	}

	public Matrix getVdpBinary() {
		return _vdpBinary;
	}

	public void setVdpBinary(Matrix _vdpBinary) {
		this._vdpBinary = _vdpBinary;
	}

	public String getDissimMatrixLocation() {
		return _dissimMatrixLocation;
	}

	public void setDissimMatrixLocation(String _dissimMatrixLocation) {
		this._dissimMatrixLocation = _dissimMatrixLocation;
	}

	public String getOutputRootFolder() {
		return _outputRootFolder;
	}

	public void setOutputRootFolder(String _outputRootFolder) {
		this._outputRootFolder = _outputRootFolder;
	}

	public Set<String> getOnlyIBDSamples() {
		return _onlyIBDSamples;
	}

	public void setOnlyIBDSamples(Set<String> _onlyIBDSamples) {
		this._onlyIBDSamples = _onlyIBDSamples;
	}

	public boolean isSaveMatrices() {
		return _saveMatrices;
	}

	public void setSaveMatrices(boolean _saveMatrices) {
		this._saveMatrices = _saveMatrices;
	}

	public boolean isSaveSelectedOnly() {
		return _saveSelectedOnly;
	}

	public void setSaveSelectedOnly(boolean _saveSelectedOnly) {
		this._saveSelectedOnly = _saveSelectedOnly;
	}
	
	public boolean isOnlyVaginalModeControl() {
		return _onlyVaginalModeControl;
	}

	public void setOnlyVaginalModeControl(boolean _onlyVaginalModeControl) {
		this._onlyVaginalModeControl = _onlyVaginalModeControl;
	}
	
	public boolean isNoIBDConstraintOnControl() {
		return _noIBDConstraintOnControl;
	}

	public void setNoIBDConstraintOnControl(boolean _noIBDConstraintOnControl) {
		this._noIBDConstraintOnControl = _noIBDConstraintOnControl;
	}

	public static void main(String[] args) {
		
		
		// Each "/"-separated field becomes its own single-field query, so this string gives three
		// queries.
		String oneItemQueries = "MEDICATION_L04AB/MEDICATION_A07EC02/MEDICATION_L04AX01";
		Set<String> oneItemQuerySet= DiverseTools.stringToSet(oneItemQueries, "/");
		
		List<Set<String>> queries = new ArrayList<Set<String>>();
		
		for(String query : oneItemQuerySet) {
			Set<String> querySet = new HashSet<String>();
			querySet.add(query);
			queries.add(querySet);
		}
		
		Set<String> twoItemQuery = new HashSet<String>();
		twoItemQuery.add("ANTIBIOTICS_J01CA04");
		twoItemQuery.add("ANTIBIOTICS_J01CR02");
		
		// Run switches: computeDissim builds the dissimilarity matrix first, computePairs runs the
		// pairing, pearson changes the dissimilarity measure, useSelected restricts to the
		// selected metadata, and transposeMetadata flips the metadata matrix.
		boolean computeDissim = false;
		boolean computePairs = true;
		boolean pearson = false;
		boolean useSelected = true;
		boolean transposeMetadata = true;
		
		// Complete matrices (with binary categories etc) or not?
		String binaryMetadataLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/Input/vdpmetadata_binary_nobincategories.txt";
		binaryMetadataLocation =
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/Input/vdpmetadata_binary.txt";
		// All four matrices are read with the same second argument to readMatrix.
		Matrix binaryMat = new Matrix();
		binaryMat.readMatrix(binaryMetadataLocation, false);
		
		String generaLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/Input/vdp_genera.txt";
		Matrix generaMat = new Matrix();
		generaMat.readMatrix(generaLocation, false);

		String metadataLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/Input/vdp_selected_processed_metadata_colleague.txt";
		Matrix metadataMat = new Matrix();
		metadataMat.readMatrix(metadataLocation, false);
		
		String nonOrdCategoricMetadataMatrixLocation = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/Input/vdp_categoric_metadata.txt";
		Matrix nonOrdCategoricMetadataMatrix = new Matrix();
		nonOrdCategoricMetadataMatrix.readMatrix(nonOrdCategoricMetadataMatrixLocation, false);
		
		// The output folder
		String outputFolder = 
				"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/ABMedQueryVsControlSelectedMetadataGowerIncludesBSSMatchedIBD/";

		// The required Gower dissimilarity matrix
		String dissimMatLocation = "";
		
		// Transpose the meta data matrix? --> samples are columns, meta data variables are rows
		if(transposeMetadata) {
			metadataMat = MatrixToolsProvider.getTransposedMatrix(metadataMat);
		}
		
		// Only in this branch are dissimilarities computed; otherwise the fixed file name below is
		// used as is.
		if(computeDissim) {
			Set<String> querySamples = new HashSet<String>();
			querySamples.add("VDP.01025");
		
			String metadataWeightLocation = 
					"/Users/researcher/Documents/Documents_Analyst/BSB_Lab/Results/VDP3/SampleSpace/metadatum_toplistgenderagerp19082015_Rcolumn.txt";

			Matrix binContinuousMetadata = new Matrix();
			// With useSelected the selected metadata is used alone; without it, the binary matrix
			// rows are merged under the metadata rows.
			if(useSelected) {
				binContinuousMetadata = metadataMat;
			} else {
				binContinuousMetadata = MatrixToolsProvider.mergeMatricesRowWise(metadataMat, binaryMat);
			}
			
			// Built here but not passed to the sample space provider in this branch.
			Set<String> weightZeroMetadata = new HashSet<String>();
			weightZeroMetadata.add("stoole_score");

		SampleSpaceProvider sampleSpaceProvider = new SampleSpaceProvider();
		sampleSpaceProvider.setNearestNeighborsNumber(1);
		if(!useSelected) { 
			// The minocc threshold is given as a string: "50" for the merged matrices and "1" for
			// the selected metadata.
			sampleSpaceProvider.setMinocc("50");
		} else {
			sampleSpaceProvider.setMinocc("1");
		}
		sampleSpaceProvider.setPercAsym(100);
		sampleSpaceProvider.setMaxLevelsOrdinal(3);
		
		sampleSpaceProvider.setSamples(querySamples);
		sampleSpaceProvider.setMetadataMatrix(binContinuousMetadata);
		// OPTIONS
		if(!useSelected && !pearson) {
			sampleSpaceProvider.setNonOrdCategoricMetadataMatrix(nonOrdCategoricMetadataMatrix);
		}
		sampleSpaceProvider.setScaleWeightsToOne(false); // do not scale the individual weights to the 0-1 range
		if(!useSelected || !pearson) {
			sampleSpaceProvider.setMetadataWeightLocation(metadataWeightLocation);
		}
		// End OPTIONS
		sampleSpaceProvider.setReadDissim(false); // compute the sample dissimilarities instead of reading them
		if(pearson) {
			sampleSpaceProvider.setDissimMeasure("pearson");
		}
		// The same name is set in both branches, so pairing reads whatever file this computation
		// writes.
		dissimMatLocation = "vdpmetadata_gower_19082015JunFactors_selectedfactors_withBSS.txt";
		sampleSpaceProvider.setSampleDissimLocation(dissimMatLocation);
		
		sampleSpaceProvider.computeNearestNeighbors();
		
		System.out.println(sampleSpaceProvider.toString());
		// The provider's settings are saved as a README next to the pairing results.
		IOTools.exportStringToFile(sampleSpaceProvider.toString(),
				outputFolder + File.separator + "README_dissim.txt");

		} else { // instead match based on already pre-computed matrix if at all needed
			dissimMatLocation = "vdpmetadata_gower_19082015JunFactors_selectedfactors_withBSS.txt";
		}

		// Fields whose query samples have to be IBD samples
		Set<String> onlyIBDSamples = new HashSet<String>();
		onlyIBDSamples.add("MEDICATION_L04AB");
		onlyIBDSamples.add("MEDICATION_A07EC02");
		onlyIBDSamples.add("MEDICATION_L04AX01");
		
		VDPQueryControlSamplesWrapper wrapper = new VDPQueryControlSamplesWrapper();
		wrapper.setQueryFields(queries);
		wrapper.setVdpBinary(binaryMat);
		wrapper.setVdpMetadata(metadataMat);
		wrapper.setVdpGenera(generaMat);
		wrapper.setOnlyIBDSamples(onlyIBDSamples);
		wrapper.setVdpNonOrdCategoricMetadataMatrix(nonOrdCategoricMetadataMatrix);
		wrapper.setDissimMatrixLocation(dissimMatLocation);
		wrapper.setOutputRootFolder(outputFolder);
		// The selected-metadata run omits the categoric matrices from the saved output.
		if(useSelected) {
			wrapper.setSaveSelectedOnly(true);
		}
		wrapper.setSaveMatrices(true);
		
		// The vaginal-control flag applies to the whole wrapper, so one query containing
		// "birth_method_1.0" turns it on for every query.
		for(Set<String> querySet : queries) {
			if(querySet.contains("birth_method_1.0")) {
				wrapper.setOnlyVaginalModeControl(true);
			}
		}
		
		if(computePairs) {
		wrapper.pairSamples();
		}
	}
}
