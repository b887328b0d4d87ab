package be.ac.teltetia.info.bioedge.graphutilities.kwalks;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * K-walks limited to a given walk length, computed on dense matrices.
 */
public class LimitedKWalk2 {
    
    public LimitedKWalk2(GraphDataLinker gdl, 
            int walkLength, 
            boolean upTo, 
            boolean restricted, 
            Set<Node> interest) {
        this.gdl = gdl;
        this.walkLength = walkLength;
        this.upTo = upTo;
        this.restricted = restricted;
        this.interest = interest;
    }
    
    public Data walk() {
        // The same map must be used to build the matrix and to read the results back, because
        // getMapping returns a fresh numbering on each call.
        Hashtable<Node, Integer> map = getMapping();
        double[][] M = gdlToMatrix(map); //internal representation
        double[][] P = makeStochastic(M); //probably just M...
        double[][] MEPT;

        if (!restricted) {
            Set<Integer> absorbingNodes = getAbsorbingNodes(map);
            // S appends copies of the absorbing nodes' rows after the original rows. Every index
            // outside absorbingNodes, including the appended rows, then counts as transient.
            double[][] S = dedoubleInterestNodes(P, absorbingNodes);
            int[] transientNodes = computeTransientNodes(S, absorbingNodes);
            double[] initialDistribution = getInitialDistribution();
            double[][][] lattice = buildLattice(S, 
                    transientNodes, 
                    initialDistribution);
        
            MEPT = computeMEPT(P, lattice, absorbingNodes);
        } else {
           MEPT = new double[0][0]; //TODO compute the restricted MEPT
        }
        double[] MNPT = computeMNPTfromMEPT(MEPT);
        return makeDataResult(MEPT, MNPT, map);
    }

    /**
     * MEPT(i,j) sums, over t = 1..walkLength, three factors: the probability in lattice slice
     * MEPT.length of being at i at step t-1, then P(i,j), then the probability that the remaining
     * walkLength - t steps from j end at an absorbing node. The parts always add up to walkLength
     * steps, e.g. walkLength 3 and t 2 give 1 + 1 + 1.
     */
    private double[][] computeMEPT(double[][] P, double[][][] lattice, Set<Integer> absorbingNodes) {
        double[][] MEPT = new double[P.length][];
        //initialize
        for (int i = 0; i < MEPT.length; i++) {
            MEPT[i] = new double[MEPT.length]; };
        for (int i = 0; i < MEPT.length; i++) {
            for (int j = 0; j < MEPT.length; j++) {
                for (int t = 1; t <= walkLength; t++) {
                    //pi x^t_i(k) x p_ij x p_jm
                    double PjAbs = 0;
                    for (int k : absorbingNodes) {
                        PjAbs += lattice[j][walkLength - t][k];
                    }
                    double Pxtijm = lattice[MEPT.length][t - 1][i] * P[i][j] * PjAbs;
                    MEPT[i][j] += Pxtijm;
                }
            }
        } //Pm = sum over m of x_i(m)
        // Pm is the mass that slice MEPT.length holds at absorbing nodes at the last step, and
        // every entry is divided by it.
        double Pm = 0;
        for (int j : absorbingNodes) {
            //i = MEPT.length
            Pm += lattice[MEPT.length][walkLength][j];
        }
        //EPT = S/Pm (down here we would need a defensive test against Pm == 0)
        for (int i = 0; i < MEPT.length; i++) {
            for (int j = 0; j < MEPT.length; j++) { //supposes a square matrix...
                MEPT[i][j] = MEPT[i][j] / Pm;
            }
        }
        
        return MEPT;
    }

