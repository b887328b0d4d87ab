/*
 * Holds a list of sample identifiers, empty at creation, beside constructors, a query method, a
 * static merge method and an entry point that each do nothing.
 */
package be.ac.garvevex.bsb.parsers.ncbi;

import java.util.ArrayList;
import java.util.List;

public class NCBISRAReadSizeParser {
	
	private List<String> sampleIds = new ArrayList<String>();
	
	public	NCBISRAReadSizeParser(){
		
	}
	
	public NCBISRAReadSizeParser(String sampleIdFileLocation){
		
	}
	
	public void queryNCBIWithSampleIds(){
		
	}
	
	public static void mergeReadSizeWithHMP16SMetadata(String metadataFileLocation){
		
	}
	
	public static void main(String[] args) {

	}

}
