/*
 * Builds a configured evaluation launcher from environment variables and command-line options,
 * then starts a series of evaluation runs. The constructor resolves the REA and kWalks tool
 * directories from the environment and parses options with jargs CmdLineParser. It stores every
 * value through the setters and ends the process when a required directory option is empty.
 * execute then picks an EvaluationMetaLauncher subclass by evaluation type and copies the stored
 * settings plus fixed experiment constants onto it. It runs either every evaluation or a fixed set
 * of eight combinations. The constructor must run first, since execute reads only the fields it
 * fills; main runs exactly that sequence.
 */
package branotix.algorithms;

import be.ac.valtevel.bigre.pathwayinference.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.validation.EvaluationMetaLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.validation.PathfindingEvaluationMetaLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceEvaluationMetaLauncher;
import be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceParameterOptimizer;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * PathwayinferenceEvaluator launches a series of path finding or pathway 
 * inference evaluations on the cluster. 
 * The result of each evaluation is stored in evaluationResults database. 
 * Each evaluation experiment has a unique identifier. 
 * @see be.ac.valtevel.bigre.pathwayinference.core.validation.PathfindingEvaluationMetaLauncher
 * @see be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceEvaluationMetaLauncher
 * @see be.ac.valtevel.bigre.pathwayinference.core.validation.PathwayinferenceParameterOptimizer
 */
public class PathwayinferenceEvaluator {

    /**
     * Filled by the constructor from -a; an absent option leaves the empty string here, which the
     * constructor then rejects with exit status -1.
     */
    private String _antDir;
    /**
     * Either BRANOTIX_ROOT joined with "REA" by PathwayinferenceConstants.PATH_SEPARATOR, or the
     * REA_ROOT value used verbatim.
     */
    private String _reaDir;
    /**
     * Either BRANOTIX_ROOT joined with "kwalks/bin", or the KWALKS_ROOT value used verbatim;
     * execute passes it on only to the two kWalks launchers, not to the path finding one.
     */
    private String _kWalksDir;
    /**
     * Filled from -i and required; execute hands it to the launcher as its document repository.
     */
    private String _docRepository;
    /**
     * Filled from -p and required; execute hands it to the launcher unchanged.
     */
    private String _pathwaySetLocation;
    /**
     * When true, execute runs only the eight combinations built by getCombinationsToDo instead of
     * the full series.
     */
    private boolean _runSelected;
    /**
     * Compared case-sensitively in execute against PATHFINDING and KWALKS; any other value is
     * accepted here and only rejected later by execute, which exits with -1.
     */
    private String _evaluationType;
    /**
     * Consulted only when the evaluation type is KWALKS; it then swaps the plain launcher for a
     * PathwayinferenceParameterOptimizer.
     */
    private boolean _optimize;
    
    /**
     * These flags come from boolean options and are copied one to one onto public launcher fields
     * in execute; _redoPathways lands in the launcher's doSpecialComb.
     */
    private boolean _dryRun;
    private boolean _runLocal;
    private boolean _resume;
    private boolean _keepLauncherFiles;
    private boolean _redoPathways;
    private boolean _test;
        /**
         * When true, execute writes the launcher's report to evaluationSeries.log after the launch
         * call returns.
         */
        private boolean _log;
    private boolean _verbose;
    
    /**
     * These variables are consulted only when BRANOTIX_ROOT is not set.
     */
    private final static String KWALKS_ROOT_VARIABLE = "KWALKS_ROOT";    
    private final static String REA_ROOT_VARIABLE = "REA_ROOT";
    /**
     * The two accepted values of -e; KWALKS is also the default when -e is absent.
     */
    private final static String PATHFINDING = "pathfinding";
    private final static String KWALKS = "kWalks";

    /**
     * Indentation used throughout the usage and help text.
     */
    private static String TAB = "\t";
    
