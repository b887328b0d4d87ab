/*
 * Pairs each taxon abundance matrix with the environmental matrices that share its water layer
 * and, for some taxon types, its size fraction, and writes each pair as a numbered
 * envmatrix/taxonmatrix file pair. match() first loads the environmental tables, then walks the
 * recognised taxon subfolders and calls matchTaxonMatrices once per compatible environmental table
 * for each accepted taxon file. One pair counter, shared by all pairings, supplies both the file
 * index and the key of a description map. exportMasterTable writes that map, so it must run after
 * match().
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.util.ParserTools;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class facilitates the generation of a file system structure where each 
 * environmental matrix can be associated with all taxon matrices derived from the 
 * same metagenomes.
 * 
 * All interfraction matrices also get associated to the
 * environmental matrices they originate from.
 * 
 * In other words, a separate dataset is generated for all possible combinations
 * of taxonomic and environmental observations.
 * 
 */

public class TaraMetadataStationMatchingManager 
{
	
	/**
	 * Only files in the environment folder whose names end with this suffix are loaded.
	 */
	public static String ENV_TABLE_SUFFIX = "parsed.txt";
	
	/**
	 * A taxon file is accepted only if its name contains this text and ends with
	 * TAXON_TABLE_SUFFIX.
	 */
	public static String TAXON_TABLE_MATCHER = "matrix";
	public static String TAXON_TABLE_SUFFIX = "txt";
	
	/**
	 * Names of subfolders under the taxon root; the folder name also chooses which pairing rule
	 * loadAndMatchTaxonMatrices applies.
	 */
	public static String EUK_FOLDER = "euk";
	public static String PROK_FOLDER = "prok";
	public static String PROK_EUK_FOLDER = "prok_euk";
	public static String EUK_INTERFRAQ_FOLDER = "interfrac";
	public static String PHAGE_FOLDER = "phages";
	
	/**
	 * Output file prefixes; the pair index and .txt are appended, so pair 3 becomes
	 * taxonmatrix_3.txt and envmatrix_3.txt.
	 */
	public static String UNIFORM_TAXON_MATRIX_NAME = "taxonmatrix";
	public static String UNIFORM_ENVMATRIX_NAME = "envmatrix";
	
	private String _taxonFolder = "";
	private String _envFolder = "";
	private String _outputFolder = "";
	
	/**
	 * When true, pairs are still counted and described, but no matching runs and no files are
	 * written.
	 */
	private boolean _test = false;

	/**
	 * Environmental tables keyed by file name; the TreeMap makes every loop over them run in
	 * sorted name order, so the pair indices for one taxon file follow that order.
	 */
	private Map<String,Matrix> _envMatrices = new TreeMap<String,Matrix>();
	
	/**
	 * Pair index stored as text, mapped to a description; string keys sort lexicographically, so
	 * "10" comes before "2" in the printed map and the exported table.
	 */
	private Map<String,Object> _pairIndexVsDescription = new TreeMap<String,Object>();
	
	/**
	 * Next free pair index, starting at 0 and advanced once per pairing; it is never reset, so a
	 * second match() call continues the numbering.
	 */
	private Integer _pairCounter = 0;
	
	private void loadEnvTables()
	{
		File envTableFolder = new File(this.getEnvFolder());
		
		if(envTableFolder.isDirectory())
		{			
			for(String file : envTableFolder.list()) 
			{					
				if(file.endsWith(ENV_TABLE_SUFFIX))
				{				
					System.out.println("Loading environmental matrix " + file);
					
					Matrix envTable = new Matrix();
					envTable.readMatrix(envTableFolder + File.separator + file, false);
					envTable.setName(file);
					_envMatrices.put(file, envTable);
				}
			}
		}
		else
		{
			// Nothing is loaded in this case, so match() finds no environmental table to pair with
			// and creates no pairs.
			System.err.println("Given environmental table folder is not a directory!");
		}
	}
	
