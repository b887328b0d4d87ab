package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicPathwayConstructor;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.DotExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GMLExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.GraphFlatFileExporter;
import be.ac.valtevel.bigre.pathwayinference.core.io.VisAntExporter;
import be.ac.valtevel.bigre.pathwayinference.core.util.PathwayMapper;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.HibernateException;

/**
 * The Pathways provider class imports a given set of metabolic pathways from metabolic database 
 * (via {@link be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicPathwayConstructor}) and exports 
 * those pathways to a folder.
 * The user can specify a set of pathway names. If no pathway names are given, the set of organisms 
 * is considered and for each organism all pathways are imported. If no organisms are given either, 
 * all pathways of the database are imported. If none of these are specified or can be found, the 
 * set of pathways stays empty.
 */
public class PathwayProvider {
	
	/** The imported pathways. */
	private Set<GraphDataLinker> pathways;
	/** Whether reactions will be mapped to reaction pairs or not. */
	public boolean mapToRpairs = false;
	/** Whether ubiquitous compounds are to be removed or not. */
	public boolean removeBioPoolCompounds = false;
	/** Whether imported pathways will be set to be directed, e.g., reactions will have a direction or not. */
	public boolean directed = false;
	/** Whether all reactions  (and their normal substrates) are set to be reversible or not. */
	public boolean allReactionsReversible = false;
	/** Whether Hibernate transactions will be managed by this class or not. */
	public boolean manageTransaction = true;
	/** Node count above which VisANT fine art is switched off. */
	public static int FINE_ART_NODE_LIMIT = 200;
	
	
	/**
	 * Initializes an empty set of pathways.
	 */
	public PathwayProvider() {
		// The set starts empty and is never cleared, so repeated calls to importPathways
		// accumulate pathways in it.
		setPathways(new HashSet<GraphDataLinker>());
	}
	
