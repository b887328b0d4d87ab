/*
 * Reads a delimited text matrix and writes its transpose, so each input column becomes one output
 * line. parse first runs the inherited line loop, whose processLine override splits each line on
 * the input delimiter and appends the fields to _matrix. It then copies the stored fields into a
 * swapped array and, only when an output location is set, writes it using the output delimiter.
 */
package be.ac.garvevex.bsb.parsers.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Program to transpose a file containing a matrix.
 */
public class FileTransposer extends GenericDelimFlatFileParser{

	private List<String[]> _matrix = new ArrayList<String[]>();
	private Set<String> _selectedRows = new HashSet<String>();
	/**
	 * Overwritten on every line, so it holds the field count of the last line read.
	 */
	private Integer _columns = 0;

	public FileTransposer(){
		super.init();
	}
	

	@Override
	public void parse(){
		
		super.goThroughLines();
		
		// Rows come from the inherited line counter and columns from the last line's field count;
		// three lines of four fields give a 4 by 3 array.
		String[][] transpose = new String[_columns][this.getLineCounter()];
		
		System.out.println("Rows: "+_matrix.size());
		System.out.println("Columns: "+_columns);
		
		for (int row = 0; row<_matrix.size(); row++){
			for (int col = 0; col<_columns; col++){
				transpose[col][row] = _matrix.get(row)[col];
			}
		}
		
		PrintWriter pw = null;
		if (!this.getOutputLocation().isEmpty()){
			try {
				pw = new PrintWriter(new BufferedWriter(new FileWriter(this.getOutputLocation())));
				
				for (int row = 0; row<transpose.length; row++){
					for (int col = 0; col<transpose[row].length; col++){
						// A delimiter follows every field except the last, which ends the line
						// instead.
						if (col < transpose[row].length-1){
							pw.print(transpose[row][col]+super.getOutputDelimiter());
						}else{
							pw.print(transpose[row][col]+"\n");
						}
					}
					pw.flush();
				}
				// PrintWriter does not throw on write failures, so checkError is the only way a
				// failed write surfaces; it is rethrown unchecked.
				if (pw.checkError()){
					throw new IOException("Could not write " + this.getOutputLocation());
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				if (pw != null){
					pw.close();
				}
			}
		}
	}

	@Override
	protected String processLine(String line) {
		String[] splitted = line.split(super.getInputDelimiter());
		this._columns = splitted.length;
		this._matrix.add(splitted);
		return "";
	}
	
	
	public static void main(String[] args) {
		String inputLocation = "/Users/jdoe/Documents/Data/Fecal_Transfer_Project/FMT_genera_nonresponders.txt";
		FileTransposer ft = new FileTransposer();
		ft.setInputLocation(inputLocation);
		ft.setOutputLocation("FMT_genera_nonresponders.txt");
		ft.parse();
	}

}
