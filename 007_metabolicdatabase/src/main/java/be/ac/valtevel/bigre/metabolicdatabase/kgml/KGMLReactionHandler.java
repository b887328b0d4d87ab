/*
 * This is the last level of the handler chain. KGMLPathwayHandler calls collectReaction when a
 * reaction element starts and passes the shared substrate and product maps. Substrate and product
 * elements each add their compound id to the set of every reaction listed; all other elements are
 * ignored. Reaction ids seen in earlier reaction elements keep their sets and gain the new
 * compounds.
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

/**
 * Collects substrates and products of one reaction, keyed by each of the space-separated ids given
 * to collectReaction. It gives control back to the parent at </reaction>.
 */
public class KGMLReactionHandler extends DefaultHandler {

	ContentHandler parent;
	XMLReader _parser;
	public HashMap<String, Set<String>> reactionVersusEducts;
	public HashMap<String, Set<String>> reactionVersusProducts;
	/**
	 * Ids already without their three-character prefix and joined by single spaces, e.g. "R1 R2".
	 */
	public String reaction;
	private CharArrayWriter contents = new CharArrayWriter(); 

	public void collectReaction(
			XMLReader parser,
			ContentHandler parent,
			HashMap<String, Set<String>> reactionVersusEducts,
			HashMap<String, Set<String>> reactionVersusProducts,
			String reaction
	) {
		this.parent = parent;
	    _parser = parser;
	    this.reactionVersusEducts = reactionVersusEducts;
	    this.reactionVersusProducts = reactionVersusProducts;
	    this.reaction = reaction;
	    // Events from the next element onward come here, not to the pathway handler.
	    parser.setContentHandler(this);
	}
	
	
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
    	
		if (localName.equals(KGMLHandler.SUBSTRATE_ELEMENT)) {
			String educt = attr.getValue(KGMLHandler.NAME_ATTRIBUTE);
			// Drops the database prefix, e.g. "cpd:C00001" gives "C00001" and "gl:G00001" gives "G00001".
			educt = educt.substring(educt.indexOf(':') + 1, educt.length());
			// Each of the space-separated reaction ids gets the substrate.
			for (String reaction : this.reaction.split(" ")) {
				// A fresh set is made for each id, so two reactions never share one set object.
				Set<String> eductSet = new HashSet<String>();
				
				if (reactionVersusEducts.containsKey(reaction))
					reactionVersusEducts.get(reaction).add(educt);
				else {
					eductSet.add(educt);
					reactionVersusEducts.put(reaction, eductSet); 
				}
			}
		} else if (localName.equals(KGMLHandler.PRODUCT_ELEMENT)) {
			String product = attr.getValue(KGMLHandler.NAME_ATTRIBUTE);
			// With no colon, indexOf returns -1 and the whole name is kept.
			product = product.substring(product.indexOf(':') + 1, product.length());
			for (String reaction : this.reaction.split(" ")) {
				Set<String> productSet = new HashSet<String>();
				
				// Existing sets are added to in place, so substrates and products of repeated
				// reactions accumulate.
				if (reactionVersusProducts.containsKey(reaction))
					reactionVersusProducts.get(reaction).add(product);
				else {
					productSet.add(product);
					reactionVersusProducts.put(reaction, productSet); 
				}
			}
		}
	}
    
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    	// End tags of substrate and product pass through; only </reaction> gives the parser back
    	// to the pathway handler.
    	if (localName.equals(KGMLHandler.REACTION_ELEMENT))
    		_parser.setContentHandler(parent);
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
    	contents.write(ch, start, length);
    }

}