	/**
	 * Fetches the metabolic pathways from database for pathway names specified in pathwayNames.
	 * Pathway names includes for instance: glycolysis, glyoxylate metabolism, citrate cycle (TCA cycle)
	 * etc. Without pathway names, all pathways of the given organisms are fetched, and without 
	 * organisms, all pathways of the given database.
	 * 
	 * @param pathwayNames the set of pathway names
	 * @param organisms the set of organisms
	 * @param database the database to consider
	 * @param attribData the attribute data passed on to the pathway constructor
	 */
	public void importPathways(Set<String> pathwayNames, Set<String> organisms, String database,
			Data attribData) {
		
		Set<Pathway> pathwayDBSet = new HashSet<Pathway>();
		MetabolicPathwayConstructor pathwayBuilder; 
		
		try {
			// A transaction is opened here only when this class manages it; otherwise the caller
			// must already have one open on the current session.
			if (manageTransaction) InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			
			// Pathway names take precedence: when any are given, organisms are only passed on to
			// the constructor as a filter and the organism and database branches below are
			// skipped.
			if (!pathwayNames.isEmpty()) {
				for (String pathwayName : pathwayNames) {
					pathwayBuilder = new MetabolicPathwayConstructor(
					pathwayName, organisms, database, attribData,
					mapToRpairs);
					pathwayBuilder.manageTransaction = false; // handled by this class or its caller
					pathwayBuilder.allReactionsReversible = allReactionsReversible;
					pathwayBuilder.directed = directed; 
					// Constructors built from a name are followed by an explicit build before
					// their pathway is read; the Pathway-object constructors below are read
					// without one.
					pathwayBuilder.buildPathway();
					getPathways().add(pathwayBuilder.getPathway());
				}
			}
			else {
				System.out.println("No pathway name specified.");
				Set<Object> organismObjs = new HashSet<Object>();
				Organism organism = new Organism();

				if (!organisms.isEmpty()){
					for (String organismName : organisms) {
						System.out.println("Fetching all pathways for organism: " + organismName + "! Partial matches are " +
								"accepted. Case-insensitive search is carried out."); 
						// Each name is matched partially and case-insensitively, so one name can
						// hit several organisms.
						OrganismGetter orgGetter = new OrganismGetter (organismName, database);
						orgGetter.allowPartialStringMatch = true;
						orgGetter.fetchObjects();
						organismObjs = orgGetter.getObjects();
						if (organismObjs.size() > 0){
							if (organismObjs.size() > 1) System.err.println(PathwayProvider.class.getName() 
									+ " More than one organism found for given name ("	+ organismName + 
									"). One organism is selected randomly."); 
							// Of several matches, only the organism that the set's iterator
							// returns first is used.
							organism = (Organism) organismObjs.iterator().next();
							for (Object pathwayDB2: organism.getPathways()){
								pathwayBuilder = new MetabolicPathwayConstructor((Pathway) pathwayDB2, database, 
											attribData, false,
									mapToRpairs, directed, allReactionsReversible);
								getPathways().add(pathwayBuilder.getPathway());
							}
						}
						else System.err.println(PathwayMapper.class.getName() 
								+ " No organism matches given organism name ("+ organismName + ")!"); 

					}
				}
				else {
					System.out.println("No organisms specified.");
					// An empty database name imports nothing and only prints a message.
					if (!database.equals("")) {
						System.out.println("Fetching all pathways for database: " + database + 
							"! Partial matches are " +
							"accepted. Case-insensitive search is carried out.");
						Set<Object> dbs = new HashSet<Object>();
						Database db = new Database();
						DatabaseGetter dbGetter = new DatabaseGetter(database,"");
						dbGetter.allowPartialStringMatch = true;
						dbGetter.fetchObjects();
						dbs = dbGetter.getObjects();
						if (dbs.size() > 0){
							if (dbs.size() > 1) System.err.println(PathwayProvider.class.getName()
									+ " More than one database found for given name (" + database + 
									"). One database is selected randomly.");
							// Of several matching databases, only the one the iterator returns
							// first is used.
							db = (Database) dbs.iterator().next();
							pathwayDBSet = db.getPathways();
							for (Pathway pathwayDB2 : pathwayDBSet) {
								pathwayBuilder = new MetabolicPathwayConstructor(pathwayDB2, database,
									attribData, false,
									mapToRpairs, directed, allReactionsReversible);
								getPathways().add(pathwayBuilder.getPathway());
							}
						}
						else System.err.println(PathwayProvider.class.getName()
								+ " No database matches given database name (" + database + ")!");
					}
					else System.out.println("No database specified.");
				}
			}
			// Commit is reached only without an exception; on failure the exception is printed,
			// nothing is rethrown and no rollback is issued.
			if (manageTransaction) InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
		}catch (HibernateException e){
			e.printStackTrace();
		}catch (RuntimeException e){
			e.printStackTrace();
		} finally {
			// A managed call always closes the session factory, whether or not the import
			// succeeded.
			if (manageTransaction) InitSessionFactory.close();				 
		}
		// Also reached after a swallowed exception, so an empty result reports all three inputs
		// together.
		if (getPathways().isEmpty())
			System.err.println(PathwayProvider.class.getName()
				+ " No pathways could be obtained from metabolic DB for given pathway names (" 
				+ pathwayNames.toString() + "), organisms (" + organisms.toString() + ") and database (" 
				+ database + ")!");
	}
	