	/**
	 * Produces one pair under the current counter value; the description is recorded and the
	 * counter advanced even in test mode, so indices are the same whether or not files are
	 * written.
	 */
	private void matchTaxonMatrices(Matrix taxonTable, Matrix envTable, String taxonType)
	{
		System.out.println("Matching taxon table " + taxonTable.getName() + " to environmental table " + envTable.getName() + ", index=" + _pairCounter);
		
		String matchedMetadataOutputLocation = this.getOutputFolder() + File.separator + UNIFORM_ENVMATRIX_NAME + "_" + _pairCounter + ".txt";
		String matchedTaxonAbundancesOutputLocation = this.getOutputFolder() + File.separator + UNIFORM_TAXON_MATRIX_NAME + "_" + _pairCounter + ".txt";

		TaraMetadataStationMatcher matcher = new TaraMetadataStationMatcher();
		matcher.setAbundances(taxonTable);
		matcher.setMetadata(envTable);
		// Metadata is handed to the matcher with transposition requested; the matched metadata is
		// transposed again when it is written below.
		matcher.setTransposeMetadata(true);
		if(!this.isTest())
		{
			matcher.match();	
			
			matcher.getMatchedAbundances().writeMatrix(matchedTaxonAbundancesOutputLocation, "\t", true, true);

			MatrixToolsProvider.getTransposedMatrix(matcher.getMatchedMetadata()).writeMatrix(matchedMetadataOutputLocation,"\t",true,true);
		}
		
		_pairIndexVsDescription.put(_pairCounter.toString(),"taxon matrix: " + taxonTable.getName() + " environment matrix: " + envTable.getName() + " taxon type: " + taxonType);

		_pairCounter++;
	}
	
	//DCMonly and SURonly are if the user only wants to handle samples from one layer. If both are false, both will be included.
	private void loadAndMatchTaxonMatrices(String folder, String taxonType, boolean DCMOnly, boolean SURonly)
	{
		File taxonMatrixFolder = new File(folder);
		String sizeFraction = "";
		String layer = "";

		// File.list gives no guaranteed order, so the order of taxon files, and with it the pair
		// numbering, depends on the file system.
		for(String file : taxonMatrixFolder.list()) 
		{			
			// Rejects names lacking the matcher text or the suffix and applies the layer
			// restriction: with DCMOnly true and SURonly false only names containing "DCM" pass,
			// and with both false every remaining file passes.
			if(!file.contains(TAXON_TABLE_MATCHER) || !file.endsWith(TAXON_TABLE_SUFFIX) || !((file.contains("DCM") && DCMOnly) || (file.contains("SUR") && SURonly) || (!DCMOnly && !SURonly))){
				continue;
			}
			Matrix taxonTable = new Matrix();
			// Taxon tables get the special-character table before readMatrix; environmental tables
			// are read without one.
			taxonTable.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
			taxonTable.readMatrix(folder + File.separator + file, false);
			taxonTable.setName(file);
			
			// Prokaryote and phage folders, and any file with "prokpart" in its name, pair only
			// with environmental tables whose names contain "08_5" and the same layer; a file
			// naming neither DCM nor SUR gets no pair.
			if(taxonType.equals(PROK_FOLDER) || taxonType.equals(PHAGE_FOLDER) || file.contains("prokpart"))
			{
				for(String envTableName : _envMatrices.keySet())
				{
					if(envTableName.contains("08_5") && ((envTableName.contains("DCM") && file.contains("DCM")) || (envTableName.contains("SUR") && file.contains("SUR"))))
					{
						matchTaxonMatrices(taxonTable,_envMatrices.get(envTableName),taxonType);
					}
				}
			}
			else if(taxonType.equals(EUK_FOLDER) || taxonType.equals(PROK_EUK_FOLDER))
			{
				// The layer is DCM if the name contains it, otherwise SUR. The size fraction is
				// the part of the name before "_DCM" or "_SUR", so abc_DCM_matrix.txt gives layer
				// DCM and fraction abc. If the separator is absent, split returns the whole name.
				if(file.contains("DCM"))
				{
					layer = "DCM";
					sizeFraction = file.split("_DCM")[0];
				}
				else
				{
					layer = "SUR";
					sizeFraction = file.split("_SUR")[0];
				}
				
				for(String envTableName : _envMatrices.keySet())
				{
					// Files without "08_inf" pair with every environmental table that contains
					// both the layer and the size fraction; files with "08_inf" instead pair with
					// the "08_5" tables of their layer.
					if(!file.contains("08_inf") && envTableName.contains(layer) && envTableName.contains(sizeFraction))
					{
						matchTaxonMatrices(taxonTable,_envMatrices.get(envTableName),taxonType);
					}
					else if(file.contains("08_inf") && envTableName.contains("08_5") && envTableName.contains(layer)){
						matchTaxonMatrices(taxonTable,_envMatrices.get(envTableName),taxonType);
					}
				}
			}
			else if(taxonType.equals(EUK_INTERFRAQ_FOLDER))
			{								
				// Derives layer and fraction as in the branch above, but has no "08_inf" special
				// case.
				if(file.contains("DCM"))
				{
					layer = "DCM";
				}
				else
				{
					layer = "SUR";
				}
				
				sizeFraction = file.split("_" + layer)[0];
				
				for(String envTableName : _envMatrices.keySet())
				{
					if(envTableName.contains(layer) && envTableName.contains(sizeFraction) )
					{
						matchTaxonMatrices(taxonTable,_envMatrices.get(envTableName),taxonType);
					}
				}
			}
			else
			{
				System.err.println("The taxon type " + taxonType + " of folder " + folder + " is unknown!");
			}					
		}
	}
	
