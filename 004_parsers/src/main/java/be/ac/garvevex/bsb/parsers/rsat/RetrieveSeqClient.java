package be.ac.garvevex.bsb.parsers.rsat;

import RSATWS.RSATWSPortType;
import RSATWS.RSATWebServicesLocator;
import RSATWS.RetrieveSequenceMultigenomeRequest;
import RSATWS.RetrieveSequenceMultigenomeResponse;
import RSATWS.RetrieveSequenceRequest;
import RSATWS.RetrieveSequenceResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Results collect in the map returned by getIdVsFasta across calls and are never cleared. A later
 * call adds to earlier entries or overwrites them. Exceptions from the web service are only
 * printed, never rethrown, so entries parsed before a failure stay in the map.
 */
public class RetrieveSeqClient {
	
	/*
	 * This is a client that uses the RSAT retrieve-seq web service  
	 * in order to fetch gene sequences
	 * for a given set of NCBI identifiers.
	 * This is only possible for RSAT-supported organisms,
	 * which are supplied via their
	 * RSAT org names such as Streptomyces_coelicolor_uid52325.
	 */
	
	private static String FIELD_SEPARATOR = "|";
	
	/*
	 * The class attributes
	 */
	private String _organism = "";// use RSAT organism names to specify the organism here
	// e.g. Streptomyces_coelicolor_uid52325
	// - used in retrieveSequencesOfSelectedIdentifiers(), which is meant
	// to get sequences of identifiers of only 1 organism
	
	private Map<String,String> _identifiersVsOrganism = new HashMap<>();
	/*
	 *  - key: OTU identifier such as YP_004103816
	 *  - value: RSAT organism name
	 */
	
	private Set<String> _identifiers = new HashSet<>();// selected identifiers, or all ORF identifiers of an organism (if retrieveAllOrfsInOrganism()) 
	
	private Map<String,String> _idVsFasta = new HashMap<>();// identifier (NCBI) to FastA conversion
	
	/*
	 * Class-specific methods
	 */
	public RetrieveSeqClient(){
	}
	
	/**
	 * Sends all identifiers in one request, each paired with its own RSAT organism name from
	 * getIdentifiersVsOrganism. The organism field is not used here.
	 */
	public void retrieveSequencesOfSelectedIdentifiersFromMultipleOrganisms(){
		// First build the proper query line
		if(!this.getIdentifiersVsOrganism().keySet().isEmpty()){
			try {//first we need to create a service locator (in order to find the service on the remote server)
				RSATWebServicesLocator service = new RSATWebServicesLocator();
				RSATWSPortType proxy = service.getRSATWSPortType();
				
				// A query needs to specify both the identifier and the organism,
				// tab-delimited, separated per line
				String input = "";
				for(String id : this.getIdentifiersVsOrganism().keySet()){
					// The request holds one line per identifier, for example
					// "YP_004103816.1\tRuminococcus_albus_7_uid51721\n".
					input += id + "\t" + this.getIdentifiersVsOrganism().get(id) + "\n";
				}
				System.out.println(input);
				//then we need to initialize the parameter of the web service
				RetrieveSequenceMultigenomeRequest parameters = new RetrieveSequenceMultigenomeRequest();
				parameters.setLabel("id,name,organism_name,sequence_type");//will provide a list of fields/columns to be included in the sequence description line
				parameters.setLabel_sep(FIELD_SEPARATOR);// use a custom field separator
				parameters.setFormat("FastA");// specify the format
				parameters.setInput(input);
				parameters.setAll(0);// do not retrieve all sequences
				parameters.setFrom(0);// these two params need to be set to 0 and 0
				parameters.setTo(0);// if you don't want any from-to gene localization
				parameters.setFeattype("CDS");
				parameters.setType("ORF"); // i.e. coding region not spliced
				parameters.setNoorf(0);//0 = all non-overlapping ORFs are retained (recommended for the use of non-overlapping CDS)
				parameters.setRepeat(1);
				// write the output file in the client - it is returned as string
				parameters.setOutput("client");//you can either retrieve the sequences
				//directly in the client if you want to parse them, 
				//or store the retrieved sequences on the server, 
				//in which case you will get a downloadable URL (the result length will be 0).

				//then we make the call (http synchronous request)
				System.out.println("Calling RSAT server...");
				RetrieveSequenceMultigenomeResponse res = proxy.retrieve_seq_multigenome(parameters);
				String result = res.getClient();
				// Now parse the FastA sequences into a map
				String[] resultLines = result.split("\n");
				String identifier = "";
				String sequence = "";
				// Lines starting with ";" are server messages, and empty lines are skipped. A
				// header line starting with ">" opens a new entry. The header keeps its newline,
				// and the sequence lines after it are joined without newlines. For example,
				// ">YP_1|..." followed by "ATG" and "CCA" is stored as ">YP_1|...\nATGCCA".
				for(String resLine: resultLines){
					if(!resLine.startsWith(";") && !resLine.isEmpty()){
						if(resLine.startsWith(">")){// is first line of the fasta sequence file
							// finish previous sequence
							if(!sequence.isEmpty()){
								this.getIdVsFasta().put(identifier, sequence);
								sequence = new String("");//reset for computing the fasta of a new sequence
							}
							// determine the OTU identifier
							identifier = resLine.split("\\"+FIELD_SEPARATOR)[0].substring(1);
							String matched = "";
							for(String id : this.getIdentifiersVsOrganism().keySet()){
								if(resLine.contains(id) && id.length() > matched.length()){
									matched = id;
									identifier = id;
								}
							}							
							sequence += resLine + "\n";
						}else{//is sequence line
							sequence +=resLine;// don't add a new line character (concatenate in 1 string)
						}
					}
					else if(resLine.startsWith(";")){
						System.err.println(resLine);// contains reason why identifier could not be retrieved for the organism
					}
				}
				
				// Save the LAST sequence (this was not added to the Fasta list in the loop above!)
				if(!sequence.isEmpty()){
					this.getIdVsFasta().put(identifier, sequence);
				}
				
			} catch (Exception e) {
				System.err.println(e.toString());
			}
		}else{
			System.err.println("You need to provide the identifiers along with their RSAT organism name.");
		}
	}
	
