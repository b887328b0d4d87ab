/*
 * Turns a matrix whose columns are named by an OTU id joined to its genus with an underscore into
 * one with OTUs as rows. Plain OTU ids become the row names and shortened sample names the
 * columns, and the OTU-to-genus pairs are written as a tab-separated two-column file. parse needs
 * setOtuMatrix and the mapping location set first. It replaces the stored matrix with its
 * transpose, so a second call would transpose it back.
 */
package be.ac.garvevex.bsb.parsers.vdp;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.util.HashMap;
import java.util.Map;

public class VDPOTULineageParser2 {
    
    private Matrix _otuMatrix = new Matrix();
    private String _otuGenusMappingFileLocation = "";
    
    private Map<String, Object> _otuVsGenus = new HashMap<String, Object>();
    
    public void parse () {
        
        _otuMatrix = MatrixToolsProvider.getTransposedMatrix(getOtuMatrix());
        // The new name arrays are sized from the transposed matrix and filled by position, so
        // names keep their row and column order.
        String[] updatedRowNames = new String[_otuMatrix.getRowNames().length];
        String[] updatedColNames = new String[_otuMatrix.getColNames().length];
        
        String otu = "";
        String genus = "";
        int index = 0;
        
        for (String rowName: _otuMatrix.getRowNames()) {
            // The id is everything before the first underscore and the genus is the rest, e.g.
            // "123_Lachnospiracea_incertae_sedis" gives OTU "123" and genus
            // "Lachnospiracea_incertae_sedis". A repeated id overwrites its genus in the map.
            otu = rowName.split("_")[0];
            genus = rowName.replace(otu+"_", "");
            System.out.println(otu+" has genus: "+genus);
            this._otuVsGenus.put(otu, genus);
            updatedRowNames[index] = otu;
            index = index+1;
        }
        _otuMatrix.setRowNames(updatedRowNames);
        
        index = 0;
        String updateColName = "";
        for (String colName: _otuMatrix.getColNames()) {
            // Sample names are cut at their first underscore, e.g. "S12_run2" becomes "S12"; names
            // without an underscore are kept as they are.
            if (colName.contains("_")) {
            	updateColName = colName.split("_")[0];
            	System.out.println("Removing suffix from sample: "+colName);
            } else {
            	updateColName = colName;
            }
            updatedColNames[index] = updateColName;
            index = index+1;
        }
        _otuMatrix.setColNames(updatedColNames);
        
        
        System.out.println("non-singleton OTUs: "+updatedRowNames.length);
        System.out.println("Samples: "+updatedColNames.length);
        ParserTools.exportMapToTwoColumnFile(this._otuVsGenus, getOtuGenusMappingFileLocation(), "\t");
    }

    public Matrix getOtuMatrix() {
        return _otuMatrix;
    }

    public void setOtuMatrix(Matrix _otuMatrix) {
        this._otuMatrix = _otuMatrix;
    }

    public String getOtuGenusMappingFileLocation() {
        return _otuGenusMappingFileLocation;
    }

    public void setOtuGenusMappingFileLocation(String _otuGenusMappingFileLocation) {
        this._otuGenusMappingFileLocation = _otuGenusMappingFileLocation;
    }
    
    /**
     * Reads the full OTU matrix, then writes the mapping file and the renamed, transposed matrix
     * into the working directory.
     */
    public static void main (String[] args) {
        
    	String otuMatLocation = "/Users/user01/Documents/Documents_user/BSB_Lab/Data/VDP_for_user/Ori_2015_Freeze1/" +
                "Non-rarefied/NONSUBSETTED.OTU.MATRIX";
    	
        Matrix otuMat = new Matrix();
        otuMat.readMatrix(otuMatLocation, false);
        
        VDPOTULineageParser2 parser = new VDPOTULineageParser2();
        parser.setOtuMatrix(otuMat);
        parser.setOtuGenusMappingFileLocation("vdp_otu_genus_mapping.txt");
        parser.parse();
        
        parser.getOtuMatrix().writeMatrix("vdp_otus_nonrar.txt", "\t", true, true);
    }
}