    /**
     * Copies P into a larger square matrix and appends a copy of the row of
     * each absorbing node after the original rows.
     * @param P the transition matrix
     * @param absorbingNodes the indices of the absorbing nodes
     * @return the enlarged matrix
     */
    private double[][] dedoubleInterestNodes(double[][] P, Set<Integer> absorbingNodes) {
        // S is (n + a) square for a absorbing nodes. Rows 0..n-1 hold P padded with zero columns,
        // and row n + r copies the row of the r-th absorbing node in ascending index order.
        // Columns n and above stay 0, so no entry leads into an appended row.
        double[][] S  = new double[P.length + absorbingNodes.size()][];
        //initialize
        for (int i = 0; i < S.length; i++) {
            S[i] = new double[S.length]; }
        int k = P.length;
        for (int i = 0; i < P.length; i++) {
            for (int j = 0; j < P.length; j++) { S[i][j] = P[i][j]; }
            if (absorbingNodes.contains(i)) {
                for (int j = 0; j < P.length; j++) {S[k][j] = P[i][j]; }
                k++;
            }
        } 
        return S;
    }

    /**
     * Each interest node maps to its matrix index, and the set drops duplicates.
     */
    private Set<Integer> getAbsorbingNodes(Hashtable<Node, Integer> map) {
        Set<Integer> result = new HashSet<Integer>();
        for (Node n : interest) {
            result.add(map.get(n));
        }
        return result;
    }

    private double[] getInitialDistribution() {
        double[] dist = new double[0];
        //TODO
        return dist;
    }

    /**
     * MEPT is read as [tail][head], the same orientation gdlToMatrix writes, and both arrays are
     * indexed through map.
     */
    private Data makeDataResult(double[][] MEPT, 
            double[] MNPT, 
            Hashtable<Node, Integer> map) {
        Data data = Data.newData("Kwalks Result");
        Graph g = gdl.getGraph();
        for (Node n : g.getNodes()) {
            data.put(n.getIdentifier(), "mnpt", MNPT[map.get(n)]);
        }
        for (Arc a : g.getArcs()) {
            data.put(a.getIdentifier(), "mept", 
                    MEPT[map.get(g.getTail(a))][map.get(g.getHead(a))]);
        }
        return data;
    }

    /**
     * Column sums, so MNPT(j) totals the expected passages into j. For example, a column j holding
     * 0.2 and 0.3 gives 0.5.
     */
    private double[] computeMNPTfromMEPT(double[][] MEPT) {
        double[] MNPT = new double[MEPT.length];
        for (int i = 0; i < MEPT.length; i++) {
            for (int j = 0; j < MEPT.length; j++) {
                MNPT[j] += MEPT[i][j];
            }
        }
        return MNPT;
    }

    /**
     * Collects, in ascending order, every index below P.length that is not absorbing. The array
     * size assumes every absorbing index is below P.length.
     */
    private int[] computeTransientNodes(double[][] P, Set<Integer> absorbingNodes) {
        int[] transNodes = new int[P.length - absorbingNodes.size()];
        int j =0;
        for (int i = 0; i < P.length; i++) {
            if (!absorbingNodes.contains(i)) {
                transNodes[j++] = i;
            }
        }
        return transNodes;
    }
    /**
     * Builds the mapping between the graph's vertices and matrix indices.
     * The class ensures that this mapping is used coherently throughout the
     * class, but the mapping may differ between instances.  This is
     * especially important when using the
     * {@link #makeDataResult(double[][], double[], Hashtable)} method.
     * @return the mapping from nodes to matrix indices
     */
    private Hashtable<Node, Integer> getMapping() {
        Hashtable<Node, Integer> map = new Hashtable<Node, Integer>();
        int i = 0;
        // Indices follow the iteration order of getNodes(), and a new map is built on every call.
        for (Node n : gdl.getGraph().getNodes()) {
            map.put(n, i++);
        }
        return map;
    }

