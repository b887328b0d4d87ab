/*
 * Checks, for one taxon-by-sample abundance matrix chosen by a matrix number, whether listed
 * interaction partners co-vary in it. parse first loads the lineage mapping, the matrix, per-OTU
 * size fractions for interfraction matrices (numbers containing an underscore), the Spearman and
 * KLD thresholds and, outside test mode, the permutation and bootstrap distributions; it then
 * walks the interaction list through processLine, one line at a time. Each pair found in the
 * matrix gets a Spearman and a KLD score and is tested against the thresholds. It may also be
 * written to a partner file and, when it passes outside test mode, plotted as permutation versus
 * bootstrap histograms. The id sets gathered in instance fields are then compared, printed and
 * exported, and main repeats this over several matrices and merges the sets; fields are never
 * cleared, so a second parse call on one instance adds to the results of the first.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.io.TwoColumnHashMapParser;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.mlg.utils.Measure;
import be.ac.valtevel.mlg.utils.Measurer;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.measures.ImplementationSelector;
import be.ac.garvevex.bsb.cooccurrence.measures.JSMeasureFactory;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.measures.MatrixToolsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.NaNTreatment;
import be.ac.garvevex.bsb.cooccurrence.measures.NaNTreatmentProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.measures.ThresholdFileParser;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.cooccurrence.util.PlotTools;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.cooccurrence.util.RandomizationToolBox;
import be.ac.garvevex.bsb.cooccurrence.util.ToolBox;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Check CoNet network edges/interaction partner candidates using a taxon*sample matrix of TARA.
 */
public class InteractionChecker extends GenericDelimFlatFileParser {

    /**
     * Prefix that the taxon x sample matrices have.
     */
    public static String MATRIX_PREFIX = "taxonmatrix_";

    /**
     * Prefix that the metadata files have.
     */
    public static String METADATA_PREFIX = "metadata_";

    /**
     * Prefix that the threshold files have.
     */
    public static String THRESHOLD_FILE_PREFIX = "thresholds_";

    /**
     * Prefix that the permutation distribution files have.
     */
    public static String PERMUTATION_FILE_PREFIX = "permutations_";

    /**
     * Prefix that the bootstrap distribution files have.
     */
    public static String BOOTSTRAP_FILE_PREFIX = "bootstraps_";

    /**
     * Path to the folder containing the matrices, metadata, threshold files, permutation and bootstrap distribution files.
     */
    private String _resourceFolder = "";

    /**
     * Location of the output folder.
     */
    private String _resultFolder = "";

    /**
     * Location of the file containing the mapping of barcodes to lineages (for naming the plots).
     */
    private String _mappingTableLocation = "";

    /**
     * Define the Spearman implementation to be used.<br>
     */
    private String _spearmanImplementation = ImplementationSelector.SPEARMAN_IN_COMMONS_MATH;


    /**
     * Switch to compare the Spearman implementations.<br>
     */
    private boolean _doComparison = false;

    /**
     * Switch to run a complete Spearman implementation comparison on all row pairs of the matrix.<br>
     */
    private boolean _runFullSpearmanComparison = false;

    /**
     * Number of the matrix to check (used in the file names).
     */
    private String _matrixNumber = "0";

    /**
     * File path to which the interaction partners found in the matrix are written.
     * If this value is empty, no file is written.
     */
    private String _interactionPartnersInMatrices = "";


    /**
     * Switch to omit KLD calculation.<br>
     */
    private boolean _omitKLD = false;


    /**
     * Connection to R.
     */
    private RConnection _rConnection;


    /**
     * When true, parse skips loading the permutation and bootstrap distribution files and
     * processLine skips the histogram plots; main sets it for every matrix.
     */
    public boolean test = false;


    /**
     * Matrix to consult.
     */
    private Matrix _matrix = new Matrix();

    /**
     * Location of the matrix.
     */
    private String _matrixLocation = "";

    /**
     * Threshold values in this matrix.
     */
    private Data _thresholds = Data.newData("threshold data");

    /**
     * Hashmap with fraction sizes.
     */
    private Map<String, String> _otuVsSizeFrac = new HashMap<String, String>();

    /**
     * Hashmap with bootstrap distributions.
     */
    private HashMap<String, List<Double>> _bootDistribs = new HashMap<String, List<Double>>();

    /**
     * Hashmap with permutation distributions.
     */
    private HashMap<String, List<Double>> _permutationDistribs = new HashMap<String, List<Double>>();

    /**
     * Printwriter for the partner in matrices file.
     */
    private PrintWriter _interactionPartnerPrinter;

    /**
     * The following values are thresholds relevant for the selection of interactions considered true.
     */
    private double _lowerTSpear = Double.NaN;
    /**
     * The Spearman bounds are read from the threshold file in parse and stay NaN until then; they
     * are compared strictly, so a score equal to a bound does not pass.
     */
    private double _upperTSpear = Double.NaN;
    /**
     * The KLD bounds work the same way but are consulted only when KLD is not omitted; a NaN KLD
     * fails both comparisons.
     */
    private double _lowerTKLD = Double.NaN;
    private double _upperTKLD = Double.NaN;


    /**
     * Edges written as "source->target"; processLine adds each source and target only once, to the
     * sets of the first line it evaluates for this matrix. When the list is empty, parse marks the
     * addition as already done.
     */
    private List<String> _testEdges = new ArrayList<String>();

    /**
     * List of all interaction ids appearing in the matrices (unique).
     */
    private Set<String> _interactionIds = new HashSet<String>();

    /**
     * List of all interaction ids passing the declared thresholds.
     */
    private Set<String> _interactionIdsPassingThresholds = new HashSet<String>();


    /**
     * List of all interaction ids below an absolute Spearman's score of 0.2.
     */
    private Set<String> _interactionIdsWithAbsSpearmanBelow02 = new HashSet<String>();

    /**
     * One score per evaluated pair, or per row pair in the full comparison: the Apache Commons
     * Math score, or the JSL score when JSL is chosen without comparison. It is summarised at the
     * end of parse.
     */
    private List<Double> _spearmanValues = new ArrayList<Double>();

    /**
     * JSL scores, filled only in comparison mode or by the full comparison; index i matches index
     * i of _spearmanValues, which the correlation between both implementations in parse relies on.
     */
    private List<Double> _spearmanJSLValues = new ArrayList<Double>();


    /**
     * One KLD value per evaluated pair, NaN when KLD is omitted, so it stays index-aligned with
     * _spearmanValues.
     */
    private List<Double> _kldValues = new ArrayList<Double>();


    /**
     * This map contains the results of a barcode to lineage mapping.
     */
    private Map<String, String> _otuVsLineage = new HashMap<String, String>();


