/*
 * Builds a KEGG-based metabolic network graph, either reaction-level or RPAIR-level, for a set of
 * organisms and/or single custom reactions, with on-disk caching of per-organism graphs. The
 * constructor fixes the graph type and the default attribute lists, and constructMetabolicGraph
 * drives everything else. It validates the repository and inputs, downloads missing KGML folders,
 * then either imports cached RPAIR graph files or builds reaction graphs from KGML
 * (buildOrgSpecMetabolicGraph), adds custom reactions fetched from the database, filters, and
 * converts to RPAIRs. Database-backed annotation (addAttributes) runs inside one Hibernate
 * transaction that is opened only when a lookup is needed, and graph-level metadata is written
 * last.
 */
package be.ac.valtevel.bigre.metabolicdatabase.core;

import be.ac.valtevel.bigre.metabolicdatabase.kegg.KGMLFilesParser;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.queries.CompoundGetter;
import be.ac.valtevel.bigre.metabolicdatabase.queries.ReactionGetter;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.data.KeggOrganismMetabolicPathwayKGMLFileDownLoader;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileImporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.bigre.pathwayinference.core.util.ReactionToSubreactionGraphConverter;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.hibernate.HibernateException;

/**
 * Builds a graph based on KEGG KGML files to represent a metabolic network.
 */
public class MetabolicGraphConstructorKGML extends BasicMetabolicGraphConstructor {

    /**
     * Root directory that holds one KGML folder per organism code; the graph cache subdirectory
     * and the log file are placed under it.
     */
    private String _KGMLRepository = "KGMLRepository";

    /**
     * Name of the cache subdirectory, under the KGML repository, where per-organism graph flat
     * files are written and looked up; set by the constructor.
     */
    private String _graphSubRepository = "";

    /**
     * Path of the tab-separated reaction-to-RPAIR mapping file; must be non-empty for
     * SubreactionGraph construction, which exits otherwise.
     */
    private String _rpairFile = "";

    /**
     * Full log path built by the constructor; written to only when log is true.
     */
    private String _logFile = "";

    /**
     * Set by constructMetabolicGraph when it opens a transaction itself; commit, rollback and
     * closing the session factory all depend on it.
     */
    private boolean _handleTransactionInternally = false;

    /**
     * Node attributes written to and read from graph flat files; each caller clones it and removes
     * the attribute that does not apply to its file kind.
     */
    private ArrayList<String> _nodeAttribs = new ArrayList<>();

    /**
     * Edge attributes for flat files; only non-empty for SubreactionGraph.
     */
    private ArrayList<String> _edgeAttribs = new ArrayList<>();

    /**
     * Token for the directedness flag in cache file names.
     */
    private static String DIRECTED = "directed";

    /**
     * Token for the keepIrreversibleReactions flag in cache file names.
     */
    private static String IRREVERSIBLE_KEPT = "withIrreversible";

    /**
     * Token that marks RPAIR graph cache file names, distinguishing them from plain reaction graph
     * files.
     */
    private static String RPAIR = "rpair";

    /**
     * Default KEGG version used in cache file names and graph metadata when keggPathwayVersion is
     * empty.
     */
    public static String KEGG_PATHWAY_VERSION = "46.0";

    /**
     * Default name for the cache subdirectory.
     */
    public static String DEFAULT_GRAPH_SUBDIRECTORY = "OrgSpecGraphFiles";

    /**
     * Suffix of the log file name; read once by the constructor, so changing it afterwards has no
     * effect on _logFile.
     */
    public String logFileName = "metabolic_graph_constructor";

    /**
     * When false, the KGML parser is told to treat every reaction as reversible; the value is part
     * of every cache file name.
     */
    public boolean keepIrreversibleReactions = false;

    /**
     * Lets a caller that manages its own transaction turn off the internal begin/commit/close.
     */
    public boolean handleTransaction = true;

    /**
     * Overrides KEGG_PATHWAY_VERSION when non-empty; it changes cache file names, so graphs cached
     * under another version are not reused.
     */
    public String keggPathwayVersion = "";

    /**
     * Enables progress messages to _logFile from buildOrgSpecMetabolicGraph and the KGML parser.
     */
    public boolean log = false;

    /**
     * Constructor.
     *
     * Initializes an instance of MetabolicGraphConstructorKGML.
     * @param metabolicGraphRepository directory containing the KGML files
     * @param reaction_type graph type
     */
    public MetabolicGraphConstructorKGML(String metabolicGraphRepository, String reaction_type) {

        assert	metabolicGraphRepository != "": MetabolicGraphConstructor.class.getName()+" KGML repository string is empty!";
        assert	reaction_type != "": MetabolicGraphConstructor.class.getName()+" Reaction type string is empty!";

        // The repository must be set before the log path is derived below.
        this.setKGMLRepository(metabolicGraphRepository);

        // The graph type has to be stored before the default attribute methods run, because they
        // branch on it.
        super.setGraphType(reaction_type);

        _organisms = new HashSet<String>();
		_filter = new MetabolicGraphFilter();

        // The database name is fixed here and feeds the graph identifier, the reaction and
        // compound lookups, and the final metadata.
        super.setDatabase("KEGG PATHWAY");

        String databaseName = super.getDatabase().replace(" ", "_");

        // For example, type SubreactionGraph yields
        // "metabolicGraph_KEGG_PATHWAY_SubreactionGraph".
        String metabolicGraphIdentifier = "metabolicGraph"+"_"+databaseName+"_"+super.getGraphType();

        _metabolicGraph = GraphDataLinker.newGraphDataLinker(Graph.newGraph(metabolicGraphIdentifier));

        // Later annotation code writes to the first Data of the linker, so one Data is attached up
        // front.
        Data d = Data.newData(metabolicGraphIdentifier+"_data");
        _metabolicGraph.addData(d);

        _customReactions = new HashSet<String>();

        this.defaultAttribs();
        this.defaultNodeAttribs();
        this.defaultEdgeAttribs();
        
        // default graph sub-repository
        _graphSubRepository = DEFAULT_GRAPH_SUBDIRECTORY;

        Date date = new Date();

        // Local variable that shadows the field of the same name; the date string has its spaces
        // turned into dashes so the file name contains no spaces.
        String logFileName = date.toString().replace(" ", "-")+this.logFileName+".log";

        _logFile = metabolicGraphRepository+PathwayinferenceConstants.PATH_SEPARATOR+logFileName;

    }

    