    /**
     * Builds the dense weight matrix of the graph, indexed from tail to head.
     */
    private double[][] gdlToMatrix(Hashtable<Node, Integer> map) {
        Graph g = gdl.getGraph();
        Data w = gdl.getDataById("weights data");
        // The row is the tail and the column is the head, so M[x][y] is the weight of the arc from
        // x to y. The annotation must be a Double, and a later arc between the same pair
        // overwrites an earlier one. The size comes from getNumNodes(), which must match the
        // number of mapped nodes.
        double[][] M = new double[g.getNumNodes()][];
        //initialize
        for (int i = 0; i < M.length; i++) { M[i] = new double[M.length]; }
        for (Arc a : g.getArcs()) {
            int x = map.get(g.getTail(a));
            int y = map.get(g.getHead(a));
            M[x][y] = (Double) w.getAnnotation(a.getIdentifier(), "weight");
        }
        return M;
    }

    /**
     * Normalizes each row of M so that it sums to 1; rows summing to 0 stay
     * null.
     * @param M the weight matrix
     * @return the row-stochastic matrix
     */
    private double[][] makeStochastic(double[][] M) {
        double[][] S = new double[M.length][];
        for (int i = 0; i < S.length; i++) {
            S[i] = new double[M.length];
        }
        for (int i = 0; i < M.length; i++) {
            double div = 0;
            for (int j = 0; j < M.length; j++) {
                div += M[i][j];
            }
            // Only a positive row sum is divided, so a row summing to zero or less stays all zero.
            // For example, row [1, 3] becomes [0.25, 0.75].
            if (div > 0) {
                for (int j = 0; j < M.length; j++) {
                    S[i][j] = M[i][j] / div;
                }
            }
        }
        return S;
    }

    /**
     * Lattice is a tensor that we'll use for two things :
     * 1) computing the restricted k-walks distance (when absorbing nodes, i.e
     * some column of P is different).  This might hiddenly NOT be possible !!!
     * 2) computing the matrix of MEPT
     * @param P The transition matrix with absorbing nodes.
     * @param transientNodes An array of the nodes that are not 
     * absorbing.
     * @param initialDistribution The initial distribution of the walk.
     * @return the tensor of probabilities x_i(t) of being in node i upon
     * departure at time t.  The tensor dimensions are :
     * [transient nodes + 1 starting distribution] X [walk length + 1] X [ Nodes]
     */
    private double[][][] buildLattice(double[][] P, 
            int[] transientNodes,
            double[] initialDistribution) {
        //check for consistency
        assert P.length == 0 || P.length == P[0].length : 
                "Matrix is not square";
        // One slice per transient node plus one for the starting distribution, times walkLength +
        // 1 steps, times P.length nodes.
        double[][][] lattice = new double[transientNodes.length + 1][walkLength + 1][P.length];
        /*
         * To compute : Start walk from a node i at time 0 and compute x_i(t)
         */
        for (int i = 0; i < lattice.length - 1; i++) {
            //doing this dull manner for readibility
            double[][] li = lattice[i];
            // Slice i starts with all of its mass on node index i itself.
            li[0][i] = 1;
            for (int t = 1; t <= walkLength; t++) {
                //j TARGET
                for (int j = 0; j < P.length; j++) {
                    //k SOURCE
                    for (int k : transientNodes) {
                        // Only transient sources are propagated, so mass at a non-transient node
                        // is not carried forward. An entry there counts only walks that arrive
                        // exactly at step t.
                        li[t][j] += li[t-1][k] * P[k][j];
                    }
                }
            }
            //we end with 
            //li[walkLength][j] = sum of x_i(walkLength - 1)[k] * p_kj
        }
        //choose a starting distribution from the STARTING nodes !!!
        double[][] li = lattice[lattice.length - 1];
        // The array is stored by reference, not copied. It needs an entry for every transient
        // index that the loop below reads.
        li[0] = initialDistribution;
        for (int t = 1; t <= walkLength; t++) {
            for (int j = 0; j < P.length; j++) {
                for (int k : transientNodes) {
                    li[t][j] += li[t-1][k] * P[k][j];
                }
            }
        }
        return lattice;
    }
    
    private GraphDataLinker gdl;
    private int walkLength;
    private boolean upTo;
    private boolean restricted;
    private Set<Node> interest;
}