    /**
     * Filled after all lines are read: ids in _interactionIds for which no pair passed the
     * thresholds.
     */
    private Set<String> _uniqueIdsBelowThresholds = new HashSet<String>();
    /**
     * Subset of the set above whose ids never had a pair with an absolute Spearman below 0.2.
     */
    private Set<String> _idsBelowThresholdsButAboveAbsSpear02 = new HashSet<String>();

    /**
     * Guards the one-time addition of the test edges; parse sets it in advance when there are no
     * test edges.
     */
    private boolean _testEdgeDone = false;


    /**
     * Runs the parent's init before any setter is used, so the setters later override its defaults
     * rather than the reverse.
     */
    public InteractionChecker() {
        super.init();
    }

    /**
     * Calculate the value of Spearman using JSL.
     *
     * @param matrix the matrix (two rows with vectors).
     * @param handleMissingValues whether JSL should handle missing values
     * @return the Spearman value.
     */
    private double getSpearmanWithJSL(Matrix matrix, boolean handleMissingValues) {
        // Builds one Spearman measure sized to the column count of the two-row matrix and runs it
        // through a Measurer, then reads the first entry of the result array for that measure.
        Measurer measurer = new Measurer();
        Measure measure = JSMeasureFactory.getMeasure("spearman", 0.0, matrix.getMatrix().columns());
        Measure[] measures = {measure};

        measurer = new Measurer();
        measurer.setMaximumMissingValues(0);

        // Pre-shuffling and shuffling are off, so only the observed score is computed, without
        // randomised scores.
        measurer.usePreShuffle(false);
        measurer.useShuffling(false);
        // Uses as many threads as the JVM reports processors.
        int nThreads = Runtime.getRuntime().availableProcessors();
        measurer.setNumberOfThreads(nThreads);
        measurer.setHandelingMissingValues(handleMissingValues);
        double[][] jslResult = measurer.measure(matrix.getMatrix(), measures, null).get(measure);

        return jslResult[0][0];
    }

    /**
     * Calculate the value of Spearman using JSL by calling CoNet.
     *
     * @param mat the matrix to perform the correlation on
     */
    private void getSpearmanWithJSLWithinCoNet(Matrix mat) {
        // Runs the full co-occurrence analyser on the two-row matrix as an ensemble of only
        // Spearman correlation, with no randomisation, pairwise omission of missing values, at
        // least 8 missing-free sample pairs and bounds of -0.2 and 0.2. It then prints the weight
        // annotation of each arc of the resulting network; nothing is returned.
        CooccurrenceAnalyser coNet = new CooccurrenceAnalyser();
        coNet.setGuiRun(true);
        coNet.setInputDelimiter("\t");
        coNet.setInputMatrix(mat);
        coNet.setGraphFormat("gdl");
        coNet.setVerbosity("fatal");
        coNet.setMatrixType(CooccurrenceAnalyser.ABUNDANCE_MATRIX_TYPE);
        coNet.setRandScoreRoutine(CooccurrenceAnalyser.NO_RANDOMIZATION);
        coNet.setNaTreatmentStrategy(NaNTreatment.PAIRWISE_NA_OMIT);
        coNet.setMinimumNaNFreePairs(8);
        coNet.setMethod("ensemble");
        coNet.setMultiGraph(true);
        coNet.setEnsembleMethods("correl_spearman");
        coNet.setEnsembleParamString("correl_spearman~lowerThreshold=-0.2/correl_spearman~upperThreshold=0.2");
        coNet.analyse();
        GraphDataLinker network = coNet.getCoocNetwork();
        // When the network has no arcs, nothing is printed.
        if (network.getGraph().getNumArcs() > 0) {
            for (Arc arc : network.getGraph().getArcs()) {
                System.out.println("arc " + arc.getIdentifier() + " has weight " + network.getDataAnnotation(arc.getIdentifier(), "weight"));
            }
        }
    }

    /**
     * Strips the size fraction suffix from a node name.
     *
     * @param nodeId
     * @return
     */
    private String modifyNodeName(String nodeId) {
        // Only names carrying one of the three size-fraction markers are cut, keeping the text
        // before the first hyphen, e.g. "123-180-2000-SUR" becomes "123"; other names come back
        // unchanged. The result is the key used for the lineage lookup.
        if (nodeId.contains("180-2000") || nodeId.contains("20-180") || nodeId.contains("08-5")) {
            nodeId = nodeId.split("-")[0];
        }
        return nodeId;
    }


