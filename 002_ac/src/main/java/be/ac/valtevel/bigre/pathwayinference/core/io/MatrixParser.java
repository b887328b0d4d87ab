/*
 * Reads a tab-delimited matrix file in two passes through the inherited processor. A "lineCount"
 * pass records the row and column counts, then a "Matrix" pass uses those counts to fill a
 * DoubleMatrix2D and collect the row and column names. determineRowAndColNumber must therefore run
 * before parse, or both counts stay zero.
 */
package be.ac.valtevel.bigre.pathwayinference.core.io;

import cern.colt.matrix.DoubleMatrix2D;

public class MatrixParser extends SimpleParser {

	
	/**
	 * The character class admits digits, dot, plus, comma, E, e and minus, and the trailing star
	 * lets it match an empty string as well.
	 */
	public static String NUMERIC_REGEXP = "[\\d\\.+,Ee-]*";
	


  public static final String NAN = "NaN";
	private String[] columnNames;
	private String[] rowNames;
	
	private int rows = 0;
	private int columns = 0;
	
	public MatrixParser(String fileLocation) {
		super.setColumnDelimiter("\t");
		super.setFileLocation(fileLocation);
	}
	
	
/**
 * Counting pass only: stores the processor's counts on this parser so that a later parse can size
 * its matrix.
 */
public void determineRowAndColNumber(){
	
		super.getProcessor().setModus("lineCount");
	  super.getContentFromFile(); 
	  setColumns(super.getProcessor().getCols());
	  setRows(super.getProcessor().getRows());
	  if(verbose){
	  System.out.println("Rows determined: "+getRows() + ", Columns determined: "+getColumns());
	  }
	}

	@Override
public DoubleMatrix2D parse() {
		
		// Passes the counts from determineRowAndColNumber to the processor before the second read
		// of the file.
		super.getProcessor().setModus("Matrix");
	  super.getProcessor().setCols(getColumns());
	  super.getProcessor().setRows(getRows());
	  super.getContentFromFile();
	  // Names are taken from the processor after the read, so the getters return null until parse
	  // has run.
	  this.setRowNames(super.getProcessor().getRowNames());
	  this.setColumnNames(super.getProcessor().getColNames());
	  return super.getProcessor().getParsedMatrix();
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public String[] getColumnNames() {
		return columnNames;
	}
	
	public void setRowNames(String[] rowNames) {
		this.rowNames = rowNames;
	}
	
	public String[] getRowNames() {
		return rowNames;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	public int getRows() {
		return rows;
	}
	
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public int getColumns() {
		return columns;
	}
	public static void main(String[] args) {
		
		String pathToMatrix = "/Users/jdoe/Documents/Documents_jdoe/BSB_Lab/CoNetProject/ErrorReports/Sample-User/conet_mapping.txt";

		MatrixParser parser = new MatrixParser(pathToMatrix);
		parser.setColumnDelimiter("\t");
		parser.verbose = true;
		parser.determineRowAndColNumber();
		
		DoubleMatrix2D matrix = parser.parse();
		System.out.println("rows: "+matrix.rows()+", columns: "+matrix.columns());
		// Zero-based indices, so 1 selects the second row and column, which requires at least two
		// of each.
		int rowIndex = 1;
		int colIndex = 1;
		System.out.println("col name: "+parser.getColumnNames()[colIndex]);
		System.out.println("row name: "+parser.getRowNames()[rowIndex]);
		System.out.println("value, row="+rowIndex+", col="+colIndex+": "+matrix.get(rowIndex, colIndex)); 
		System.out.println("value: "+matrix.get(1, colIndex)); 
		System.out.println("value: "+matrix.get(2, colIndex)); 
		
		for(String colName : parser.getColumnNames()){
			System.out.println(colName);
		}
	}

	
	
}