   /**
    * Constructor. 
    * @param args user defined options for Pathwayinference evaluation
    */
    public PathwayinferenceEvaluator(String[] args) {
 
        // BRANOTIX_ROOT takes precedence over REA_ROOT and KWALKS_ROOT. The two per-tool
        // variables are read only when it is absent. If neither is set for a tool, the process
        // exits with -1 before any option is parsed.
        Map<String, String> env = System.getenv();
        
        if (env.containsKey( "BRANOTIX_ROOT" )) {
            String value = env.get("BRANOTIX_ROOT");
            // For example a root of /opt/b yields /opt/b, then
            // PathwayinferenceConstants.PATH_SEPARATOR, then REA.
            String reaDir = value+PathwayinferenceConstants.PATH_SEPARATOR+"REA";
            	setReaDir(reaDir);
        } else if (env.containsKey( REA_ROOT_VARIABLE )) {
            setReaDir(env.get( REA_ROOT_VARIABLE));
        } else {
            System.err.println(PathwayinferenceEvaluator.class.getName()+" "+REA_ROOT_VARIABLE + " environment variable has not been set! Please set this variable first.");
            System.exit(-1);
        }
       
        if (env.containsKey( "BRANOTIX_ROOT" )) {
            String value = env.get("BRANOTIX_ROOT");
            // The kWalks binaries are expected in the kwalks/bin subpath of the root, while
            // KWALKS_ROOT below must already point at that directory itself.
            String kWalksLocation = value+PathwayinferenceConstants.PATH_SEPARATOR+"kwalks/bin";
            	setKWalksDir(kWalksLocation);
        } else if (env.containsKey( KWALKS_ROOT_VARIABLE )) {
            setKWalksDir(env.get(KWALKS_ROOT_VARIABLE));
        } else {
            System.err.println(PathwayinferenceEvaluator.class.getName()+" "+KWALKS_ROOT_VARIABLE + " environment variable has not been set! Please set this variable first.");
            System.exit(-1);
        }
        
        
        // Define the options
        jargs.gnu.CmdLineParser parser = new jargs.gnu.CmdLineParser();
        
        // Used as the default for the string options so the required-option checks can call equals
        // without a null test.
        String emptyString = "";
       
        // Each option is registered under a short and a long name; getOptionValue later returns
        // the given default when the option was not on the command line.
        CmdLineParser.Option pathwaySet = parser.addStringOption('p', "pathwayset");
        CmdLineParser.Option antDir = parser.addStringOption('a', "antdir");
        CmdLineParser.Option docRep = parser.addStringOption('i', "inputdir");
        CmdLineParser.Option eval = parser.addStringOption('e', "eval");
        
        // Boolean options take no value; jargs reports Boolean.TRUE when one is present, otherwise
        // the default passed to getOptionValue.
        CmdLineParser.Option selected = parser.addBooleanOption('s', "selected");
        CmdLineParser.Option dry = parser.addBooleanOption('d', "dry");
        CmdLineParser.Option opt = parser.addBooleanOption('o', "optimize");
        CmdLineParser.Option test = parser.addBooleanOption('t', "test");
        CmdLineParser.Option log = parser.addBooleanOption('L', "log");
        CmdLineParser.Option keep = parser.addBooleanOption('k', "keep");
        CmdLineParser.Option local = parser.addBooleanOption('l', "local");
        CmdLineParser.Option resume = parser.addBooleanOption('r', "resume");
        CmdLineParser.Option redo = parser.addBooleanOption('R', "redo");

        CmdLineParser.Option verbose = parser.addBooleanOption('v', "verbose");
        CmdLineParser.Option help = parser.addBooleanOption('h', "help");

        
        // Parse the arguments
        try {
            // An unknown option or a string option missing its value throws OptionException; the
            // message and usage are printed and the process exits with status 2.
            parser.parse( args );
        } catch ( CmdLineParser.OptionException e ) {
            System.err.println(e.getMessage());
            printUsage();
            System.exit( 2 );
        }
       
        // process other options

        if ( ((Boolean)parser.getOptionValue(help, new Boolean(false))).booleanValue()) {
             // Help is handled before the required options are checked, so -h alone prints help
             // and exits with status 1 without demanding -p, -i or -a.
             printHelp();
            System.exit (1);
        }

       setAntDir( (String) parser.getOptionValue(antDir,emptyString));
       setDocRepository( (String) parser.getOptionValue(docRep,emptyString));
       setPathwaySetLocation((String) parser.getOptionValue(pathwaySet,emptyString));
       // Not validated here; a value other than pathfinding or kWalks passes the constructor and
       // is only rejected in execute.
       setEvaluationType((String)parser.getOptionValue(eval,KWALKS));
       
       setDryRun(((Boolean)parser.getOptionValue(dry,new Boolean(false))).booleanValue());
       setTest(((Boolean)parser.getOptionValue(test,new Boolean(false))).booleanValue());
       setLog(((Boolean)parser.getOptionValue(log,new Boolean(false))).booleanValue());
       setOptimize(((Boolean)parser.getOptionValue(opt,new Boolean(false))).booleanValue());
       setKeepLauncherFiles(((Boolean)parser.getOptionValue(keep,new Boolean(false))).booleanValue());
       setRedoPathways(((Boolean)parser.getOptionValue(redo,new Boolean(false))).booleanValue());
       setResume(((Boolean)parser.getOptionValue(resume,new Boolean(false))).booleanValue());
       setRunLocal(((Boolean)parser.getOptionValue(local,new Boolean(false))).booleanValue());
       setRunSelected(((Boolean)parser.getOptionValue(selected,new Boolean(false))).booleanValue());
       setVerbose(((Boolean)parser.getOptionValue(verbose,new Boolean(false))).booleanValue());

       // Required options are checked in the order pathway set, document repository, ant
       // directory, and the first one still empty ends the process with status -1.
       if (getPathwaySetLocation().equals(emptyString)) {
           System.err.println("No pathway set location specified!");
           System.exit(-1);
       }
       if (getPathwaySetLocation().equals( emptyString)) {
           System.err.println("No pathway set location specified!");
           System.exit(-1);
       }
       if (getDocRepository().equals( emptyString)) {
           System.err.println("No document repository specified!");
           System.exit(-1);
       }
       if (getAntDir().equals(emptyString)) {
           System.err.println("No ant directory specified!");
           System.exit(-1);
       }
       
    }
        