	/**
	 * Every identifier is looked up in the single organism given by getOrganism.
	 */
	public void retrieveSequencesOfSelectedIdentifiers(){
		/*
		 * With this method you can retrieve the sequences of a selected set of 
		 * gene identifiers (NCBI) for a selected organism
		 */
		if(!this.getIdentifiers().isEmpty() && !this.getOrganism().isEmpty()){
			System.out.println("Retrieving sequences for identifiers "+this.getIdentifiers());
			try {//first we need to create a service locator (in order to find the service on the remote server)
				RSATWebServicesLocator service = new RSATWebServicesLocator();
				RSATWSPortType proxy = service.getRSATWSPortType();
				
				// A query needs to specify the identifiers
				String[] query = new String[this.getIdentifiers().size()];
				int index = 0;
				for(String id : this.getIdentifiers()){
					query[index] = id;
					index++;
				}
				//then we need to initialize the parameter of the web service
				RetrieveSequenceRequest parameters = new RetrieveSequenceRequest();
				parameters.setLabel("id,name,organism_name,sequence_type");//will provide a list of fields/columns to be included in the sequence description line
				parameters.setLabel_sep(FIELD_SEPARATOR);// use a custom field separator
				parameters.setFormat("FastA");// specify the format
				parameters.setOrganism(this.getOrganism());// need to set the organism
				parameters.setQuery(query);
				parameters.setAll(0);// do not retrieve all sequences
				parameters.setFrom(0);// these two params need to be set to 0 and 0
				parameters.setTo(0);// if you don't want any from-to gene localization
				parameters.setFeattype("CDS");
				parameters.setType("ORF"); // i.e. coding region not spliced
				parameters.setNoorf(0);//0 = all non-overlapping ORFs are retained (recommended for the use of non-overlapping CDS)
				parameters.setRepeat(1);
				// write the output file in the client - it is returned as string
				parameters.setOutput("client");//you can either retrieve the sequences
				//directly in the client if you want to parse them, 
				//or store the retrieved sequences on the server, 
				//in which case you will get a downloadable URL (the result length will be 0).

				//then we make the call (http synchronous request)
				System.out.println("Calling RSAT server...");
				RetrieveSequenceResponse res = proxy.retrieve_seq(parameters);
				String result = res.getClient();
				// Now parse the FastA sequences into a map
				String[] resultLines = result.split("\n");
				String identifier = "";
				String sequence = "";
				for(String resLine: resultLines){
					if(!resLine.startsWith(";") && !resLine.isEmpty()){
						if(resLine.startsWith(">")){// is first line of the fasta sequence file
							// finish previous sequence
							if(!sequence.isEmpty()){
								this.getIdVsFasta().put(identifier, sequence);
								sequence = new String("");//reset for computing the fasta of a new sequence
							}
							// determine the OTU identifier
							identifier = resLine.split("\\"+FIELD_SEPARATOR)[0].substring(1);
							String matched = "";
							for(String id : this.getIdentifiers()){
								if(resLine.contains(id) && id.length() > matched.length()){
									matched = id;
									identifier = id;
								}
							}							
							sequence += resLine + "\n";
						}else{//is sequence line
							sequence +=resLine;// don't add a new line character (concatenate in 1 string)
						}
					}
					else if(resLine.startsWith(";")){
						System.err.println(resLine);// contains reason why identifier could not be retrieved for the organism
					}
				}
				
				// Save the LAST sequence (this was not added to the Fasta list in the loop above!)
				if(!sequence.isEmpty()){
					this.getIdVsFasta().put(identifier, sequence);
				}
				
			} catch (Exception e) {
				System.err.println(e.toString());
			}
		}else{
			System.err.println("You need to provide a set of identifiers and the organism in order to fetch sequences...");
		}
		
	}
	
