/*
 * Joins rows of one tab-separated table with rows of a second tab-separated table that share an
 * integer identifier, building one wide object matrix. The constructor loads both tables. merge
 * reads the identifiers from the first column of the second table, then walks the first column of
 * the first table. For each identifier it finds, it copies 15 columns from the first table and
 * then 68 columns from the second into the next free merged row. Results are read through
 * getMergedMetadata, so merge must run first. A static lookup maps medication category codes to
 * labels, and main separately extracts a stool-specific submatrix from an OTU table.
 */
package be.ac.garvevex.bsb.parsers.hmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.calculation.Calculation;
import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.impl.DefaultDenseObjectMatrix2D;

public class HMP16SRNAPatSchlossPrivateMetadataMerger {
	
	/**
	 * The join key sits in column 0 of both tables, so both index constants are 0.
	 */
	private static Integer NAP_ID_INDEX = 0;
	private static Integer SAMPLE_ID_INDEX = 0;
	/**
	 * Only the first 15 columns of the first table and the first 68 of the second are copied, so
	 * the merged matrix is 15 + 68 = 83 columns wide and any further input columns are dropped.
	 */
	private static Integer PDSMETADATA_COLNUM = 15;
	private static Integer PRIVATEMETADATA_COLNUM = 68;
	
	/**
	 * @uml.property  name="_privateMetadataHeaders"
	 */
	private List<String> _privateMetadataHeaders = new ArrayList<String>();
	/**
	 * @uml.property  name="_annotatedPhylotypesMatrix"
	 */
	private Matrix _annotatedPhylotypesMatrix = MatrixFactory.emptyMatrix();
	/**
	 * @uml.property  name="_pdsMetadata"
	 */
	private Matrix _pdsMetadata = MatrixFactory.emptyMatrix();
	/**
	 * @uml.property  name="_mergedMetadata"
	 */
	private Matrix _mergedMetadata = MatrixFactory.emptyMatrix();
	
