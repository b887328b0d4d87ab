package be.ac.valtevel.bigre.metabolicdatabase.kgml;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.pathwayStepAdapter;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDatabaseConstants;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Converts one KGML file (read with the KGMLHandler chain) into a metabolic database Pathway with
 * one PathwayStep per reaction, or into a metabolic graph of reaction and compound nodes.
 */
public class KGML2MetabolicDBPathway {

	/** gene information (name, EC numbers, UniProt id) is fetched from the KEGG gene entry; in any other mode no polypeptides are built */
	public static String GENE_INFO_VIA_KEGG_HTML = "KEGG_HTML";

	public String exclusionAttrib = "ExclusionAttribute";

	public String level = "Catalysis";

	public String geneInfoMode = GENE_INFO_VIA_KEGG_HTML;

	public boolean setECReactionAssociations = false;

	public boolean allReactionsReversibleInGDL = false;

	public Database db = new Database();

	public Organism org = new Organism();

	private String _kgmlFile;

	private KGMLHandler _handler;

	private Pathway _pathway = new Pathway();

	private Set<Reaction> _reactionsWithoutGenes = new HashSet<Reaction>();

	private Set<PathwayStep> _multiGeneSteps = new HashSet<PathwayStep>();

	private GraphDataLinker _pathwayGDL;

	private Logger LOGGER = Logger.getLogger(KGML2MetabolicDBPathway.class.getName());

	public KGML2MetabolicDBPathway(String kgmlFile) {
		_kgmlFile = kgmlFile;
	}