   /**
     * Executes the Evaluator as defined by user options.
     */
    public void execute() {
        // Serves as the launcher's expUnid and as the first id of the skip range built below.
        int expUnid = 245;
        // These settings are fixed here and cannot be changed from the command line.
        boolean filterDubiousReactions = true;
        boolean dontCountAlternativeReactionsAsFP = false;
        int testNumber = 2;
        boolean useGivenGraphs = true;
        String organism = "yeast";
        HashSet<Integer> experimentIdsAlreadyDone = new HashSet<>();
        // Adds ids 245 through 340 inclusive, 96 ids in all, which the launcher receives as
        // experiment ids to skip.
        for (int expIndex = expUnid; expIndex  <=340; expIndex++) {
            experimentIdsAlreadyDone.add (expIndex);
        }
     
        // Stays null only on the unimplemented-type branch, which exits before the launcher is
        // used.
        EvaluationMetaLauncher launcher = null;
        if (getEvaluationType().equals(PATHFINDING)) {
            launcher = new PathfindingEvaluationMetaLauncher();
        } else if (getEvaluationType().equals(KWALKS)) {
            // With -o the optimizer varies the parameter named ExtractionPercentage over the 22
            // values from getValuesOfParamToOptimize.
            if (isOptimize()) {
                launcher = new PathwayinferenceParameterOptimizer();
                ((PathwayinferenceParameterOptimizer)launcher).parameterName = "ExtractionPercentage";
                ((PathwayinferenceParameterOptimizer)launcher).setValues (getValuesOfParamToOptimize() );
                launcher.setKWalksDirectory (getKWalksDir());
            } else {
                launcher = new PathwayinferenceEvaluationMetaLauncher();
                // BASE_NAME_GRAPH_ID is static, so this assignment affects every
                // EvaluationMetaLauncher in the process; it is made only on the non-optimizing
                // kWalks branch.
                EvaluationMetaLauncher.BASE_NAME_GRAPH_ID = "kWalksREA_MetaCyc";
                launcher.setKWalksDirectory (getKWalksDir());
            }
           
        } else {
            System.err.println("Given evaluation type not implemented!");
            System.exit (-1);
        }
        
        // Settings from here down apply to all three launcher types and must be set before either
        // launch method is called.
        launcher.setAntDirectory(getAntDir());
        launcher.setPathwaySetLocation( getPathwaySetLocation());
        launcher.setDocumentRepository(getDocRepository());
      
        launcher.setReaDirectory (getReaDir());
        
        // Hands over the 96-id set built above.
        launcher.setExperimentIdsToSkip (experimentIdsAlreadyDone);
        launcher.expUnid = expUnid;
        launcher.organism = organism;
        
        launcher.dryRun = isDryRun();
        launcher.dontCountAlternativeReactionsAsFP = dontCountAlternativeReactionsAsFP;
        launcher.verbose = isVerbose();
        launcher.keepLauncherScripts = isKeepLauncherFiles();
        launcher.test = isTest();
        
        launcher.testNumber = testNumber;
        launcher.useGivenGraphs = useGivenGraphs;
        launcher.resume = isResume();
        launcher.runLocal = isRunLocal();
        launcher.filterDubiousReactions = filterDubiousReactions;
        // The -R option reaches the launcher under the name doSpecialComb.
        launcher.doSpecialComb = isRedoPathways();
        
        // Without -s the full series runs; with -s the fixed combinations are handed over first
        // and then launchSelectedEvaluations runs.
        if (!isRunSelected()) {
             launcher.launchEvaluations();
        } else {
            launcher.setCombinationsToDo (getCombinationsToDo());
            launcher.launchSelectedEvaluations();
        }
         
        if (isLog()) {
            // The file name is relative, so the log lands in the current working directory and an
            // existing file of that name is passed to IOTools.exportStringToFile as is.
            IOTools.exportStringToFile (launcher.getReport(), "evaluationSeries.log");
        }
       
    }
    
