/*
 * Builds a set of Compound objects from small-molecule individuals in a BioPAX OWL file, from a
 * set supplied by the caller, or from randomly generated compounds. It then prints them or commits
 * each one through CompoundCommitter inside a single transaction. The file constructor only loads
 * the model; molecules are extracted when printCompounds runs, so for file input printCompounds
 * must come before commitCompounds. _modelSet records whether loading worked, so a failed load
 * leaves the set empty instead of throwing. main persists one hand-built compound.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.smallMoleculeAdapter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.CompoundCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.smallMolecule;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.hibernate.HibernateException;

public class TestCompoundPersisting {
	
	private JenaOWLModel _model;
	/**
	 * A HashSet, so compounds equal under Compound's equals and hashCode collapse into one entry.
	 * The extraction counter still advances for them.
	 */
	private Set<Compound> _compoundSet = new HashSet<Compound>();
	private boolean _modelSet = false;
	
	public boolean verbose = false;
	
	/**
	 * A missing or unreadable file terminates the JVM. A model load exception is only printed and
	 * leaves _modelSet false.
	 */
	public TestCompoundPersisting(String biopaxFileName){;
		
		File biopaxFile = new File(biopaxFileName);
		if( !biopaxFile.exists() ) {
			System.err.println( TestCompoundPersisting.class.getName() + " biopax file doesn't exist!" );
			System.exit( -1 );
		}
		else if( !biopaxFile.canRead() ) {
			System.err.println( TestCompoundPersisting.class.getName() + " biopax file cannot be read!" );
			System.exit( -1 );
		}

		ProtegeLoggerIssueWorkaround.workaround();

		try {
			this._model = (JenaOWLModel) ProtegeOWL.createJenaOWLModelFromURI(biopaxFile.toURI().toString());			
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		_modelSet = (this._model != null);

	}

	/**
	 * The given set is used directly, so later additions go into the caller's own set.
	 */
	public TestCompoundPersisting(Set<Compound> compoundSet){
		_compoundSet = compoundSet;
	}

	private void getSmallMoleculesFromModel() {
		smallMoleculeAdapter moleculeAdapter = null;
		Compound compound = null;
		int counter = 0;
		

		if (verbose) System.out.println("Iterating over owl individuals...");
		Iterator iter = _model.getInstances().iterator();		
		
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof DefaultOWLIndividual) {
				DefaultOWLIndividual individual = (DefaultOWLIndividual) element;
				if (individual.canAs(smallMolecule.class)) {
					if (verbose) System.out.println("Owl individual is a small molecule.");
					smallMolecule molecule = (smallMolecule) individual.as(smallMolecule.class);
					moleculeAdapter = new smallMoleculeAdapter(molecule);
					compound = moleculeAdapter.getMetabolicDBEntity();
					// Replaces any id set by the adapter with a sequence number in iteration
					// order. For example, the third small molecule found becomes
					// "exampleCompound_2".
					compound.setBiocycUniqueId("exampleCompound_" + counter);
					_compoundSet.add(compound);
					counter ++;
				}
			}
		}
	}
	
	
	public void printCompounds(){
		if (_modelSet){
			// Every call scans the model again and adds into the same set.
			getSmallMoleculesFromModel();
		}
		if (verbose) System.out.println("printing compounds...");
		if (!_compoundSet.isEmpty()){
			for (Compound compound : _compoundSet){
				System.out.println(compound.toString());
				// The hash code is shown because it decides how the set separates compounds.
				System.out.println("Hashcode: " + compound.hashCode());
				System.out.println();				
			}			
				
		}
	}
	
	/**
	 * The name is fixed, the id comes from nextDouble, and the formula is the shuffled
	 * concatenation of the 24 one-character tokens added by the three loops (6, 12 and 6).
	 */
	public static Compound getArbitraryCompound( ){
		Compound compound = new Compound();
		ArrayList<String> formulaArray = new ArrayList<String>();
		String formula = "";
    	
    	Random randomGenerator = new Random();
    	randomGenerator.setSeed(System.nanoTime());
    	
		String name = "randomly generated compound";
		String biocycId = "biocyc_id_" + randomGenerator.nextDouble();
		
		for (int i = 0; i < 6; i++) {
			formulaArray.add("C");
		}
		for (int i = 0; i < 12; i++) {
			formulaArray.add("H");
		}
		for (int i = 0; i < 6; i++) {
			formulaArray.add("0");
		}
		// shuffle uses its own random source rather than randomGenerator, so only the id depends
		// on the nanoTime seed.
		Collections.shuffle(formulaArray);
		
		for (String formulaBit : formulaArray ) {
			formula += formulaBit;
		}
		
		compound.setName(name);
		compound.setBiocycUniqueId(biocycId);
		compound.setFormula(formula);
		
		return compound;		
	}
	
	public void fillCompoundSet(int number){
		// Fills only an empty set; otherwise number is ignored. The "_i" suffix keeps the names
		// apart, so number 3 gives names ending in _0, _1 and _2.
		if (_compoundSet.isEmpty()){
			for (int i = 0; i < number; i++){
				Compound compound = getArbitraryCompound();
				//TODO: this should be in getArbitraryCompound()
				compound.setName(compound.getName() + "_" + i);
				_compoundSet.add(compound);
			}
		}
	}
	
	public void commitCompounds() {
		// On an empty set only an error is printed and no transaction is opened.
		if (!_compoundSet.isEmpty()){
			boolean success = false;
		    try {
		        InitSessionFactory.getInstance().getCurrentSession().beginTransaction();

		    	if (verbose) System.out.println("Current session successfully obtained.");
		    	
		    	for (Compound compound : _compoundSet ){
		    		CompoundCommitter committer = new CompoundCommitter(compound);
		    		// A failed commit is only reported, and the transaction is still committed
		    		// afterwards.
		    		success = committer.commit();
		    		if (success){
		    			System.out.println("Successfully committed compound " + compound.getName());
		    		}
		    		else{
		    			System.out.println("Committing compound failed!");
		    		}
		    	}

		        InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
	            InitSessionFactory.close();
		        
		    }
		    catch (HibernateException e) {
		    	e.printStackTrace();
		    	// Rolls back only while the transaction is still active, then rethrows the
		    	// original exception.
		    	if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
		    		InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
		    	throw e;
		    } 
		    catch (RuntimeException e) {
		    	e.printStackTrace();
		    	if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
		    		InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
		    	throw e;
		    } 
		    finally {
		    	InitSessionFactory.close();
		    }
		}
		else {
			System.err.println(TestCompoundPersisting.class.getName() + " No compounds in given compound set!");
		}
	}
	
    public static void main(String[] args) {

		String biopaxLocation = "Data/testSmallMolecules.owl";
    	
		Compound compound1 = new Compound();
		compound1.setName("L,L-diaminopimelate");
		compound1.setFormula("C(O)(=O)C(N)CCCC(N)C(=O)O");
		compound1.setSynonyms("L,L-A2pm\tL,L-DAP\tL,L-2,6-diaminopimelate\tL,L-2,6-diaminoheptanedioate");
		compound1.setKeggId("C00666");
		compound1.setBiocycUniqueId("LL-DIAMINOPIMELATE");
		compound1.setCasId("14289-34-0");

		Set<Compound> compounds = new HashSet<Compound>();
		compounds.add(compound1);
		TestCompoundPersisting uploadTester = new TestCompoundPersisting(compounds);
		uploadTester.verbose = true;
		// With no model loaded, printCompounds only prints the supplied compound before it is
		// committed.
		uploadTester.printCompounds();
		uploadTester.commitCompounds();

    }
}