    /**
     * Plots the permutation and bootstrap distributions of an edge.
     *
     * @param sourceNodeId
     * @param targetNodeId
     * @param matrixName
     * @param interactionId
     * @param score           the score of the edge
     * @param KLD             true for KLD, false for Spearman
     */
    private void plotDistributionHistogram(String sourceNodeId, String targetNodeId, String matrixName, String interactionId, double score, boolean KLD) {
        // Both orientations are built, since the lookups below accept the edge in either
        // direction; the suffix names the method, so Spearman and KLD distributions are looked up
        // separately.
        String arcId = sourceNodeId + "->" + targetNodeId + "=correl_spearman";
        String arcId2 = targetNodeId + "->" + sourceNodeId + "=correl_spearman";
        if (KLD) {
            arcId = sourceNodeId + "->" + targetNodeId + "=dist_kullbackleibler";
            arcId2 = targetNodeId + "->" + sourceNodeId + "=dist_kullbackleibler";
        }
        // Stays empty when neither direction is found, which leaves the permutation list empty and
        // suppresses the plot.
        String usedArcId = "";
        String scoreString = "(Spearman)";
        if (KLD) {
            scoreString = "(KLD)";
        }

        List<Double> permutations = new ArrayList<Double>();
        List<Double> boot = new ArrayList<Double>();


        // The permutation lookup prefers the source->target direction and falls back to
        // target->source.
        if (_permutationDistribs.containsKey(arcId)) {
            usedArcId = arcId;
        } else if (_permutationDistribs.containsKey(arcId2)) {
            usedArcId = arcId2;
        } else {
            if (KLD) {
                System.err.println("Permutation distribution of matrix " + matrixName + " does not contain KLD edge " + arcId + " (KLD: " + score + ")!");
            } else {
                System.err.println("Permutation distribution of matrix " + matrixName + " does not contain Spearman edge " + arcId + " (Spearman's rho: " + score + ")!");
            }

        }

        // If one of them was found, the distribution will be set
        if (!usedArcId.isEmpty()) {
            permutations = _permutationDistribs.get(usedArcId);
        }


        // Get the bootstrap distribution
        if (_bootDistribs.containsKey(arcId)) {
            // usedArcId is overwritten by the bootstrap key, so the printed id and the plot file
            // name follow the bootstrap orientation.
            usedArcId = arcId;
        } else if (_bootDistribs.containsKey(arcId2)) {
            usedArcId = arcId2;
        } else {
            // Reset here so a key found in the permutation lookup is not reused for the bootstrap
            // list.
            usedArcId = "";
            System.err.println("Bootstrap distribution of matrix " + matrixName + " does not contain Spearman edge " + arcId + "!");
        }

        // If one of them was found, the distribution will be set
        if (!usedArcId.isEmpty()) {
            boot = _bootDistribs.get(usedArcId);
        }

        // Plots only when both distributions are non-empty; a missing edge in either map leaves
        // just the error message printed above.
        if (!boot.isEmpty() && !permutations.isEmpty()) {
            // Colt vectors are built from the lists because the plotting helper takes
            // DoubleMatrix1D arguments.
            DoubleMatrix1D x = new DenseDoubleMatrix1D(ArrayTools.toArray_2(permutations));
            DoubleMatrix1D y = new DenseDoubleMatrix1D(ArrayTools.toArray_2(boot));
            System.out.println("Got " + x.size() + " permutations and " + y.size() + " bootstraps for " + usedArcId + " with score " + scoreString + ": " + score);


            // Set names
            String sourceNode = usedArcId.split("->")[0];
            // Display names default to the raw node ids. They are replaced by the last
            // pipe-separated lineage level when the stripped id is in the mapping, e.g. a lineage
            // "Eukaryota|Alveolata|Dinophyceae" gives "Dinophyceae".
            String linSource = "";
            String linTarget = "";
            if (_otuVsLineage.containsKey(modifyNodeName(sourceNode))) {
                linSource = _otuVsLineage.get(modifyNodeName(sourceNode));
                String[] linSourceSplitted = linSource.split("\\|");
                sourceNode = linSource.split("\\|")[linSourceSplitted.length - 1]; // The last part is the most detailed version
            } else {
                System.err.println("Did not find lineage for source " + sourceNode);
            }
            // The target is the text between "->" and "=", e.g. "A->B=correl_spearman" gives "B".
            String targetNode = usedArcId.split("->")[1].split("=")[0];
            if (_otuVsLineage.containsKey(modifyNodeName(targetNode))) {
                linTarget = _otuVsLineage.get(modifyNodeName(targetNode));
                String[] linTargetSplitted = linTarget.split("\\|");
                targetNode = linTarget.split("\\|")[linTargetSplitted.length - 1]; // The last part is the most detailed version
            } else {
                System.err.println("Did not find lineage for target " + targetNode);
            }

            // The PDF goes to the result folder under a name built from the used arc id, the
            // interaction id and the matrix name, e.g.
            // "A->B=correl_spearman_id12_taxonmatrix_3.txt.pdf".
            PlotTools.plotTwoHistogramsUsingR(
                    getResultFolder() + File.separator +
                            usedArcId +
                            "_id" + interactionId +
                            "_" + matrixName +
                            ".pdf",
                    x,
                    y,
                    "Permutations",
                    "Bootstraps",
                    sourceNode + " vs " + targetNode + " " + scoreString,
                    false);
        }
    }