    /**
     * Returns 22 ascending values: 0.001 to 0.01 in steps of 0.001 (10 values), 0.015 to 0.045 in
     * steps of 0.005 (7 values), then 0.06 to 0.1 in steps of 0.01 (5 values).
     */
    private ArrayList<Double> getValuesOfParamToOptimize () {
        ArrayList<Double> values = new ArrayList<Double>();
        values.add (0.001);
        values.add (0.002);
        values.add (0.003);
        values.add (0.004);
        values.add (0.005);
        values.add (0.006);
        values.add (0.007);
        values.add (0.008);
        values.add (0.009);
        values.add (0.01);
        values.add (0.015);
        values.add (0.02);
        values.add (0.025);
        values.add (0.03);
        values.add (0.035);
        values.add (0.04);
        values.add (0.045);
        values.add (0.06);
        values.add (0.07);
        values.add (0.08);
        values.add (0.09);
        values.add (0.1);
        return values;
    }
    
    /**
     * Builds eight six-element lists: graph structure, pathway set, reaction weight and compound
     * weight, then two Booleans. Within each compound weight the Boolean pairs run false/false,
     * false/true, true/false and true/true. HashSet iteration does not follow this insertion
     * order.
     */
    private HashSet<List> getCombinationsToDo() {
        HashSet<List> combinationsToDo = new HashSet<List>();
        
        String graphDataStructure = "ReactionGraph";
        String pathwaySet = "all";
        String reactionWeight = "ReactionUnitWeight";
        String compoundWeight = "CompoundUnitWeight";
        
        
        
        ArrayList comb1 = new ArrayList ();
        comb1.add (graphDataStructure );
        comb1.add (pathwaySet  );
        comb1.add (reactionWeight  );
        comb1.add (compoundWeight  );
        comb1.add (new Boolean (false)  );
        comb1.add (new Boolean(false) );
        
        ArrayList comb2 = new ArrayList ();
        comb2.add (graphDataStructure );
        comb2.add (pathwaySet  );
        comb2.add (reactionWeight  );
        comb2.add (compoundWeight  );
        comb2.add (new Boolean (false)  );
        comb2.add (new Boolean(true) );
        
        ArrayList comb3 = new ArrayList ();
        comb3.add (graphDataStructure );
        comb3.add (pathwaySet  );
        comb3.add (reactionWeight  );
        comb3.add (compoundWeight  );
        comb3.add (new Boolean (true)  );
        comb3.add (new Boolean(false) );
        
        ArrayList comb4 = new ArrayList ();
        comb4.add (graphDataStructure );
        comb4.add (pathwaySet  );
        comb4.add (reactionWeight  );
        comb4.add (compoundWeight  );
        comb4.add (new Boolean (true)  );
        comb4.add (new Boolean(true) );

        // Reassigning the local string changes only the lists built after this point, so comb1 to
        // comb4 keep CompoundUnitWeight and comb5 to comb8 get CompoundDegreeWeight.
        compoundWeight = "CompoundDegreeWeight";
        
        ArrayList comb5 = new ArrayList ();
        comb5.add (graphDataStructure );
        comb5.add (pathwaySet  );
        comb5.add (reactionWeight  );
        comb5.add (compoundWeight  );
        comb5.add (new Boolean (false)  );
        comb5.add (new Boolean(false) );
        
        ArrayList comb6 = new ArrayList ();
        comb6.add (graphDataStructure );
        comb6.add (pathwaySet  );
        comb6.add (reactionWeight  );
        comb6.add (compoundWeight  );
        comb6.add (new Boolean (false)  );
        comb6.add (new Boolean(true) );
        
        ArrayList comb7 = new ArrayList ();
        comb7.add (graphDataStructure );
        comb7.add (pathwaySet  );
        comb7.add (reactionWeight  );
        comb7.add (compoundWeight  );
        comb7.add (new Boolean (true)  );
        comb7.add (new Boolean(false) );
        
        
        ArrayList comb8 = new ArrayList ();
        comb8.add (graphDataStructure );
        comb8.add (pathwaySet  );
        comb8.add (reactionWeight  );
        comb8.add (compoundWeight  );
        comb8.add (new Boolean (true)  );
        comb8.add (new Boolean(true) );

        // The set compares lists by content through List.equals, so two lists with equal elements
        // would count once; the eight here all differ and all are kept.
        combinationsToDo.add(comb1);
        combinationsToDo.add(comb2);
        combinationsToDo.add(comb3);
        combinationsToDo.add(comb4);
        combinationsToDo.add(comb5);
        combinationsToDo.add(comb6);
        combinationsToDo.add(comb7);
        combinationsToDo.add(comb8);
        
        return combinationsToDo;        
         
    }
    