	/**
	 * Only the four named subfolders are processed during the listing loop. The interfraction
	 * folder is remembered and handled after them, once for DCM files and once for SUR files, so
	 * its pairs take the highest indices.
	 */
	public void match()
	{
		this.loadEnvTables();
				
		File taxonTableRootFolder = new File(this.getTaxonFolder());
		String interfraqFolder = "";
		if(taxonTableRootFolder.isDirectory())
		{			
			for(File item : taxonTableRootFolder.listFiles()) 
			{					
				if(item.isDirectory() && (item.getName().equals(PHAGE_FOLDER) || item.getName().equals(EUK_FOLDER) || item.getName().equals(PROK_FOLDER) || item.getName().equals(PROK_EUK_FOLDER)))
				{				
					System.out.println("Processing taxon folder " + item.getName());
					
					this.loadAndMatchTaxonMatrices(item.getAbsolutePath(), item.getName(), false, false);
				}
				else if(item.getName().equals(EUK_INTERFRAQ_FOLDER)){
					interfraqFolder = item.getAbsolutePath();
				}
			}
			
			if(!interfraqFolder.isEmpty()){
				System.out.println("Processing taxon folder " + EUK_INTERFRAQ_FOLDER);
				this.loadAndMatchTaxonMatrices(interfraqFolder, EUK_INTERFRAQ_FOLDER, true, false); //DCM
				this.loadAndMatchTaxonMatrices(interfraqFolder, EUK_INTERFRAQ_FOLDER, false, true); //SUR
			}
		}
		else
		{
			System.err.println("The given taxon table folder is not a directory!");
		}
		
		System.out.println(_pairIndexVsDescription);
	}
	
	public void exportMasterTable(String tableLocation)
	{
		// Writes the index-to-description map filled by match() as two tab-separated columns;
		// before match() the map is empty.
		ParserTools.exportMapToTwoColumnFile(_pairIndexVsDescription, tableLocation, "\t");
	}

	public String getTaxonFolder() {
		return _taxonFolder;
	}

	public void setTaxonFolder(String _taxonFolder) {
		this._taxonFolder = _taxonFolder;
	}

	public String getEnvFolder() {
		return _envFolder;
	}

	public void setEnvFolder(String _envFolder) {
		this._envFolder = _envFolder;
	}

	public String getOutputFolder() {
		return _outputFolder;
	}

	public void setOutputFolder(String _outputFolder) {
		this._outputFolder = _outputFolder;
	}

	public boolean isTest() {
		return _test;
	}

	public void setTest(boolean _test) {
		this._test = _test;
	}
	
	/**
	 * Runs a full matching with file output, then writes the master table to a path relative to
	 * the working directory.
	 */
	public static void main(String[] args){
		//Environmental folder
		String envFolder = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/EnvironmentData/NEW/parsed/processed";
		String taxonRoot = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/Input/ori_names";
		String outputLocation = "/Users/jdoe/Documents/Documents_Jdoe/BSB_Lab/Results/TARA-indirect-disentangling3/Input/matched";
				

		TaraMetadataStationMatchingManager matchingManager = new TaraMetadataStationMatchingManager();
		matchingManager.setTest(false);
		matchingManager.setEnvFolder(envFolder);
		matchingManager.setTaxonFolder(taxonRoot);
		matchingManager.setOutputFolder(outputLocation);
		matchingManager.match();
		matchingManager.exportMasterTable("master_table_tara_august_2014.txt");
	}

}
