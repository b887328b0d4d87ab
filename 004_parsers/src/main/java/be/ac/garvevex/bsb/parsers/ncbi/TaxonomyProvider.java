package be.ac.garvevex.bsb.parsers.ncbi;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Look-ups in the NCBI taxonomy through the E-utilities (esearch and efetch on
 * db=taxonomy). The system property ncbi.eutils.url sets their base address
 * (default: the NCBI server).
 */
public class TaxonomyProvider {

	public static String SPECIES = "species";
	public static String GENUS = "genus";
	public static String FAMILY = "family";
	public static String ORDER = "order";
	public static String CLASS = "class";
	public static String PHYLUM = "phylum";
	public static String SUPERKINGDOM = "superkingdom";
	/** name of the root of the NCBI taxonomy */
	public static String ROOT = "root";

	public static String DEFAULT_EUTILS_URL = "https://eutils.ncbi.nlm.nih.gov/entrez/eutils";

	private String _rank = "";
	private String _lineage = "";
	private List<String> _lineageNames = new ArrayList<String>();
	private List<String> _lineageRanks = new ArrayList<String>();

	private static String getEUtilsURL() {
		return System.getProperty("ncbi.eutils.url", DEFAULT_EUTILS_URL);
	}

	private static Document query(String tool, String parameters) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream in = new URL(getEUtilsURL() + "/" + tool + "?db=taxonomy&" + parameters).openStream();
			try {
				return builder.parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("NCBI taxonomy query " + tool + "?" + parameters + " failed: " + e.getMessage(), e);
		}
	}

	/** @return the text of the named direct child of the element, or "" */
	private static String child(Element element, String name) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeName().equals(name)) {
				return node.getTextContent().trim();
			}
		}
		return "";
	}

	/** @return the record of the taxon with the given identifier, or null */
	private static Element fetchTaxon(int taxonId) {
		NodeList taxa = query("efetch.fcgi", "id=" + taxonId).getElementsByTagName("Taxon");
		return taxa.getLength() == 0 ? null : (Element) taxa.item(0);
	}

	/**
	 * @return the NCBI identifier of the taxon with the given scientific name, or -1 if there is none
	 */
	public static int getTaxonIdGivenName(String name) {
		try {
			NodeList ids = query("esearch.fcgi", "term=" + URLEncoder.encode(name, "UTF-8")).getElementsByTagName("Id");
			return ids.getLength() == 0 ? -1 : Integer.parseInt(ids.item(0).getTextContent().trim());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the scientific name of the taxon with the given identifier, or "" if there is none
	 */
	public static String getTaxonNameGiveId(int taxonId) {
		Element taxon = fetchTaxon(taxonId);
		return taxon == null ? "" : child(taxon, "ScientificName");
	}

	/**
	 * @return the lineage of the taxon ("cellular organisms; Bacteria; ..."), or "" if the name is unknown
	 */
	public static String getLineage(String name) {
		TaxonomyProvider provider = new TaxonomyProvider();
		provider.setTaxon(name);
		return provider._lineage;
	}

	/**
	 * Looks up rank and lineage of the taxon with the given scientific name
	 * (both empty if the name is unknown).
	 */
	public void setTaxon(String name) {
		_rank = "";
		_lineage = "";
		_lineageNames = new ArrayList<String>();
		_lineageRanks = new ArrayList<String>();
		int taxonId = getTaxonIdGivenName(name);
		Element taxon = taxonId < 0 ? null : fetchTaxon(taxonId);
		if (taxon == null) {
			return;
		}
		_rank = child(taxon, "Rank");
		_lineage = child(taxon, "Lineage");
		NodeList lineageEx = taxon.getElementsByTagName("LineageEx");
		if (lineageEx.getLength() > 0) {
			NodeList superTaxa = ((Element) lineageEx.item(0)).getElementsByTagName("Taxon");
			for (int i = 0; i < superTaxa.getLength(); i++) {
				_lineageNames.add(child((Element) superTaxa.item(i), "ScientificName"));
				_lineageRanks.add(child((Element) superTaxa.item(i), "Rank"));
			}
		}
		_lineageNames.add(child(taxon, "ScientificName"));
		_lineageRanks.add(_rank);
	}

	/**
	 * @return the names of the taxa of the given rank in the lineage of the taxon (the taxon included)
	 */
	public List<String> getNamesOfSuperTaxon(String rank) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < _lineageNames.size(); i++) {
			if (_lineageRanks.get(i).equals(rank)) {
				names.add(_lineageNames.get(i));
			}
		}
		return names;
	}

	/** @return the rank of the taxon ("" if unknown) */
	public String getTaxonomicLevel() {
		return _rank;
	}
}
