/*
 * Computes edge weights from random walks of bounded length between nodes of interest. walk builds
 * a square matrix from the graph with gdlToMatrix and makeStoch, picks one of two variants, and
 * turns the n×n result back into graph data. runLimitedKwalk adds an absorbing copy for each node
 * of interest and passes the enlarged matrix to LimitedKwalk (one exact length) or
 * LimitedKwalkUpTo (sum over lengths 1..walkLength). runLimitedRKwalk repeats runLimitedKwalk once
 * per node of interest, starting only from that node with the others absorbing, and adds the
 * results.
 */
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
import java.util.LinkedList;
import java.util.logging.Logger;

public class LimitedKWalks extends AbstractKWalks{
	private GraphDataLinker gdl;
	/**
	 * Number of steps a walk takes before absorption; each computation indexes powers up to
	 * walkLength-1, so it must be at least 1.
	 */
	private int walkLength;
	/**
	 * When true, the contributions of every length from 1 to walkLength are added instead of using
	 * only walkLength.
	 */
	private boolean upTo;
	/**
	 * Selects runLimitedRKwalk, one walk per start node, instead of a single walk started from all
	 * nodes of interest at once.
	 */
	private boolean restricted;
	public LimitedKWalks(GraphDataLinker gdl, Collection<Node> node, int walkLength, boolean upTo, boolean restricted){
		super(node);
		this.gdl=gdl;
		this.restricted=restricted;
		this.walkLength=walkLength;
		this.upTo=upTo;			
		
	}

	@Override
	public Data walk() {
		DoubleMatrix2D matrixInput = makeStoch(gdlToMatrix(gdl));
		DoubleMatrix2D matrixResult;
		if(restricted){
			matrixResult = runLimitedRKwalk(matrixInput, getInterestNodes(),walkLength,upTo);
		}else{
			matrixResult = runLimitedKwalk(matrixInput, getInterestNodes(),walkLength,upTo, new DoubleMatrix1D[1]);
		}
		return matrix2Data(matrixResult, "weights data", "weight", this.gdl.getGraph());
	}

	/**
	 * The first n-nbAbs rows and columns of P form the transient block T, and its last nbAbs
	 * columns form U, the steps into absorbing nodes. The denominator is the probability mass from
	 * iota absorbed at exactly step walkLength. Each transient edge (i,j) gets its expected use
	 * among those walks: the sum over t of (iota·T^t)_i · T_ij · (mass from j absorbed after
	 * walkLength-t-2 more steps), divided by that denominator. With walkLength 1 the t loop is
	 * empty, so only edges into absorbing columns get weight iota_i·P_ij/denominator.
	 */
	private DoubleMatrix2D LimitedKwalk(DoubleMatrix2D P, int nbAbs, int walkLength, DoubleMatrix1D iota){
		assert P.rows() == P.columns() : "The matrix P is not square";
		assert iota.size() == P.rows()-nbAbs : "Wrong initial distribution";
		assert nbAbs < P.rows() : "Too many absorbing nodes";
		int n=P.columns();
		DoubleMatrix2D transition = P.copy().viewPart(0, 0, n-nbAbs, n-nbAbs);
		DoubleMatrix2D U = P.copy().viewPart(0, n-nbAbs, n-nbAbs, nbAbs);
		
		
		Algebra operator = new Algebra();
		DoubleMatrix1D denom0 = operator.pow(transition.copy(), walkLength-1).viewDice().zMult(iota, null);
		double denominator = U.copy().viewDice().zMult(denom0, null).zSum();
		
		DoubleMatrix2D result = new SparseDoubleMatrix2D(n,n);
		
		// No walk from iota ends at exactly this length, so an all-zero matrix is returned rather
		// than dividing by zero.
		if(denominator==0){
			return result;
		}
		
		DoubleMatrix2D diagIdentity = eye(transition.columns());
		DoubleMatrix2D[] powerT = new DoubleMatrix2D[walkLength];
		
		// precomputed powers of the transient transition matrix
		for(int i=0;i<walkLength;i++){
			powerT[i]=operator.pow(transition.copy(), i);
		}
		
		for(int i=0;i<transition.columns();i++){
			for(int j=0;j<transition.rows();j++){
				for(int t=0;t<walkLength-1;t++){
					DoubleMatrix1D res1 = powerT[t].copy().viewDice().zMult(iota,null);
					// Taking the dot product with column i of the identity picks entry i, the mass
					// sitting on node i after t steps.
					double res2 = res1.zDotProduct(diagIdentity.copy().viewColumn(i))*transition.getQuick(i, j);
					DoubleMatrix1D res3 = diagIdentity.viewRow(j).copy();
					// res3 keeps only entry j, set to the flow over edge i→j, so that res4 carries
					// this flow forward for the remaining steps.
					res3.setQuick(j, res2);
					DoubleMatrix1D res4 = powerT[walkLength - t-2].copy().viewDice().zMult(res3, null);
					result.setQuick(i, j, result.getQuick(i, j)+U.copy().viewDice().zMult(res4, null).zSum());
				}
				result.setQuick(i, j, result.getQuick(i, j)/denominator);
			}
			// edges leading to absorbing nodes
			for(int j=transition.rows();j<n;j++){
				// An edge into an absorbing node can only be the last step, so only the mass after
				// walkLength-1 steps counts.
				DoubleMatrix1D res1 = powerT[walkLength - 1].copy().viewDice().zMult(iota, null);
				result.setQuick(i, j, res1.getQuick(i)*transition.getQuick(i, j)/denominator);
			}
		}
		
		
		return result;
	}
	