	/**
	 * Fetches every ORF of getOrganism but keeps only their identifiers, in getIdentifiers.
	 * Nothing is stored in getIdVsFasta.
	 */
	public void retrieveAllOrfsInOrganism(){
		// First build the proper query line
		if(!this.getOrganism().isEmpty()){
			if(!this.getIdentifiers().isEmpty()){
				System.err.println("Previously set ORF identifiers are lost.");
				// This replaces the set rather than clearing it, so a set passed in earlier
				// through setIdentifiers is left unchanged.
				this.setIdentifiers(new HashSet<String>());// reset for the next transaction
			}
			
			try {//first we need to create a service locator (in order to find the service on the remote server)
				System.out.println("Retrieving all unspliced ORFs for organism " +this.getOrganism());
				RSATWebServicesLocator service = new RSATWebServicesLocator();
				RSATWSPortType proxy = service.getRSATWSPortType();
				//then we need to initialize the parameter of the web service
				RetrieveSequenceRequest parameters = new RetrieveSequenceRequest();
				parameters.setLabel("id,name,organism_name,sequence_type");//will provide a list of fields/columns to be included in the sequence description line
				parameters.setLabel_sep(FIELD_SEPARATOR);// use a custom field separator
				parameters.setFormat("FastA");// specify the format
				parameters.setOrganism(this.getOrganism());// need to set the organism
				// With all set to 1, no query is given, and the server returns every ORF of the
				// organism.
				parameters.setAll(1);// retrieve ALL sequences
				parameters.setFrom(0);// these two params need to be set to 0 and 0
				parameters.setTo(0);// if you don't want any from-to gene localization
				parameters.setFeattype("CDS");
				parameters.setType("ORF"); // i.e. coding region not spliced
				parameters.setNoorf(0);//0 = all non-overlapping ORFs are retained (recommended for the use of non-overlapping CDS)
				parameters.setRepeat(1);
				// write the output file in the client - it is returned as string
				parameters.setOutput("client");//you can either retrieve the sequences
				//directly in the client if you want to parse them, 
				//or store the retrieved sequences on the server, 
				//in which case you will get a downloadable URL (the result length will be 0).

				//then we make the call (http synchronous request)
				System.out.println("Calling RSAT server...");
				RetrieveSequenceResponse res = proxy.retrieve_seq(parameters);
				String result = res.getClient();
				// Now parse the FastA sequences to get identifiers
				String[] resultLines = result.split("\n");
				for(String resLine: resultLines){
					if(resLine.startsWith(">")){// is first line of the fasta sequence file
						// --> parse the identifier from the line header
						String[] elements = resLine.split("\\"+FIELD_SEPARATOR);// first one will be ">YP00128" etc.
						this.getIdentifiers().add(elements[0].replace(">", ""));// only retrieve identifier of header, not the sequence
					}
				}
				System.out.println("Obtained " + this.getIdentifiers().size() + " ORFs for organism " + this.getOrganism() + " from RSAT.");
			} catch (Exception e) {
				System.err.println(e.toString());
			}
		}else{
			System.err.println("You need to provide an RSAT-supported organism.");
		}
	}


	/*
	 * Getters-setters
	 */
	public void setOrganism(String _organism) {
		this._organism = _organism;
	}

	public String getOrganism() {
		return _organism;
	}

	public void setIdentifiers(Set<String> _identifiers) {
		this._identifiers = _identifiers;
	}

	public Set<String> getIdentifiers() {
		return _identifiers;
	}

	public void setIdentifiersVsOrganism(Map<String, String> _identifiersVsOrganism) {
		this._identifiersVsOrganism = _identifiersVsOrganism;
	}

	public Map<String, String> getIdentifiersVsOrganism() {
		return _identifiersVsOrganism;
	}

	public Map<String, String> getIdVsFasta() {
		return _idVsFasta;
	}

	public static void main(String[] args) {
		Set<String> identifiers = new HashSet<>();
		
		// RSAT organism names
		String ruminococcus = "Ruminococcus_albus_7_uid51721";
		String coryne = "Corynebacterium_glutamicum_ATCC_13032_uid57905";
		String entero = "Enterococcus_faecalis_OG1RF_uid54927";
		String desulfovibrio = "Desulfovibrio_vulgaris__Miyazaki_F__uid59089";
		
		Map<String,String> idVsOrg = new HashMap<>();
		idVsOrg.put("YP_004103816.1", ruminococcus);
		idVsOrg.put("YP_004106364.1", ruminococcus);
		idVsOrg.put("YP_005709582.1", entero);
		
		RetrieveSeqClient retrieveSeqs = new RetrieveSeqClient();
		
		//test for a 1 identifier from 1 organism
		identifiers.add("YP_002437591.1");
		retrieveSeqs.setIdentifiers(identifiers);
		retrieveSeqs.setOrganism(desulfovibrio);
		retrieveSeqs.retrieveSequencesOfSelectedIdentifiers();
		for(String id: retrieveSeqs.getIdVsFasta().keySet()){
			System.out.println("seq for id "+id +"="+retrieveSeqs.getIdVsFasta().get(id));
		}
	}
}
