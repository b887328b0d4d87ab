/*
 * Looks up genes for an identifier, database and attribute through GeneGetter, then adds the
 * polypeptides linked to the first gene found to the inherited result set. Several matches give a
 * warning and only one gene is used; no match leaves the set unchanged and prints an error.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;

import java.util.Set;

import org.hibernate.HibernateException;

public class PolypeptideForGeneGetter extends ObjectGetter {

	public PolypeptideForGeneGetter(String geneId, String database, String attribute) {
		super(geneId, database);
		// The attribute is passed on to the inner GeneGetter in fetchObjects, so it must be set
		// before fetching.
		super.setAttribute(attribute);
	}

	/**
	 * Fetches the polypeptides associated to the first gene found for the 
	 * given gene identifier.
	 */
	@Override
	public void fetchObjects() throws RuntimeException {
		try {
			Gene persistentGene = new Gene();
			GeneGetter geneGetter = new GeneGetter(super.getIdentifier(),
			    				super.getDatabase(), super.getAttribute());
			geneGetter.fetchObjects();
			Set<Object> persistentGenes = geneGetter.getObjects();
			if (persistentGenes.size() > 1) {
					System.err.println(ECNumberForReactionGetter.class.getName() 
						+ " Found more than one gene for given identifier ("
						+ super.getIdentifier()
						+ "). The polypeptides associated to the first gene are "
						+ "returned.");
			}
			// With several matches, the gene used is whichever the set's iterator yields first, so
			// the choice is not fixed.
			if (persistentGenes.size() >= 1) {
			  	persistentGene = (Gene) persistentGenes.iterator().next();
				    			for (Object polypeptide : persistentGene.getPolypeptides()) {
				    			super.getObjects().add((Polypeptide) polypeptide);
				    		}
			}
			else {
				System.err.println(ECNumberForReactionGetter.class.getName()
				    			+ " No gene could be found for gene identifier ("
				    			+ super.getIdentifier() + ")!");
			}
		} catch (HibernateException e) {
			// The HibernateException is wrapped in a RuntimeException that keeps its message and cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	public static void main(String[] args) {
	}

}