    /**
     * This method checks if the investigated matrix concerns the interfraction data.<br>
     *
     * @return
     */
    private boolean isInterfrac() {
        // Interfraction matrices are the ones whose number contains an underscore, such as
        // "24_26"; plain numbers like "3" are single-fraction.
        if (getMatrixNumber().contains("_")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This method checks if an interaction lies within the same or different size fraction(s).<br>
     *
     * @param source the source OTU,
     * @param target the target OTU.
     * @return true if the arc lies within different size fractions and false if they're in the same.
     */
    private boolean sourceAndTargetInDifferentSizeFractions(String source, String target) {
        // Outside interfraction matrices every pair counts as lying in different fractions, so no
        // pair is filtered.
        if (!isInterfrac()) {
            return true;
        }
        // Hyphens become underscores before the lookup, e.g. "123-20-180-DCM" is looked up as
        // "123_20_180_DCM", so metadata keys must use underscores.
        source = source.replace("-", "_");
        target = target.replace("-", "_");
        if (_otuVsSizeFrac.containsKey(source) && _otuVsSizeFrac.containsKey(target)) {
            String sizeFracSource = _otuVsSizeFrac.get(source);
            String sizeFracTarget = _otuVsSizeFrac.get(target);
            // Only a known and equal fraction for both OTUs excludes the pair. When either
            // fraction is missing the pair is kept, and the message names the missing one (the
            // source if both are missing).
            if (sizeFracSource.equals(sizeFracTarget)) {
                return false;
            }
        } else {
            if (!_otuVsSizeFrac.containsKey(source)) {
                System.err.println("Could not find fraction size for " + source + "! Interaction allowed.");
            } else {
                System.err.println("Could not find fraction size for " + target + "! Interaction allowed.");
            }
        }
        return true;
    }

    /**
     * The main function for the InteractionChecker. It performs the initialisation etc.
     */
    @Override
    public void parse() {
        // Import the mapping table
        TwoColumnHashMapParser lineageParser = new TwoColumnHashMapParser(getMappingTableLocation());
        lineageParser.setKeyColumn(2); // Barcode column
        lineageParser.setValueColumn(3); // Lineage column
        // Replaces the empty default map; plotDistributionHistogram reads it for the plot titles.
        _otuVsLineage = lineageParser.parse();
        System.out.println("Loaded " + _otuVsLineage.keySet().size() +
                " lineages.");

        MatrixToolsProvider.logger.setLevel(Level.ERROR); // Only errors are logged
        NaNTreatmentProvider.getInstance().setTreatmentStrategy(NaNTreatment.NO_TREATMENT); // No replacement needed


        // With no test edges, the one-time addition in processLine is marked done in advance.
        if (getTestEdges().isEmpty()) {
            _testEdgeDone = true;
        }

        //// 1. Load matrix
        System.out.println("Loading matrix " + getMatrixNumber());
        // The path is the resource folder plus prefix and number, e.g. number "3" gives
        // taxonmatrix_3.txt; processLine evaluates only lines naming this same file name.
        _matrixLocation = getResourceFolder() + File.separator + MATRIX_PREFIX + getMatrixNumber() + ".txt";
        _matrix.setSpecialChars(ToolBox.getCoNetSpecialCharsReplacementTable());
        _matrix.readMatrix(_matrixLocation, false);
        System.out.println("Loaded matrix with " + _matrix.getMatrix().rows() + " rows.");

        //// 1a. If this is the interfrac file: Import size fractions
        if (isInterfrac()) {
            // Size fractions are loaded only for interfraction matrices, from
            // metadata_<number>.txt, with the OTU in column 0 and the fraction in column 1.
            String metadataLocation = getResourceFolder() + File.separator + METADATA_PREFIX + getMatrixNumber() + ".txt";
            TwoColumnHashMapParser fracParser = new TwoColumnHashMapParser(metadataLocation);
            fracParser.setKeyColumn(0);
            fracParser.setValueColumn(1);
            _otuVsSizeFrac = fracParser.parse();
            System.out.println("Loaded fractions for " + _otuVsSizeFrac.keySet().size() + " OTUs.");
        }


        // 1b. Load threshold file
        String thresholdFileName = THRESHOLD_FILE_PREFIX + getMatrixNumber() + ".txt";
        // The threshold file must hold upper and lower thresholds for both correl_spearman and
        // dist_kullbackleibler; each annotation is parsed as a double from its string form.
        ThresholdFileParser parser = new ThresholdFileParser(getResourceFolder() + File.separator + thresholdFileName);
        parser.parse();
        _thresholds = parser.getMethodParamValues();
        _upperTSpear = Double.parseDouble(_thresholds.getAnnotation("correl_spearman", "upperThreshold").toString());
        _lowerTSpear = Double.parseDouble(_thresholds.getAnnotation("correl_spearman", "lowerThreshold").toString());
        _upperTKLD = Double.parseDouble(_thresholds.getAnnotation("dist_kullbackleibler", "upperThreshold").toString());
        _lowerTKLD = Double.parseDouble(_thresholds.getAnnotation("dist_kullbackleibler", "lowerThreshold").toString());
        System.out.println("Upper threshold for spearman: " + _upperTSpear);
        System.out.println("Lower threshold for spearman: " + _lowerTSpear);
        System.out.println("Upper threshold for KLD: " + _upperTKLD);
        System.out.println("Lower threshold for KLD: " + _lowerTKLD);

        // The KLD pseudocount is tied to the smallest non-zero matrix value, e.g. a minimum of
        // 0.002 gives 0.00002. The warning fires only when the old value exceeds that, but the
        // assignment below happens in every case.
        double min = MatrixToolsProvider.getNonZeroMin(_matrix, true);
        double pseudo = MatrixToolsProvider.DEFAULT_PSEUDO_COUNT;
        double hundred = 100.0;
        double compare = min / hundred;
        if (pseudo > compare) {
            _logger.warn("After preprocessing, the given pseudocount " + MatrixToolsProvider.DEFAULT_PSEUDO_COUNT
                    + " is larger than 1/100 of the minimal value (" + min + ") in the matrix. It will be set to (1/100)"
                    + "th of the current minimum value (" + min / hundred + ").");
        }
        // DEFAULT_PSEUDO_COUNT is static, so this value is shared, and the next checker in the
        // same JVM compares against it.
        MatrixToolsProvider.DEFAULT_PSEUDO_COUNT = min / hundred;

        // Distributions are needed only for plotting, so they are skipped in test mode and in the
        // full comparison, which plots nothing.
        if (!test && !isRunFullSpearmanComparison()) {
            //// 1c. Load permutation and bootstrap distribution files
            String permutationFileName = PERMUTATION_FILE_PREFIX + getMatrixNumber() + ".txt";
            List<Object> permutationResults = new ArrayList<Object>();
            permutationResults = RandomizationToolBox.getNetworkAndEdgeScores(getResourceFolder() + File.separator + permutationFileName);
            // Element 1 of the returned list holds the per-edge score distributions keyed by arc
            // id; the cast assumes that map type.
            _permutationDistribs = (HashMap<String, List<Double>>) permutationResults.get(1);
            System.out.println("Loaded " + _permutationDistribs.keySet().size() + " permutation distributions.");

            String bootstrapFileName = BOOTSTRAP_FILE_PREFIX + getMatrixNumber() + ".txt";
            List<Object> bootResults = new ArrayList<Object>();
            bootResults = RandomizationToolBox.getNetworkAndEdgeScores(getResourceFolder() + File.separator + bootstrapFileName);
            _bootDistribs = (HashMap<String, List<Double>>) bootResults.get(1);
            System.out.println("Loaded " + _bootDistribs.keySet().size() + " bootstrap distributions.");
        }

        //// 2. Check co-occurrence
        if (!isRunFullSpearmanComparison()) {
            try {
                // Create interaction partner file if wanted (printwriter)
                if (!getInteractionPartnersInMatrices().isEmpty()) {
                    // The header matches the seven tab-separated columns that processLine prints
                    // for each pair.
                    _interactionPartnerPrinter = new PrintWriter(new BufferedWriter(new FileWriter(getInteractionPartnersInMatrices())));
                    _interactionPartnerPrinter.print("# OTU1\tOTU2\tinteractionId\tmatrix\tSpearman\tKLD\tAboveThresholds\n");
                }

                goThroughLines(); // Calls processLine for each line
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in every case, including after an IOException; it stays null when no
                // partner file was requested.
                if (_interactionPartnerPrinter != null) {
                    _interactionPartnerPrinter.close();
                }
            }
        } else {
            runFullSpearmanComparison();
        }

        //// 3. Count the number of pairs and interaction ids
        if (!isRunFullSpearmanComparison()) {
            // The set comparison depends on processed lines, so it is skipped in the full
            // comparison.
            System.out.println("Matrix " + getMatrixNumber() + " contains " + _interactionIds.size() + " interactions.");
            System.out.println("Of those " + _interactionIdsPassingThresholds.size() + " interactions pass the initial " +
                    "thresholds.");
            System.out.println(getInteractionIdsWithAbsSpearmanBelow02().size() + " interactions have an absolute " +
                    "spearman below 0.2.");
            // Count the unique ids that do not pass the thresholds
            for (String id : _interactionIds) {
                // An id passes if any of its pairs passed, so it lands here only when none of its
                // pairs did.
                if (!_interactionIdsPassingThresholds.contains(id)) {
                    _uniqueIdsBelowThresholds.add(id);
                }
            }

            // Check out which ids are below thresholds but have an abs Spearman above 0.2
            for (String belowT : _uniqueIdsBelowThresholds) {
                // Ids with at least one pair below absolute 0.2 are dropped, e.g. an id with pairs
                // at 0.25 and 0.1 is excluded because of the 0.1 pair.
                if (!getInteractionIdsWithAbsSpearmanBelow02().contains(belowT)) {
                    getIdsBelowThresholdsButAboveAbsSpear02().add(belowT);
                }
            }
            System.out.println(_uniqueIdsBelowThresholds.size() + " unique interaction ids do not pass the initial " +
                    "thresholds.");
            System.out.println("Interaction ids below thresholds but above abs Spearman 0.2: " +
                    getIdsBelowThresholdsButAboveAbsSpear02().toString());
            System.out.println("Number of interaction ids below thresholds but above abs Spearman 0.2: " +
                    getIdsBelowThresholdsButAboveAbsSpear02().size());
        }

        // 4. Print some stats
        DoubleMatrix1D spearmanVals = new DenseDoubleMatrix1D(ArrayTools.toArray_2(_spearmanValues));
        DoubleMatrix1D spearmanJSLVals = new DenseDoubleMatrix1D(ArrayTools.toArray_2(_spearmanJSLValues));
        if (isDoComparison()) {
            System.out.println("Mean spearman JSL value of interacting pairs: " + StatsProvider.getMean(spearmanJSLVals, false));
            System.out.println("Median spearman JSL value of interacting pairs: " + StatsProvider.getMedian(spearmanJSLVals, false));
            System.out.println("Maximum spearman JSL value of interacting pairs: " + StatsProvider.getMax(spearmanJSLVals, false));
            System.out.println("Minimum spearman JSL value of interacting pairs: " + StatsProvider.getMin(spearmanJSLVals, false));
        }
        // These statistics count each evaluated pair once, not each interaction id, so ids with
        // several variant pairs weigh more.
        System.out.println("Mean spearman value of interacting pairs: " + StatsProvider.getMean(spearmanVals, false));
        System.out.println("Median spearman value of interacting pairs: " + StatsProvider.getMedian(spearmanVals, false));
        System.out.println("Maximum spearman value of interacting pairs: " + StatsProvider.getMax(spearmanVals, false));
        System.out.println("Minimum spearman value of interacting pairs: " + StatsProvider.getMin(spearmanVals, false));

        if (!isRunFullSpearmanComparison()) {
            // KLD values are collected only while walking the interaction list, so this block is
            // skipped in the full comparison.
            DoubleMatrix1D kldVals = new DenseDoubleMatrix1D(ArrayTools.toArray_2(_kldValues));
            System.out.println("Mean KLD value of interacting pairs: " + StatsProvider.getMean(kldVals, false));
            System.out.println("Median KLD value of interacting pairs: " + StatsProvider.getMedian(kldVals, false));
            System.out.println("Maximum KLD value of interacting pairs: " + StatsProvider.getMax(kldVals, false));
            System.out.println("Minimum KLD value of interacting pairs: " + StatsProvider.getMin(kldVals, false));
        }

        // Compare the values of both Spearman implementations
        if (isDoComparison()) {
            // Correlates the two implementations over the same pairs, once by Spearman and once by
            // Pearson; both lists hold one entry per pair in the same order.
            double corSpear = MatrixToolsProvider.getSpearmanUsingApacheCommonsMath(spearmanJSLVals, spearmanVals);
            System.out.println("common.math spearman correlation between common.math and JSL spearman values: " + corSpear);
            double corPear = MatrixToolsProvider.getPearsonUsingJSC(spearmanVals, spearmanJSLVals, false);
            System.out.println("jsc pearson correlation between common.math and JSL spearman values: " + corPear);
        }

        // Export the interaction ids
        if (!getResultFolder().isEmpty() && !isRunFullSpearmanComparison()) {
            // The five one-column files are written only when a result folder is set, each
            // suffixed with the matrix number, e.g. interactionsInMatrix_3.txt.
            IOTools.exportCollectionToOneColumnFile(_interactionIds, getResultFolder() + File.separator + "interactionsInMatrix_" + getMatrixNumber() + ".txt", "");
            IOTools.exportCollectionToOneColumnFile(getInteractionIdsWithAbsSpearmanBelow02(), getResultFolder() + File.separator + "interactionsWithAbsSpearmanBelow02_" + getMatrixNumber() + ".txt", "");
            IOTools.exportCollectionToOneColumnFile(_interactionIdsPassingThresholds, getResultFolder() + File.separator + "interactionsPassingThresholds_" + getMatrixNumber() + ".txt", "");
            IOTools.exportCollectionToOneColumnFile(_uniqueIdsBelowThresholds, getResultFolder() + File.separator + "uniqueInteractionsBelowThresholds_" + getMatrixNumber() + ".txt", "");
            IOTools.exportCollectionToOneColumnFile(getIdsBelowThresholdsButAboveAbsSpear02(), getResultFolder() + File.separator + "uniqueInteractionsBelowThresholdsButWithAbsSpearmanAbove02_" + getMatrixNumber() + ".txt", "");
        }
    }

    /**
     * Compares both Spearman implementations on every unordered row pair of the matrix, visiting
     * the lower triangle so that each pair is scored once: n rows give n(n-1)/2 pairs, e.g. 4 rows
     * give 6. It then counts how many scores of each implementation lie strictly beyond ±0.4 and
     * ±0.6 and prints the counts side by side. These bounds are fixed here and not read from the
     * threshold file.
     */
    private void runFullSpearmanComparison() {
        // Calculate values
        for (int rowIndex = 1; rowIndex <= _matrix.getMatrix().rows() - 1; rowIndex++) {
            for (int rowIndex2 = 0; rowIndex2 <= rowIndex - 1; rowIndex2++) {

                DoubleMatrix1D x = _matrix.getMatrix().viewRow(rowIndex);
                DoubleMatrix1D y = _matrix.getMatrix().viewRow(rowIndex2);

                // A two-row matrix with both row names and the original column names is built for
                // the JSL measure, while the Apache score uses the row views directly.
                Matrix mat = new Matrix(2, x.size());
                mat.setRow(0, x.toArray());
                mat.setRowName(0, _matrix.getRowName(rowIndex));
                mat.setRow(1, y.toArray());
                mat.setRowName(1, _matrix.getRowName(rowIndex2));
                mat.setColNames(_matrix.getColNames());


                double spearman = MatrixToolsProvider.getSpearmanUsingApacheCommonsMath(x, y);
                // JSL runs with missing-value handling switched on.
                double spearmanJSLNaNTreated = getSpearmanWithJSL(mat, true);

                _spearmanValues.add(spearman);
                _spearmanJSLValues.add(spearmanJSLNaNTreated);
            }
        }

        // Count instances above selected thresholds
        double upperT = 0.4;
        double lowerT = -0.4;
        double upperT2 = 0.6;
        double lowerT2 = -0.6;

        int posEdgeCounter = 0;
        int negEdgeCounter = 0;
        int posEdgeCounter2 = 0;
        int negEdgeCounter2 = 0;
        int posEdgeCounterRef = 0;
        int negEdgeCounterRef = 0;
        int posEdgeCounter2Ref = 0;
        int negEdgeCounter2Ref = 0;
        // Both lists are filled in the same loop, so index i refers to the same row pair in each;
        // bounds are strict, so a score of exactly 0.4 is not counted.
        for (int index = 0; index < _spearmanValues.size(); index++) {
            if (_spearmanValues.get(index) > upperT) {
                posEdgeCounterRef++;
            }
            if (_spearmanValues.get(index) > upperT2) {
                posEdgeCounter2Ref++;
            }
            if (_spearmanValues.get(index) < lowerT) {
                negEdgeCounterRef++;
            }
            if (_spearmanValues.get(index) < lowerT2) {
                negEdgeCounter2Ref++;
            }
            if (_spearmanJSLValues.get(index) > upperT) {
                posEdgeCounter++;
            }
            if (_spearmanJSLValues.get(index) > upperT2) {
                posEdgeCounter2++;
            }
            if (_spearmanJSLValues.get(index) < lowerT) {
                negEdgeCounter++;
            }
            if (_spearmanJSLValues.get(index) < lowerT2) {
                negEdgeCounter2++;
            }
        }


        System.out.println("Difference in Spearman implementation");
        System.out.println("For lower threshold " + lowerT + " and upper threshold " + upperT + ":");
        System.out.println(posEdgeCounter + " positive JSL edges and " + posEdgeCounterRef + " positive Apache edges");
        System.out.println(negEdgeCounter + " negative JSL edges and " + negEdgeCounterRef + " negative Apache edges");

        System.out.println("For lower threshold " + lowerT2 + " and upper threshold " + upperT2 + ":");
        System.out.println(posEdgeCounter2 + " positive JSL edges and " + posEdgeCounter2Ref + " positive Apache edges");
        System.out.println(negEdgeCounter2 + " negative JSL edges and " + negEdgeCounter2Ref + " negative Apache edges");

    }


    /**
     * This method checks if there is a co-occurring case for an interfraction OTU and returns all the versions of this
     * OTU present in the matrix.<br>
     *
     * @param otu
     * @return
     */
    private Set<String> checkInterfracMultiOccurrence(String otu) {
        // Collects the plain OTU name and those of its four fraction-and-depth variants (20-180 or
        // 180-2000, with DCM or SUR) that are rows of the matrix. The set is empty when none is
        // present, and if only "123-20-180-SUR" exists it holds just that entry.
        Set<String> otus = new HashSet<String>();
        // First check if OTU name is present WITHOUT any name ending
        if (_matrix.hasRowName(otu)) {
            otus.add(otu);
        }
        if (_matrix.hasRowName(otu + "-20-180-DCM")) {
            otus.add(otu + "-20-180-DCM");
        }
        if (_matrix.hasRowName(otu + "-20-180-SUR")) {
            otus.add(otu + "-20-180-SUR");
        }
        if (_matrix.hasRowName(otu + "-180-2000-DCM")) {
            otus.add(otu + "-180-2000-DCM");
        }
        if (_matrix.hasRowName(otu + "-180-2000-SUR")) {
            otus.add(otu + "-180-2000-SUR");
        }
        return otus;
    }


    /**
     * Handles one line of the interaction list. After the header, column 0 is the interaction id,
     * column 1 the source OTU, column 2 a bracketed list of targets separated by comma and space,
     * and column 3 the matrix file name; only lines naming the current matrix file are evaluated.
     * Each source and target variant found in the matrix is paired, scored, tested against the
     * thresholds and recorded in the id sets, the value lists and the partner file. The returned
     * string is always empty.
     */
    @Override
    protected String processLine(String line) {

        // Get all the parameters from the line
        String[] splitted = line.split(super.getInputDelimiter());

        if (getLineCounter() > 0) { // Header line skipping
            // Lines for other matrices are ignored entirely and add no ids.
            String matrixName = splitted[3];
            if (matrixName.equals(MATRIX_PREFIX + getMatrixNumber() + ".txt")) {
                String interactionId = splitted[0];
                String sourceOTUP = splitted[1];
                // These must be "TARGET OTUs"
                String targetOTUStr = splitted[2].replace("[", "").replace("]", "");
                // E.g. "[A, B]" becomes {A, B}; the brackets are stripped first.
                Set<String> targetOTUs = DiverseTools.stringToSet(targetOTUStr, ", ");


                // Add the interaction id to the list of unique interaction ids
                _interactionIds.add(interactionId);

                // Get all possible source OTUs (if interfrac, this is multiple)
                Set<String> sourceOTUs = new HashSet<String>();
                // Outside interfraction matrices the set holds only the listed source.
                sourceOTUs.add(sourceOTUP);
                Set<String> tmpTargetOTUs = new HashSet<String>();
                Set<String> tmp2TargetOTUs = new HashSet<String>();

                if (isInterfrac()) {
                    // In interfraction matrices the listed source is replaced by its variants
                    // present in the matrix, and the targets are widened by their variants while
                    // the listed names are kept.
                    sourceOTUs = checkInterfracMultiOccurrence(sourceOTUP);
                    // Also check the target OTUs
                    for (String targetOTU : targetOTUs) {
                        tmp2TargetOTUs = checkInterfracMultiOccurrence(targetOTU);
                        tmpTargetOTUs.addAll(tmp2TargetOTUs);
                    }
                    // Listed targets stay in the set; those that are not rows produce the
                    // not-found message below.
                    targetOTUs.addAll(tmpTargetOTUs);
                }


                // Add the test edges once
                if (!_testEdgeDone) {
                    // Each test edge is split at "->"; its source joins the source set and its
                    // target joins the target set, so all combinations with this line's partners
                    // are evaluated too.
                    for (String testEdge : getTestEdges()) {
                        System.out.println("Adding test edge " + testEdge);
                        sourceOTUs.add(testEdge.split("->")[0]);
                        targetOTUs.add(testEdge.split("->")[1]);
                    }
                    _testEdgeDone = true;
                }

                // The line is evaluated only if the listed source name itself is a row, even
                // though the loop then runs over its variants.
                if (_matrix.hasRowName(sourceOTUP)) {

                    for (String sourceOTU : sourceOTUs) {
                        // Check if the current pair is present in the matrix
                        for (String targetOTU : targetOTUs) {
                            if (_matrix.hasRowName(targetOTU)) {
                                // For non-interfraction matrices this check always passes.
                                if (sourceAndTargetInDifferentSizeFractions(sourceOTU, targetOTU)) { // Extra check for fraction size

                                    // Get the scores
                                    int sourceOTURowIndex = _matrix.getIndexOfRowName(sourceOTU);
                                    int targetOTURowIndex = _matrix.getIndexOfRowName(targetOTU);
                                    DoubleMatrix1D sourceVec = _matrix.getMatrix().viewRow(sourceOTURowIndex);
                                    DoubleMatrix1D targetVec = _matrix.getMatrix().viewRow(targetOTURowIndex);

                                    double kld = Double.NaN;

                                    // A two-row copy of the pair is built because the JSL measure
                                    // and the KLD routine take a Matrix; the Apache score below
                                    // uses the row views.
                                    Matrix mat = new Matrix(2, sourceVec.size());
                                    mat.setRow(0, sourceVec.toArray());
                                    mat.setRowName(0, sourceOTU);
                                    mat.setRow(1, targetVec.toArray());
                                    mat.setRowName(1, targetOTU);
                                    mat.setColNames(_matrix.getColNames());

                                    // In comparison mode both implementations run; the JSL score
                                    // goes to _spearmanJSLValues and the Apache score is kept.
                                    // Without comparison only the chosen implementation runs. If
                                    // the implementation name matches neither constant, the score
                                    // stays NaN, and NaN fails both the 0.2 test and the threshold
                                    // test.
                                    double spearmanScore = Double.NaN;

                                    // Run Spearman on the fly
                                    if ((isDoComparison()) || !(getSpearmanImplementation().equals(ImplementationSelector.SPEARMAN_IN_COMMONS_MATH))) {
                                        // JSL is used
                                        if ((isDoComparison()) || (getSpearmanImplementation().equals(ImplementationSelector.SPEARMAN_IN_JSL))) {
                                            double spearmanJSL = getSpearmanWithJSL(mat, true);
                                            if (!_testEdgeDone) {
                                                System.out.println("KLD: " + kld + ", Spearman JSL: " + spearmanJSL + ", Spearman apache: " + spearmanScore);
                                            }
                                            if (!(isDoComparison())) {
                                                spearmanScore = spearmanJSL;
                                            } else {
                                                _spearmanJSLValues.add(spearmanJSL);
                                            }
                                        }
                                    }
                                    if ((isDoComparison()) || getSpearmanImplementation().equals(ImplementationSelector.SPEARMAN_IN_COMMONS_MATH)) {
                                        spearmanScore = MatrixToolsProvider.getSpearmanUsingApacheCommonsMath(sourceVec, targetVec);
                                    }
                                    _spearmanValues.add(spearmanScore);

                                    //// RUN WITHIN CONET
                                    if (!_testEdgeDone) {
                                        getSpearmanWithJSLWithinCoNet(mat);
                                    }

                                    if (!_omitKLD) {
                                        // KLD is computed on the two-row matrix with the default
                                        // log base and the pseudocount set in parse; entry (0,1)
                                        // of the returned matrix is taken as the pair's score.
                                        kld = MatrixToolsProvider.getKullbackLeibler(mat,
                                                MatrixToolsProvider.DEFAULT_LOG_BASIS,
                                                MatrixToolsProvider.DEFAULT_PSEUDO_COUNT, true).getMatrix().get(0, 1);
                                    }
                                    _kldValues.add(kld);


                                    // Check if this pair fulfils the initial thresholds
                                    boolean madeThresholds = false;
                                    // The 0.2 test is independent of the thresholds; the id is
                                    // added if any of its pairs falls below.
                                    if (Math.abs(spearmanScore) < 0.2) {
                                        getInteractionIdsWithAbsSpearmanBelow02().add(interactionId);
                                    }
                                    // A pair passes when Spearman lies outside its bounds and,
                                    // unless KLD is omitted, KLD also lies outside its bounds.
                                    // E.g. with Spearman bounds -0.3 and 0.3 and KLD bounds 0.1
                                    // and 0.9, scores of 0.45 and 1.2 pass, while 0.45 and 0.5 do
                                    // not.
                                    if (spearmanScore < _lowerTSpear || spearmanScore > _upperTSpear) {
                                        if (_omitKLD || (kld > _upperTKLD || kld < _lowerTKLD)) {
                                            madeThresholds = true;
                                            _interactionIdsPassingThresholds.add(interactionId);
                                            // Plot permutation and bootstrap distribution
                                            if (!test) {
                                                // The plots need the distributions that parse loads,
                                                // which also happens only outside test mode.
                                                plotDistributionHistogram(sourceOTU, targetOTU, matrixName, interactionId, spearmanScore, false); // Spearman
                                                plotDistributionHistogram(sourceOTU, targetOTU, matrixName, interactionId, kld, true); // KLD
                                            }
                                        }
                                    }

                                    // Print out partner identification
                                    if (!_interactionPartnersInMatrices.isEmpty()) {
                                        // One row per evaluated pair, so an id with several
                                        // variant pairs gets several rows.
                                        _interactionPartnerPrinter.print(sourceOTU + "\t" + targetOTU + "\t" + interactionId + "\t" + matrixName + "\t" + spearmanScore + "\t" + kld + "\t" + madeThresholds + "\n");
                                    }

                                } // Else: Interaction is within the same size fraction. Move on to the next
                            } else {
                                System.err.println("OTU " + targetOTU + " was not found in matrix " + matrixName + "!");
                            }
                        } // Move on to the next target OTU
                    } // Move on to the next source OTU
                } else {
                    System.err.println("OTU " + sourceOTUP + " was not found in matrix " + matrixName + "!");
                }
            }
        }
        // Flushed after every line, so each line's rows reach the file as soon as the line is
        // handled.
        if (!_interactionPartnersInMatrices.isEmpty()) {
            _interactionPartnerPrinter.flush();
        }
        return ""; // Nothing to return here
    }

    public String getResourceFolder() {
        return _resourceFolder;
    }

    public void setResourceFolder(String _resourceFolder) {
        this._resourceFolder = _resourceFolder;
    }

    public String getMatrixNumber() {
        return _matrixNumber;
    }

    public void setMatrixNumber(String _matrixNumber) {
        this._matrixNumber = _matrixNumber;
    }

    public String getResultFolder() {
        return _resultFolder;
    }

    public void setResultFolder(String _resultFolder) {
        this._resultFolder = _resultFolder;
    }

    /**
     * Filled only at the end of parse and empty before it.
     */
    public Set<String> getUniqueIdsBelowThresholds() {
        return _uniqueIdsBelowThresholds;
    }

    public Set<String> getInteractionIdsPassingThresholds() {
        return _interactionIdsPassingThresholds;
    }

    /**
     * parse adds to this set through the getter; callers receive the live set.
     */
    public Set<String> getInteractionIdsWithAbsSpearmanBelow02() {
        return _interactionIdsWithAbsSpearmanBelow02;
    }

    /**
     * parse fills this set through the getter after all lines are read; callers receive the live
     * set.
     */
    public Set<String> getIdsBelowThresholdsButAboveAbsSpear02() {
        return _idsBelowThresholdsButAboveAbsSpear02;
    }

    public Set<String> getInteractionIds() {
        return _interactionIds;
    }

    public boolean isOmitKLD() {
        return _omitKLD;
    }

    public void setOmitKLD(boolean _omitKLD) {
        this._omitKLD = _omitKLD;
    }

    public RConnection getRConnection() {
        return _rConnection;
    }

    public void setRConnection(RConnection _rConnection) {
        this._rConnection = _rConnection;
    }

    public List<String> getTestEdges() {
        return _testEdges;
    }

    /**
     * Stores the given list as it is; it must be set before parse, which checks it to decide
     * whether test edges are still pending.
     */
    public void setTestEdge(List<String> testEdges) {
        _testEdges = testEdges;
    }

    public boolean isRunFullSpearmanComparison() {
        return _runFullSpearmanComparison;
    }

    public void setRunFullSpearmanComparison(boolean _runFullSpearmanComparison) {
        this._runFullSpearmanComparison = _runFullSpearmanComparison;
    }

    public String getMappingTableLocation() {
        return _mappingTableLocation;
    }

    public void setMappingTableLocation(String _mappingTableLocation) {
        this._mappingTableLocation = _mappingTableLocation;
    }

    public String getSpearmanImplementation() {
        return _spearmanImplementation;
    }

    public void setSpearmanImplementation(String _spearmanImplementation) {
        this._spearmanImplementation = _spearmanImplementation;
    }

    public boolean isDoComparison() {
        return _doComparison;
    }

    public void setDoComparison(boolean _doComparison) {
        this._doComparison = _doComparison;
    }

    public String getInteractionPartnersInMatrices() {
        return _interactionPartnersInMatrices;
    }

    public void setInteractionPartnersInMatrices(
            String _interactionPartnersInMatrices) {
        this._interactionPartnersInMatrices = _interactionPartnersInMatrices;
    }

    /**
     * Runs one checker per matrix number (seven single-fraction matrices and six interfraction
     * ones), all in test mode with the Apache Commons Math Spearman and KLD enabled, and merges
     * each checker's id sets. An RserveException while obtaining the R connection ends the loop,
     * and the totals are then printed from whatever was merged so far.
     */
    public static void main(String[] args) {
        String mappingTableLocation = "/Users/analyst/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/ori/barcodes_2_interactant_pairs_revision-1.txt";
        String interactionListLocation = "/Users/analyst/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/parsed/falseNegativeInteractionsPresentInMatrices.txt";
        String resourceFolder = "/Users/analyst/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/resources/";
        String resultFolder = "/Users/analyst/Documents/BSB_Lab/Results/TARA-indirect-disentangling3/TruePositives/Round5/matrices/";


        List<String> matrixNumbers = new ArrayList<String>();

        matrixNumbers.add("0");
        matrixNumbers.add("1");
        matrixNumbers.add("3");
        matrixNumbers.add("4");
        matrixNumbers.add("5");
        matrixNumbers.add("6");
        matrixNumbers.add("7");
        // The following are the interfraction matrices
        matrixNumbers.add("24_26");
        matrixNumbers.add("25_28");
        matrixNumbers.add("27_29");
        matrixNumbers.add("30_32");
        matrixNumbers.add("31_34");
        matrixNumbers.add("33_35");

        Set<String> idsInMatrices = new HashSet<String>();
        Set<String> idsInMatricesPassingThresholds = new HashSet<String>();
        Set<String> uniqueIdsInMatricesBelowThresholds = new HashSet<String>();
        Set<String> idsWithAbsSpearmanBelow02 = new HashSet<String>();
        Set<String> idsBelowThresholdButWithAbsSpearmanAbove02 = new HashSet<String>();
        try {
            for (String matrixNumber : matrixNumbers) {
                // A new checker is needed for each matrix because it reads one matrix only and
                // accumulates its results in its own fields.
                InteractionChecker checker = new InteractionChecker();
                checker.setInputLocation(interactionListLocation);

                checker.setResultFolder(resultFolder);
                checker.test = true;

                checker.setMatrixNumber(matrixNumber);
                checker.setSpearmanImplementation(ImplementationSelector.SPEARMAN_IN_COMMONS_MATH);
                checker.setDoComparison(false);
                checker.setResourceFolder(resourceFolder);
                checker.setMappingTableLocation(mappingTableLocation);
                checker.setRConnection(RConnectionProvider.getInstance());
                checker.setOmitKLD(false);
                checker.setRunFullSpearmanComparison(false);
                // A relative file name, so each matrix's partner file is written to the working
                // directory.
                checker.setInteractionPartnersInMatrices("fnInteractionPartnersPresentInMatrices_" + matrixNumber + ".txt");

                checker.parse();

                idsInMatrices.addAll(checker.getInteractionIds());
                idsInMatricesPassingThresholds.addAll(checker.getInteractionIdsPassingThresholds());
                uniqueIdsInMatricesBelowThresholds.addAll(checker.getUniqueIdsBelowThresholds());
                idsWithAbsSpearmanBelow02.addAll(checker.getInteractionIdsWithAbsSpearmanBelow02());
                idsBelowThresholdButWithAbsSpearmanAbove02.addAll(checker.getIdsBelowThresholdsButAboveAbsSpear02());
            }
        } catch (RserveException e) {
            e.printStackTrace();
        }


        System.out.println("Interaction ids in matrices: " + idsInMatrices.size());
        for (String id : idsInMatrices) {
            System.out.println(id);
        }
        System.out.println("Interaction ids passing initial thresholds: " + idsInMatricesPassingThresholds.size());
        // These are unions across matrices: an id that passes in one matrix and fails in another
        // counts in both totals.
        System.out.println("Interaction ids where all members were below initial thresholds: " + uniqueIdsInMatricesBelowThresholds.size());

        // Check how many ids qualifying because of Spear-0.2 were not already in the "passing thresholds" or the "below thresholds but above Spear 0.2" set
        Set<String> uniqueIdsWithAbsSpearmanBelow02 = new HashSet<String>();
        // Keeps the ids that qualified only through an absolute Spearman below 0.2, that is, those
        // that neither passed in any matrix nor appear among the below-threshold ids whose scores
        // all stayed at or above 0.2.
        for (String id : idsWithAbsSpearmanBelow02) {
            if (!(idsInMatricesPassingThresholds.contains(id)) && !(idsBelowThresholdButWithAbsSpearmanAbove02.contains(id))) {
                uniqueIdsWithAbsSpearmanBelow02.add(id);
            }
        }
        System.out.println("Interaction ids where all members were below abs Spearman 0.2 " + uniqueIdsWithAbsSpearmanBelow02.size());
    }
}
