/*
 * Turns a weighted graph into a sparse square matrix, provides small matrix helpers, and writes
 * matrix results back as graph annotations. gdlToMatrix must run first, because it fills the
 * shared node-index dictionaries and the interest-index list. getInterestNodes, matrix2Data and
 * matrixList2Data all read that shared state. Nodes are numbered in the graph's iteration order,
 * and an arc from tail to head is stored at row tail, column head. The helpers return new sparse
 * matrices, except multMat, which scales its argument in place.
 */
package be.ac.teltetia.info.bioedge.graphutilities.kwalks;

import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix1D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract class providing all the functionalities used by KWalks class
 */
public abstract class AbstractKWalks {

    /**
     * Initialization of the nodes of interest
     * @param nodes 
     */
    public AbstractKWalks (Collection<Node> nodes) {
        // Only the nodes are kept here; their matrix indices are resolved later by gdlToMatrix,
        // which also fills both dictionaries.
        this.interest=nodes;
        this.intNodeDict = new Hashtable<Integer, String>();
        this.nodeIntDict = new Hashtable<String, Integer>();
        this.interestNode = new LinkedList<Integer>();
    }
    /**
     * The method returning the result of the algorithm given the previously 
     * given input.
     * @return a Data object containing the result of the algorithm
     */
    public abstract Data walk();

    /**
     * Returns the live list, which stays empty until gdlToMatrix has run.
     */
    protected Collection<Integer> getInterestNodes(){
        return interestNode;
    }
    
    protected DoubleMatrix2D diffMat(DoubleMatrix2D mat) {
        // local variables
        assert mat.rows() == mat.columns() : "Matrix is not square";
        int n = mat.rows();
        DoubleMatrix2D result = new SparseDoubleMatrix2D(n,n);

        //algo
        for(int i=0;i<n;i++){
            // Starting j at i visits each pair once and writes both cells, so the result is
            // symmetric with a zero diagonal; for example mat(0,1)=3 and mat(1,0)=1 give 2 at both
            // (0,1) and (1,0).
            for(int j=i;j<n;j++){
                // there is a neater way of doing this
                result.setQuick(i, j, Math.abs(mat.getQuick(i, j)-mat.getQuick(j, i)));
                result.setQuick(j, i, Math.abs(mat.getQuick(i, j)-mat.getQuick(j, i)));
            }
        }
        return result;
    }

    protected DoubleMatrix1D multMat(DoubleMatrix1D mat, double coef) {
        // scales the vector in place
        for (int i = 0; i < mat.size(); i++) {
            // The vector passed in is modified and returned, so the caller's original values are
            // overwritten.
            mat.setQuick(i, mat.getQuick(i) * coef);
        }
        return mat;
    }

    protected DoubleMatrix2D makeStoch(DoubleMatrix2D mat) {
        // check if required to be sparse
        assert mat.rows()==mat.columns():"Matrix is not square";
        int n=mat.rows();
        DoubleMatrix2D sto=new SparseDoubleMatrix2D(n, n);
        double denom=0;

        for(int i=0;i<n;i++){
            // The row sum is the divisor; for example row [2,0,6] sums to 8 and becomes
            // [0.25,0,0.75].
            denom=mat.viewRow(i).zSum();
            // A row summing to zero, such as a node with no outgoing arc, is left all zero instead
            // of being divided by zero.
            if(denom!=0){
                for(int j=0;j<n;j++)
                    sto.setQuick(i, j, mat.getQuick(i, j)/denom);
            }
        }
        return sto;
    }

    /***** BEGIN MATRIX ALGEBRA ****/
    protected DoubleMatrix2D sumMat(DoubleMatrix2D A, DoubleMatrix2D B, double x) {
        // computes A+x*B into a new matrix
        assert A.rows()==B.rows():"Matrix dimension don't agree";
        assert A.columns()==B.columns():"Matrix dimension don't agree";
        DoubleMatrix2D sum=new SparseDoubleMatrix2D(A.rows(), A.columns());

        for(int r=0;r<A.rows();r++){
            for(int c=0;c<A.columns();c++){
                sum.setQuick(r, c, A.getQuick(r, c)+x*B.getQuick(r, c));
            }
        }

        return sum;
    }

    protected DoubleMatrix1D sumMat(DoubleMatrix1D A, DoubleMatrix1D B, double x) {
        //NB coef is on _B_
        assert A.size()==B.size():"Matrix dimension don't agree";
        DoubleMatrix1D sum=new SparseDoubleMatrix1D(A.size());

        for(int r=0;r<A.size();r++){
            sum.setQuick(r, A.getQuick(r)+x*B.getQuick(r));
        }

        return sum;
    }

