/*
 * Restricts two full matrices whose columns are samples, one of genera and one of metadata, to the
 * samples found as column names of a bicluster matrix read from disk. Both subsets are then
 * written as tab-separated files. Callers set the two matrices, the bicluster file path, an output
 * folder and a suffix through the setters before calling stratify, in the way main does. The
 * suffix goes into both output file names, so runs with different suffixes write to separate
 * files.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.io.File;
import java.util.List;

public class VDPBiclusterStratifier {
	
	private String _biclusterMatLocation;
	private String _suffix;
	private String _outputLocation;
	
	/**
	 * Full matrices that stratify only reads; the constructor leaves them null, so they must be
	 * set before stratify runs.
	 */
	private Matrix _vdpGenera;
	private Matrix _vdpMetadata;
	
	public VDPBiclusterStratifier(){
		this._biclusterMatLocation = "";
		this._suffix = "";
		this._outputLocation = "";
	}
	
	public void stratify(){
		Matrix biclusterMat = new Matrix();
		biclusterMat.readMatrix(this._biclusterMatLocation, false);
		// Only the column names of the bicluster matrix are used, not its values; these names
		// choose which columns are kept from both full matrices.
		List<String> biclusterSamples = ArrayTools.arrayToList(biclusterMat.getColNames());
		System.out.println("Bicluster has " + biclusterSamples.size() + " samples.");
		// The same sample list cuts both matrices, so the genera and metadata outputs cover the
		// same samples.
		Matrix biclusGenera = MatrixToolsProvider.getSubMatrixWithColumns(this._vdpGenera, biclusterSamples);
		Matrix biclusMetadata = MatrixToolsProvider.getSubMatrixWithColumns(this._vdpMetadata, biclusterSamples);
		// With output folder out and suffix bicluster1, this writes out/vdp_genera_bicluster1.txt,
		// and the next line writes out/vdp_metadata_bicluster1.txt.
		biclusGenera.writeMatrix(this._outputLocation + File.separator + "vdp_genera_" + this.getSuffix() + ".txt", "\t", true, true);
		biclusMetadata.writeMatrix(this._outputLocation + File.separator + "vdp_metadata_" + this.getSuffix() + ".txt", "\t", true, true);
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
	
	
	public String getOutputLocation() {
		return _outputLocation;
	}

	public void setOutputLocation(String _outputLocation) {
		this._outputLocation = _outputLocation;
	}

	public String getBiclusterMatLocation() {
		return _biclusterMatLocation;
	}

	public void setBiclusterMatLocation(String _biclusterMatLocation) {
		this._biclusterMatLocation = _biclusterMatLocation;
	}

	public String getSuffix() {
		return _suffix;
	}

	public void setSuffix(String _suffix) {
		this._suffix = _suffix;
	}

	public static void main(String[] args) {
		String generaLocation = "/Users/someuser/Documents/BSB_Lab/Results/VDP3/Input/vdp_genera.txt";
		Matrix generaMat = new Matrix();
		generaMat.readMatrix(generaLocation, false);
		
		String metadataLocation = "/Users/someuser/Documents/BSB_Lab/Results/VDP3/Input/vdpmetadata_countscontinuous.txt";
		Matrix metadataMat = new Matrix();
		metadataMat.readMatrix(metadataLocation, false);
		
		String biclusterLocation = "/Users/someuser/Documents/BSB_Lab/Results/VDP3/Biclustering/Fabia/Rarefy/fabia_bicluster_intersection_1.txt";
		
		String outputFolder = "/Users/someuser/Documents/BSB_Lab/Results/VDP3/InputBiclusters/";
		
		VDPBiclusterStratifier biclusterStratifier = new VDPBiclusterStratifier();
		
		biclusterStratifier.setVdpGenera(generaMat);
		biclusterStratifier.setVdpMetadata(metadataMat);
		biclusterStratifier.setOutputLocation(outputFolder);
		biclusterStratifier.setBiclusterMatLocation(biclusterLocation);
		biclusterStratifier.setSuffix("bicluster1");
		
		biclusterStratifier.stratify();
	}

}
