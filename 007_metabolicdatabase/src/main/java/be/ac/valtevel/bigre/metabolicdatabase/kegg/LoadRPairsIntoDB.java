/*
 * Reads a tab-separated reaction-pair file into ReactionVersusSubreaction objects and then
 * persists them. collectReactionVersusSubreactions must run first: it fills the in-memory list,
 * keeping only content lines whose position lies between minReactionVersusSubreactionNumber and
 * maxReactionVersusSubreactionNumber inclusive. commitRPairs then commits a database record for
 * the source. Using that persistent record, it commits each collected entry and records how far it
 * got in _indexLastReactionRpairEntry. Transactions are begun and closed here unless
 * handleTransactionOutside is set, in which case the caller owns them.
 */
package be.ac.valtevel.bigre.metabolicdatabase.kegg;

import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.DatabaseCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.ReactionVersusSubreactionCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.util.Groups;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.hibernate.HibernateException;

public class LoadRPairsIntoDB {
	
	private String _rpairsFileLocation = "";
	
	private List<ReactionVersusSubreaction> _reactionVersusSubreactions;
	
	/**
	 * Position in the file's content-line numbering, not the list index, of the last entry the
	 * commit loop reached.
	 */
	private int _indexLastReactionRpairEntry = 0;
	
	private Logger LOGGER = Logger.getLogger(LoadRPairsIntoDB.class.getName());
	
	/**
	 * When true, commitRPairs neither begins, commits, rolls back nor closes the session, leaving
	 * all of that to the caller.
	 */
	public boolean handleTransactionOutside = false;
	
	public boolean verbose = false;
	
	/**
	 * In test mode the read loop also stops once the content-line counter passes testNumber.
	 */
	public boolean test = false;
	
	public int testNumber = 2;
	
	/**
	 * Inclusive bounds on the content-line counter: lines below min are parsed but not kept, and
	 * reading stops after line max, so min 0 and max 10 keep 11 entries.
	 */
	public int minReactionVersusSubreactionNumber = 0;
	
	public int maxReactionVersusSubreactionNumber = 10;
	
	public String keggRPairVersion = "41.0";
	