    protected DoubleMatrix2D eye(int n) {
        DoubleMatrix2D diagIdentity = new SparseDoubleMatrix2D(n, n);
        // Only the diagonal is set; every other cell of the sparse matrix stays zero.
        for (int i = 0; i < diagIdentity.columns(); i++) {
            diagIdentity.setQuick(i, i, 1);
        }
        return diagIdentity;
    }

    protected DoubleMatrix2D gdlToMatrix(GraphDataLinker gld) {
        // local vars
        Data weight = gld.getDataById("weights data");
        Graph graph = gld.getGraph();
        DoubleMatrix2D matrix=null;

        // get all nodes
        Collection<Node> nodesSet=graph.getNodes();

        /* initializes dictionaries */
        int id=0;
        // Indices run from 0 in the order getNodes returns the nodes, and the later write-back
        // methods rely on this same numbering.
        for (Node node : nodesSet) {
            this.nodeIntDict.put(node.getIdentifier(), id);
            this.intNodeDict.put(id, node.getIdentifier());
            id++;
        }

        /* load nodes of interest */
        for (Node node : interest) {
            // The index is looked up by identifier, so a node of interest absent from the graph
            // adds a null entry.
            interestNode.add(nodeIntDict.get(node.getIdentifier()));
        }

        // creates empty matrix
        matrix=new SparseDoubleMatrix2D(nodesSet.size(), nodesSet.size());

        // get all arc (built matrix have to be checked as it might be a reversed instead)
        Collection<Arc> arcsSet=graph.getArcs();
        for (Arc arc : arcsSet) {
            // The head gives the column and the tail gives the row, so the cell at row tail,
            // column head holds the weight of the arc from tail to head.
            int x=nodeIntDict.get(graph.getHead(arc).getIdentifier()).intValue();
            int y=nodeIntDict.get(graph.getTail(arc).getIdentifier()).intValue();
            // The weight annotation is unboxed to a double, so an arc without a "weight" value
            // throws a NullPointerException here.
            matrix.setQuick(y, x, (Double) weight.getAnnotation(arc.getIdentifier(),"weight"));
        }
        return matrix;
    }

    protected Data matrix2Data(DoubleMatrix2D matrix, String DATA_ID, String EDGE_Weight, Graph graph) {

        // Reads back the same row tail, column head cell that gdlToMatrix wrote, so it depends on
        // the dictionaries that gdlToMatrix filled.
        assert graph.getNodes().size()==matrix.rows():"the number of nodes of the graph IS NOT equals to the number of column of the matrix";
        Data weightData=Data.newData(DATA_ID);
        for (Arc arc : graph.getArcs()) {            
           int x=nodeIntDict.get(graph.getHead(arc).getIdentifier()).intValue();
           int y=nodeIntDict.get(graph.getTail(arc).getIdentifier()).intValue();
           weightData.put(arc.getIdentifier(), EDGE_Weight, matrix.getQuick(y, x));
        }

        return weightData;
    }

    protected Data matrixList2Data(List matrixList, String DATA_ID, String PROP_Weight, Graph graph) {

        // Element 0 must be a per-node vector and element 1 a node-by-node matrix, both indexed
        // like the dictionaries.
        assert matrixList.get(0) instanceof DoubleMatrix1D: "The output of kwalk computation is not valid";
        assert matrixList.get(1) instanceof DoubleMatrix2D: "The output of kwalk computation is not valid";
        DoubleMatrix1D vector = (DoubleMatrix1D) matrixList.get(0);
        DoubleMatrix2D matrix = (DoubleMatrix2D) matrixList.get(1);
        assert graph.getNodes().size()==matrix.rows():"the number of nodes of the graph IS NOT equals to the number of column of the matrix";
        Data weightData=Data.newData(DATA_ID);

        for (Node node : graph.getNodes()) {
            int x = nodeIntDict.get(node.getIdentifier()).intValue();
            // Node values and arc values are both stored under PROP_Weight, distinguished only by
            // the node or arc identifier used as the key.
            weightData.put(node.getIdentifier(), PROP_Weight, vector.getQuick(x));
        }
        for (Arc arc: graph.getArcs()) {
            int x=nodeIntDict.get(graph.getHead(arc).getIdentifier()).intValue();
            int y=nodeIntDict.get(graph.getTail(arc).getIdentifier()).intValue();
            weightData.put(arc.getIdentifier(), PROP_Weight, matrix.getQuick(y, x));
        }

        return weightData;
    }
    /***** END MATRIX ALGEBRA ****/
    private Hashtable<Integer, String> intNodeDict;
    private Hashtable<String, Integer> nodeIntDict;
    private Collection<Node> interest;
    /**
     * Matrix indices of the nodes of interest, appended by gdlToMatrix in the iteration order of
     * interest.
     */
    private Collection<Integer> interestNode;
}