	private void parse() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// the KGML DTD is named by a KEGG address; it is not needed for reading
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			_handler = new KGMLHandler(reader);
			reader.setContentHandler(_handler);
			reader.parse(new InputSource(new java.io.File(_kgmlFile).toURI().toString()));
		} catch (Exception e) {
			LOGGER.severe("Cannot parse KGML file " + _kgmlFile + ": " + e);
			_handler = new KGMLHandler(null);
		}
	}

	private boolean isReversible(String reaction) {
		return _handler.reactionVersusStatus.get(reaction).contains("reversible");
	}

	/**
	 * Builds the pathway: a step per reaction (direction from the KGML reaction type), the reaction
	 * with its compounds, and a polypeptide per gene of the reaction.
	 */
	public void buildPathway(boolean directed) {
		parse();
		_pathway.setName(_handler.pathwayName);
		_pathway.setSynonyms(_handler.pathwayId);
		HashMap<String, Polypeptide> polypeptides = new HashMap<String, Polypeptide>();
		boolean withGenes = !level.equals("Reaction");
		for (String keggId : new TreeSet<String>(_handler.reactionVersusStatus.keySet())) {
			Reaction reaction = new Reaction();
			reaction.setKeggId(keggId);
			String equation = addCompounds(reaction, _handler.reactionVersusEducts.get(keggId), "L") + (isReversible(keggId) ? " <=> " : " => ")
					+ addCompounds(reaction, _handler.reactionVersusProducts.get(keggId), "R");
			reaction.setEquation(equation);
			PathwayStep step = new PathwayStep();
			step.setDirection(isReversible(keggId) ? MetabolicDatabaseConstants.METABOLICDB_REVERSIBEL : MetabolicDatabaseConstants.METABOLICDB_LEFT_TO_RIGHT);
			step.setName(pathwayStepAdapter.PATHWAY_STEP_NAME + keggId + pathwayStepAdapter.PATHWAY_STEP_NAME_DIRECTION + step.getDirection()
					+ pathwayStepAdapter.PATHWAY_STEP_PATHWAY_NAME + _handler.pathwayName);
			step.setEquation(equation);
			step.getReactions().add(reaction);
			reaction.getPathwaySteps().add(step);
			Set<String> genes = _handler.reactionVersusGeneIds.get(keggId);
			if (genes == null) {
				_reactionsWithoutGenes.add(reaction);
			} else if (withGenes) {
				for (String geneId : genes) {
					if (!polypeptides.containsKey(geneId)) {
						polypeptides.put(geneId, getPolypeptide(geneId));
					}
					Polypeptide polypeptide = polypeptides.get(geneId);
					if (polypeptide == null) {
						continue;
					}
					polypeptide.getReactions().add(reaction);
					reaction.getPolypeptides().add(polypeptide);
					polypeptide.getPathwaySteps().add(step);
					step.getPolypeptides().add(polypeptide);
					if (setECReactionAssociations) {
						for (Ecnumber ec : polypeptide.getEcnumbers()) {
							ec.getReactions().add(reaction);
							reaction.getEcnumbers().add(ec);
						}
					}
				}
			}
			if (_handler.reactionGeneMultiRelationship.containsKey(keggId)) {
				_multiGeneSteps.add(step);
			}
			step.getPathways().add(_pathway);
			_pathway.getPathwaySteps().add(step);
		}
	}

	private String addCompounds(Reaction reaction, Set<String> compounds, String side) {
		StringBuilder side_ = new StringBuilder();
		if (compounds == null) {
			return "";
		}
		for (String keggId : new TreeSet<String>(compounds)) {
			Compound compound = new Compound();
			compound.setKeggId(keggId);
			ReactionVersusCompound rvC = new ReactionVersusCompound();
			rvC.setCompound(compound);
			rvC.setReaction(reaction);
			rvC.setSide(side);
			reaction.getReactionVersusCompound().add(rvC);
			side_.append(side_.length() > 0 ? " + " : "").append(keggId);
		}
		return side_.toString();
	}

	/**
	 * @return the polypeptide of the gene with its KEGG gene information, or null without a UniProt
	 *         id (polypeptides are stored by their UniProt id)
	 */
	private Polypeptide getPolypeptide(String geneId) {
		if (!geneInfoMode.equals(GENE_INFO_VIA_KEGG_HTML)) {
			return null;
		}
		Polypeptide polypeptide = (Polypeptide) MetabolicDBHelperTools.getGeneInfoFromKEGGHTML(geneId, org == null ? "" : org.getSynonyms());
		return polypeptide.hasUniprotId() ? polypeptide : null;
	}

	/**
	 * Builds the graph of the pathway's reactions: compound and reaction nodes (attributes
	 * ObjectType, the exclusion attribute holding the KEGG id, ENZYME holding the genes), arcs from
	 * substrates to reaction and from reaction to products. Directed graphs have a node "R>" for
	 * the forward and "R<" for the reverse direction, the latter only for reversible reactions
	 * (all of them if allReactionsReversibleInGDL). Undirected graphs have one node per reaction
	 * and both arcs between reaction and compound.
	 */
	public void buildMetabolicGraph(boolean directed) {
		parse();
		String id = _handler.pathwayId.equals("") ? _kgmlFile : _handler.pathwayId;
		_pathwayGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph(id));
		Data data = Data.newData(id + "_data");
		_pathwayGDL.addData(data);
		Graph graph = _pathwayGDL.getGraph();
		for (String keggId : _handler.reactionVersusStatus.keySet()) {
			boolean reversible = allReactionsReversibleInGDL || isReversible(keggId);
			Node forward = addNode(graph, data, directed ? keggId + ">" : keggId, "Reaction", keggId);
			Node reverse = directed && reversible ? addNode(graph, data, keggId + "<", "Reaction", keggId) : forward;
			Set<String> genes = _handler.reactionVersusGeneIds.get(keggId);
			if (genes != null) {
				data.put(forward.getIdentifier(), "ENZYME", String.join(" ", new TreeSet<String>(genes)));
				data.put(reverse.getIdentifier(), "ENZYME", String.join(" ", new TreeSet<String>(genes)));
			}
			for (String side : new String[] { "L", "R" }) {
				Set<String> compounds = side.equals("L") ? _handler.reactionVersusEducts.get(keggId) : _handler.reactionVersusProducts.get(keggId);
				for (String compound : compounds == null ? new HashSet<String>() : compounds) {
					Node c = addNode(graph, data, compound, "Compound", compound);
					addArc(graph, side.equals("L") ? c : forward, side.equals("L") ? forward : c);
					if (!directed || reversible) {
						addArc(graph, side.equals("L") ? reverse : c, side.equals("L") ? c : reverse);
					}
				}
			}
		}
	}

	private Node addNode(Graph graph, Data data, String node, String type, String keggId) {
		data.put(node, "ObjectType", type);
		data.put(node, exclusionAttrib, keggId);
		return graph.addNode(node);
	}

	private void addArc(Graph graph, Node tail, Node head) {
		String arc = tail.getIdentifier() + "->" + head.getIdentifier();
		if (!graph.hasArc(arc)) {
			graph.addArc(arc, tail, head);
		}
	}

	public Pathway getPathway() {
		return _pathway;
	}

	public Set<Reaction> getReactionsWithoutGenes() {
		return _reactionsWithoutGenes;
	}

	public Set<PathwayStep> getPathwayStepsForReactionGeneMultiRelationships() {
		return _multiGeneSteps;
	}

	public GraphDataLinker getPathwayGDL() {
		return _pathwayGDL;
	}
}