	/**
	 * Exports a pathway to a specified folder in a specified format.
	 * 
	 * @param pathway the pathway to export
	 * @param folder the output folder
	 * @param format the output format (flat, tab, GML, gdl, Dot or VisML)
	 * @param nodeAttribs the node attributes to export
	 */
	private void exportPathway(GraphDataLinker pathway, String folder, String format,
		ArrayList<String> nodeAttribs) {
		GraphExporter exporter = null;
		String suffix = "", pathwayLocation = "", pathwayName = "";
		// The graph identifier becomes the file name, so any path separator in it is replaced to
		// keep the file inside the folder.
		pathwayName = pathway.getGraph().getIdentifier();
		// we replace problematic file/folder separator 
		if (pathwayName.contains(PathwayinferenceConstants.PATH_SEPARATOR)){
			pathwayName = pathwayName.replace(PathwayinferenceConstants.PATH_SEPARATOR, "_");
		}
		
		// The suffix is chosen case-insensitively; an unsupported format leaves it empty, but such
		// a format never reaches an export.
		if (format.toLowerCase().equals("flat".toLowerCase())
				|| format.toLowerCase().equals("tab".toLowerCase())) {
			suffix = ".txt";
		}
		else if (format.toLowerCase().equals("GML".toLowerCase())) suffix = ".gml";
		else if (format.toLowerCase().equals("gdl".toLowerCase())) suffix = ".gdl";
		else if (format.toLowerCase().equals("Dot".toLowerCase())) suffix = ".dot";
		else if (format.toLowerCase().equals("VisML".toLowerCase())) suffix = ".xml";
		pathwayLocation = folder + PathwayinferenceConstants.PATH_SEPARATOR + pathwayName + suffix;
		
		if (format.toLowerCase().equals("flat") || format.toLowerCase().equals("tab")) {
			exporter = new GraphFlatFileExporter(pathway);
		}
		else if (format.toUpperCase().equals("GML")) { 
			exporter = new GMLExporter(pathway);
			// The caller's list is changed in place, so "Label" is also missing for every later
			// pathway exported with the same list.
			if (nodeAttribs.contains("Label")) nodeAttribs.remove("Label");
			((GMLExporter) exporter).nodeLabelAsId = true;
		}
		else if (format.toLowerCase().equals("gdl")) {
			// "gdl" in any case reaches this branch; the graph saves itself and no
			// exporter is created.
			pathway.save(pathwayLocation);  
		}
		else if (format.toLowerCase().equals("Dot".toLowerCase())) 
			exporter = new DotExporter(pathway); 
		// fine art only for pathways not larger than FINE_ART_NODE_LIMIT nodes
		else if (format.toUpperCase().equals("VisML".toUpperCase())) { 
			exporter = new VisAntExporter(pathway);
			((VisAntExporter) exporter).convertRGBToDecimal = true;
			// The limit is exclusive: a graph with exactly FINE_ART_NODE_LIMIT nodes, 200 by
			// default, keeps fine art.
			if (pathway.getGraph().getNumNodes() >  FINE_ART_NODE_LIMIT) 
				((VisAntExporter) exporter).setFineArt(false);
			else ((VisAntExporter) exporter).setFineArt(true);
		}
		else {
			System.err.println(PathwayProvider.class.getName() + " Specified output format (" +
					format + ") not supported.");
		}
		// gdl is already saved, unsupported formats have no exporter
		if (exporter == null) return;
		
		exporter.setNodeAttributesToExport(nodeAttribs);
		// Export is always directed, whatever the directed field of this class says.
		exporter.directed = true;
		// VisML needs its own export call that carries the method description; all other formats
		// use the common call.
		if (!format.toUpperCase().equals("VisML".toUpperCase()))
			exporter.exportToFile(pathwayLocation, false);
		else {
			((VisAntExporter) exporter).setMethodDescription("branotix output");
			((VisAntExporter) exporter).exportModifiedToFile(pathwayLocation, false);
		}		
	}
	
	/**
	 * Exports pathways computed in this class to specified folder and output format.
	 * 
	 * @param folder the output folder
	 * @param format the output format
	 * @param nodeAttribs the node attributes to export
	 */
	public void exportPathways(String folder, String format, ArrayList<String> nodeAttribs){
		// A missing folder is created without checking the result, and only an existing folder is
		// tested for write permission.
		File folderFile = new File(folder);
		// create folder
		if (!folderFile.exists()) folderFile.mkdirs();
		// checks if folder can be written
		else if (!folderFile.canWrite()) {
			System.err.println(PathwayMapper.class.getName() + " No writing permission in folder "						+ folder + "!");
			// An existing folder without write permission ends the whole JVM rather than throwing.
			System.exit(-1);
		}
		for (GraphDataLinker pathway : pathways) {
			exportPathway(pathway, folder, format, nodeAttribs);
		}
	}
	
	public void setPathways(Set<GraphDataLinker> pathways) {
		this.pathways = pathways;
	}
	
	public Set<GraphDataLinker> getPathways() {
		return this.pathways;
	}

	public static void main(String[] args) {
		new PathwayProvider();
	}
}
