/*
 * Turns an annotated aMAZE pathway graph into a Pathway of persistence objects and stores it
 * through committers. The constructor prefixes the name and renames the graph.
 * assemblePathwayObject visits every node marked as a reaction and builds one PathwayStep per
 * reaction through assemblePathwayStep, which also records neighbouring reaction ids in maps keyed
 * by reaction id. A second pass then links each step to its predecessor and successor steps
 * through those maps, so every step must exist before linking. committPathway assembles on demand,
 * then commits database, organism and pathway in that order, and main runs the whole flow inside
 * one Hibernate transaction.
 */
package be.ac.valtevel.bigre.metabolicdatabase.parse;

import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.DatabaseCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.OrganismCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PathwayCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDatabaseConstants;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.DataLoadingHelper;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.metabolicdatabase.util.MetabolicDBObjectPrinter;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.hibernate.HibernateException;

public class AmazePathwaysParser
{
    /**
     * Graph whose nodes are compounds and reactions: a reaction's graph predecessors are read as
     * its educts and its successors as its products.
     */
    private GraphDataLinker _amazePathway;
    private Pathway _pathwayObject;
    private Organism _organism;
    /**
     * Filled by assemblePathwayStep and read in the linking pass of assemblePathwayObject to turn
     * reaction ids into steps.
     */
    private HashMap<String,PathwayStep> _reactionIdVsPathwayStep;
    /**
     * Reaction ids two hops upstream: reactions that produce any educt of the key reaction.
     */
    private HashMap<String,Set<String>> _reactionVsPredecessors;
    /**
     * Reaction ids two hops downstream: reactions that consume any product of the key reaction.
     */
    private HashMap<String,Set<String>> _reactionVsSuccessors;
    /**
     * Set by assemblePathwayObject so that committPathway builds the steps only when they were not
     * built yet.
     */
    private boolean _pathwayAssembled = false;
    /**
     * Marker compared against a lone synonym entry so that it is not stored as a real synonym.
     */
    public static String UNKNOWN = "NA";
    public static String dbLocation = "localhost";
    public static String dbName = "testdb";
    public static String dbOwner = "metabolic";
    public static String password = "metabolic";

    
    /**
     * Every ".gdl" is removed and the prefix added, so "AlanineBiosynthesis-Ecoli.gdl" becomes
     * "aMAZE_AlanineBiosynthesis-Ecoli", which names both the graph and the Pathway.
     */
    public AmazePathwaysParser(GraphDataLinker amazePathway, String pathwayName, Organism organism)
    {
        pathwayName = pathwayName.replace(".gdl", "");
        pathwayName = "aMAZE_"+pathwayName;
        amazePathway.getGraph().setIdentifier(pathwayName);
        this.setAmazePathway(amazePathway);
        _organism = organism;
        this.setPathwayObject(new Pathway());
        this.getPathwayObject().setName(pathwayName);
        // The maps start empty and are only filled during assembly.
        _reactionIdVsPathwayStep = new HashMap<String,PathwayStep>();
        _reactionVsPredecessors = new HashMap<String,Set<String>>();
        _reactionVsSuccessors = new HashMap<String,Set<String>>();
    }
    
    
    
    
    
    /**
     * Builds a new Compound for each call, so the same compound id seen from two reactions yields
     * two separate objects; each annotation is optional and its field stays unset when absent.
     */
    private Compound assembleCompound(String compoundId)
    {
        Vector<String> synonymVector = new Vector<String>();
        Vector<String> nameVector = new Vector<String>();
        Compound compound = new Compound();
        compound.setKeggId(compoundId);
        if(this.getAmazePathway().hasDataAnnotation(compoundId, "Label"))
        {
            nameVector = DiverseTools.getVectorFromParsedArrayObject(this.getAmazePathway().getDataAnnotation(compoundId, "Label"));
            // Only the first Label entry becomes the name.
            compound.setName(nameVector.get(0));
        }
        if(this.getAmazePathway().hasDataAnnotation(compoundId, "Names"))
        {
            Set<String> synonyms = new HashSet<String>();
            synonymVector = DiverseTools.getVectorFromParsedArrayObject(this.getAmazePathway().getDataAnnotation(compoundId, "Names"));
            // if there is an unknown synonym, do not add it to the list
            if(synonymVector.size() == 1 && synonymVector.get(0).equals(UNKNOWN))
                synonymVector.remove(0);
            // The set drops duplicate synonyms before they are joined into one string; the marker
            // is removed only when it is the sole entry.
            synonyms.addAll(synonymVector);
            compound.setSynonyms(DataLoadingHelper.setToString(synonyms));
        }
        
        if(this.getAmazePathway().hasDataAnnotation(compoundId, "Formula"))
            compound.setFormula((String) this.getAmazePathway().getDataAnnotation(compoundId, "Formula"));        
        
        return(compound);
    }
    