    /**
     * Builds a GraphDataLinker storing the organism-specific metabolic
     * graph from the organism's KGML files according to the specified option
     * parameters, e.g. if irreversible reactions should be kept in the network,
     * and stores it in the graph sub-repository. If the graph file is already
     * present there, it is imported instead.
     *
     * @param organism
     */
    private GraphDataLinker buildOrgSpecMetabolicGraph(String organism) {
    	
    	if(log) {

    		IOTools.appendStringToFile("Building organism-specific graph for organism: "+
    				organism+".\n",_logFile);

    		IOTools.appendStringToFile("GraphFiles subdirectory: "+_graphSubRepository+"\n",_logFile);
    	}
    	
        // The cache file name encodes every setting that changes the graph, so a graph built with
        // other settings is not read back by mistake.
        String extension = ".txt";
        String organismSpecGraphRepository = _KGMLRepository+PathwayinferenceConstants.PATH_SEPARATOR
                +_graphSubRepository;

        String keggDBVersion = "";
        // Plain reaction graph files are stored without "Exclusion.Group", which the defaults add
        // only for SubreactionGraph.
        ArrayList<String> allNodeAttribs = (ArrayList<String>) _nodeAttribs.clone();

        allNodeAttribs.remove("Exclusion.Group");

        if (!this.keggPathwayVersion.equals(""))
            keggDBVersion = this.keggPathwayVersion;
        else
            keggDBVersion = KEGG_PATHWAY_VERSION;

        // For organism "rme", directed true and irreversible reactions not kept, this gives
        // "rme_directed_true_withIrreversible_false_dbVersion_46.0.txt".
        String organismSpecGraphFile = organism+"_"+DIRECTED+"_"+directed+"_"+IRREVERSIBLE_KEPT+"_"
                +keepIrreversibleReactions+"_"+"dbVersion"+"_"+keggDBVersion+extension;
        
        // Placeholder; both branches below replace it.
        GraphDataLinker orgSpecMetabolicGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));

        // Cache miss: the graph is parsed from the organism's KGML folder and then exported, so
        // later runs take the import branch.
        if (!IOTools.filePresentInDirectory(organismSpecGraphFile,organismSpecGraphRepository)) {
            
            // KGML files are expected in a subfolder named after the organism code;
            // constructMetabolicGraph downloads it beforehand when absent.
            String organismFolder = this.getKGMLRepository()+PathwayinferenceConstants.PATH_SEPARATOR+organism;

            KGMLFilesParser currentMetabolicPathway = new KGMLFilesParser(organismFolder);
            currentMetabolicPathway.directed = directed;
            
            if (log) {
            	
            	currentMetabolicPathway.logFile = _logFile;
            }

            // default database and organism
            currentMetabolicPathway.setDatabase(new Database());
            // Empty Database and Organism objects are passed instead of database-backed ones.
            currentMetabolicPathway.setOrganism(new Organism());

            currentMetabolicPathway.allReactionsReversible = !keepIrreversibleReactions;
            // Only reactions are extracted from the KGML pathways.
            currentMetabolicPathway.objectsToExtract = "Reaction";

            // Each KGML pathway of the organism becomes a graph, and these are united into one.
            orgSpecMetabolicGDL = currentMetabolicPathway.collectAndUnitePathwayGDLs();

            GraphFlatFileExporter currentMetabolicGraphExporter = new GraphFlatFileExporter(orgSpecMetabolicGDL);
            currentMetabolicGraphExporter.directed = directed;
            currentMetabolicGraphExporter.setNodeAttributesToExport(allNodeAttribs);

            // The boolean argument is passed through unchanged to the exporter.
            currentMetabolicGraphExporter.exportToFile(organismSpecGraphRepository+
                    PathwayinferenceConstants.PATH_SEPARATOR+organismSpecGraphFile,false);

        }
        else {
            
        	// Cache hit: the stored graph is read with the same directedness and node attribute
        	// list used when it was written.
        	GraphFlatFileImporter currentGraphImporter = new GraphFlatFileImporter(organismSpecGraphRepository+
                    PathwayinferenceConstants.PATH_SEPARATOR+organismSpecGraphFile);
            currentGraphImporter.directed = directed;
            currentGraphImporter.setNodeAttributesToImport(allNodeAttribs);
            currentGraphImporter.parse();
            
            orgSpecMetabolicGDL = currentGraphImporter.getParsedGraphDataLinker();
        }

        return orgSpecMetabolicGDL;

    }

    /**
     * Builds metabolic graph for custom reactions. Custom reactions already
     * present in the given graph are skipped.
     * 
     * @param metabolicGDL
     * @return GraphDataLinker containing nodes and arcs for custom reactions
     */
    private GraphDataLinker buildMetabolicGraphFromCustomReactions(GraphDataLinker metabolicGDL) {

        // Holds the reaction and compound nodes of all custom reactions. Its data are collected in
        // d and attached only at the end.
        GraphDataLinker customReactionsGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("custom"));

        Data d = Data.newData(customReactionsGDL.getGraph().getIdentifier()+"_data");

        Reaction retrievedReaction = new Reaction();

        Node reactionNode;
        Node reverseReactionNode;
        Node compoundNode;

        String arc = "";
        String reverseArc = "";

        boolean rEduct = false;

        boolean duplicate = false;

        // A custom reaction is skipped when the given graph already has its node(s), so a reaction
        // already present from an organism is not added twice.
        for (String customReaction : super.getCustomReactions()) {

            duplicate = false;

            // In directed mode a reaction is stored as two nodes, id+">" and id+"<". If neither
            // exists, the else-if below still checks the bare identifier.
            if (directed
                    && (metabolicGDL.getGraph().hasNode(customReaction+">") || metabolicGDL.getGraph().hasNode(customReaction+"<"))) {

                duplicate = true;
            }
            else if (metabolicGDL.getGraph().hasNode(customReaction))
                duplicate = true;

            if (!duplicate) {

                // Database lookup by KEGG identifier. It relies on a current Hibernate session,
                // which constructMetabolicGraph opens when custom reactions are present and
                // handleTransaction is true.
                ReactionGetter reactionGetter = new ReactionGetter(customReaction, super.getDatabase());
                reactionGetter.fetchObjects();

                if (reactionGetter.getObjects().isEmpty()) {

                    System.err.println(MetabolicGraphConstructorKGML.class.getName()+" No reaction obtained in metabolic database" +
                            " for KEGG reaction identifier "+customReaction+".");

                    continue;
                }
                else if (reactionGetter.getObjects().size() > 1) {

                    System.err.println(MetabolicGraphConstructorKGML.class.getName()+" More than one reaction obtained in metabolic database" +
                            " for KEGG reaction identifier "+customReaction+". One reaction is chose randomly.");

                }

                // With several matches, the first element returned by the collection's iterator is
                // used.
                retrievedReaction = (Reaction) reactionGetter.getObjects().iterator().next();

                // adding reaction nodes (according to directedness)

                if (!directed) {

                    // Undirected: one node per reaction, named by its KEGG identifier.
                    // ExclusionAttribute holds the bare identifier so both directed twins map back
                    // to the same reaction.
                    customReactionsGDL.getGraph().addNode(retrievedReaction.getKeggId());

                    d.put(retrievedReaction.getKeggId(),"ObjectType","Reaction");
                    d.put(retrievedReaction.getKeggId(),"ExclusionAttribute", retrievedReaction.getKeggId());

                }
                else  {

                    // Directed: ">" is the forward node and "<" the reverse node; both carry the
                    // bare KEGG id as ExclusionAttribute.
                    customReactionsGDL.getGraph().addNode(retrievedReaction.getKeggId()+">");
                    customReactionsGDL.getGraph().addNode(retrievedReaction.getKeggId()+"<");

                    d.put(retrievedReaction.getKeggId()+">","ObjectType","Reaction");
                    d.put(retrievedReaction.getKeggId()+">","ExclusionAttribute", retrievedReaction.getKeggId());

                    d.put(retrievedReaction.getKeggId()+"<","ObjectType","Reaction");
                    d.put(retrievedReaction.getKeggId()+"<","ExclusionAttribute", retrievedReaction.getKeggId());

                }

                // adding compound nodes and edges/arcs

                for (ReactionVersusCompound reactionVersusCompound : retrievedReaction.getReactionVersusCompound()) {

                    rEduct = false;

                    // Compound nodes are shared across custom reactions and are only created the
                    // first time a compound is met.
                    if (!customReactionsGDL.getGraph().hasNode(reactionVersusCompound.getCompoundKeggId())) {

                        customReactionsGDL.getGraph().addNode(reactionVersusCompound.getCompoundKeggId());

                        d.put(reactionVersusCompound.getCompoundKeggId(),"ObjectType","Compound");
                        d.put(reactionVersusCompound.getCompoundKeggId(),"ExclusionAttribute", reactionVersusCompound.getCompoundKeggId());

                    }

                    // Undirected: each compound gets a pair of opposite arcs with the single
                    // reaction node, standing for one undirected edge.
                    if (!directed) {
                        
                    	reactionNode = customReactionsGDL.getGraph().getNode(retrievedReaction.getKeggId());
                    	rEduct = true;
                        reverseReactionNode = reactionNode;

                        compoundNode = customReactionsGDL.getGraph().getNode(reactionVersusCompound.getCompoundKeggId());

                        arc = compoundNode.getIdentifier()+"->"+reactionNode.getIdentifier();
                        reverseArc = reactionNode.getIdentifier()+"->"+compoundNode.getIdentifier();

                    }
                    else  {
                    	
                    	reactionNode = customReactionsGDL.getGraph().getNode(retrievedReaction.getKeggId()+">");
                    	reverseReactionNode = customReactionsGDL.getGraph().getNode(retrievedReaction.getKeggId()+"<");

                        compoundNode = customReactionsGDL.getGraph().getNode(reactionVersusCompound.getCompoundKeggId());

                        // Directed, side "L" (left of the equation): for R00001 and left compound
                        // C00001 this gives "C00001->R00001>" and "R00001<->C00001", so the
                        // compound feeds the forward node and is produced by the reverse node.
                        if (reactionVersusCompound.getSide().equals("L")) {

                            rEduct = true;

                            arc = compoundNode.getIdentifier()+"->"+reactionNode.getIdentifier();
                            reverseArc = reverseReactionNode.getIdentifier()+"->"+compoundNode.getIdentifier();

                        }
                        else {

                            // Right-side compounds are wired the other way: produced by the
                            // forward node and consumed by the reverse node.
                            arc = reactionNode.getIdentifier()+"->"+compoundNode.getIdentifier();
                            reverseArc = compoundNode.getIdentifier()+"->"+reverseReactionNode.getIdentifier();

                        }
                    }

                    // adding arc
                    if (!customReactionsGDL.getGraph().hasArc(arc)) {

                        // rEduct selects the endpoints so that the arc runs in the direction given
                        // in its identifier (undirected arcs are named as educt arcs).
                        if (rEduct)
                            customReactionsGDL.getGraph().addArc(arc, compoundNode, reactionNode);
                        else
                            customReactionsGDL.getGraph().addArc(arc, reactionNode, compoundNode);

                        // PublicId repeats the arc identifier. The hasArc check above stops a
                        // compound that is listed twice for a reaction from creating a second arc.
                        d.put(arc, "PublicId", arc);

                    }

                    // adding reverse arc
                    if (!customReactionsGDL.getGraph().hasArc(reverseArc)) {

                        // Endpoints are swapped from the forward case so each reverse arc also
                        // runs in the direction written in its identifier.
                        if (rEduct)
                            customReactionsGDL.getGraph().addArc(reverseArc,reverseReactionNode, compoundNode);
                        else
                            customReactionsGDL.getGraph().addArc(reverseArc, compoundNode, reverseReactionNode);

                        d.put(reverseArc,"PublicId",reverseArc);

                    }
                }
            }
        }

        // Attaching d after the loop makes it the linker's only Data, which later code reaches
        // through getDatas().get(0).
        customReactionsGDL.addData(d);

        return customReactionsGDL;

    }

    /**
     * Add attributes specified by user to nodes.
     */
    private void addAttributes() {

        // Holds database-derived annotations on the final graph; called inside the transaction
        // opened in constructMetabolicGraph.
        Compound compound = new Compound();
        CompoundGetter compoundGetter;
        Reaction reaction = new Reaction();
        Subreaction subreaction = new Subreaction();
        ReactionGetter reactionGetter;

        Vector<String> values = new Vector<String>();
        String obj = "";

        for (Node n : super.getMetabolicGraph().getGraph().getNodes()) {

            // The database key of every node is its ExclusionAttribute rather than its identifier,
            // so directed twins such as R00001> and R00001< both look up R00001.
            obj = (String) super.getMetabolicGraph().getDataAnnotation(n.getIdentifier(),"ExclusionAttribute");

            // Assumes every node carries an ObjectType annotation; any node that is not "Compound"
            // is handled as a reaction or RPAIR.
            if (super.getMetabolicGraph().getDataAnnotation(n.getIdentifier(),"ObjectType").equals("Compound")) {

                if (_setLabel || _setFormula) {

                    // A compound is only looked up when a label or formula is requested. A lookup
                    // with no result leaves the node unannotated.
                    compoundGetter = new CompoundGetter(obj, super.getDatabase());
                    compoundGetter.fetchObjects();

                    if (!compoundGetter.getObjects().isEmpty()) {

                        compound = (Compound) compoundGetter.getObjects().iterator().next();

                        if (_setLabel && compound.hasName())
                            super.getMetabolicGraph().getDatas().get(0).put(n.getIdentifier(),"Label", compound.getName());
						if (_setFormula && compound.hasFormula())
                            super.getMetabolicGraph().getDatas().get(0).put(n.getIdentifier(),"FORMULA",compound.getFormula());

                    }
                }
            }
            else {

                if (_setEquation || _setEc) {

                    reactionGetter = new ReactionGetter(obj, super.getDatabase());
                    reactionGetter.fetchObjects();

                    // A fresh vector per node, so nodes do not share one ECNumber collection.
                    values = new Vector<String>();

                    if (!reactionGetter.getObjects().isEmpty()) {

                        // In an RPAIR graph the lookup result is cast to Subreaction, and its EC
                        // numbers are gathered from every reaction linked to it. No Equation is
                        // set in this case.
                        if (super.getGraphType().equals("SubreactionGraph")) {

                            subreaction = (Subreaction) reactionGetter.getObjects().iterator().next();

                            if (_setEc) {

                                // An EC number shared by several linked reactions is added once
                                // per reaction, because the vector does not remove duplicates.
                                for (ReactionVersusSubreaction  reactionVersusSubreaction : subreaction.getReactionVersusSubreaction())
                                    for (Ecnumber ecNumber : reactionVersusSubreaction.getReaction().getEcnumbers())
                                        values.add(ecNumber.getEcNumber());

                                // ECNumber is set even when the vector is empty.
                                super.getMetabolicGraph().getDatas().get(0).put(n.getIdentifier(), "ECNumber", values);
                            }
                        }
                        else {

                            reaction = (Reaction) reactionGetter.getObjects().iterator().next();

                            if (_setEc) {
                                for (Ecnumber ecNumber : reaction.getEcnumbers())
                                    values.add(ecNumber.getEcNumber());

                                super.getMetabolicGraph().getDatas().get(0).put(n.getIdentifier(), "ECNumber", values);
                            }
                            if (_setEquation && reaction.hasEquation()) {

                                super.getMetabolicGraph().getDatas().get(0).put(n.getIdentifier(), "Equation", reaction.getEquation());
                            }
                        }
                    }
                }
                // Non-compound nodes get their ExclusionAttribute as label whether or not the
                // database lookup ran or found anything.
                if (_setLabel)
                    super.getMetabolicGraph().getDatas().get(0).put(n.getIdentifier(),"Label", obj);
            }
        }
    }

    /**
     * Initializes the set of attributes of interest of metabolic graphs with
     * default attributes to be extracted. The attributes are attributes to be
     * added to the constructed nodes. Depending on the graph type, additional
     * attributes are considered.
     */
    private void defaultAttribs() {

        // The set is replaced rather than cleared, so constructMetabolicGraph's non-empty check on
        // it passes for the defaults and addAttributes runs.
        super.setAttributes(new HashSet<String>());
        super.getAttributes().add("ObjectType");
        super.getAttributes().add("ExclusionAttribute");

        super.getAttributes().add("ENZYME");

        // The RPAIR-specific attributes are added only when the graph type was already set, which
        // the constructor ensures.
        if (super.getGraphType().equals("SubreactionGraph")) {

            super.getAttributes().add("Exclusion.Group");
            super.getAttributes().add("RPAIRS.Linkage.Type");
        }
    }

    /**
     * Initializes the ArrayList containing node attributes of flat file to
     * be stored in flat file to default attributes includes attributes
     * inherent (ObjectType, ExclusionAttribute) to the constructed metabolic
     * networks. Depending on the graph type, additional node attributes
     * are considered.
     */
    private void defaultNodeAttribs() {

        // Order of insertion is the order in which attributes are exported and imported.
        _nodeAttribs.add("ObjectType");
        _nodeAttribs.add("ExclusionAttribute");
        _nodeAttribs.add("ENZYME");

        // Exclusion.Group is needed only for RPAIR graph files; buildOrgSpecMetabolicGraph removes
        // it again for reaction graph files.
        if (super.getGraphType().equals("SubreactionGraph"))
            _nodeAttribs.add("Exclusion.Group");
    }

    /**
     * Initializes the ArrayList containing edge attributes to be stored in
     * flat file. Edge attributes are only considered for RPAIRS graphs.
     */
    private void defaultEdgeAttribs() {

        if (super.getGraphType().equals("SubreactionGraph"))
            _edgeAttribs.add("RPAIRS.Linkage.Type");
    }

    /**
     * Loads the mapping of reactions to RPairs from the RPair file.
     *
     * @return map of reaction identifiers to RPair identifier(s)
     */
    private HashMap<String,Object> loadReactionVersusSubreaction() {
    	
        // Reads the RPair file with a one-line header, reaction identifiers in column 0 and RPAIR
        // identifiers in column 1.
        TwoColumnHashMapParser parser = new TwoColumnHashMapParser(this.getRpairFile());
        parser.setHeaderLineNumber(1);
        parser.setKeyColumn(0);
        parser.setValueColumn(1);
        parser.verbose = true;

        // A reaction with several RPAIRs may map to a Set instead of a String;
        // constructMetabolicGraph handles both value types.
        return parser.parse();

    }

    @Override
    public void constructMetabolicGraph() {

        // The attribute flags such as _setLabel and _setEc are recomputed for each call before
        // they are used for the transaction decision.
        super.resetAttributeIndication();
        super.initAttributeIndication();

        GraphDataLinker metabolicRxnGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));
        Data d = Data.newData("Dummy");

        GraphDataLinker customReactionsGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("Dummy"));

        boolean graphExistsInDirectory = true;
        String graphFileName = "";

        File graphRepository = new File(_KGMLRepository+PathwayinferenceConstants.PATH_SEPARATOR
                +_graphSubRepository);

        Vector<String> organisms = new Vector<String>();
        String organismsString = "";

        String reaction_source = "";

        Date date = new Date();

        String extension = ".txt";

        HashSet<String> excludedRPairs = new HashSet<String>();

        // RPAIR cache files are stored without "ENZYME", unlike the per-organism reaction files,
        // which keep it and drop "Exclusion.Group".
        ArrayList<String> allNodeAttribs = (ArrayList<String>) _nodeAttribs.clone();

        allNodeAttribs.remove("ENZYME");

        // Empty keggPathwayVersion falls back to the built-in default; the result appears in cache
        // names and graph metadata.
        String keggDBVersion = KEGG_PATHWAY_VERSION;

        if (!this.keggPathwayVersion.equals(""))
            keggDBVersion = this.keggPathwayVersion;

        // transaction is only handled here if database access is required
        if (this.handleTransaction && (_setEc || _setEquation || _setFormula || _setLabel || !super.getCustomReactions().isEmpty()))
            _handleTransactionInternally = true;

        // A missing cache directory is created; an existing one that cannot be written or read
        // ends the JVM with status -1.
        if (!graphRepository.exists())
            graphRepository.mkdirs();
        else if (!graphRepository.canWrite()) {

            System.err.println(MetabolicGraphConstructorKGML.class.getName()+" No permission to write into graph repository "
                    +graphRepository.getPath()+"!");

            System.exit(-1);
        }
        else if (!graphRepository.canRead()) {

            System.err.println(MetabolicGraphConstructorKGML.class.getName()+" No permission to read from graph repository "
                    +graphRepository.getPath()+"!");

            System.exit(-1);
        }

        // With neither organisms nor custom reactions there is nothing to build, so the process
        // exits.
        if (super.getCustomReactions().isEmpty() && super.getOrganisms().isEmpty()) {

            System.err.println(MetabolicGraphConstructorKGML.class.getName()+" KEGG organisms or custom reactions or both"
                    +" have to be specified in order to construct a graph from KEGG PATHWAY!");

            System.exit(-1);
        }

        // RPAIR graphs need the RPair file for conversion and filtering, and the reaction-specific
        // RPAIR type is rejected.
        if (super.getGraphType().equals("SubreactionGraph")) {
            if (this.getRpairFile().equals("")) {

                System.err.println(MetabolicGraphConstructorKGML.class.getName()+" RPair file needs to be set"
                        +" in order to construct an RPAIR graph!");

                System.exit(-1);
            }
        }
        else if (super.getGraphType().equals("ReactionSpecificSubreactionGraph")) {

            System.err.println(MetabolicGraphConstructorKGML.class.getName()+" Reaction-specific RPAIR graph construction is not supported!");

            System.exit(-1);
        }

        // Every organism's KGML folder is fetched before any graph work, so later parsing can
        // assume it exists.
        for (String organismCode : super.getOrganisms()) {

            // downloading of KGML files if not yet present in repository
            if (!IOTools.folderPresentInDirectory(organismCode, _KGMLRepository)) {

                KeggOrganismMetabolicPathwayKGMLFileDownLoader fileDownLoader = new KeggOrganismMetabolicPathwayKGMLFileDownLoader(
                        organismCode, _KGMLRepository);

                fileDownLoader.fetchMetabolicKGMLFiles();

            }

            // A single missing RPAIR cache file makes all organisms be rebuilt from KGML. For
            // other graph types the flag stays true but the cached branch also needs
            // SubreactionGraph.
            if (super.getGraphType().equals("SubreactionGraph")) {

                // For example
                // "rme_directed_true_withIrreversible_false_dbVersion_46.0_rpair_true.txt"; it
                // must match the name used when the graph is stored below.
                graphFileName = organismCode+"_"+DIRECTED+"_"+directed+"_"+IRREVERSIBLE_KEPT+"_"+keepIrreversibleReactions
                        +"_"+"dbVersion"+"_"+keggDBVersion+"_"+RPAIR+"_"+"true"+extension;

                if (!IOTools.filePresentInDirectory(graphFileName,graphRepository.getPath())) {

                    graphExistsInDirectory = false;

                }
            }
        }

        try {

            // The transaction spans custom reaction lookups and addAttributes, so all database
            // reads share one session.
            if (_handleTransactionInternally)
                InitSessionFactory.getInstance().getCurrentSession().beginTransaction();

            // RPAIRS graphs of all organisms are present in graph repository
            if (graphExistsInDirectory && super.getGraphType().equals("SubreactionGraph") && !super.getOrganisms().isEmpty()) {

                if (graphExistsInDirectory) {

                    // ************************************************************************************************************
                    System.out.println(MetabolicGraphConstructorKGML.class.getName()+" Reading in RPAIRS graph in KGML repository.");

                    // Starts with an empty linker that has one Data, which each organism's
                    // imported graph is merged into.
                    metabolicRxnGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("organism-specific_graph"));

                    d = Data.newData(metabolicRxnGDL.getGraph().getIdentifier()+"_data");
                    metabolicRxnGDL.addData(d);

                    for (String organismCode : super.getOrganisms()) {

                        graphFileName = organismCode+"_"+DIRECTED+"_"+directed+"_"+IRREVERSIBLE_KEPT+"_"+keepIrreversibleReactions
                                +"_"+"dbVersion"+"_"+keggDBVersion+"_"+RPAIR+"_"+"true"+extension;

                        GraphFlatFileImporter graphFileImporter = new GraphFlatFileImporter(graphRepository+
                                PathwayinferenceConstants.PATH_SEPARATOR+graphFileName);

                        graphFileImporter.setNodeAttributesToImport(allNodeAttribs);
                        graphFileImporter.setEdgeAttributesToImport(_edgeAttribs);
                        graphFileImporter.directed = directed;

                        graphFileImporter.parse();

                        // Merging into the growing union gives one graph in which shared reactions
                        // and compounds appear once.
                        metabolicRxnGDL = BranoTix.unionGraphDataLinkerWithCollectionMerging(graphFileImporter.getParsedGraphDataLinker(), metabolicRxnGDL);
                    }

                    if (!super.getCustomReactions().isEmpty()) {

                        // The custom graph is built against the RPAIR union, which has RPAIR
                        // nodes, so its duplicate check compares custom reaction ids with RPAIR
                        // nodes.
                        customReactionsGDL = this.buildMetabolicGraphFromCustomReactions(metabolicRxnGDL);

                        // custom reactions given as KEGG reaction identifiers are converted into RPairs
                        if ((super.getCustomReactions().iterator().next()).matches("^R[\\d]{5}")) {

                            ReactionToSubreactionGraphConverter converter = new ReactionToSubreactionGraphConverter(
                                    customReactionsGDL, _rpairFile, "ExclusionAttribute",
                                    (HashSet<String>) super.getFilter().getSubreactionClasses());
                            converter.directed = directed;
                            converter.setRemovedCompounds(super.getFilter().getExcludedCompounds());
                            converter.convert();

                            customReactionsGDL = converter.getConvertedMetabolicGraph();

                        }

                        super.setMetabolicGraph(BranoTix.unionGraphDataLinkerWithCollectionMerging(customReactionsGDL,
                                metabolicRxnGDL));
                    }
                    else
                        super.setMetabolicGraph(metabolicRxnGDL);

                    // A subreaction class set of exactly five entries is treated like an empty
                    // one, so no class filtering is applied for it.
                    if (!super.getFilter().getExcludedCompounds().isEmpty()
                            || !super.getFilter().getExcludedReactions().isEmpty()
                            || (!super.getFilter().getSubreactionClasses().isEmpty()
                                    && super.getFilter().getSubreactionClasses().size() != 5)) {

                        if (!super.getFilter().getExcludedReactions().isEmpty()) {

                            // investigate if given reactions are present in RPair list. If yes, corresponding RPAIR identifiers
                            // are added to the list of reactions to be filtered.
                            HashMap<String,Object> listedRPairs = this.loadReactionVersusSubreaction();

                            for (String excludedReactionIdentifier : super.getFilter().getExcludedReactions()) {

                                if (listedRPairs.containsKey(excludedReactionIdentifier)) {

                                    // The mapped value is a single RPAIR id or a Set of them, and
                                    // both kinds are collected.
                                    if (listedRPairs.get(excludedReactionIdentifier) instanceof String)
                                        excludedRPairs.add((listedRPairs.get(excludedReactionIdentifier)).toString());
                                    else if (listedRPairs.get(excludedReactionIdentifier) instanceof Set)
                                        excludedRPairs.addAll((Set<String>)listedRPairs.get(excludedReactionIdentifier));

                                }
                                else
                                    System.err.println(MetabolicGraphConstructorKGML.class.getName()+
                                            " No RPair present in RPair list for reaction to exclude "+excludedReactionIdentifier+".");
                            }

                            // The filter's excluded reactions are replaced by the RPAIR ids, so
                            // reactions without an RPAIR entry are no longer excluded, and the
                            // filter's state is changed for any later use.
                            super.getFilter().setExcludedReactions(excludedRPairs);
                        }

                        if (!super.getFilter().getSubreactionClasses().isEmpty()&& super.getFilter().getSubreactionClasses().size() != 5) {
                            // Class filtering reads the RPair file through the filter itself.
                            super.getFilter().filterRPairClasses = true;
                            super.getFilter().rpairListLocation = this.getRpairFile();
                        }

                        super.getFilter().directed = directed;

                        super.getFilter().filter(super.getMetabolicGraph());

                        // The filter result replaces the stored graph.
                        super.setMetabolicGraph((GraphDataLinker) super.getFilter().getObject());

                    }
                }
            }
            else {

                // METABOLIC GRAPH CONSTRUCTION from KGML files
                // ************************************************************************************************************

                if (!super.getOrganisms().isEmpty()) {

                    // Fresh union target with one Data, as in the cached branch.
                    metabolicRxnGDL = GraphDataLinker.newGraphDataLinker(Graph.newGraph("organism-specific_graph"));

                    d = Data.newData(metabolicRxnGDL.getGraph().getIdentifier()+"_data");
                    metabolicRxnGDL.addData(d);

                    // for given organisms, the corresponding graph is built or imported from
                    // corresponding directory
                    for (String organismCode : super.getOrganisms()) {

                        // add nodes and edges to the global metabolic graph
                        metabolicRxnGDL = BranoTix.unionGraphDataLinkerWithCollectionMerging(
                                this.buildOrgSpecMetabolicGraph(organismCode), metabolicRxnGDL);

                    }

                    // if custom reactions added to existing GDL
                    if (!super.getCustomReactions().isEmpty()) {

                        // Compared against the reaction-level union, so custom reactions already
                        // in an organism's network are skipped.
                        customReactionsGDL = this.buildMetabolicGraphFromCustomReactions(metabolicRxnGDL);

                        super.setMetabolicGraph(BranoTix.unionGraphDataLinkerWithCollectionMerging(customReactionsGDL,metabolicRxnGDL));
                    }
                    else
                        super.setMetabolicGraph(metabolicRxnGDL);
                }
                else {

                    // Custom reactions only: the empty placeholder serves as the comparison graph,
                    // so no reaction is treated as a duplicate.
                    customReactionsGDL = this.buildMetabolicGraphFromCustomReactions(customReactionsGDL);

                    super.setMetabolicGraph(customReactionsGDL);
                }

                // Here filtering runs on the reaction-level graph, before any RPAIR conversion, so
                // excluded reactions are removed by their own identifiers.
                if (!super.getFilter().getExcludedCompounds().isEmpty() || !super.getFilter().getExcludedReactions().isEmpty()) {

                    super.getFilter().directed = directed;

                    super.getFilter().filter(super.getMetabolicGraph());

                    super.setMetabolicGraph((GraphDataLinker) super.getFilter().getObject());
                }

                if (super.getGraphType().equals("SubreactionGraph")) {

                    // Reaction nodes are mapped to RPAIRs through their ExclusionAttribute,
                    // restricted to the chosen subreaction classes and without the excluded
                    // compounds.
                    ReactionToSubreactionGraphConverter converter = new ReactionToSubreactionGraphConverter(
                            super.getMetabolicGraph(), _rpairFile, "ExclusionAttribute",
                            (HashSet<String>) super.getFilter().getSubreactionClasses());
                    converter.directed = directed;
                    converter.setRemovedCompounds(super.getFilter().getExcludedCompounds());
                    converter.convert();

                    super.setMetabolicGraph(converter.getConvertedMetabolicGraph());

                    // unfiltered RPAIRS graph of a single organism is stored in the graph repository
                    if (super.getFilter().getExcludedCompounds().isEmpty()
                            && super.getFilter().getExcludedReactions().isEmpty()
                            && (super.getFilter().getSubreactionClasses().size() == 5
                                    || super.getFilter().getSubreactionClasses().isEmpty())
                            && super.getOrganisms().size() == 1 && super.getCustomReactions().isEmpty()) {

                        graphFileName = super.getOrganisms().iterator().next()+"_"+DIRECTED+"_"+directed+"_"+IRREVERSIBLE_KEPT+"_"
                                +keepIrreversibleReactions+"_"+"dbVersion"+"_"+keggDBVersion+"_"+RPAIR+"_"+"true"+extension;

                        GraphFlatFileExporter graphFileExporter = new GraphFlatFileExporter(super.getMetabolicGraph());
                        graphFileExporter.directed = directed;
                        graphFileExporter.setNodeAttributesToExport(allNodeAttribs);
                        graphFileExporter.setEdgeAttributesToExport(_edgeAttribs);

                        graphFileExporter.exportToFile(graphRepository+PathwayinferenceConstants.PATH_SEPARATOR+graphFileName,
                                false);
                    }
                }
            }

            // With the default attribute set this is always entered; addAttributes then checks
            // each individual flag.
            if (!super.getAttributes().isEmpty()) {

                this.addAttributes();
            }

            // Commit is reached only without an exception. On a HibernateException or
            // RuntimeException the trace is printed, the transaction is rolled back, the exception
            // is rethrown, and the session factory is still closed in finally.
            if (_handleTransactionInternally)
                InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();

        }
        catch (HibernateException e) {

            // Both exception types are printed, rolled back and rethrown unchanged, so callers
            // still see the failure.
            e.printStackTrace();
            this.rollbackTransaction();
            throw e;
        }
        catch (RuntimeException e) {

            e.printStackTrace();
            this.rollbackTransaction();
            throw e;
        }
        finally {

            // The whole session factory is closed after internal use, so later database access
            // would need a new one.
            if (_handleTransactionInternally)
                InitSessionFactory.close();
        }

        // final graph characteristics
        // ************************************************************************************************************ //
        super.getMetabolicGraph().getDatas().get(0).put(super.getMetabolicGraph().getGraph().getIdentifier(), "dbVersion", keggDBVersion);

        // For the defaults this gives "DB:KEGG PATHWAY VS:46.0".
        super.getMetabolicGraph().getDatas().get(0).put(super.getMetabolicGraph().getGraph().getIdentifier(), "Database",
                "DB:"+super.getDatabase()+" "+"VS"+":"+keggDBVersion);

        for (String organismCode : super.getOrganisms())
            organisms.add(organismCode);

        super.getMetabolicGraph().getDatas().get(0).put(super.getMetabolicGraph().getGraph().getIdentifier(), "ORG", organisms);

        // The variable is reused to collect the custom reaction identifiers.
        organisms = new Vector<String>();

        for (String organismCode : super.getCustomReactions())
            organisms.add(organismCode);

        super.getMetabolicGraph().getDatas().get(0).put(super.getMetabolicGraph().getGraph().getIdentifier(),"CustomReactions",organisms);

        super.getMetabolicGraph().getDatas().get(0).put(super.getMetabolicGraph().getGraph().getIdentifier(), "nodes", super.getMetabolicGraph().getGraph().getNumNodes());
        super.getMetabolicGraph().getDatas().get(0).put(super.getMetabolicGraph().getGraph().getIdentifier(), "arcs", super.getMetabolicGraph().getGraph().getNumArcs());

        // Source text: "custom" with no organisms, "custom and [rme]" with both, "[rme]" with
        // organisms only.
        if (!super.getCustomReactions().isEmpty() && super.getOrganisms().isEmpty()) {

            reaction_source = "custom";
        }
        else if (!super.getCustomReactions().isEmpty() && !super.getOrganisms().isEmpty()) {

            reaction_source = "custom and "+super.getOrganisms().toString();
        }
        else
            reaction_source = super.getOrganisms().toString();

        // Builds a multi-line comment whose lines each begin with "; ".
        organismsString = "; "+date.toString()+"\n";
        organismsString += "; Metabolic network has been created from "+super.getDatabase()+" "+keggDBVersion+".\n";
        organismsString += "; Reactions have been taken from: "+reaction_source+"\n";

        organismsString += "; Graph has "+super.getMetabolicGraph().getGraph().getNumNodes()+" nodes and ";

        if (directed)
            organismsString += super.getMetabolicGraph().getGraph().getNumArcs()+" arcs.\n";
        else
            organismsString += (super.getMetabolicGraph().getGraph().getNumArcs())/2+" edges.\n";

        if (directed)
            organismsString += "; Graph is directed.\n";
        else
            organismsString += "; Graph is undirected.\n";

        if (keepIrreversibleReactions)
            organismsString += "; Graph keeps irreversible reactions.\n";
        else
            organismsString += "; Irreversible reactions were converted into reversible ones.\n";

        // Unlike the other metadata, the comment is keyed by the Data identifier rather than the
        // graph identifier.
        super.getMetabolicGraph().getDatas().get(0).put(super.getMetabolicGraph().getDatas().get(0).getIdentifier(),
                "Comment",organismsString);
    }

    /**
     * Rolls back the internally handled transaction if it is still active.
     */
    private void rollbackTransaction() {

        // Rolls back only a transaction opened by this class that is still active, so an already
        // finished or external transaction is left alone.
        if (_handleTransactionInternally
                && InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
            InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
    }

    /**
     * @param metabolicGraphRepository the KGML repository to set
     */
    public void setKGMLRepository(String metabolicGraphRepository) {

        // Does not recompute _logFile, which the constructor derived from the repository passed to
        // it.
        this._KGMLRepository = metabolicGraphRepository;
    }

    /**
     * @return Location of the KGML repository
     */
    public String getKGMLRepository() {
        return _KGMLRepository;
    }

    /**
     * @param rpairFile
     */
    public void setRpairFile(String rpairFile) {

        // Must be set before constructMetabolicGraph when the graph type is SubreactionGraph.
        this._rpairFile = rpairFile;
    }

    /**
     * @return the rpair file
     */
    public String getRpairFile() {
        return _rpairFile;
    }

    /**
     * Example run: builds a directed RPAIR graph for organism "rme" from a local repository and
     * RPair file, then prints the node count and the elapsed milliseconds.
     */
    public static void main(String[] args) {

        Long currentTime = System.currentTimeMillis();

        String rpairFile = "Data/rpairs.tab";
        String repository = "/Users/jdoe/Documents/Data/KEGG/organisms";

        // Directedness and organisms are set after construction but before
        // constructMetabolicGraph, which reads them.
        MetabolicGraphConstructorKGML metabolicGraphConstructor = new MetabolicGraphConstructorKGML(repository,"SubreactionGraph");

        metabolicGraphConstructor.directed = true;

        metabolicGraphConstructor.getOrganisms().add("rme");

        metabolicGraphConstructor.setRpairFile(rpairFile);

        // The first run builds from KGML and caches the unfiltered single-organism RPAIR graph; a
        // later run with the same settings imports that file instead.
        metabolicGraphConstructor.constructMetabolicGraph();

        System.out.println(metabolicGraphConstructor.getMetabolicGraph().getGraph().getNumNodes());

        Long now = System.currentTimeMillis();

        System.out.println("Construction time: "+(now.longValue()-currentTime.longValue())+" ms");
    }
}
