/*
 * Downloads KEGG KGML pathway files for organisms and loads them into the metabolic database. The
 * constructor reads one organism list file into two structures: an abbreviation-to-full-name map
 * and an ordered list. downloadCompleteKGML fetches files into one subfolder per map key under
 * baseFolder. loadKGMLIntoMetabolicDB walks the list range from loadOrganismFromNumber up to but
 * excluding loadOrganismToNumber, and parses each existing subfolder into the database inside one
 * shared transaction. The db field must be set before loading, because every organism's parser
 * receives it.
 */
package be.ac.valtevel.bigre.metabolicdatabase.kegg;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.data.KeggOrganismMetabolicPathwayKGMLFileDownLoader;
import be.ac.valtevel.bigre.pathwayinference.core.io.OneColumnListParser;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Transaction;

public class LoadAllKGMLOrganismsIntoDB {

	private  String baseFolder = "";
	
	/**
	 * Keys are used as subfolder names; loading looks up the full organism name by folder name, so
	 * a list entry missing from the map gets a null name.
	 */
	private HashMap<String,String> orgAbbrevVersusFullName;
	
	/**
	 * Ordered entries read from the same file; the print and load ranges index into this list.
	 */
	private List organisms;
	
	public boolean test = false;

	public int testNumber = 5;

	/**
	 * Half-open index range into organisms: from is included, to is excluded, and both must lie
	 * within the list size or get throws.
	 */
	public int loadOrganismFromNumber = 0;
	
	public int loadOrganismToNumber = 0;
	
	/**
	 * Handed to each KGMLFilesParser as objectsToExtract.
	 */
	public String level = "Catalysis";
	
	public Database db ;
	
	public LoadAllKGMLOrganismsIntoDB(String organismListLocation, String baseFolder )
	{
		this.baseFolder = baseFolder ;
		TwoColumnHashMapParser parser = new TwoColumnHashMapParser(organismListLocation);
		orgAbbrevVersusFullName = parser.parse();
		OneColumnListParser listParser = new OneColumnListParser(organismListLocation);
		organisms = listParser.parse();
		
		// Default upper bound covers the whole list, so with from left at 0 every organism is in
		// range.
		loadOrganismToNumber = organisms.size();
		
		System.out.println("Read " +organisms.size() + " organism names.");
		
	}
	
	public void downloadCompleteKGML()
	{
		
		int counter = 0;

		// Iterates the map's keys, so download order follows HashMap order, not the order of the
		// file.
		for (String org : orgAbbrevVersusFullName.keySet())
		{
			File orgFolder = new File( baseFolder + PathwayinferenceConstants.PATH_SEPARATOR + org );
			// organisms that already have a folder are skipped
			if (orgFolder.exists())
				continue;
			
			// Only downloads are counted, and the check runs before each download. So test mode
			// fetches testNumber organisms.
			if (counter >= testNumber && test)
				break;
			
			System.out.println("Fetching KGML for organism " + org + "...");
			KeggOrganismMetabolicPathwayKGMLFileDownLoader downloader =
				new KeggOrganismMetabolicPathwayKGMLFileDownLoader (org,baseFolder);
			downloader.fetchMetabolicKGMLFiles();	
			
			counter ++;
		}
		
	}


	public void printOrganismsInRange()
	{
		for (int index = loadOrganismFromNumber; index < loadOrganismToNumber; index ++)
		{
			System.out.println(organisms.get(index));
		}
	}
	
	
	public void loadKGMLIntoMetabolicDB()
	{
		try
		{	
			// One transaction spans the whole range and is committed only after every organism has
			// been parsed.
			InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			for (int orgIndex = loadOrganismFromNumber; orgIndex < loadOrganismToNumber; orgIndex ++)
			{	
				File subFolder = new File( baseFolder + PathwayinferenceConstants.PATH_SEPARATOR + organisms.get(orgIndex) );
				// Entries without a downloaded folder are skipped without a message.
				if (subFolder.exists() && subFolder.isDirectory())
				{
					System.out.println("Loading KGML files for organism " + subFolder.getName() + " into metabolic DB...");
					Organism org = new Organism();
					org.setName(orgAbbrevVersusFullName.get(subFolder.getName()));
					org.setSynonyms(subFolder.getName());
					KGMLFilesParser kgmlDBLoader = new KGMLFilesParser(subFolder.getPath());
					// Turned off because this method begins and commits the transaction itself
					// around the whole loop.
					kgmlDBLoader.manageTransaction = false;
				
					kgmlDBLoader.objectsToExtract = level;
					kgmlDBLoader.setDatabase(db);
					kgmlDBLoader.setOrganism(org);
					kgmlDBLoader.commit();

				}	
			}
			InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
			InitSessionFactory.close();
		}
		catch (HibernateException e) {
			// Rollback runs before rethrowing, so the caller still gets the original exception;
			// finally then closes the session factory.
			e.printStackTrace();
			rollbackCurrentTransaction();
			throw e;
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			rollbackCurrentTransaction();
			throw e;
		}
		finally
		{
			InitSessionFactory.close();
		}
	}

	private void rollbackCurrentTransaction()
	{
		// Errors during rollback are only printed, so they never replace the exception that the
		// caller rethrows.
		try
		{
			Transaction tx = InitSessionFactory.getInstance().getCurrentSession().getTransaction();
			if (tx.isActive())
				tx.rollback();
		}
		catch (RuntimeException re)
		{
			re.printStackTrace();
		}
	}

	public static void main(String[] args) {
		
		Database db = new Database();
		db.setName("KEGG PATHWAY");
		db.setSynonyms("Kegg pathway\tKegg Pathway\tKEGG/PATHWAY");
		db.setVersion("46.0");
		db.setUrl("http://www.genome.ad.jp/kegg/pathway.html");

		
		String baseFolder = "/Users/user/Applications/be.ac.valtevel.scmbb.kegg2biopax/data/kegg/xml/current";
		LoadAllKGMLOrganismsIntoDB kgmlLoader = new LoadAllKGMLOrganismsIntoDB("../be.ac.valtevel.bigre.keggclient/Kegg_organisms_list.txt", baseFolder);
		kgmlLoader.db = db;
		
		// Prints list indices 365 through 374; the list must hold at least 375 entries.
		kgmlLoader.loadOrganismFromNumber = 365;
		kgmlLoader.loadOrganismToNumber = 375;
		
		kgmlLoader.printOrganismsInRange();
	}


	

}
