/*
 * Takes SAX events inside one pathway element once collectPathway has made it the parser's content
 * handler. Enzyme entries add their name to ecs. Gene entries add each gene id to genes and link
 * the ids to their reactions. Reaction elements record their type as a status for each listed
 * reaction, then hand the parser to a KGMLReactionHandler for the substrates and products inside.
 * collectPathway must run first, because it supplies every collection the other methods write
 * into; each call replaces them. At </pathway> it restores the parent handler.
 */
package be.ac.valtevel.bigre.metabolicdatabase.kgml;

import java.io.CharArrayWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KGMLPathwayHandler extends DefaultHandler {
	
	/**
	 * The handler given back to the parser at </pathway>.
	 */
	ContentHandler parent;
	XMLReader _parser;
	public Set<String> genes;
	public Set<String> ecs;
	public HashMap<String, Set<String>> reactionVersusGeneIds;
	public HashMap<String, Set<String>> reactionVersusEducts;
	public HashMap<String, Set<String>> reactionVersusProducts;
	public HashMap<String, Set<String>> reactionVersusStatus;
	public HashMap<String, Set<String>> reactionGeneMultiRelationship;
	private CharArrayWriter contents = new CharArrayWriter(); 
	/**
	 * One instance serves every reaction element, because collectReaction overwrites its state
	 * each time.
	 */
	private KGMLReactionHandler _reactionMapper = new KGMLReactionHandler();

	private void collectEcnumberAttributes(Attributes attr) {
		ecs.add(attr.getValue(KGMLHandler.NAME_ATTRIBUTE));
	}
	
	/**
	 * Records the genes for a reaction. An earlier set for the same reaction is kept and joined into
	 * a new set.
	 */
	private void putGenes(HashMap<String, Set<String>> map, String reaction, Set<String> geneIdentifiers) {
		Set<String> existing = map.get(reaction);
		if (existing == null) {
			map.put(reaction, geneIdentifiers);
			return;
		}
		// Copies instead of adding in place because the old set may be shared by other reactions.
		// For example, if an entry maps R1 and R2 to {g1} and a later entry gives R1 {g2}, R1 gets
		// a new {g1,g2} and R2 keeps {g1}.
		Set<String> merged = new HashSet<String>(existing);
		merged.addAll(geneIdentifiers);
		map.put(reaction, merged);
	}

	/**
	 * A space-separated name lists several genes. The entry's reactions share this one set
	 * instance unless a reaction already had genes from an earlier entry.
	 */
	private void collectGeneAttributes(Attributes attr) {
		Set<String> geneIdentifiers = new HashSet<String>();
		String reaction = attr.getValue(KGMLHandler.REACTION_ATTRIBUTE);
		String geneIds = attr.getValue(KGMLHandler.NAME_ATTRIBUTE);
		// Splitting on single spaces; the single-id branch gives the same result as splitting a
		// name with no space.
		if (geneIds.contains(" ")) {
			String[] geneIdsSplit = geneIds.split(" ");
			for (String geneId : geneIdsSplit) {
				genes.add(geneId);
				geneIdentifiers.add(geneId);
			}
		}
		else {
			genes.add(geneIds);
			geneIdentifiers.add(geneIds);
		}
		// A gene entry with no reaction attribute still counts in genes but is linked to no
		// reaction.
		if (reaction == null)
			return;

		if (reaction.contains(" ")) {
			for (String reactionSplitted : reaction.split(" ")) {
				// Drops the first 3 characters of each reaction id, e.g. "abc123" gives "123".
				// Later entries naming the same reaction add to its gene set.
				reaction = reactionSplitted.substring(3, reactionSplitted.length());
				putGenes(reactionVersusGeneIds, reaction, geneIdentifiers);
				putGenes(reactionGeneMultiRelationship, reaction, geneIdentifiers);
			}
		}
		else {
			// For example "rn:R00200" gives "R00200"; an id shorter than three characters throws
			// StringIndexOutOfBoundsException.
			reaction = reaction.substring(3, reaction.length());
			putGenes(reactionVersusGeneIds, reaction, geneIdentifiers);
		}
	}
	
	private void collectReactionAttributes(Attributes attr) {
		
		String reactions = attr.getValue(KGMLHandler.NAME_ATTRIBUTE);
		String reactionIds = "";
		String type = attr.getValue(KGMLHandler.TYPE_ATTRIBUTE);
		
		// A space-separated name lists several reactions, e.g. "rn:R1 rn:R2" gives "R1 R2"; each
		// gets the status, substrates and products.
		for (String reactionSplitted : reactions.split(" ")) {
			Set<String> statusSet = new HashSet<String>();
			String reaction = reactionSplitted.substring(3, reactionSplitted.length());
			// The stripped ids are joined with single spaces, e.g. "R1 R2", because the reaction
			// handler splits this string again.
			reactionIds = reactionIds.isEmpty() ? reaction : reactionIds + " " + reaction;
			
			// The existing set is changed in place, so a reaction named by several reaction
			// elements collects all of their types.
			if (reactionVersusStatus.containsKey(reaction))
				reactionVersusStatus.get(reaction).add(type);
			else {
				statusSet.add(type);
				reactionVersusStatus.put(reaction, statusSet);
			}
		}

		// The parser's events now go to the reaction handler until </reaction>, and then come back
		// here.
		_reactionMapper.collectReaction(
				_parser,
				this,
				reactionVersusEducts,
				reactionVersusProducts,
				reactionIds
		);
	}	
	
	public void collectPathway (
			XMLReader parser,
			ContentHandler parent,
			Set<String> genes,
			Set<String> ecs,
			HashMap<String, Set<String>> reactionVersusGeneIds,
			HashMap<String, Set<String>> reactionVersusEducts,
			HashMap<String, Set<String>> reactionVersusProducts,
			HashMap<String, Set<String>> reactionVersusStatus,
			HashMap<String, Set<String>> reactionGeneRelationShipToResubmit
	) {
		this.parent = parent;
	    _parser = parser;
	    this.ecs = ecs;
	    this.genes = genes;
	    this.reactionVersusGeneIds = reactionVersusGeneIds;
	    this.reactionVersusEducts = reactionVersusEducts;
	    this.reactionVersusProducts = reactionVersusProducts;
	    this.reactionVersusStatus = reactionVersusStatus;
	    this.reactionGeneMultiRelationship = reactionGeneRelationShipToResubmit;
	    // The switch happens inside KGMLHandler.startElement, so the pathway start tag itself
	    // never reaches this handler.
	    parser.setContentHandler(this);
	}
	
	
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attr) {

    	if (localName.equals(KGMLHandler.ENTRY_ELEMENT)) {
			// Entries of any other type are skipped; an entry with no type attribute throws
			// NullPointerException here.
			if (attr.getValue(KGMLHandler.TYPE_ATTRIBUTE).equals(KGMLHandler.ENZYME_ATTRIBUTE_VALUE))
				collectEcnumberAttributes(attr);
			else if (attr.getValue(KGMLHandler.TYPE_ATTRIBUTE).equals(KGMLHandler.GENE_ATTRIBUTE_VALUE))
				collectGeneAttributes(attr);
    	}
        else if (localName.equals(KGMLHandler.REACTION_ELEMENT)) {
        	collectReactionAttributes(attr);
        }
	}
    
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	// End tags inside a reaction go to the reaction handler, so only </pathway> ends this
    	// level and returns control to KGMLHandler.
    	if (localName.equals(KGMLHandler.PATHWAY_ELEMENT))
    		_parser.setContentHandler(parent);
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
    	contents.write(ch, start, length);
    }

}
