package be.ac.teltetia.info.bioedge.graphutilities.kwalks;

import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix1D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provide the methods needed to compute the k-walks distance in a
 * graph.<br>
 * <table>
 * <tr><td>	</td><td>	k = number of nodes of interest</td></tr>
 * <tr><td>SM </td><td>  	Stochastic Matrix (formatted in such way, that SM.getQuick(i,j) contains the weight of edge point FROM i TO j (so dimension of the matrix is number of nodes squared) and also normalized such that sum_j(i,j) = 1</td></tr>
 * <tr><td>SDM </td><td>  	the same format as SM but contains the absolute difference of expected passage times ie :  {@code SDM.getQuick(i,j) = |M[i][j] - M[j][i]| }
 * </table>
 */
public class KWalks extends AbstractKWalks {

    /**
     *Creates a new KWalks instance without specified source node 
     * @param gdl a GraphDataLinker of the graph on which the walk will be run 
     * @param node a Set of interest nodes contained in the graph
     * @param restricted a boolean indicating if restricted walks have to be run 
     */
    
    public KWalks(GraphDataLinker gdl, Collection<Node> node, boolean restricted) {
        super(node);
        this.gdl = gdl;
        this.restricted = restricted;
    }

    /**
     * Computes k-walks for the graph given in arguments when constructing the
     * object.
     * @return a Data with a property {@code "weight"} holding the expected
     * number of passages on nodes and the expected edge passage times
     * on the edges.
     */
    @Override
    public Data walk() {

        // gdlToMatrix must run before getInterestNodes is read, because it fills the interest
        // indices.
        DoubleMatrix2D matrixInput = makeStoch(gdlToMatrix(gdl));
        // run K-walks
        List matrixList;
        if (restricted) {
            matrixList = runRKwalk(matrixInput, this.getInterestNodes());
        } else {
            matrixList = runKwalk(matrixInput, this.getInterestNodes());
        }
        assert matrixList.get(0) instanceof DoubleMatrix1D: "The output of kwalk computation is not valid";
        assert matrixList.get(1) instanceof DoubleMatrix2D: "The output of kwalk computation is not valid";
        return matrixList2Data(matrixList, "weights data", "weight", gdl.getGraph());
    }

    /***** BEGIN K-WALK ALGORITHMS ****/
    private DoubleMatrix1D computeMNPT(DoubleMatrix2D P, Collection<Integer> interest, DoubleMatrix1D iota) {
        // will store results
        assert P.rows()==P.columns(): "Matrix is not square";
        assert iota.size()==P.rows():"P and iota don't agree on their dimensions";
        // Zeroing the interest columns makes every step into an interest node end the walk. N = (I
        // - trans)^-1 then counts expected visits, and the result is the sum over interest nodes i
        // of iota(i) times row i of N.
        int n = P.rows();
        // columns set to zero
        DoubleMatrix2D trans = P.copy();
        for (Integer i : interest) {
            for (int j = 0; j < n; j++) {
                trans.setQuick(j, i, 0);
            }
        }
        // compute N
        Algebra operator = new Algebra();

        DoubleMatrix2D diagIdentity = eye(n);
        DoubleMatrix2D N;
        DoubleMatrix1D mnpt = new SparseDoubleMatrix1D(n);
        // An IllegalArgumentException from inverse is logged and rethrown.
        try {
            N = operator.inverse(sumMat(diagIdentity, trans.copy(), -1));
            for (Integer i : interest) {
                mnpt = sumMat(mnpt.copy(), N.copy().viewRow(i), iota.getQuick(i));
            }
            return mnpt;
        } catch (IllegalArgumentException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Builds P' from the rows and columns that are not in interest, and returns row source of (I -
     * P')^-1 mapped back to original indices. Interest entries stay 0. source must not be in
     * interest, otherwise swapDict.get(source) is null.
     */
    private DoubleMatrix1D computeRMNPT(DoubleMatrix2D P, Collection<Integer> interest, int source) {
        assert P.rows()==P.columns(): "Matrix is not square";

        int n = P.rows();
        // need to build new matrix P', ie to remove lines and columns of interest
        // #rows = #col(P')=#nodes - #interest
        DoubleMatrix2D trans = new SparseDoubleMatrix2D(n - interest.size(), n - interest.size());
        int row = 0;
        int col;
        Hashtable<Integer, Integer> swapDict = new Hashtable<Integer, Integer>();
        // build P'
        for (int i = 0; i < n; i++) {
            // is it a node of interest or not ?
            if (!interest.contains(i)) {
                // now that we know we're in a valid row, we're going thru columns
                col = 0;
                for (int j = 0; j < n; j++) {
                    // is it a node of interest or not ?
                    if (!interest.contains(j)) {
                        // ok it's not, let's put it into P'
                        trans.setQuick(row, col, P.getQuick(i, j));
                        col++;
                    }
                }
                // swapDict maps an original index to its row in P'. For example, with n=4 and
                // interest {1}, indices 0, 2 and 3 map to 0, 1 and 2.
                swapDict.put(i, row);
                row++;

            }
        }
        // compute N
        Algebra operator = new Algebra();

        DoubleMatrix2D diagIdentity = eye(n - interest.size());
        DoubleMatrix2D N;
        DoubleMatrix1D mnpt = new SparseDoubleMatrix1D(n);
        try {
            N = operator.inverse(sumMat(diagIdentity, trans.copy(), -1));
            // Hashtable order does not matter here, because each key writes only its own entry.
            Enumeration<Integer> enu = swapDict.keys();
            while (enu.hasMoreElements()) {
                int i = enu.nextElement().intValue();
                mnpt.setQuick(i, N.getQuick(swapDict.get(source).intValue(), swapDict.get(i).intValue()));
            }
            return mnpt;
        } catch (IllegalArgumentException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Expected passages over the edge from i to j are mnpt(i) times P(i,j). For example, 2 visits
     * and P(i,j)=0.25 give 0.5.
     */
    private DoubleMatrix2D computeMEPT(DoubleMatrix2D P, DoubleMatrix1D mnpt) {
        assert P.rows()==P.columns(): "Matrix is not square";
        assert P.rows()==mnpt.size():"Matrix and vector dimension don't agree";

        int n=P.rows();
        DoubleMatrix2D mept = new SparseDoubleMatrix2D(n,n);

        for (int i=0;i<n;i++)
            for (int j=0;j<n;j++)
                mept.setQuick(i, j, mnpt.getQuick(i)*P.getQuick(i, j));
        return mept;
    }

    private List runKwalk(DoubleMatrix2D P,Collection<Integer> interest){
        assert P.rows()==P.columns(): "The matrix P is not square";

        int n=P.rows();
        DoubleMatrix1D iota=new SparseDoubleMatrix1D(n);

        // Uniform start over the interest nodes, so with 4 of them each gets 0.25. With none, the
        // loop is skipped and no division happens.
        for (Integer k : interest){
            iota.setQuick(k, 1.0/interest.size());
        }

        DoubleMatrix1D mnpt=computeMNPT(P.copy(),interest,iota);

        // The result is the symmetric matrix of absolute differences between the two directions of
        // each edge, as computed by diffMat.
        DoubleMatrix2D diffMept=diffMat(computeMEPT(P, mnpt));

        List<Object> output=new LinkedList<Object>();
        output.add(0, mnpt);
        output.add(1, diffMept);

        return output;
    }


    private List runRKwalk(DoubleMatrix2D P,Collection<Integer> interest){
        assert P.rows()==P.columns(): "Matrix is not square";
        assert interest.size()<=P.rows():"Too many nodes of interest";

        int n=P.rows();
        DoubleMatrix2D realMEPT=new SparseDoubleMatrix2D(n,n);
        DoubleMatrix1D realMNPT=new SparseDoubleMatrix1D(n);
        DoubleMatrix1D iota=new SparseDoubleMatrix1D(n);

        for (Integer k : interest){
            iota.setQuick(k,1.0/interest.size());
        }

        // Each interest node k is the start in turn. The other interest nodes become absorbing
        // self-loops in locP and are removed from P' in computeRMNPT. The per-k results are
        // weighted by iota(k) and summed.
        for (int k : interest) {
            // builds a new matrix where all lines of nodes of interest are
            // null apart from k
            DoubleMatrix2D locP=P.copy();
            for (int i : interest) {
                if (i!=k){
                    for (int j=0;j<locP.columns();j++)
                        locP.setQuick(i, j, 0);
                    locP.setQuick(i, i, 1);
                }
            }

            Collection<Integer> tmpInterest=new LinkedList<Integer>(interest);
            // tmpInterest is declared as a Collection, so remove(k) boxes k and removes that
            // value, not the element at position k.
            tmpInterest.remove(k);

            // k stays in P' because it was removed from tmpInterest. The absorbing nodes get 0 in
            // tmpMNPT, so their rows in tmpMEPT are 0 despite the self-loop.
            DoubleMatrix1D tmpMNPT = multMat(computeRMNPT(P.copy(), tmpInterest, k), iota.getQuick(k));
            DoubleMatrix2D tmpMEPT = computeMEPT(locP, tmpMNPT);

            realMEPT = sumMat(realMEPT, tmpMEPT, 1);
            realMNPT = sumMat(realMNPT, tmpMNPT, 1);
        }

        List<Object> output=new LinkedList<Object>();
        output.add(0, realMNPT);
        output.add(1, realMEPT);

        return output;
    }
    
    private GraphDataLinker gdl;
    private boolean restricted;
    public static final Logger LOGGER = Logger.getLogger(KWalks.class.getName());
}