    /**
     * Builds the reaction, its left and right compound links, EC numbers and polypeptides, wraps
     * them in one step, and records the step and its neighbouring reaction ids in the maps.
     */
    private PathwayStep assemblePathwayStep(String reactionId)
    {
        Set<Node> educts = this.getAmazePathway().getGraph().getPredecessors(this.getAmazePathway().getGraph().getNode(reactionId));
        Set<Node> products =  this.getAmazePathway().getGraph().getSuccessors(this.getAmazePathway().getGraph().getNode(reactionId));
        Set<Bioentity> mainCompounds = new HashSet<Bioentity>();
        // Neighbours cover both educts and products; only those annotated as BioIntermediate
        // become main compounds of the step.
        Set<Node> compounds = this.getAmazePathway().getGraph().getNeighbors(this.getAmazePathway().getGraph().getNode(reactionId));
        ReactionVersusCompound rvC = new ReactionVersusCompound();
        Set<ReactionVersusCompound> rvCSet = new HashSet<ReactionVersusCompound>();
        Set<String> predecessorReactions = new HashSet<String>();
        Set<String> successorReactions = new HashSet<String>();
        String equationLeftSide = "";
        String equationRightSide = "";
        
        //set main compounds of the pathway
        for(Node compound: compounds)
        {
            // Checking for the annotation first keeps nodes without a status out of the
            // comparison.
            if(this.getAmazePathway().hasDataAnnotation(compound.getIdentifier(), "CompoundStatus"))
            {
                if(this.getAmazePathway().getDataAnnotation(compound.getIdentifier(), "CompoundStatus").equals("BioIntermediate"))
                    mainCompounds.add(this.assembleCompound(compound.getIdentifier()));
            }
        }
        Reaction reaction = new Reaction();
        reaction.setKeggId(reactionId);
        // The reaction equation comes from the Label annotation, while the step equation is built
        // below from the compound identifiers.
        reaction.setEquation((String) this.getAmazePathway().getDataAnnotation(reactionId, "Label"));
        for(Node educt: educts)
        {
            rvC = new ReactionVersusCompound();
            rvC.setCompound(this.assembleCompound(educt.getIdentifier()));
            rvC.setReaction(reaction);
            rvC.setSide("L");
            rvCSet.add(rvC);
            equationLeftSide += educt.getIdentifier()+" + ";
            // If educt C5 is produced by reaction R1, then R1 becomes a predecessor of this
            // reaction.
            for(Node predReaction:this.getAmazePathway().getGraph().getPredecessors(educt))
            {
                predecessorReactions.add(predReaction.getIdentifier());
            }
        }
        // "C1 + C2 + " is cut before its last '+' to "C1 + C2 " and trimmed to "C1 + C2"; a
        // reaction without educts keeps an empty side.
        if(equationLeftSide.endsWith(" + "))
            equationLeftSide = equationLeftSide.substring(0, equationLeftSide.lastIndexOf("+")).trim();
        for(Node product: products)
        {
            rvC = new ReactionVersusCompound();
            rvC.setCompound(this.assembleCompound(product.getIdentifier()));
            rvC.setReaction(reaction);
            rvC.setSide("R");
            rvCSet.add(rvC);
            equationRightSide += product.getIdentifier()+" + ";
            for(Node sucReaction:this.getAmazePathway().getGraph().getSuccessors(product))
            {
                successorReactions.add(sucReaction.getIdentifier());
            }
        }
        if(equationRightSide.endsWith(" + "))
            equationRightSide = equationRightSide.substring(0, equationRightSide.lastIndexOf("+")).trim();
        reaction.getReactionVersusCompound().addAll(rvCSet);
        
        Vector<String> ecNumbers = new Vector<String>();
        Set<Ecnumber> ecNumberObjects = new HashSet<Ecnumber>();
        // Each EC number gets a new Ecnumber object that points back to this reaction; the set is
        // kept so that polypeptides can be linked to the same objects below.
        if(this.getAmazePathway().hasDataAnnotation(reactionId, "ECNumber"))
        {
            ecNumbers = DiverseTools.getVectorFromParsedArrayObject(this.getAmazePathway().getDataAnnotation(reactionId, "ECNumber"));
            for(String ecNumber:ecNumbers)
            {
                Ecnumber ec = new Ecnumber();
                ec.setEcNumber(ecNumber);
                ec.getReactions().add(reaction);
                ecNumberObjects.add(ec);
            }
            reaction.getEcnumbers().addAll(ecNumberObjects);
        }
        Vector<String> geneNames = new Vector<String>();
        // Without a Gene annotation the list stays empty and the reaction gets no polypeptides.
        if(this.getAmazePathway().hasDataAnnotation(reactionId, "Gene"))
            geneNames = DiverseTools.getVectorFromParsedArrayObject(this.getAmazePathway().getDataAnnotation(reactionId, "Gene"));
        for(String geneName:geneNames)
        {
            // The organism's synonyms are passed along with each gene name to build the
            // polypeptide.
            reaction.getPolypeptides().add(MetabolicDBHelperTools.getGeneInfoFromKEGGHTML(geneName, this._organism.getSynonyms()));
        }
        PathwayStep step = new PathwayStep();
        // The step and the reaction share the same polypeptide objects.
        step.getPolypeptides().addAll(reaction.getPolypeptides());
        step.getReactions().add(reaction);
        step.setDirection(MetabolicDatabaseConstants.METABOLICDB_UNKNOWN_DIRECTIONALITY);
        step.setMainCompounds(mainCompounds);
        // For reaction R1 in pathway aMAZE_X the name reads "pathwayStep_R1_direction_" followed
        // by the direction constant and "_pathway_aMAZE_X".
        step.setName("pathwayStep_"+reactionId+"_direction_"+step.getDirection()+"_pathway_"+this.getPathwayObject().getName());
        step.setLocation("unknown");
        step.setEquation(equationLeftSide+" <-> "+equationRightSide);
        // The cast relies on every entry being a Polypeptide; each one gets back links to the
        // reaction, the step and the EC numbers.
        for(Bioentity polypep:reaction.getPolypeptides())
        {
            ((Polypeptide)polypep).getReactions().add(reaction);
            ((Polypeptide)polypep).getPathwaySteps().add(step);
            ((Polypeptide)polypep).getEcnumbers().addAll(ecNumberObjects);
        }
        for(Ecnumber ecObj: ecNumberObjects)
            ecObj.getPolypeptides().addAll(reaction.getPolypeptides());
        reaction.getPathwaySteps().add(step);
        // A second call for the same reaction id replaces the stored step and neighbour sets.
        _reactionIdVsPathwayStep.put(reactionId, step);
        _reactionVsPredecessors.put(reactionId, predecessorReactions);
        _reactionVsSuccessors.put(reactionId, successorReactions);
        return(step);
    }
    
