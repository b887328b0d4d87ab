/*
 * Appends a color column to a tab-separated edge table. The line read while the line counter is
 * zero gains the column name, and every other row is colored by its significance in column 5 and
 * its interaction type in column 3.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

public class FunctionalNetworkEdgeMapper2 extends GenericDelimFlatFileParser {
	
	public double threshold = 0.1;
	
	public FunctionalNetworkEdgeMapper2() {
		super.init();
	}
	
	@Override
	public void parse() {
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		
		String[] splitted = null;
		
		if(getLineCounter() > 0){
			splitted = line.split("\t");
			
			double sig = Double.parseDouble(splitted[4]);
			String interactionType = splitted[2];
			String color = "grey";
			
			// Only values strictly above the threshold get a color: 0.3 with copresence gives
			// green, 0.3 with any other type gives red, and 0.1 or 0.05 give grey.
			if(sig > threshold){
				
				if(interactionType.equals("copresence")) color = "green";
				else color = "red";
			}
			
			line += "\t" + color + "\n";
		}
		else{
			line += "\tcolor\n";
		}
		
		
		return line;
	}
	
	public static void main(String[] args){
		
		String inputLocation = 
				"/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/PFTFigure/PFT_skews.graph.noself.txt";
		String outputLocation = 
				"PFT_skews.all.graph.noself.extended.txt";
		
		FunctionalNetworkEdgeMapper2 mapper = new FunctionalNetworkEdgeMapper2();
		mapper.setInputLocation(inputLocation);
		mapper.setOutputLocation(outputLocation);
		mapper.parse();
		
	}
	
}