	public LoadRPairsIntoDB (String fileLocation)
	{
		_rpairsFileLocation = fileLocation;
		_reactionVersusSubreactions = new ArrayList<ReactionVersusSubreaction>();
	}
	
	
	public void collectReactionVersusSubreactions()
	{
		String line = "";
		
		int contentLineCounter = 0;
		
		Subreaction subreaction = new Subreaction();
		Reaction reaction = new Reaction();
		ReactionVersusSubreaction rvS = new ReactionVersusSubreaction();
		
		ReactionVersusCompound rvCL = new ReactionVersusCompound();
		ReactionVersusCompound rvCR = new ReactionVersusCompound();
		Compound leftCompound = new Compound();
		Compound rightCompound = new Compound();
		
		String subreactionEquation = "";
		
		File rpairsFile = new File(_rpairsFileLocation);
		// A missing or unreadable file only prints a message and leaves the list as it was.
		if( !rpairsFile.exists() ){
			System.err.println( Groups.class.getName() + " The file with file name: " + _rpairsFileLocation + " doesn't exist!" );
			return;
		} else if( !rpairsFile.canRead() ){
			System.err.println( Groups.class.getName() + " The file with file name: " + _rpairsFileLocation + " cannot be read!" );
			return;
		}
		
		BufferedReader rpairsFileReader = null;
		try
		{
			rpairsFileReader = new BufferedReader(new FileReader(_rpairsFileLocation));
			// The counter is tested after a line has been read, so one extra line is read but not
			// used; comment lines never advance the counter.
			while ((line = rpairsFileReader.readLine()) != null  && (!test || contentLineCounter <= testNumber) && contentLineCounter <= maxReactionVersusSubreactionNumber)
			{
				if (line.startsWith("#"))//comment line
					continue;
				
				// Each content line needs at least five tab-separated columns: reaction id,
				// subreaction id, left compound, right compound and rpair class. Fewer columns
				// throw ArrayIndexOutOfBoundsException, which is not caught here.
				String[] lineBroken = line.split("\t");
				reaction = new Reaction();
				reaction.setKeggId(lineBroken[0]);
				subreaction = new Subreaction();
				subreaction.setKeggId(lineBroken[1]); 
				
				leftCompound = new Compound();
				leftCompound.setKeggId(lineBroken[2]);
				rvCL = new ReactionVersusCompound();
				rvCR = new ReactionVersusCompound();
				rvCL.setCompound(leftCompound);
				rvCL.setReaction(subreaction);
				rvCL.setSide("L");
				
				rightCompound = new Compound();
				rightCompound.setKeggId(lineBroken[3]);
				rvCR.setCompound(rightCompound);
				rvCR.setReaction(subreaction);
				rvCR.setSide("R");
				
				// For a line holding a, b, c, d and e in its five columns, subreaction b gets
				// equation "c <-> d", with c on side L and d on side R, and is linked to reaction
				// a with class e.
				subreactionEquation = leftCompound.getKeggId() + " <-> " + rightCompound.getKeggId();
				
				
				subreaction.getReactionVersusCompound().add(rvCL);
				subreaction.getReactionVersusCompound().add(rvCR);
				subreaction.setEquation(subreactionEquation);
				
				rvS = new ReactionVersusSubreaction();
				rvS.setRpairClass(lineBroken[4]);
				rvS.setSubreaction(subreaction);
				rvS.setReaction(reaction);
				
				// Lines before min are still parsed and counted, so positions keep matching the
				// file's content-line numbering.
				if (contentLineCounter >= minReactionVersusSubreactionNumber)
				{
					if (verbose){
						LOGGER.info("Collecting subreaction versus reaction number " + contentLineCounter);
					}
					_reactionVersusSubreactions.add(rvS);
				}
				contentLineCounter ++;
			}
				
			
			rpairsFileReader.close();
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			if (rpairsFileReader != null)
			{
				try
				{
					rpairsFileReader.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
		LOGGER.info("Collected " + _reactionVersusSubreactions.size() + " reaction-specific sub-reactions.");
	}
	
	
	public void commitRPairs()
	{
		Database db = new Database();
		db.setName("KEGG/LIGAND");
		db.setSynonyms("Kegg ligand\tKegg Ligand\tKEGG LIGAND");
		db.setUrl("http://www.genome.ad.jp/kegg/ligand.html");
		//Since KEGG is regularly updated set version number manually to keggRPairVersion!
		db.setVersion(keggRPairVersion);
		
		// Returns before any transaction begins, so an empty collection commits nothing, not even
		// the database record.
		if (_reactionVersusSubreactions.isEmpty())
		{
			LOGGER.warning("No reactionVersusSubreactions collected!"); 
			return;
		}
		
		Committer committer = null;
		boolean success = false;
		
		try
		{
			if (!handleTransactionOutside){
				InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			}
			if (verbose){
				LOGGER.info("Current session successfully obtained.");
			}
			
			
			LOGGER.info("Committ database " + db.toString());
			committer = new DatabaseCommitter(db);
			// The database record is committed first, and its persistent instance is fetched next
			// so that every entry below is linked to it.
			success = committer.commit();
			
			db = (Database)committer.getPersistentMetabolicDBObject();
			
			for (int rVSIndex = 0; rVSIndex < _reactionVersusSubreactions.size(); rVSIndex++)
			{	
				ReactionVersusSubreaction rvS = _reactionVersusSubreactions.get(rVSIndex);
				committer = new ReactionVersusSubreactionCommitter(rvS);
				committer.setDatabase(db);
				success = committer.commit();
				// A failed entry is only logged, and the loop carries on with the next one.
				if (success)
				{
					LOGGER.info("Successfully committed reactionVersusSubreaction " + rvS.toString());
				}
				else
				{
					LOGGER.warning("Committing reactionVersusSubreaction " + rvS.toString() + " failed!");
				}
				//Remember also last committed reactionVersusSubreaction, if process aborted during commit must
				//be able to continue from that point!
				this.setIndexLastParsedReactionRpairEntry(this.minReactionVersusSubreactionNumber + rVSIndex);
				
			}

			if (!handleTransactionOutside){
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
			}
		}
		catch (HibernateException e) {
		// Hibernate errors roll back the transaction when this object owns it and are rethrown.
		// Any other runtime error is only printed, so the method returns normally without
		// committing.
		e.printStackTrace();
		if (!handleTransactionOutside){
			InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
		}
		throw e;
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Logged whether or not the loop finished, so the restart point is visible after an
			// abort.
			LOGGER.info("Index of last committed reaction-rpair pair: " + this.getIndexLastParsedReactionRpairEntry());
			if (!handleTransactionOutside){
				InitSessionFactory.close();
			}
		}
	}
	
	/**
	 * Compound ids of a subreaction come out in the set's iteration order, not necessarily L
	 * before R.
	 */
	public void printReactionVersusSubreactions()
	{
		for (ReactionVersusSubreaction rvS: _reactionVersusSubreactions)
		{
			System.out.println("subreaction and reaction");
			System.out.println(rvS.toString());
			Subreaction subreaction = rvS.getSubreaction();
			Set<ReactionVersusCompound> rvCs = subreaction.getReactionVersusCompound();
			System.out.println("educts and products of subreaction " + subreaction.getKeggId());
			for (ReactionVersusCompound rvC: rvCs)
			{	
				System.out.println(rvC.getCompoundKeggId());
			}
			System.out.println("\n\n");
		}
	}
	
	public void setIndexLastParsedReactionRpairEntry ( int _indexLastReactionRpairEntry )
	{
		this._indexLastReactionRpairEntry = _indexLastReactionRpairEntry;
	}
	
	public int getIndexLastParsedReactionRpairEntry ()
	{
		return _indexLastReactionRpairEntry;
	}
	
	
	public static void main(String[] args)
	{
		
		String rpairsFileLocation = "/Users/user/Documents/PathwayInference/KEGG_Side_Main_Compound_Annotation/rpairs.tab";
		
		LoadRPairsIntoDB rpairsLoader = new LoadRPairsIntoDB(rpairsFileLocation);
		rpairsLoader.test = false;
		rpairsLoader.verbose = true;
		rpairsLoader.testNumber = 50;
		rpairsLoader.minReactionVersusSubreactionNumber = 20;
		rpairsLoader.maxReactionVersusSubreactionNumber = 30;
		rpairsLoader.collectReactionVersusSubreactions();
		rpairsLoader.printReactionVersusSubreactions();
		rpairsLoader.commitRPairs();
	}

}