    /**
     * Building all steps first and linking them afterwards is required, because a step's
     * neighbours may appear later in node order.
     */
    public void assemblePathwayObject()
    {
        PathwayStep step = new PathwayStep();
        String reactionId = "";
        for(Node node:this.getAmazePathway().getGraph().getNodes())
        {
            if(this.getAmazePathway().getDataAnnotation(node.getIdentifier(), "ObjectType").equals("Reaction"))
            {
                this.getPathwayObject().getPathwaySteps().add(this.assemblePathwayStep(node.getIdentifier()));
            }
        }
        // Runs only after every reaction node has its step in _reactionIdVsPathwayStep.
        for(Transformation stepT:this.getPathwayObject().getPathwaySteps())
        {
            step = (PathwayStep) stepT;
            // assemblePathwayStep puts exactly one reaction in each step, so the first element
            // identifies the step's map entries.
            reactionId = ((Reaction)(step.getReactions().iterator().next())).getKeggId();
            for(String predReaction:this._reactionVsPredecessors.get(reactionId))
            {
                step.getPredeccessorSteps().add(this._reactionIdVsPathwayStep.get(predReaction));
            }
            for(String sucReaction:this._reactionVsSuccessors.get(reactionId))
            {
                step.getSuccessorSteps().add(this._reactionIdVsPathwayStep.get(sucReaction));
            }
        }
        _pathwayAssembled = true;
    }
    