    /**
     * Prints a short description of the class usage
     */
    public void printUsage () {
        // Called on a parse error and from printHelp; it only prints and leaves exiting to the
        // caller.
        System.out.println("USAGE: \n"+TAB+"java branotix.algorithms.PathwayinferenceEvaluator [-p,--pathwayset] [-a,--antdir] [-i,--inputdir] \n"+
                TAB+"[{-e,--eval}] [{-d,--dry}] [{-t,--test}] [{-r,--resume}] [{-s,--selected}] [{-L,--log}] \n"+
                TAB+"[{-o,--optimize}] [{-k,--keep}] [{-R,--redo}] [{-l,--local}] [{-v,--verbose}] [{-h,--help}]" +
                "\n\nEXAMPLE: \n"+TAB+"java branotix.algorithms.PathwayinferenceEvaluator -p /home/user/data/annotatedPathways/aMAZE_Pathways -a /home/user/workspace/be.ac.valtevel.scmbb.pathwayinference.experiment -i /home/user/workspace/be.ac.valtevel.scmbb.tools/Data -v -l -d  "
                );

    }
    
    /**
     * Prints a detailed description of the class usage
     */
    public void printHelp () {
        // Prints name and description, then usage, then the per-option text; the caller exits with
        // status 1 afterwards.
        System.out.println("NAME: \n"+TAB+"PathwayinferenceEvaluator\n\n" +
                "DESCRIPTION: \n"+TAB+"PathwayinferenceEvaluator launches a series of path finding or pathway inference\n"+TAB+"evaluations on the cluster.\n"+TAB+
                                        "The result of each evaluation is stored in evaluationResults database. Each evaluation\n"+TAB+
                                        "experiment has a unique identifier.\n"
                );
        printUsage();
        // The defaults shown for -e and the boolean options match those passed to getOptionValue
        // in the constructor.
        System.out.println("OPTIONS: \n"+TAB+"-i (obligatory)"+TAB+"directory with required files\n"+TAB+TAB+"Remark:\n"+TAB+TAB+
                                          "Required files for path finding evaluation are:\n"+
                                          TAB+TAB+"- graph (Kegg2Reaction_24_01_2007_standardMetabolicREAFormat.gdl)\n"+
                                          TAB+TAB+"- file holding RPairs (rpairs.tab)\n"+
                                          TAB+TAB+"- file with highly connected compounds (highDegreeCompoundsToRemoveKegg.txt)\n"+
                                          TAB+TAB+"Required files for pathway inference evaluation are:\n"+
                                          TAB+TAB+"- graph (Metacyc_26_03_2007_standardMetabolicREAFormat.gdl)\n"+
                                          TAB+TAB+"Required files for pathway inference optimization are:\n"+
                                          TAB+TAB+"- graph (kWalksREA_MetaCyc_Differential_Connectivity_Weight_directed_true.gdl)\n"+
               TAB+"-a (obligatory)"+TAB+"ant directory\n"+TAB+TAB+"Remark: Ant directory should contain ant build file with " +
               "evaluate_pathwayinference task.\n"+TAB+
               "-p (obligatory)"+TAB+"location of pathway sets\n"+TAB+TAB+"Remark: As many pathway sets as graph types should be provided.\n"+TAB+TAB+
                  "For instance, for the default organism E. coli (aMAZE), the following folders\n"+
                  TAB+TAB+"are expected in this location if path finding is evaluated:\n"+
                  TAB+TAB+"Linear_aMAZE_annotated_Ecoli_pathways\n"+
                  TAB+TAB+"Linear_reactionSubreaction_aMAZE_annotated_Ecoli_pathways\n"+
                  TAB+TAB+"Linear_subreaction_aMAZE_annotated_Ecoli_pathways\n"+
               TAB+"-e (default: kWalks)"+TAB+"evaluation series to launch (kWalks or pathfinding)\n"+
               TAB+"-o (default: false)"+TAB+"optimize a parameter (only for kWalks and by default extraction percentage)\n"+
               TAB+"-l (default: false)"+TAB+"run evaluation locally (that is not on cluster)\n"+   
               TAB+"-d (default: false)"+TAB+"dry run of evaluation (nothing is executed)\n"+
               TAB+"-s (default: false)"+TAB+"only run pre-defined selected configurations\n"+
               TAB+"-t (default: false)"+TAB+"test run\n"+
               TAB+"-r (default: false)"+TAB+"resume (continue experiments already started)\n"+
               TAB+"-R (default: false)"+TAB+"redo (in the moment hard-coded) pathways with given seed combinations\n"+
               TAB+"-k (default: false)"+TAB+"keep launching scrips (ant launcher and cluster submission launcher)\n"+
               TAB+"-L (default: false)"+TAB+"save log file\n"+
               TAB+"-v"+             TAB+    "verbose\n"+
               TAB+"-h"+             TAB+    "help\n"+
               "-----------------------------\n"+
                "AUTHOR:\n\tAlex Sample (alex.sample@mail.example) " 
                );

    }
    
