package be.ac.garvevex.bsb.parsers.genomesize;

import static be.ac.garvevex.bsb.parsers.genomesize.GenomeSizeParserConstants.*;

import java.io.IOException;

import org.ujmp.core.Matrix;
import org.ujmp.core.MatrixFactory;
import org.ujmp.core.enums.FileFormat;
import org.ujmp.core.exceptions.MatrixException;
import org.ujmp.core.objectmatrix.DenseObjectMatrix2D;

public class GenomeSizeStatisticsProvider {
	
	/**
	 * Matrix with the combination of IMG and NCBI data (generated
	 * by GenomeSizeParser)
	 */
	private DenseObjectMatrix2D _combinedMatrix;
	
	/**
	 * Number of times NCBI and IMG genome sizes were identical
	 */
	private int _ncbiAndIMGGenomeSizesIdentical;
	
	/**
	 * Number of times NCBI genome size was smaller than the IMG one
	 */
	private int _ncbiGenomeSmallerThenIMGGenome;
	
	/**
	 * Number of times IMG genome was smaller than the NCBI one
	 */
	private int _imgGenomeSmallerThenNCBIGenome;
	
	/**
	 * Number of NCBI genomes that where not found in IMG
	 */
	private int _ncbiGenomeNotInIMG;
	
	/**
	 * Number of IMG genomes that were not found in NCBI
	 */
	private int _imgGenomeNotInNCBI;
	
	/**
	 * Number of NCBI and IMG taxon name differs
	 */
	private int _ncbiAndIMGTaxonNameDiffer;
	
	public GenomeSizeStatisticsProvider(Matrix combinedMatrix){
		super();
		_combinedMatrix = (DenseObjectMatrix2D) MatrixFactory.emptyMatrix();
		// The given matrix must be a DenseObjectMatrix2D, as the GenomeSizeParser output is, or
		// the cast fails.
		_combinedMatrix = (DenseObjectMatrix2D)combinedMatrix;
		_ncbiAndIMGGenomeSizesIdentical = 0;
		_ncbiGenomeSmallerThenIMGGenome = 0;
		_imgGenomeSmallerThenNCBIGenome = 0;
		_ncbiGenomeNotInIMG = 0;
		_imgGenomeNotInNCBI = 0;
		_ncbiAndIMGTaxonNameDiffer = 0;
	}
	
