package be.ac.valtevel.bigre.metabolicdatabase.core;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns a pathway of the metabolic database into a graph of compound and reaction nodes
 * (attributes ObjectType and ExclusionAttribute; reaction ids are KEGG ids, else BioCyc ids). A
 * step's reactions are its own and those of its polypeptides named in the step's name. Arcs
 * follow each step's direction (both directions for reversible steps, or for all if
 * allReactionsReversible); directed graphs have "R>" and "R<" reaction nodes. With mapToRpairs each
 * reaction is replaced by its RPAIRs (arcs carry the class as "RPAIRS.Linkage.Type"). The Data
 * given at construction joins the graph.
 */
public class MetabolicPathwayConstructor {

	public boolean manageTransaction = true;

	public boolean allReactionsReversible = false;

	public boolean directed = false;

	private String _pathwayName;

	private Set<String> _organisms;

	private Pathway _pathwayObject;

	private String _database;

	private Data _attribData;

	private boolean _mapToRpairs;

	private GraphDataLinker _pathway;

	/**
	 * The pathways of the given name, of one of the organisms (names or synonyms; all if empty)
	 * and of the database (all if "").
	 */
	public MetabolicPathwayConstructor(String pathwayName, Set<String> organisms, String database, Data attribData, boolean mapToRpairs) {
		_pathwayName = pathwayName;
		_organisms = organisms;
		_database = database;
		_attribData = attribData;
		_mapToRpairs = mapToRpairs;
	}

	/** a pathway already fetched within the caller's transaction */
	public MetabolicPathwayConstructor(Pathway pathway, String database, Data attribData, boolean manageTransaction, boolean mapToRpairs,
			boolean directed, boolean allReactionsReversible) {
		this(pathway.getName(), null, database, attribData, mapToRpairs);
		_pathwayObject = pathway;
		this.manageTransaction = manageTransaction;
		this.directed = directed;
		this.allReactionsReversible = allReactionsReversible;
	}

	public void buildPathway() {
		_pathway = GraphDataLinker.newGraphDataLinker(Graph.newGraph(_pathwayName));
		Data data = Data.newData(_pathwayName + "_data");
		_pathway.addData(data);
		if (_attribData != null) {
			_pathway.addData(_attribData);
		}
		try {
			if (manageTransaction) InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			List<Pathway> pathways = new ArrayList<Pathway>();
			if (_pathwayObject != null) {
				pathways.add(_pathwayObject);
			} else {
				Pathway example = new Pathway();
				example.setName(_pathwayName);
				pathways = DAOFactory.instance(DAOFactory.HIBERNATE).getPathwayDAO().findByExample(example);
			}
			for (Pathway pathway : pathways) {
				if (inDatabaseAndOrganisms(pathway)) {
					for (Transformation step : pathway.getPathwaySteps()) {
						addStep((PathwayStep) step, data);
					}
				}
			}
			if (manageTransaction) InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
		} finally {
			if (manageTransaction) InitSessionFactory.close();
		}
	}

	private boolean inDatabaseAndOrganisms(Pathway pathway) {
		boolean inDatabase = _database.equals("");
		for (Database db : pathway.getDatabases()) {
			inDatabase |= _database.equalsIgnoreCase(db.getName());
		}
		boolean inOrganisms = _organisms == null || _organisms.isEmpty();
		for (Organism org : pathway.getOrganisms()) {
			for (String organism : _organisms == null ? new ArrayList<String>() : _organisms) {
				inOrganisms |= organism.equalsIgnoreCase(org.getName()) || (org.hasSynonyms() && org.getSynonyms().contains(organism));
			}
		}
		return inDatabase && inOrganisms;
	}

	private void addStep(PathwayStep step, Data data) {
		boolean forward = allReactionsReversible || step.getDirection() == null
				|| !step.getDirection().equals(MetabolicDatabaseConstants.METABOLICDB_RIGHT_TO_LEFT);
		boolean backward = allReactionsReversible || step.getDirection() == null
				|| !step.getDirection().equals(MetabolicDatabaseConstants.METABOLICDB_LEFT_TO_RIGHT);
		Set<Transformation> reactions = new HashSet<Transformation>(step.getReactions());
		for (Bioentity polypeptide : step.getPolypeptides()) {
			reactions.addAll(((Polypeptide) polypeptide).getReactions());
		}
		for (Transformation reactionT : reactions) {
			Reaction reaction = (Reaction) reactionT;
			String id = reaction.hasKeggId() ? reaction.getKeggId() : reaction.getBiocycUniqueId();
			// a catalysed step reaches its reactions through its polypeptides, which may catalyse
			// others too; the step's name lists the ids of its own reactions
			if (!step.getReactions().contains(reaction) && !(step.getName() + "_").contains("_" + id + "_")) {
				continue;
			}
			if (!_mapToRpairs) {
				addReaction(id, reaction.getReactionVersusCompound(), forward, backward, null, data);
			} else {
				for (ReactionVersusSubreaction rvS : reaction.getReactionVersusSubreaction()) {
					addReaction(rvS.getSubreactionKeggId(), rvS.getSubreaction().getReactionVersusCompound(), forward, backward, rvS.getRpairClass(), data);
				}
			}
		}
	}

	private void addReaction(String id, Set<ReactionVersusCompound> rvCs, boolean forward, boolean backward, String rpairClass, Data data) {
		Graph graph = _pathway.getGraph();
		Node forwardNode = forward ? addNode(directed ? id + ">" : id, "Reaction", id, data) : null;
		Node backwardNode = backward ? addNode(directed ? id + "<" : id, "Reaction", id, data) : null;
		for (ReactionVersusCompound rvC : rvCs) {
			Compound compound = rvC.getCompound();
			String compoundId = compound.hasKeggId() ? compound.getKeggId() : compound.getBiocycUniqueId();
			Node compoundNode = addNode(compoundId, "Compound", compoundId, data);
			boolean left = rvC.getSide().equals("L");
			if (forwardNode != null) {
				addArc(left ? compoundNode : forwardNode, left ? forwardNode : compoundNode, rpairClass, data);
			}
			if (backwardNode != null) {
				addArc(left ? backwardNode : compoundNode, left ? compoundNode : backwardNode, rpairClass, data);
			}
		}
	}

	private Node addNode(String id, String type, String exclusion, Data data) {
		data.put(id, "ObjectType", type);
		data.put(id, "ExclusionAttribute", exclusion);
		return _pathway.getGraph().addNode(id);
	}

	private void addArc(Node tail, Node head, String rpairClass, Data data) {
		String arc = tail.getIdentifier() + "->" + head.getIdentifier();
		if (!_pathway.getGraph().hasArc(arc)) {
			_pathway.getGraph().addArc(arc, tail, head);
			if (rpairClass != null) {
				data.put(arc, "RPAIRS.Linkage.Type", rpairClass);
			}
		}
	}

	/** @return the pathway graph, built on first use */
	public GraphDataLinker getPathway() {
		if (_pathway == null) {
			buildPathway();
		}
		return _pathway;
	}
}