    /**
     * The accessors below are plain field reads and writes with no checks; the constructor writes
     * through them and execute reads through them.
     */
    public void setAntDir (String antDir) {
        this._antDir = antDir;
    }
    
    public String getAntDir () {
        return _antDir;
    }
    
    public void setReaDir (String reaDir) {
        this._reaDir = reaDir;
    }
    
    public String getReaDir () {
        return _reaDir;
    }
    
    public void setKWalksDir (String kWalksDir) {
        this._kWalksDir = kWalksDir;
    }
    
    public String getKWalksDir () {
        return _kWalksDir;
    }
    
    public void setDocRepository (String docRepository) {
        this._docRepository = docRepository;
    }
    
    public String getDocRepository () {
        return _docRepository;
    }
    
    public void setPathwaySetLocation (String pathwaySetLocation) {
        this._pathwaySetLocation = pathwaySetLocation;
    }
    
    public String getPathwaySetLocation () {
        return _pathwaySetLocation;
    }
    
    public void setDryRun (boolean dryRun) {
        this._dryRun = dryRun;
    }
    
    public boolean isDryRun () {
        return _dryRun;
    }
    
    public void setLog (boolean log) {
        this._log = log;
    }
    
    public boolean isLog () {
        return _log;
    }
    
    public void setVerbose (boolean verbose) {
        this._verbose = verbose;
    }
    