	/**
	 * Reuses the exact-length formula for each length L from 1 to walkLengthTotal. Every term is
	 * normalised by its own denominator, so with walkLengthTotal 3 the result is the sum of three
	 * separately normalised matrices. A length with no absorbed mass adds zeros.
	 */
	private DoubleMatrix2D LimitedKwalkUpTo(DoubleMatrix2D P, int nbAbs, int walkLengthTotal, DoubleMatrix1D iota){
		assert P.rows() == P.columns() : "The matrix P is not square";
		assert iota.size() == P.rows()-nbAbs : "Wrong initial distribution";
		assert nbAbs < P.rows() : "Too many absorbing nodes";
		int n=P.columns();
		DoubleMatrix2D transition = P.copy().viewPart(0, 0, n-nbAbs, n-nbAbs);
		DoubleMatrix2D U = P.copy().viewPart(0, n-nbAbs, n-nbAbs, nbAbs);
		
		Algebra operator = new Algebra();
		DoubleMatrix1D denom0; 
		double denominator;

		DoubleMatrix2D diagIdentity = eye(transition.columns());
		DoubleMatrix2D[] powerT = new DoubleMatrix2D[walkLengthTotal];
		
		for(int i=0;i<walkLengthTotal;i++){
			powerT[i]=operator.pow(transition.copy(), i);
		}

		// sum of the contributions of every walk length from 1 to walkLengthTotal
		DoubleMatrix2D result = new SparseDoubleMatrix2D(n,n);
		for(int walkLength=1;walkLength<=walkLengthTotal;walkLength++){
			DoubleMatrix2D resultTmp = new SparseDoubleMatrix2D(n,n);
			denom0 = powerT[walkLength-1].copy().viewDice().zMult(iota, null);
			denominator = U.copy().viewDice().zMult(denom0, null).zSum();
			
			if(denominator!=0){


				for(int i=0;i<transition.columns();i++){
					for(int j=0;j<transition.rows();j++){
						for(int t=0;t<walkLength-1;t++){
							DoubleMatrix1D res1 = powerT[t].copy().viewDice().zMult(iota,null);
							double res2 = res1.zDotProduct(diagIdentity.viewColumn(i))*transition.getQuick(i, j);
							DoubleMatrix1D res3 = diagIdentity.viewRow(j).copy();
							res3.setQuick(j, res2);
							DoubleMatrix1D res4 = powerT[walkLength - t-2].copy().viewDice().zMult(res3, null);
							resultTmp.setQuick(i, j, resultTmp.getQuick(i, j)+U.viewDice().zMult(res4, null).zSum());
						}
						resultTmp.setQuick(i, j, resultTmp.getQuick(i, j)/denominator);
					}
					for(int j=transition.rows();j<n;j++){
						DoubleMatrix1D res1 = powerT[walkLength - 1].copy().viewDice().zMult(iota, null); 
						resultTmp.setQuick(i, j, res1.getQuick(i)*transition.getQuick(i, j)/denominator);
					}
				}
			}
			result = sumMat(result, resultTmp,1.0);
		}
		
		
		return result;
	}
	