    public void printPathwayObject()
    {
        MetabolicDBObjectPrinter.printPathway(this.getPathwayObject());
    }
    
    
    /**
     * Commits the database and the organism first, so that the pathway committer receives their
     * persistent instances instead of the new ones.
     */
    public void committPathway()
    {
        if(!this._pathwayAssembled)
        this.assemblePathwayObject();
        boolean success = false;
        // first add database info. the pathway and the bioentities are directely associated
        Committer committer = null;
        Database db = new Database();
        db.setName("aMAZE");
        db.setSynonyms("amaze\tAMAZE");
        db.setUrl("no longer maintained");
        db.setVersion("2006");
        // Links are set in both directions between database and organism and from the pathway to
        // both before anything is committed.
        db.getOrganisms().add(_organism);
        _organism.getDatabases().add(db);
        this.getPathwayObject().getDatabases().add(db);
        this.getPathwayObject().getOrganisms().add(_organism);
        committer = new DatabaseCommitter(db);
        // The results of the first two commits are overwritten, so only the pathway commit decides
        // which message is printed.
        success = committer.commit();
        // Replaces the local object with the instance the committer reports as persistent.
        db = (Database) committer.getPersistentMetabolicDBObject();
        committer = new OrganismCommitter(_organism);
        success = committer.commit();
        _organism = (Organism) committer.getPersistentMetabolicDBObject();
        committer = new PathwayCommitter(this.getPathwayObject());
        //add database
        committer.setDatabase(db);
        // add organism
        committer.setOrganism(_organism);
        success = committer.commit();
        if(success)
        {
            System.out.println("Successfully committed pathway "+this.getPathwayObject().getName()+"!");
        }
        else
            System.out.println("Committing of pathway "+this.getPathwayObject().getName()+" failed!");
    }
    
    public void setAmazePathway(GraphDataLinker amazePathway)
    {
        this._amazePathway = amazePathway;
    }
    public GraphDataLinker getAmazePathway()
    {
        return(this._amazePathway);
    }
    public void setPathwayObject(Pathway pathwayObject)
    {
        this._pathwayObject = pathwayObject;
    }
    
    public Pathway getPathwayObject()
    {
        return(this._pathwayObject);
    }

    
    // testing
    public static void main(String[] args)
    {
        // When true, the code opens a transaction before parsing, commits it after storing, and
        // closes the session factory at the end.
        boolean openSession = true;
        try
        {
            if(openSession)
                InitSessionFactory.getInstance(AmazePathwaysParser.dbLocation, AmazePathwaysParser.dbName, AmazePathwaysParser.dbOwner, AmazePathwaysParser.password).getCurrentSession().beginTransaction();
            String pathwayLocation = "/Users/jdoe/Documents/dev_workspace/be.ac.valtevel.scmbb.core.www/data/annotated_metabolic_pathways/aMAZE_Pathways/aMAZE_annotated_Ecoli_pathways/";
            String pathwayName = "AlanineBiosynthesis-Ecoli.gdl";
            Organism org1 = new Organism();
            org1.setName("Escherichia coli K-12 MG1655");
            org1.setSynonyms("eco");
            org1.setTaxonomicClassification
            ("cellular_organisms;_Bacteria;_Proteobacteria;_Gammaproteobacteria;_Enterobacteriales;_Enterobacteriaceae;_Escherichia;_Escherichia_coli");
            
            // Loads the annotated graph file that the parser converts.
            GraphDataLinker pathway = GraphDataLinker.newGraphDataLinker(pathwayLocation+pathwayName);
            AmazePathwaysParser parser = new AmazePathwaysParser(pathway, pathwayName, org1);
            // Assembling here sets the flag, so committPathway does not build the steps a second
            // time.
            parser.assemblePathwayObject();
            
            parser.printPathwayObject();
            parser.committPathway();
            // The transaction is committed only when parsing and committing finished without an
            // exception.
            if(openSession)            
                InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
        }
        catch(HibernateException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The factory is closed in finally, whether the run succeeded or one of the caught
            // exceptions was printed.
            if(openSession)
                InitSessionFactory.close();
        }
    }
}