    public boolean isVerbose () {
        return _verbose;
    }
    
    public void setTest (boolean test) {
        this._test = test;
    }
    
    public boolean isTest () {
        return _test;
    }
    
    public void setResume (boolean resume) {
        this._resume = resume;
    }
    
    public boolean isResume () {
        return _resume;
    }
    
    public void setRunSelected (boolean runSelected) {
        this._runSelected = runSelected;
    }
    
    public boolean isRunSelected () {
        return _runSelected;
    }
    
    /**
     * Accepts any string; only execute decides whether it names a known launcher.
     */
    public void setEvaluationType (String eval) {
        this._evaluationType = eval;
    }
    
    public String getEvaluationType () {
        return _evaluationType;
    }
 
    public void setRunLocal (boolean runLocal) {
        this._runLocal = runLocal;
    }
    
    public boolean isRunLocal () {
        return _runLocal;
    }
    
    public void setKeepLauncherFiles (boolean keepLauncherFiles) {
        this._keepLauncherFiles = keepLauncherFiles;
    }
    
    public boolean isKeepLauncherFiles () {
        return _keepLauncherFiles;
    }
    
    public void setRedoPathways (boolean redoPathways) {
        this._redoPathways = redoPathways;
    }
    
    public boolean isRedoPathways () {
        return _redoPathways;
    }
    
    public void setOptimize (boolean optimize) {
        this._optimize = optimize;
    }
    
    public boolean isOptimize () {
        return _optimize;
    }
    
    /**
     * Launches Pathinference evaluation with user defined options.
     * @param args user options
     */
    public static void main (String[] args) {
        // The constructor can end the process through System.exit, in which case execute never
        // runs.
        PathwayinferenceEvaluator evaluator = new PathwayinferenceEvaluator(args);
        evaluator.execute();
    }
    
}