	/**
	 * Builds a matrix of size n+|interest| in which every transition into a node of interest k is
	 * moved to a new absorbing column, so walks stop on reaching k. Row k is kept, so a walk can
	 * still leave k when it starts there. iota starts uniform over the nodes of interest unless
	 * iotaArg[0] supplies one; with 4 such nodes each gets 0.25.
	 */
	private DoubleMatrix2D runLimitedKwalk(DoubleMatrix2D P, Collection<Integer> interest, int walkLength, boolean upto,DoubleMatrix1D... iotaArg){
		assert(P.rows()==P.columns()):"The matrix P is not square";
		int n = P.rows();
		DoubleMatrix2D newP = new SparseDoubleMatrix2D(n+interest.size(), n+interest.size());
		for(int i=0;i<n;i++){
			for(int j=0;j<n;j++){
				newP.setQuick(i, j, P.getQuick(i, j));
			}
		}
		
		// each node of interest gets an absorbing copy appended after the n original nodes
		int step=0;
		for (Integer k : interest) {
			for(int j=0;j<n;j++){
				newP.setQuick(j, n+step, P.getQuick(j, k));
				// Clearing column k makes the absorbing copy the only way to enter k.
				newP.setQuick(j, k, 0.0);
			}
			// The self-loop of weight 1 keeps the copy absorbing.
			newP.setQuick(n+step, n+step, 1.0);
			step++;
		}
		DoubleMatrix1D iota =new SparseDoubleMatrix1D(n);
		if(iotaArg[0]==null){
			for(Integer k : interest){
				iota.setQuick(k, 1.0/interest.size());
			}
		}else{
			iota = iotaArg[0];
		}
		
		
		
		DoubleMatrix2D meptTmp;
		
		if(upto){
			meptTmp = LimitedKwalkUpTo(newP, interest.size(), walkLength, iota);
		}else{
			meptTmp = LimitedKwalk(newP, interest.size(), walkLength, iota);
		}
		
		
		// fold the absorbing copies back onto their original columns
		DoubleMatrix2D mept = meptTmp.viewPart(0, 0, n, n);
		step = 0;
		for (Integer k : interest) {
			for(int j=0;j<n;j++){
				mept.setQuick(j, k, meptTmp.getQuick(j, n+step));
			}
			step++;
		}


		return mept;
	}
	

	/**
	 * For each node of interest k, starts a walk from k alone, with every other node of interest
	 * absorbing, and adds up the per-start matrices. The result therefore weights walks from one
	 * node of interest to another.
	 */
	private DoubleMatrix2D runLimitedRKwalk(DoubleMatrix2D P, Collection<Integer> interest, int walkLength, boolean upto){
		assert P.rows()==P.columns() : "Matrix is not square";
		assert interest.size()<=P.rows() : "Too many nodes of interest";
		int n = P.rows();
		
		
		DoubleMatrix2D tmpMEPN; 
		
		
		DoubleMatrix2D realMEPN = new SparseDoubleMatrix2D(n,n);
		
		DoubleMatrix1D[] iotaArg = new DoubleMatrix1D[1];
		for (Integer k : interest) {
			iotaArg[0] = new SparseDoubleMatrix1D(n);
			iotaArg[0].setQuick(k,1);			
			// A copy is made because removing from the collection being iterated would break the
			// loop. Since k is an Integer, remove(Object) is chosen, which removes the value k
			// rather than the element at index k.
			Collection<Integer> tmpInterest = new LinkedList<Integer>(interest);
			tmpInterest.remove(k);
			tmpMEPN = runLimitedKwalk(P.copy(), tmpInterest,walkLength, upTo, iotaArg);
			realMEPN=sumMat(realMEPN, tmpMEPN, 1.0);
		}
		
		
		return realMEPN;
	}
	

	
	public final static Logger LOGGER = Logger.getLogger(LimitedKWalks.class.getName());

	/**
	 * Prints the dimensions of a 3×3 int array and the first row after one assignment (3, 3, then
	 * 0, 0, 5); it does not use the class.
	 */
	public static void main(String[] args){
		
		int[][] test = new int[3][3];
		System.out.println(test.length);
		System.out.println(test[1].length);
		test[0][2]=5;
		for(int i : test[0]){
			System.out.println(i);
		}
		
		
	}

}
