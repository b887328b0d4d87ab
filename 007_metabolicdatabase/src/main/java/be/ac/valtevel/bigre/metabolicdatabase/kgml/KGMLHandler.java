/*
 * Reads a KGML pathway document with SAX by passing the parser down a chain of handlers. When the
 * pathway element starts, this handler records its title, id and organism, then switches the
 * parser to a KGMLPathwayHandler. It passes along the public sets and maps it owns, so the
 * delegate and its reaction handler fill them in place. Each delegate hands the parser back to its
 * parent at its own closing element, and the collected data stays in this handler's public fields.
 */
package be.ac.valtevel.bigre.metabolicdatabase.kgml;

import java.io.CharArrayWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KGMLHandler extends DefaultHandler {

  /**
   * The same reader this handler is registered on; the delegates call setContentHandler on it, so
   * a different reader would never send them events.
   */
  private XMLReader _parser;
  private KGMLPathwayHandler _pathwayMapper = new KGMLPathwayHandler();
  public static String PATHWAY_ELEMENT = "pathway";
  public static String ENTRY_ELEMENT = "entry";
  public static String REACTION_ELEMENT = "reaction";
  public static String SUBSTRATE_ELEMENT = "substrate";
  public static String PRODUCT_ELEMENT = "product";
  public static String NAME_ATTRIBUTE = "name";
  public static String TITLE_ATTRIBUTE = "title";
  public static String ORG_ATTRIBUTE = "org";
  public static String ENZYME_ATTRIBUTE_VALUE = "enzyme";
  public static String GENE_ATTRIBUTE_VALUE = "gene";
  public static String REACTION_ATTRIBUTE = REACTION_ELEMENT;
  public static String TYPE_ATTRIBUTE = "type";
  
  public Set<String> genes = new HashSet<String>();
  public Set<String> ecs = new HashSet<String>();
  /**
   * Keys are reaction ids with their first three characters dropped, as stored by
   * KGMLPathwayHandler.
   */
  public HashMap<String, Set<String>> reactionVersusGeneIds = new HashMap<String, Set<String>>();
  public HashMap<String, Set<String>> reactionVersusEducts = new HashMap<String, Set<String>>();
  public HashMap<String, Set<String>> reactionVersusProducts = new HashMap<String, Set<String>>();
  public HashMap<String, Set<String>> reactionVersusStatus = new HashMap<String, Set<String>>();
  /**
   * Filled only for gene entries whose reaction attribute lists more than one reaction.
   */
  public HashMap<String, Set<String>> reactionGeneMultiRelationship = new HashMap<String, Set<String>>();
  /**
   * These three stay empty strings until a pathway start element is seen.
   */
  public String pathwayName = "";
  public String pathwayId = "";
  public String organism = "";

  public KGMLHandler(XMLReader parser) {
      _parser = parser;
  }

  private CharArrayWriter contents = new CharArrayWriter(); 
  

  public void startElement(String namespaceURI, String localName,
                           String qName, Attributes attr) throws SAXException {
      // Clearing here means the buffer only holds text written since the latest start tag.
      contents.reset();
      
      if (localName.equals(PATHWAY_ELEMENT)) {
          pathwayName = attr.getValue(TITLE_ATTRIBUTE);
          // Keeps the part after the first colon, e.g. "path:map00010" gives "map00010"; a name
          // with no colon throws ArrayIndexOutOfBoundsException.
          pathwayId = attr.getValue(NAME_ATTRIBUTE).split(":")[1];
          organism = attr.getValue(ORG_ATTRIBUTE);
          // From here on, the parser sends events to the pathway handler until </pathway>, so the
          // children of pathway never reach this class.
          _pathwayMapper.collectPathway(
        		  _parser,
        		  this,
        		  genes,
        		  ecs,
        		  reactionVersusGeneIds,
        		  reactionVersusEducts,
        		  reactionVersusProducts,
        		  reactionVersusStatus,
        		  reactionGeneMultiRelationship
          );
      }
  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
  }

  public void characters(char[] ch, int start, int length) throws SAXException {
      contents.write(ch, start, length);
  }
}