	/**
	 * If either import throws, the stack trace is printed and not rethrown, so the affected field
	 * keeps the empty matrix it was given at declaration.
	 */
	public HMP16SRNAPatSchlossPrivateMetadataMerger(String pdsMetadataFileLocation, String annotatedPhylotypesFileLocation) {
		
		try {
			this._pdsMetadata = MatrixFactory.importFromFile(FileFormat.CSV, pdsMetadataFileLocation, "\t");
			this._annotatedPhylotypesMatrix = MatrixFactory.importFromFile(FileFormat.CSV, annotatedPhylotypesFileLocation, "\t");
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// init list of private metadata headers
		this._privateMetadataHeaders.add("Sample"); 
		this._privateMetadataHeaders.add("RANDSID"); 
		this._privateMetadataHeaders.add("dbGaP SubjID"); 
		this._privateMetadataHeaders.add("SN"); 
		this._privateMetadataHeaders.add("START"); 
		this._privateMetadataHeaders.add("SITE"); 
		this._privateMetadataHeaders.add("CONMEDS"); 
		this._privateMetadataHeaders.add("GENDER"); 
		this._privateMetadataHeaders.add("AGEENR"); 
		this._privateMetadataHeaders.add("ETHNIC"); 
		this._privateMetadataHeaders.add("STUDY_DAY"); 
		this._privateMetadataHeaders.add("STUDY_DAY"); 
		this._privateMetadataHeaders.add("DTPSYSTL"); 
		this._privateMetadataHeaders.add("DTPDIAST"); 
		this._privateMetadataHeaders.add("DTPPULSE"); 
		this._privateMetadataHeaders.add("DTPWTLB"); 
		this._privateMetadataHeaders.add("DTPWTKG"); 
		this._privateMetadataHeaders.add("DTPHTIN"); 
		this._privateMetadataHeaders.add("DTPHTCM"); 
		this._privateMetadataHeaders.add("DTPBMI"); 
		this._privateMetadataHeaders.add("STUDY_DAY"); 
		this._privateMetadataHeaders.add("DVDTOBC"); 
		this._privateMetadataHeaders.add("DVDTOBSP"); 
		this._privateMetadataHeaders.add("DVDCGFRQ"); 
		this._privateMetadataHeaders.add("DVDCHFRQ"); 
		this._privateMetadataHeaders.add("DVDTMPF"); 
		this._privateMetadataHeaders.add("DVDTMPC"); 
		this._privateMetadataHeaders.add("DVDBLOOD"); 
		this._privateMetadataHeaders.add("DVDSERUM"); 
		this._privateMetadataHeaders.add("DVDSTOOL"); 
		this._privateMetadataHeaders.add("DVDSAL"); 
		this._privateMetadataHeaders.add("DVDGING"); 
		this._privateMetadataHeaders.add("DVDTONG"); 
		this._privateMetadataHeaders.add("DVDPTON"); 
		this._privateMetadataHeaders.add("DVDHPAL"); 
		this._privateMetadataHeaders.add("DVDTHRO"); 
		this._privateMetadataHeaders.add("DVDBUCC"); 
		this._privateMetadataHeaders.add("DVDSUPRA"); 
		this._privateMetadataHeaders.add("DVDSUB"); 
		this._privateMetadataHeaders.add("DVDRACR"); 
		this._privateMetadataHeaders.add("DVDRACL"); 
		this._privateMetadataHeaders.add("DVDACRR"); 
		this._privateMetadataHeaders.add("DVDACRL"); 
		this._privateMetadataHeaders.add("DVDNASAL"); 
		this._privateMetadataHeaders.add("DVDINTPH"); 
		this._privateMetadataHeaders.add("DVDPFPH"); 
		this._privateMetadataHeaders.add("DVDVIRRT"); 
		this._privateMetadataHeaders.add("DVDINTRO"); 
		this._privateMetadataHeaders.add("DVDPFORN"); 
		this._privateMetadataHeaders.add("DVDMIDVG"); 
		this._privateMetadataHeaders.add("VISNO"); 
		this._privateMetadataHeaders.add("STUDY_DAY"); 
		this._privateMetadataHeaders.add("STType"); 
		this._privateMetadataHeaders.add("STSite"); 
		this._privateMetadataHeaders.add("EXTMTHOD"); 
		this._privateMetadataHeaders.add("StudyDay_Processed");
		this._privateMetadataHeaders.add("Originating_Site");
		this._privateMetadataHeaders.add("Current_site");
		this._privateMetadataHeaders.add("Specimen_Type");
		this._privateMetadataHeaders.add("Parent_Specimen");
		this._privateMetadataHeaders.add("SEQPLAT");
		this._privateMetadataHeaders.add("Redundant_Sequence");
		this._privateMetadataHeaders.add("hq.v13");
		this._privateMetadataHeaders.add("hq.v35");
		this._privateMetadataHeaders.add("hq.v69");
		this._privateMetadataHeaders.add("lq.v13");
		this._privateMetadataHeaders.add("lq.v35");
		this._privateMetadataHeaders.add("lq.v69");
		
		
	}
	
	/**
	 * Builds a fresh map on every call, so a caller can change it without affecting others; codes
	 * run from 1 to 21 plus 99, and any other code gives null from get.
	 */
	public static Map<Integer, String> codeVersusMedication() {
		Map<Integer, String> codeVersusMedication = new HashMap<Integer, String>();
		
		codeVersusMedication.put(1, "Medication_Analgesics/NSAIDS");
		codeVersusMedication.put(2, "Medication_Anesthetics");
		codeVersusMedication.put(3, "Medication_Antacids/H2-antagonists");
		codeVersusMedication.put(4, "Medication_Anti-acne");
		codeVersusMedication.put(5, "Medication_Anti-asthma/bronchodilators");
		codeVersusMedication.put(6, "Medication_Anti-cholesterol/Anti-hyperlipidemic");
		codeVersusMedication.put(7, "Medication_Anti-coagulants");
		codeVersusMedication.put(8, "Medication_Antibiotics/(anti)-infectives,parasitics,microbials");
		codeVersusMedication.put(9, "Medication_Antidepressants/mood-altering-drugs");
		codeVersusMedication.put(10, "Medication_Antihistamines/Decongestants");
		codeVersusMedication.put(11, "Medication_Antihypertensives");
		codeVersusMedication.put(12, "Medication_Cardiovascular,-other-than-hyperlipidemic/HTN");
		codeVersusMedication.put(13, "Medication_Contraceptives-(oral,implant,injectable)");
		codeVersusMedication.put(14, "Medication_Emergency/support medications");
		codeVersusMedication.put(15, "Medication_Endocrine/Metabolic agents");
		codeVersusMedication.put(16, "Medication_GI-meds-(anti-diarrheal,emetic,spasmodics)");
		codeVersusMedication.put(17, "Medication_Herbal/homeopathic-products");
		codeVersusMedication.put(18, "Medication_Hormones/steroids");
		codeVersusMedication.put(19, "Medication_OTC-cold-and-flu");
		codeVersusMedication.put(20, "Medication_Vaccine-prophylaxis");
		codeVersusMedication.put(21, "Medication_Vitamins,minerals,food-supplements");
		codeVersusMedication.put(99, "Medication_Other");
		
		return codeVersusMedication;
	}
	
	public void merge(){
		
		// read from _pdsMetadata
		//if line contains NAP id, then find nap id in annotatedPhylotypesMatrix
		//if it is found, add a row in merged metadata with pdsmetadata + private metadata
		
		// get sample IDs
		Matrix sampleColumn = this._annotatedPhylotypesMatrix.selectColumns(Calculation.Ret.NEW, new long[] {SAMPLE_ID_INDEX});
		// Each list position equals the row index in the second table, which lets indexOf below
		// return the source row for an identifier.
		List<Integer> sampleIds = new ArrayList<Integer>();
		for (long[] pos : sampleColumn.allCoordinates()){
			sampleIds.add(sampleColumn.getAsInt(pos));
		}
		// Debug output of up to the first three sample ids.
		if (sampleIds.size() > 0) System.out.println(sampleIds.get(0));
		if (sampleIds.size() > 1) System.out.println(sampleIds.get(1));
		if (sampleIds.size() > 2) System.out.println(sampleIds.get(2));
		
		int napId = 0;
		Integer privateMetadataRowIndex = 0;
		int mergedMatrixRowIndex = 0;
		int mergedMatrixColIndex = 0;
		int colIndex = 0;
		// These position arrays are reused on every iteration and overwritten before each read or
		// write.
		long[] posPdsMetadata = new long[]{0,0};
		long[] posPrivateMetadata = new long[]{0,0};
		long[] posMergedMetadata = new long[]{0,0};
		
		// first initialize merged metadata matrix
		long[] dimensions = new long[2];
		// One merged row is reserved for each row of the first table, but only matched rows are
		// written and they are packed from row 0, so trailing rows stay unfilled when some
		// identifiers have no match.
		dimensions[0] = this._pdsMetadata.getSize(0);
		dimensions[1] = PDSMETADATA_COLNUM + PRIVATEMETADATA_COLNUM;
		
		this._mergedMetadata = new DefaultDenseObjectMatrix2D(dimensions);
		
		// Every cell is visited but only column-0 cells act, and mergedMatrixRowIndex advances
		// only when a match is copied.
		for (long[] pos : this._pdsMetadata.allCoordinates()){
			// only look at cells of the NAP id column
			colIndex = Long.valueOf(pos[1]).intValue();
			
			if (colIndex == NAP_ID_INDEX){
				// read NAP id
				napId = this._pdsMetadata.getAsInt(pos);
				// if napId found in sample IDs
				if (sampleIds.contains(napId)){
					// get row index of napId in private metadata
					privateMetadataRowIndex = sampleIds.indexOf(napId);
					// Debug printing is limited to the first ten merged rows.
					if (mergedMatrixRowIndex < 10){
						System.out.println("row index of nap id "+napId+" in private metadata: "+privateMetadataRowIndex);
					}
					
					// merge both
					for (int pdsMetadataColIndex =0; pdsMetadataColIndex < PDSMETADATA_COLNUM; pdsMetadataColIndex ++){
						posPdsMetadata[0] = pos[0];
						posPdsMetadata[1] = pdsMetadataColIndex;
						posMergedMetadata[0] = mergedMatrixRowIndex;
						posMergedMetadata[1] = pdsMetadataColIndex;
						if (mergedMatrixRowIndex <10){
							System.out.println("setting object from pds metadata "+this._pdsMetadata.getAsObject(posPdsMetadata));
						}
						this.getMergedMetadata().setAsObject(this._pdsMetadata.getAsObject(posPdsMetadata), posMergedMetadata);
					}
					
					// After the loop above, posMergedMetadata[1] holds 14, so copying from the
					// second table starts at column 15. Example: first-table row 5 with identifier
					// 700, found at list index 3, fills merged row k columns 0–14 from row 5 and
					// columns 15–82 from row 3, columns 0–67.
					mergedMatrixColIndex = Long.valueOf(posMergedMetadata[1]).intValue()+1;
					for (int privateMetadataColIndex =0; privateMetadataColIndex < PRIVATEMETADATA_COLNUM; privateMetadataColIndex ++){
						posPrivateMetadata[0] = privateMetadataRowIndex;
						posPrivateMetadata[1] = privateMetadataColIndex;
						posMergedMetadata[0] = mergedMatrixRowIndex;
						posMergedMetadata[1] = mergedMatrixColIndex;
						if (mergedMatrixRowIndex <10){
							System.out.println("setting object from private metadata "+this._annotatedPhylotypesMatrix.getAsObject(posPrivateMetadata));
						}
						this.getMergedMetadata().setAsObject(this._annotatedPhylotypesMatrix.getAsObject(posPrivateMetadata), posMergedMetadata);
						mergedMatrixColIndex++;
					}
					mergedMatrixRowIndex++;
				}
				
			}
		}
		
		
		
	}

	/**
	 * @return
	 * @uml.property  name="_mergedMetadata"
	 */
	public Matrix getMergedMetadata() {
		// Returns the held matrix itself; before merge runs, it is the empty matrix.
		return _mergedMetadata;
	}

	/**
	 * @param mergedMetadata
	 * @uml.property  name="_mergedMetadata"
	 */
	public void setMergedMetadata(Matrix mergedMetadata) {
		// A matrix set here is replaced by the next merge call, which rebuilds the field.
		this._mergedMetadata = mergedMetadata;
	}
	
	/**
	 * Does not use the merger: it loads an OTU table with the project's own Matrix class, prints
	 * its column count, keeps the stool body-site subset and writes it under a file name relative
	 * to the working directory.
	 */
	public static void main(String[] args){
		String hmpMatrixLocation = "/Users/user/Documents/Documents_User/BSB_Lab/Data/HMP-Data-for-Client-vs3/16S_OTUs/hmp_public_v35_OTUs_stlouis.txt";
		be.ac.garvevex.bsb.cooccurrence.measures.Matrix hmpMatrix = new be.ac.garvevex.bsb.cooccurrence.measures.Matrix();
		hmpMatrix.readMatrix(hmpMatrixLocation, false);
		System.out.println("columns: "+hmpMatrix.getMatrix().columns());
		
		String outputFolder = "/Users/user/Documents/Documents_User/BSB_Lab/Data/HMP-Data-fuer-Client/16S_OTUs/bodysitespecific_submatrices_houston"; 
		// Selection is done by the analyser's static helper, using its STOOL constant.
		be.ac.garvevex.bsb.cooccurrence.measures.Matrix stoolMatrix = HMP16SRNAPatSchlossFullTableAnalyser.getBodysiteSpecificMatrix(hmpMatrix, HMP16SRNAPatSchlossFullTableAnalyser.STOOL);
		stoolMatrix.writeMatrix("hmp_public_v35_OTUs_stlouis_stool.txt", "\t", true, true);
	}
	
	

}