	public GenomeSizeStatisticsProvider(String combinedMatrixFile){
		super();
		_combinedMatrix = (DenseObjectMatrix2D) MatrixFactory.emptyMatrix();
		try {
			// The file is read with ';' as column separator, and a read error is thrown unchecked.
			_combinedMatrix = (DenseObjectMatrix2D)MatrixFactory.importFromFile(FileFormat.CSV, 
					 															combinedMatrixFile,
					 															";");
		} catch (MatrixException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		_ncbiAndIMGGenomeSizesIdentical = 0;
		_ncbiGenomeSmallerThenIMGGenome = 0;
		_imgGenomeSmallerThenNCBIGenome = 0;
		_ncbiGenomeNotInIMG = 0;
		_imgGenomeNotInNCBI = 0;
		_ncbiAndIMGTaxonNameDiffer = 0;
	}
	
	/**
	 * Computes genome size statistics
	 */
	public void computeStatistics(){
		// Counters are reset only by the constructors, so a second call adds to the earlier
		// counts.
		int rowIndex = 0, colIndex = 0, ncbiGenomeSize = 0, imgGenomeSize = 0;
		String ncbiTaxonName = "", imgTaxonName = "";
		// Values carry over between rows. A row is evaluated when its IMG taxon name column is
		// reached, so the size and NCBI name columns must be visited first. The date columns are
		// ignored.
		for (final long [] pos : _combinedMatrix.allCoordinates()) {
			rowIndex = new Long(pos[0]).intValue();
			colIndex = new Long(pos[1]).intValue();
			//not the first row (that contains
			// merged column names)
			if(rowIndex > 0){
				if(colIndex == COMBINED_NCBI_GENOME_SIZE){
					ncbiGenomeSize = _combinedMatrix.getAsInt(pos);
				}
				if(colIndex == COMBINED_NCBI_TAXON_NAME){
					ncbiTaxonName = _combinedMatrix.getAsString(pos);
				}
				if(colIndex == COMBINED_IMG_GENOME_SIZE){
					imgGenomeSize = _combinedMatrix.getAsInt(pos);
				}
				if(colIndex == COMBINED_IMG_TAXON_NAME){
					imgTaxonName = _combinedMatrix.getAsString(pos);
				}
				//Important: take a possible difference between
				//ncbi genome size and img genome size
				if(colIndex == COMBINED_IMG_TAXON_NAME){
					//IMG and NCBI genome sizes are identical
					if(imgGenomeSize == ncbiGenomeSize){
						// Two UNKNOWN_NUMBER sizes also land here and count as identical.
						_ncbiAndIMGGenomeSizesIdentical++;
					}
					else{
						//compare only if neither NCBI nor IMG size is UNKNOWN_NUMBER
						// (in this case one of them is not present in the original
						// dataset -> special case!)
						if(imgGenomeSize != UNKNOWN_NUMBER && ncbiGenomeSize != UNKNOWN_NUMBER){
							//Check whether IMG genome is smaller then NCBI
							if(imgGenomeSize < ncbiGenomeSize){
								_imgGenomeSmallerThenNCBIGenome++;
							}
							//Check whether NCBI genome is smaller then IMG
							if(ncbiGenomeSize < imgGenomeSize){
								_ncbiGenomeSmallerThenIMGGenome++;
							}
						}
						// one of NCBI or IMG sizes unknown
						else{
							// Exactly one side is unknown here, since equal values were handled
							// above.
							if(imgGenomeSize == UNKNOWN_NUMBER){
								_ncbiGenomeNotInIMG++;
							}
							else if(ncbiGenomeSize == UNKNOWN_NUMBER){
								_imgGenomeNotInNCBI++;
							}
								
						}
					}
					//Check whether IMG name differs from NCBI name
					if(!UNKNOWN_STRING.equals(imgTaxonName) && !UNKNOWN_STRING.equals(ncbiTaxonName)
							&& !imgTaxonName.equalsIgnoreCase(ncbiTaxonName)){
						// The comparison ignores case. Rows from only one source carry
						// UNKNOWN_STRING as the other name and are not counted.
						this._ncbiAndIMGTaxonNameDiffer++;
					}
					
				}
			}
		}
	}
	
	
	/**
	 * @return a textual summary of the computed statistics
	 */
	public String getStatistics() {
		String statistics = "Statistics of IMG/NCBI genome size merging\n";
		final String separator = "=";
		// Each line has the form label=count.
		statistics+= "Number of IMG genomes not in NCBI" + separator + _imgGenomeNotInNCBI + "\n";
		statistics+= "Number of NCBI genomes not in IMG" + separator + _ncbiGenomeNotInIMG + "\n";
		statistics+= "Number of genomes having the same size in NCBI and IMG" + separator + this._ncbiAndIMGGenomeSizesIdentical + "\n";
		// This count is the sum of the two directional counts, so rows with an unknown size are
		// not included.
		statistics+= "Number of genomes having different sizes in NCBI and IMG" + separator + (this._ncbiGenomeSmallerThenIMGGenome+_imgGenomeSmallerThenNCBIGenome) + "\n";
		statistics+= "Number of times IMG genome is smaller then NCBI genome" + separator + _imgGenomeSmallerThenNCBIGenome + "\n";
		statistics+= "Number of times NCBI genome is smaller then IMG genome" + separator + _ncbiGenomeSmallerThenIMGGenome + "\n";
		statistics+= "Number of times NCBI and IMG have different taxon names for the same NCBI taxon identifier" + separator + this._ncbiAndIMGTaxonNameDiffer + "\n";
		return statistics;
	}
	
	public static void main (String [] args){
		String ncbiGenomeSizeLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Data/NCBI/NCBI_Microbial_Genomes/summary.csv";
		String imgGenomeSizeLocation = "/Users/exampleuser/Documents/Documents_exampleuser/BSB_Lab/Data/IMG/genome_export_finished_only_9-jul-2010.csv";
		GenomeSizeParser parser = new GenomeSizeParser(ncbiGenomeSizeLocation, imgGenomeSizeLocation,";",";");
		parser.combineGenomeSizes();
		GenomeSizeStatisticsProvider statsProvider = new GenomeSizeStatisticsProvider (parser.getOutputMatrix());
		statsProvider.computeStatistics();
		System.out.println(statsProvider.getStatistics());
	}
}
