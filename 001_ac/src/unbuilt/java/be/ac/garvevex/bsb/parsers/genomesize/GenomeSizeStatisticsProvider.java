/*
 * Compares the NCBI and IMG genome sizes and taxon names held in a seven-column combined matrix,
 * then formats the counts as text. The matrix is either passed in or read from a ';'-separated
 * file. computeStatistics walks its cells once and adds to the counter fields, which getStatistics
 * then reads, so call computeStatistics first. The counters are never reset, so a second
 * computeStatistics call adds onto the earlier totals. A size of -100 marks a genome missing from
 * that source.
 */
package be.ac.garvevex.bsb.parsers.genomesize;

import java.io.IOException;

import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.DenseObjectMatrix2D;

/**
 * GenomeSizeStatisticsProvider computes statistics on a combined NCBI/IMG genome size matrix.
 */
public class GenomeSizeStatisticsProvider {

	private DenseObjectMatrix2D _combinedMatrix = (DenseObjectMatrix2D)MatrixFactory.emptyMatrix();
	
	/**
	 * The counters start at zero and only grow; each one feeds one line of getStatistics.
	 */
	private int _ncbiAndIMGGenomeSizesIdentical = 0;
	private int _ncbiGenomeSmallerThenIMGGenome = 0;
	private int _imgGenomeSmallerThenNCBIGenome = 0;
	private int _ncbiGenomeNotInIMG = 0;
	private int _imgGenomeNotInNCBI = 0;
	private int _ncbiAndIMGTaxonNameDiffer = 0;
	
	public GenomeSizeStatisticsProvider(Matrix combinedMatrix){
		// Accepts only a DenseObjectMatrix2D at run time; any other Matrix type fails this cast
		// with a ClassCastException.
		this._combinedMatrix = (DenseObjectMatrix2D)combinedMatrix;
	}
	
	public GenomeSizeStatisticsProvider(String combinedMatrixFile){
		try {
			// Expects a ';' separated file. On failure an unchecked exception is thrown.
			this._combinedMatrix = (DenseObjectMatrix2D)MatrixFactory.importFromFile(FileFormat.CSV,combinedMatrixFile,";");
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Note: categories are not mutually exclusive!
	 */
	public void computeStatistics(){
		int rowIndex = 0, colIndex = 0, ncbiGenomeSize = 0, imgGenomeSize = 0;
    	String ncbiTaxonName = "", imgTaxonName = "";
		
		// A row is judged when its column 4 is reached, so this assumes columns 0, 1 and 3 of the
		// same row come earlier in the iteration.
		for(long[] pos: this._combinedMatrix.allCoordinates()){
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			// Row 0 holds the column labels and is skipped.
			if(rowIndex > 0){
				if(colIndex == 0) ncbiGenomeSize = this._combinedMatrix.getAsInt(pos);
				if(colIndex == 3) ncbiTaxonName = this._combinedMatrix.getAsString(pos);
				if(colIndex == 1) imgGenomeSize = this._combinedMatrix.getAsInt(pos);
				if(colIndex == 4) imgTaxonName = this._combinedMatrix.getAsString(pos);
				if(colIndex == 4){
					// This equality test runs first, so a row with both sizes -100 counts as
					// identical. For NCBI 5000 and IMG -100, it falls through to the third branch
					// and counts as an NCBI genome not in IMG.
					if(imgGenomeSize == ncbiGenomeSize) _ncbiAndIMGGenomeSizesIdentical++;
					else if(imgGenomeSize != -100 && ncbiGenomeSize != -100){
						if(imgGenomeSize < ncbiGenomeSize) _imgGenomeSmallerThenNCBIGenome++;
						if(ncbiGenomeSize < imgGenomeSize) _ncbiGenomeSmallerThenIMGGenome++;
					}
					else if(imgGenomeSize == -100){
						_ncbiGenomeNotInIMG++;
					}
					else if(ncbiGenomeSize == -100){
						_imgGenomeNotInNCBI++;	
					}
					// This is counted apart from the size categories. A row with one side missing
					// holds "NaN" for that name and is not counted.
					if(!"NaN".equals(imgTaxonName) && !"NaN".equals(ncbiTaxonName) && !imgTaxonName.equalsIgnoreCase(ncbiTaxonName)) _ncbiAndIMGTaxonNameDiffer++;
				}
			}
		}
	}
	
	public String getStatistics(){
		String statistics = "Statistics of IMG/NCBI genome size merging\n";
		String separator= "=";
		
		statistics += "Number of IMG genomes not in NCBI" + separator + this._imgGenomeNotInNCBI+"\n";
		statistics += "Number of NCBI genomes not in IMG" + separator + this._ncbiGenomeNotInIMG+"\n";
		statistics += "Number of genomes having the same size in NCBI and IMG" + separator + this._ncbiAndIMGGenomeSizesIdentical+"\n";
		
		// The two directional counters never count the same row, so their sum is the number of
		// rows whose sizes differ.
		statistics += "Number of genomes having different sizes in NCBI and IMG" + separator + (this._ncbiGenomeSmallerThenIMGGenome+this._imgGenomeSmallerThenNCBIGenome)+"\n";
		statistics += "Number of times IMG genome is smaller then NCBI genome" + separator + this._imgGenomeSmallerThenNCBIGenome+"\n";
		statistics += "Number of times NCBI genome is smaller then IMG genome" + separator + this._ncbiGenomeSmallerThenIMGGenome+"\n";
		
		statistics += "Number of times NCBI and IMG have different taxon names for the same NCBI taxon identifier" + separator + this._ncbiAndIMGTaxonNameDiffer+"\n";
		
		return statistics;
	}
	
	
	public static void main(String[] args){
		String ncbiGenomeSizeLocation = "/Users/someuser/Documents/Documents_User/BSB_Lab/Data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		String imgGenomeSizeLocation = "/Users/someuser/Documents/Documents_User/BSB_Lab/Data/IMG/genome_export_finished_only_9-jul-2010.csv";
		
		// Shows the call order: combine the two files, then compute the statistics, then format
		// them.
		GenomeSizeParser parser = new GenomeSizeParser(ncbiGenomeSizeLocation,imgGenomeSizeLocation,";",";");
		parser.combineGenomeSizes();
		
		GenomeSizeStatisticsProvider statsProvider = new GenomeSizeStatisticsProvider(parser.getOutputMatrix());
		statsProvider.computeStatistics();
		System.out.println(statsProvider.getStatistics());
	}
}
