/*
 * Aligns two environmental matrices, one for eukaryote and one for prokaryote samples, whose rows
 * are parameters and whose columns are stations, so that both end up with the same parameters and
 * values. merge takes the union of parameter names minus a skip list. For each parameter found in
 * both matrices, it averages the two values station by station and writes that average into each
 * matrix's own column positions. Results go into the two merged matrices, which keep their input
 * column names and get one row per shared parameter in sorted order. Both input matrices must be
 * set before merge, and the merged getters hold results only after it.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.parsers.util.AlphanumComparator;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ProkEukEnvironmentalMetadataMerger {
	
	private Matrix _eukEnvMatrix = new Matrix();
	private Matrix _prokEnvMatrix = new Matrix();
	private Matrix _eukEnvMatrixMerged = new Matrix();
	private Matrix _prokEnvMatrixMerged = new Matrix();
	/**
	 * Names removed from the parameter union; e.g. Mean_Flux_150 is dropped so only Mean_Flux_150m
	 * is processed, and that name is mapped back to Mean_Flux_150 for the euk lookup.
	 */
	private Set<String> _envParamsToSkip = new HashSet<String>();
	/**
	 * Map a station name to its column index in the respective input matrix; a repeated name keeps
	 * its last index.
	 */
	private Map<String, Integer> _stationVsEukIndex = new HashMap<String,Integer>();
	private Map<String, Integer> _stationVsProkIndex = new HashMap<String,Integer>();
	
	public ProkEukEnvironmentalMetadataMerger(){
		this._envParamsToSkip.add("km_between_stations");
		this._envParamsToSkip.add("Mean_Flux_150");
		this._envParamsToSkip.add("STD_Flux_150");
	}
	
	public void merge(){
		int colNumProk = this.getProkEnvMatrix().getMatrix().columns();
		int colNumEuk = this.getEukEnvMatrix().getMatrix().columns();
		Map<String,DoubleMatrix1D> prokMatrixMergedMap = new TreeMap<String,DoubleMatrix1D>();
		Map<String,DoubleMatrix1D> eukMatrixMergedMap = new TreeMap<String,DoubleMatrix1D>();
		DoubleMatrix1D averageEnvParamProk = new DenseDoubleMatrix1D(colNumProk);
		DoubleMatrix1D averageEnvParamEuk = new DenseDoubleMatrix1D(colNumEuk);
		Set<String> envParams = ArrayTools.arrayToSet(this.getEukEnvMatrix().getRowNames());
		envParams.addAll(ArrayTools.arrayToSet(this.getProkEnvMatrix().getRowNames()));
		List<String> envParamsSorted = new ArrayList<String>();
		envParamsSorted.addAll(envParams);
		String envParamEuk = "";
		
		envParamsSorted.removeAll(this._envParamsToSkip);
		Collections.sort(envParamsSorted);
		// Kept apart from the union so that each parameter's presence can be tested per matrix.
		Set<String> envParamsProk = ArrayTools.arrayToSet(this.getProkEnvMatrix().getRowNames());
		System.out.println("prok env params: " + envParamsProk.size());
		Set<String> envParamsEuk = ArrayTools.arrayToSet(this.getEukEnvMatrix().getRowNames());
		System.out.println("euk env params: " + envParamsEuk.size());
		// Union of station names from both matrices, euk order first, then sorted alphanumerically
		// so that e.g. station 9 precedes station 10.
		List<String> stations = new ArrayList<String>();
		Set<String> sharedEnvParams = new TreeSet<String>();
		stations = ArrayTools.arrayToList(this.getEukEnvMatrix().getColNames());
		for(String station: this.getProkEnvMatrix().getColNames()){
			if(! stations.contains(station)){
				stations.add(station);
			}
		}
		Collections.sort(stations, new AlphanumComparator());
		int eukRowIndex = 0;
		int prokRowIndex = 0;
		double prokValue = Double.NaN;
		double eukValue = Double.NaN;
		double average = Double.NaN;
		double two = 2.0;
		int eukColIndex = 0;
		int prokColIndex = 0;
		
		for(int colIndex=0; colIndex<this.getEukEnvMatrix().getMatrix().columns(); colIndex++){
			this._stationVsEukIndex.put(this.getEukEnvMatrix().getColName(colIndex), colIndex);
		}
		
		for(int colIndex=0; colIndex<this.getProkEnvMatrix().getMatrix().columns(); colIndex++){
			this._stationVsProkIndex.put(this.getProkEnvMatrix().getColName(colIndex), colIndex);
		}
		
		for(String envParam: envParamsSorted){
			System.out.println("Processing environmental parameter " + envParam);
			// A parameter qualifies when prok has it exactly and euk has it either exactly or with
			// its last character removed; anything else is reported and left out of both merged
			// matrices.
			if(envParamsEuk.contains(envParam) || envParamsEuk.contains(envParam.subSequence(0, envParam.length()-1).toString())){
				if(envParamsProk.contains(envParam)){
					// Fresh vectors per parameter are needed because each one is stored in the
					// map; reusing one would make every merged row share the last parameter's
					// values.
					averageEnvParamEuk = new DenseDoubleMatrix1D(colNumEuk);
					averageEnvParamProk = new DenseDoubleMatrix1D(colNumProk);
					sharedEnvParams.add(envParam);
					// The two flux names always use the shortened euk name, even if euk also holds
					// the exact one.
					if(envParam.equals("Mean_Flux_150m") || envParam.equals("STD_Flux_150m") || !envParamsEuk.contains(envParam)){
						envParamEuk = envParam.subSequence(0, envParam.length()-1).toString();
					}else
						envParamEuk = envParam;
					prokRowIndex = this.getProkEnvMatrix().getIndexOfRowName(envParam);
					eukRowIndex = this.getEukEnvMatrix().getIndexOfRowName(envParamEuk);
					prokColIndex = 0;
					eukColIndex = 0;
					// Stations are visited in sorted order, but each average goes to the station's own
					// column, since column names are copied from the input matrices.
					for(String station: stations){
						if(this._stationVsEukIndex.containsKey(station)){
							eukValue = this.getEukEnvMatrix().getMatrix().get(eukRowIndex, this._stationVsEukIndex.get(station));
						}else{
							eukValue = Double.NaN;
						}
						if(this._stationVsProkIndex.containsKey(station)){
							prokValue = this.getProkEnvMatrix().getMatrix().get(prokRowIndex, this._stationVsProkIndex.get(station));
						}else{
							prokValue = Double.NaN;
						}
						// A station missing from either matrix gives NaN, since NaN plus any value
						// is NaN; e.g. prok 4.0 and euk 6.0 give 5.0, but a station only in euk
						// gets NaN.
						average = (prokValue + eukValue) / two;
						if(this._stationVsEukIndex.containsKey(station)){
							averageEnvParamEuk.set(this._stationVsEukIndex.get(station), average);
							eukColIndex++;
						}
						if(this._stationVsProkIndex.containsKey(station)){
							averageEnvParamProk.set(this._stationVsProkIndex.get(station), average);
							prokColIndex++;
						}
					}
					// TreeMaps keyed by parameter name follow the same order as the
					// sharedEnvParams TreeSet, so each stored row lines up with its row name
					// below.
					eukMatrixMergedMap.put(envParam, averageEnvParamEuk);
					prokMatrixMergedMap.put(envParam, averageEnvParamProk);
				}else{
					System.err.println("Environmental parameter " + envParam + " present in one environmental matrix is missing in the other environmental matrix!");
				}
			}else{
				System.err.println("Environmental parameter " + envParam + " present in one environmental matrix is missing in the other environmental matrix!");
			}
		}
		// Each merged matrix has one row per shared parameter and the same column count and names
		// as its input, so stations unique to the other matrix do not appear.
		this.setEukEnvMatrixMerged(new Matrix(sharedEnvParams.size(), this.getEukEnvMatrix().getMatrix().columns()));
		this.setProkEnvMatrixMerged(new Matrix(sharedEnvParams.size(), this.getProkEnvMatrix().getMatrix().columns()));
		this.getEukEnvMatrixMerged().setRowNames(ArrayTools.toArray(sharedEnvParams));
		this.getEukEnvMatrixMerged().setColNames(this.getEukEnvMatrix().getColNames());
		this.getProkEnvMatrixMerged().setRowNames(ArrayTools.toArray(sharedEnvParams));
		this.getProkEnvMatrixMerged().setColNames(this.getProkEnvMatrix().getColNames());
		int envCounter = 0;
		// envCounter walks sharedEnvParams in the same sorted order as the row names set above.
		for(String sharedEnvParam: sharedEnvParams){
			this.getProkEnvMatrixMerged().setRow(envCounter, prokMatrixMergedMap.get(sharedEnvParam).toArray());
			this.getEukEnvMatrixMerged().setRow(envCounter, eukMatrixMergedMap.get(sharedEnvParam).toArray());
			envCounter ++;
		}
	}

	public Matrix getEukEnvMatrix() {
		return _eukEnvMatrix;
	}

	public void setEukEnvMatrix(Matrix _eukEnvMatrix) {
		this._eukEnvMatrix = _eukEnvMatrix;
	}

	public Matrix getProkEnvMatrix() {
		return _prokEnvMatrix;
	}

	public void setProkEnvMatrix(Matrix _prokEnvMatrix) {
		this._prokEnvMatrix = _prokEnvMatrix;
	}

	public Matrix getEukEnvMatrixMerged() {
		return _eukEnvMatrixMerged;
	}

	public void setEukEnvMatrixMerged(Matrix _eukEnvMatrixMerged) {
		this._eukEnvMatrixMerged = _eukEnvMatrixMerged;
	}

	public Matrix getProkEnvMatrixMerged() {
		return _prokEnvMatrixMerged;
	}

	public void setProkEnvMatrixMerged(Matrix _prokEnvMatrixMerged) {
		this._prokEnvMatrixMerged = _prokEnvMatrixMerged;
	}
	
	/**
	 * Reads both matrices, merges them and writes each merged matrix tab-separated under its input
	 * file name without the directory, so the outputs land in the working directory.
	 */
	public static void main(String [] args){
		String prokEnvMatrixLocation = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling/"
				+ "Input/matched/prokeuk_180_2000/DCM_param_bis2.season.processed_matched.txt";
		String eukEnvMatrixLocation = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/Results/TARA-indirect-disentangling/"
				+ "Input/matched/prokeuk_180_2000/DCM_param_protist_complete_180mu.season.processed_matched_filtered.txt";
		String prokMatrixName = IOTools.getFileWithoutDir(prokEnvMatrixLocation);
		String eukMatrixName = IOTools.getFileWithoutDir(eukEnvMatrixLocation);
		Matrix prokEnvMatrix = new Matrix();
		prokEnvMatrix.readMatrix(prokEnvMatrixLocation, false);
		Matrix eukEnvMatrix = new Matrix();
		eukEnvMatrix.readMatrix(eukEnvMatrixLocation, false);
		ProkEukEnvironmentalMetadataMerger merger = new ProkEukEnvironmentalMetadataMerger();
		merger.setEukEnvMatrix(eukEnvMatrix);
		merger.setProkEnvMatrix(prokEnvMatrix);
		merger.merge();
		
		
		merger.getEukEnvMatrixMerged().writeMatrix(eukMatrixName, "\t", true, true);
		merger.getProkEnvMatrixMerged().writeMatrix(prokMatrixName, "\t", true, true);
	}
}
