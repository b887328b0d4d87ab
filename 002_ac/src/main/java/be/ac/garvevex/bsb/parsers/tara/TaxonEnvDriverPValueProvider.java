/*
 * Tests taxon pairs from a cooccurrence network table for being driven by environmental drivers,
 * using an upper-tail binomial test computed in R. Callers set the input table, member edge table,
 * selected driver, nonredundant flag, threshold and correction, then call assignPValues before
 * exportSortedPairs. parse first runs computePriorProbability, where the inner PriorProbabParser
 * reads the member edge table and fills the static driven and env-free totals that give the prior
 * success probability. It then reads the pair table line by line; pairs whose raw p-value is below
 * the threshold go into the per-pair maps. exportSortedPairs sorts those pairs by p-value, applies
 * the chosen correction and writes the rows that pass the threshold again.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.ObjectQuickSort;
import be.ac.garvevex.bsb.cooccurrence.util.BenjaminiHochbergFDR;
import be.ac.garvevex.bsb.cooccurrence.util.RConnectionProvider;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Calculates the probability of a taxon pair (edge in the cooccurrence network)
 * being driven by each of a set of drivers. 
 * In the global case (i.e. when no selectedDriver is passed), the probability of a taxon edge
 * being driven by ANY driver (counted once no matter how many drivers there are) is calculated,
 * ASSUMING that there is no specific direction of the driving (i.e. that the driving influence 
 * lead to a higher occurrence of the taxon pair in the samples than would be expected based 
 * on the prior probability of it being environmentally driven). (Directionality would have to be
 * checked for by using
 * the positively driven, redundant edge count). 
 * 
 * The probabilities are determined using a binomial distribution,
 * which has to take into account the total number of successes and failures 
 * and the prior probability of one of the successes occurring.
 */
public class TaxonEnvDriverPValueProvider extends GenericDelimFlatFileParser {

	/**
	 * Accepted values of setMultipleTestCorrection; any other string, including the default empty
	 * one, leaves the p-values uncorrected at export.
	 */
	public static String BENJAMINI_HOCHBERG = "bh";
	public static String BENJAMINI_HOCHBERG_YEKUTIELI = "by";
	public static String TESTNUMBER = "testnumber";
	/**
	 * Pairs whose member edge count is below this are not tested; at 1 this drops only pairs with
	 * no member edges.
	 */
	public static Integer MINIMUM_MEMBER_NUMBER =1;

	/**
	 * Static, so all instances share these totals; computePriorProbability sets them back to zero
	 * before each count, and the export reads them again for the Proba column.
	 */
	public static Double TOTAL_ENDRIVEN_COUNT = 0.0;
	public static Double TOTAL_ENVFREE_COUNT = 0.0;
	private double _pvalThreshold = 0.05;
	private String _selectedDriver = "";
	private int _driverCounter = 0;
	private int _driverCounterNonRedundant = 0;

	private int _memberEdgeCounter = 0;
	private boolean _nonredundant = false;

	private boolean _gipsiFormat = false;
	private String _multipleTestCorrection = "";

	private String _memberEdgeTable = "";
	private RConnection _rConnection;
	private boolean _rConnectionSet = false;

	/**
	 * Counts every data row of the pair table, tested or not, and serves as the number of
	 * comparisons for the TESTNUMBER correction.
	 */
	private Integer _pairCounter = 0;

	/**
	 * Holds only pairs whose raw p-value fell below the threshold; all other pair maps are filled
	 * for exactly these keys and are read by exportSortedPairs.
	 */
	private Map<String, Double> _pairVsSigPVal = new HashMap<String, Double>();
	private Map<String, String> _pairVsDrivers = new HashMap<String, String>();
	private Map<String, String> _pairVsDriverSet = new HashMap<String, String>();
	private Map<String, String> _pairVsPosDrivers = new HashMap<String, String>();
	private Map<String, Integer> _pairVsEdges = new HashMap<String, Integer>();
	private Map<String, Integer> _pairVsEnvEdges = new HashMap<String, Integer>();
	private Map<String, String> _pairVsPosEnvEdges = new HashMap<String, String>();
	private Map<String, String> _pairVsPosEnvFreeEdges = new HashMap<String, String>();
	/**
	 * Stores each member edge in both orientations, so "X->Y" and "Y->X" add to the prior totals
	 * only once.
	 */
	private Set<String> _memberEdgesAlreadySeen = new HashSet<String>();


	/**
	 * Sets default values for input delimiter and comment prefix, for parsing the
	 * input network files.
	 */
	public TaxonEnvDriverPValueProvider(){
		init();
	}

	/**
	 * Fails fast without a member edge table, since the prior p used by every binomial test comes
	 * from it; e.g. 30 driven and 70 env-free edges give p = 30/(30+70) = 0.3.
	 */
	private void computePriorProbability(){
		if(getMemberEdgeTable().isEmpty()) {
			throw new IllegalArgumentException("Please provide the list of member edges and their drivers, to determine prior probabilites.");
		}
		TOTAL_ENDRIVEN_COUNT = 0.0;
		TOTAL_ENVFREE_COUNT = 0.0;
		PriorProbabParser parser = new PriorProbabParser();
		parser.setInputLocation(getMemberEdgeTable());
		parser.parse();
		System.out.println("Selected driver: "+ getSelectedDriver());
		System.out.println("If no driver is selected, all env-free member edges are summed and all env-driven edges are summed.");
		System.out.println("If a driver is selected, all non-driver member edges are summed and all driver-specific edges are summed.");
		System.out.println("Total environmentally driven count: "+TOTAL_ENDRIVEN_COUNT);
		System.out.println("Total environmental-free count: "+TOTAL_ENVFREE_COUNT);
		double p = TOTAL_ENDRIVEN_COUNT/(TOTAL_ENDRIVEN_COUNT+TOTAL_ENVFREE_COUNT);
		System.out.println("Prior probability of a member edge being environmentally driven: "+ p);
	}

	/**
	 * Reads the member edge table, with the edge "A->B" in column 0 and a bracketed driver list in
	 * column 2, and adds each new edge to one of the two static totals of the outer class.
	 */
	public class PriorProbabParser extends GenericDelimFlatFileParser{

		public PriorProbabParser(){
			super.init();
		}
		@Override
		public void parse() {
			super.goThroughLines();
		}

		@Override
		protected String processLine(String line) {
			// The line at counter 0 is taken as a header and skipped; the split fails on an edge
			// column without "->".
			if(getLineCounter()>0){
				String[] splitted = line.split("\t");
				String edge = splitted[0];

				String revEdge = edge.split("->")[1]+"->"+edge.split("->")[0];

				// An edge counts only if neither it nor its reverse was seen, so a duplicate row
				// or the reversed edge is ignored.
				if(!_memberEdgesAlreadySeen.contains(revEdge)){	
					if(!_memberEdgesAlreadySeen.contains(edge)){

						String drivers  =  splitted[2];
						// "[A, B]" becomes "A, B", which stringToSet splits on ", " into {A, B}.
						drivers = drivers.replace("[", "");
						drivers = drivers.replace("]","");

						Set<String> driverSet = DiverseTools.stringToSet(drivers, ", ");
						
						// An edge is env-free when it has no drivers, or when a driver is selected
						// and absent from its set.
						if((!getSelectedDriver().isEmpty() && !driverSet.contains(getSelectedDriver()))||!(!driverSet.isEmpty())){
							TOTAL_ENVFREE_COUNT = TOTAL_ENVFREE_COUNT+1;						
						}else{
							// check the nonredundant option
							if(!isNonredundant()){
								for(String driver: driverSet){
									if(driver.equals(getSelectedDriver())|| getSelectedDriver().isEmpty()){

										TOTAL_ENDRIVEN_COUNT = TOTAL_ENDRIVEN_COUNT+1;
									}
								}
							}else{
								// Nonredundant mode adds one per driven edge, whatever the number
								// of drivers; parse allows this only in the global case.
								TOTAL_ENDRIVEN_COUNT = TOTAL_ENDRIVEN_COUNT+1;
							}
						}
						_memberEdgesAlreadySeen.add(revEdge);
						_memberEdgesAlreadySeen.add(edge);
					}
				}
			}
			return "";
		}

	}

	/**
	 * Parses a string of the format {A=valueA, B=valueB} and returns a map
	 * that links the drivers in the string (keys) to their values (values)
	 * 
	 * @param driverCountString the string containing driver-valueDriver mappings
	 * 
	 * @return the map that links the drivers occurring in the string to their values
	 */
	private Map<String, Integer> getDriversVsCountsFromString(
			String driverCountString) {
		Map<String, Integer> driverVsCount = new HashMap<String, Integer>();
		String currentDriver = "";
		String countsOfCurrentDriver = "";
		driverCountString = driverCountString.replace("{", "");
		driverCountString = driverCountString.replace("}","");


		if(driverCountString.contains(", ")){
			String[] envCountsPerDriver = driverCountString.split(", ");
			for (String envCountPerDriver: envCountsPerDriver){
				currentDriver = envCountPerDriver.split("=")[0];
				countsOfCurrentDriver = envCountPerDriver.split("=")[1];
				driverVsCount.put(currentDriver, Integer.parseInt(countsOfCurrentDriver));
			}
		}else{
			if(driverCountString.contains("=")){
				currentDriver = driverCountString.split("=")[0];
				countsOfCurrentDriver = driverCountString.split("=")[1];
				driverVsCount.put(currentDriver, Integer.parseInt(countsOfCurrentDriver));
			}
		}
		return driverVsCount;

	}

	/**
	 * P(X≤x−1)=1−P(X≥x)
	 * 
	 * @param edgeNumberOfTaxonPair
	 * @param environmentalEdgeNumberOfTaxonPair
	 * 
	 * @return the p-value for a binomial distribution 
	 * P(X≥environmentalEdges)=1−P(X≤environmentalEdges-1)
	 */
	
	private double getPValWithBinomialDistribForSuccessesUsingR(int edgeNumberOfTaxonPair,int environmentalEdgeNumberOfTaxonPair){
		Double pVal = Double.NaN;

		// this p-val is the chance of at least x+1 successes:
		// P(X≤x−1)=1−P(X≥x)
		int x = environmentalEdgeNumberOfTaxonPair-1;
		if(x<0){
			x=0;
		}
		int n = edgeNumberOfTaxonPair;
		// Read from the static totals, so computePriorProbability must have run first; if both
		// totals are 0 this is 0/0, which is NaN.
		double p = TOTAL_ENDRIVEN_COUNT/(TOTAL_ENDRIVEN_COUNT+TOTAL_ENVFREE_COUNT);
		
		// do not assign p-values for pairs without any environmentally driven edges.
		// those will be discarded anyway, no point in spending time on doing this.
		if(environmentalEdgeNumberOfTaxonPair>0){
			
			try{
				//set a connection
				if(!isRConnectionSet()){
					_rConnection = RConnectionProvider.getInstance();
				}
				
				pVal = getRConnection().eval("pbinom("+x+","+n+", "+p+", lower.tail=FALSE)").asDouble();	

			} catch (RserveException e1) {
				e1.printStackTrace();
				if(!isRConnectionSet()){
					getRConnection().close();
				}

			} catch (REngineException e) {
				e.printStackTrace();
				if(!isRConnectionSet()){
					getRConnection().close();
				}

			} catch (REXPMismatchException e) {
				e.printStackTrace();
				if(!isRConnectionSet()){
					getRConnection().close();
				}
			}finally{
				if(!isRConnectionSet()){
					getRConnection().close();
				}
			}

			// A returned 0 is only logged; the pair still counts as significant.
			if(pVal==0){_logger.warn("P-value of "+x+" successes out of "+n+" trials for success probability "+p+" is 0!");}

		}
		
		return pVal;
	}

	/**
	 * Assigns p-values to taxon pairs, following
	 * the calculation of prior probability.
	 */
	public void assignPValues(){
		parse();
	}

	@Override
	public void parse(){
		// A selected driver is counted with its own per-driver counts, so the nonredundant column
		// has no meaning there and the run stops before reading any file.
		if(isNonredundant() && !getSelectedDriver().isEmpty()){
			throw new IllegalArgumentException("Non-redundant counts only make sense for the global case.");
		}
		// The prior must be known before goThroughLines, because each processLine call runs a
		// binomial test with it.
		computePriorProbability();
		super.goThroughLines();		
		System.out.println("Total number of env-driven member edges: "+_driverCounter);
		if(getSelectedDriver().isEmpty()){
			// only the non-redundant number when all env-driven edges are taken
			// into account.
			System.out.println("Total number of non-redundant env-driven member edges (each edge only counted once): "+_driverCounterNonRedundant);
			if(isNonredundant()){
			System.out.println("Prior probab is on non-redundant env-driven member edges.");
			}
		}
		System.out.println("Total number of member edges "+  _memberEdgeCounter);
		System.out.println("Total number of pairs: "+ _pairCounter);
	}


	@Override
	protected String processLine(String line) {

		// source: 0
		// target: 1
		// memberEdges: 2
		// non-redundant envDrivenMemberEdges: 3
		// positiveEnvFreeMemberEdges: 6
		// driver counts: 8
		// positive driver counts: 9

		String[] splitted = line.split(super.getInputDelimiter());
		// Line counter 0 is taken as the header row; the split runs for it too but its fields are
		// not used.
		if(super.getLineCounter()>0){

			_pairCounter = _pairCounter +1;
			String envFactorCounts = splitted[8];
			String source = splitted[0];
			String target = splitted[1];
			String memberNumber = splitted[2];
			// Column 2 is parsed as a double and the running total is cut back to int after each
			// addition.
			_memberEdgeCounter = (int) (_memberEdgeCounter+Double.parseDouble(memberNumber));
			String posEnvFree = splitted[6];
			// Column 9 holds positive driver counts in the same {A=n, B=m} form as column 8.
			String posEnvFactorCounts = splitted[9];

			Map<String,Integer> driversVsCounts = getDriversVsCountsFromString(envFactorCounts);
			Map<String,Integer> driversVsPosCounts = getDriversVsCountsFromString(posEnvFactorCounts);

			// if a pair is positively driven by more than one factor
			// does it count twice or once?
			Integer redundantPosEnvCounts = 0;
			// Sums the positive counts over all drivers, so a pair positively driven by two
			// factors is counted once per factor.
			for(String driver:driversVsPosCounts.keySet()){
				redundantPosEnvCounts = redundantPosEnvCounts + driversVsPosCounts.get(driver);
			} 

			String pair = source+"->"+target;
			Double totalEdgeNumberOfPair =  Double.parseDouble(splitted[2]);
			int redundantEnvdrivenEdgeNumberOfPair = 0;
			int redundantEnvDrivenSpecificEdgeNumberOfPair = 0;
			// For "{A=2, B=3}" with A selected the redundant sum is 5 and the specific count is 2;
			// with no selected driver the specific count stays 0.
			for(String driver: driversVsCounts.keySet()){
				if(driver.equals(getSelectedDriver())){
					redundantEnvDrivenSpecificEdgeNumberOfPair = redundantEnvDrivenSpecificEdgeNumberOfPair+ driversVsCounts.get(driver);
				}
				redundantEnvdrivenEdgeNumberOfPair = redundantEnvdrivenEdgeNumberOfPair + driversVsCounts.get(driver);
			}
			// Column 3 is the nonredundant count; it feeds the test only when the nonredundant
			// flag is on.
			Double nonredundantEnvDrivenEdgeNumber =  Double.parseDouble(splitted[3]);
			_driverCounterNonRedundant = (int) (_driverCounterNonRedundant+nonredundantEnvDrivenEdgeNumber);

			double pval = Double.NaN;
			if(getSelectedDriver().isEmpty()){
				_driverCounter= _driverCounter+ redundantEnvdrivenEdgeNumberOfPair;
			}else{
				_driverCounter = _driverCounter+redundantEnvDrivenSpecificEdgeNumberOfPair;
			}

			int  envDrivenEdgeNumberTmp = redundantEnvdrivenEdgeNumberOfPair;
			if(_nonredundant){
				envDrivenEdgeNumberTmp = nonredundantEnvDrivenEdgeNumber.intValue();
			}
			if(totalEdgeNumberOfPair>=MINIMUM_MEMBER_NUMBER){
				if(getSelectedDriver().isEmpty()){
					pval = getPValWithBinomialDistribForSuccessesUsingR(totalEdgeNumberOfPair.intValue(),envDrivenEdgeNumberTmp);	
				}else{
					// When the selected driver is absent from the pair, 0.5 stands as its p-value,
					// so the pair is kept only if the threshold is above 0.5.
					if(driversVsCounts.containsKey(getSelectedDriver())){
						pval = getPValWithBinomialDistribForSuccessesUsingR(totalEdgeNumberOfPair.intValue(), redundantEnvDrivenSpecificEdgeNumberOfPair);
					}else{
						pval = 0.5;
					}
				}
				// This filter uses the raw p-value; exportSortedPairs filters again on the
				// corrected value, so a pair must pass both.
				if(pval<getPvalThreshold()){
					_pairVsDriverSet.put(pair, driversVsCounts.keySet().toString());
					_pairVsDrivers.put(pair, envFactorCounts);
					_pairVsPosDrivers.put(pair, posEnvFactorCounts);
					_pairVsSigPVal.put(pair, pval);
					_pairVsEdges.put(pair, totalEdgeNumberOfPair.intValue());
					// In the GIPSI output the env-edge column shows the count that was
					// actually tested. Otherwise it shows the redundant sum.
					if(isGipsiFormat() && getSelectedDriver().isEmpty()){
						_pairVsEnvEdges.put(pair,  envDrivenEdgeNumberTmp);
					}else if(isGipsiFormat()){
						_pairVsEnvEdges.put(pair,  redundantEnvDrivenSpecificEdgeNumberOfPair);
					}else{
						_pairVsEnvEdges.put(pair,  redundantEnvdrivenEdgeNumberOfPair);
					}
					_pairVsPosEnvFreeEdges.put(pair, posEnvFree);
					_pairVsPosEnvEdges.put(pair, redundantPosEnvCounts.toString());
				}
			}else{
				System.err.println("Discarded pair "+pair+" with less than "+MINIMUM_MEMBER_NUMBER+" members.");
				System.err.println(envFactorCounts);
			}
		}
		return "";
	}

	/**
	 * Must run after assignPValues, since it reads only the maps and static totals that the parse
	 * left behind; with no significant pairs it writes just the header.
	 */
	public void exportSortedPairs(String resultFile){

		// Column 0 holds the pair key and column 1 its raw p-value, so keys and p-values stay
		// together through the sort.
		Object[][] pairPVal = new Object[_pairVsSigPVal.keySet().size()][2];
		int pairCounter = 0;
		for(String pair:_pairVsSigPVal.keySet()){
			pairPVal[pairCounter][0]=pair;
			pairPVal[pairCounter][1]=_pairVsSigPVal.get(pair);
			pairCounter ++;
		}

		// the array is sorted according to the pvalue in the second column
		pairPVal = ObjectQuickSort.quicksort(pairPVal,1); 
		 
		// Copies the sorted p-values in row order, so index i in pvals and correctedPVals refers
		// to row i of pairPVal.
		DoubleMatrix1D pvals = new DenseDoubleMatrix1D(pairPVal.length);
		for(int rowIndex = 0; rowIndex<pairPVal.length; rowIndex++){
			pvals.set(rowIndex, (Double)pairPVal[rowIndex][1]);
		}
		DoubleMatrix1D correctedPVals = new DenseDoubleMatrix1D(pvals.size());

		// "by" uses the same procedure as "bh" with the Yekutieli option turned on.
		if(getMultipleTestCorrection().equals(BENJAMINI_HOCHBERG) || getMultipleTestCorrection().equals(BENJAMINI_HOCHBERG_YEKUTIELI)){

			BenjaminiHochbergFDR bh = new BenjaminiHochbergFDR(pvals);
			if(getMultipleTestCorrection().equals(BENJAMINI_HOCHBERG_YEKUTIELI)){
				bh.setYekutieli(true);
			}
			bh.calculate();
			correctedPVals = bh.getAdjustedPvalues();
		}else if(getMultipleTestCorrection().equals(TESTNUMBER)){
			// Multiplies by the number of all data rows, not only the stored ones, e.g. 0.001 with
			// 200 rows gives 0.2, which fails a 0.05 threshold; results above 1 are not capped.
			double comparisons = _pairCounter.doubleValue();
			for (int index= 0; index<pvals.size(); index++){	
				correctedPVals.set(index, pvals.get(index)*comparisons);
			}

		}else{
			// With no correction the same values are used, and since every stored pair already
			// passed the threshold, all of them are written.
			correctedPVals = pvals;
		}

		String edge = "";
		String node1 = "";
		String node2 = "";

		String exportString = "";

		if(isGipsiFormat()){
			String rank= "4";
			// Recomputed from the static totals for the Proba column, so it matches the prior of
			// the last computePriorProbability call.
			double p = TOTAL_ENDRIVEN_COUNT/(TOTAL_ENDRIVEN_COUNT+TOTAL_ENVFREE_COUNT);
			exportString = "Oceans\tRank\tTaxon 1\tTaxon 2\tOcean-driven member edges (successes)\tMember edges (trials)\tProba\tpval\tBY\n";
			// With a selected driver the leading driver set column is dropped from the header and
			// from each row.
			if(!getSelectedDriver().isEmpty()){
				exportString = "Rank\tTaxon 1\tTaxon 2\tOcean-driven member edges (successes)\tMember edges (trials)\tProba\tpval\tBY\n";
			}
			// The bound equals the number of rows in pairPVal, since both come from the same key
			// set.
			for(int rowIndex = 0; rowIndex<_pairVsSigPVal.keySet().size(); rowIndex ++){
				edge = (String) pairPVal[rowIndex][0];
				node1 = edge.split("->")[0];
				node2 = edge.split("->")[1];

				if(correctedPVals.get(rowIndex)<getPvalThreshold()){
					if(!getSelectedDriver().isEmpty()){
						exportString=exportString+rank+"\t"+node1+"\t"+node2+"\t"+_pairVsEnvEdges.get(edge)+"\t"+_pairVsEdges.get(edge)+"\t"+p+"\t"+pvals.get(rowIndex)+"\t"+correctedPVals.get(rowIndex)+"\n";
					}else{
						// In the global case each row starts with the driver set string of the
						// pair, such as "[A, B]".
						exportString=exportString+_pairVsDriverSet.get(edge)+"\t"+rank+"\t"+node1+"\t"+node2+"\t"+_pairVsEnvEdges.get(edge)+"\t"+_pairVsEdges.get(edge)+"\t"+p+"\t"+pvals.get(rowIndex)+"\t"+correctedPVals.get(rowIndex)+"\n";
					}
				}
			}

		}else{
			// The plain format writes the raw p-value only; the corrected value serves only as the
			// filter.
			exportString = "Node1\tNode2\tBinomPValue\tEdgeNumber\tEnvEdgeNumber\tPosEnvEdgeNumber\tPosEnvFreeEdgeNumber\tDrivers\tPosDrivers\n";
			for(int rowIndex = 0; rowIndex<_pairVsSigPVal.keySet().size(); rowIndex++){
				edge = (String) pairPVal[rowIndex][0];
				node1 = edge.split("->")[0];
				node2 = edge.split("->")[1];

				if(correctedPVals.get(rowIndex)<getPvalThreshold()){
					exportString =exportString+node1+"\t"+node2+"\t"+pvals.get(rowIndex)+"\t"+_pairVsEdges.get(edge)+"\t"+_pairVsEnvEdges.get(edge)+"\t"+_pairVsPosEnvEdges.get(edge)+"\t"+_pairVsPosEnvFreeEdges.get(edge)+"\t"+_pairVsDrivers.get(edge)+"\t"+_pairVsPosDrivers.get(edge)+"\n";
				}
			}
		}

		IOTools.exportStringToFile(exportString, resultFile);
	}

	public double getPvalThreshold() {
		return _pvalThreshold;
	}


	public void setPvalThreshold(double _pvalThreshold) {
		this._pvalThreshold = _pvalThreshold;
	}


	public String getMultipleTestCorrection() {
		return _multipleTestCorrection;
	}


	public void setMultipleTestCorrection(String _multipleTestCorrection) {
		this._multipleTestCorrection = _multipleTestCorrection;
	}

	public String getMemberEdgeTable() {
		return _memberEdgeTable;
	}

	public void setMemberEdgeTable(String _memberEdgeTable) {
		this._memberEdgeTable = _memberEdgeTable;
	}

	public String getSelectedDriver() {
		return _selectedDriver;
	}

	public void setSelectedDriver(String _selectedDriver) {
		this._selectedDriver = _selectedDriver;
	}

	public boolean isNonredundant() {
		return _nonredundant;
	}

	/**
	 * One flag selects both the nonredundant prior count and the nonredundant per-pair count from
	 * column 3.
	 */
	public void setNonredundant(boolean _nonredundantPrior) {
		this._nonredundant = _nonredundantPrior;
	}

	public boolean isGipsiFormat() {
		return _gipsiFormat;
	}

	public void setGipsiFormat(boolean _gipsiFormat) {
		this._gipsiFormat = _gipsiFormat;
	}

	public RConnection getRConnection() {
		return _rConnection;
	}

	/**
	 * Marks the connection as supplied by the caller, so the p-value method no longer closes it
	 * after each call.
	 */
	public void setRConnection(RConnection _rConnection) {
		this._rConnection = _rConnection;
		_rConnectionSet = true;
	}

	public boolean isRConnectionSet() {
		return _rConnectionSet;
	}

	public void setRConnectionSet(boolean _rConnectionSet) {
		this._rConnectionSet = _rConnectionSet;
	}
	public static void main(String[] args){

		String inputTable = "/Users/someuser/Dropbox/cooc_ms_and_data/IndirectEdges/TaxonPairsVsDrivers/Oceans/globalEdgesOceanDriversCountResolution4NoNegII.txt";
		String memberEdgeTable ="globalEdgesOceanDriversRes4NoNegIIMembersVsHigherLevelTaxa.txt";

		Set<String> oceans = new HashSet<String>();
		oceans.add("all");
		oceans.add("MEDI");
		oceans.add("NATL");
		oceans.add("SPAC");
		oceans.add("REDS");
		oceans.add("SPO");
		oceans.add("INDO");
		oceans.add("SATL");
		oceans.add("STHO");
		oceans.add("CARI");
		oceans.add("NPAC");

		RConnection rConnection = null;
		try {
			// One connection serves every ocean run. Because setRConnection is used, no provider
			// closes it; it is closed here once all runs are done.
			rConnection = RConnectionProvider.getInstance();

			// A new provider per run starts with empty pair maps and an empty seen-edge set; "all"
			// runs the global test with nonredundant counts, and each other entry runs with that
			// entry as the selected driver and redundant counts, because parse rejects the
			// nonredundant flag with a selected driver.
			for(String ocean: oceans){
				TaxonEnvDriverPValueProvider pvalProvider = new TaxonEnvDriverPValueProvider();
				pvalProvider.setInputLocation(inputTable);
				pvalProvider.setPvalThreshold(0.05);
				pvalProvider.setMultipleTestCorrection(TaxonEnvDriverPValueProvider.BENJAMINI_HOCHBERG_YEKUTIELI);
				pvalProvider.setGipsiFormat(true);
				pvalProvider.setMemberEdgeTable(memberEdgeTable);

				if(!ocean.equals("all")){
					pvalProvider.setSelectedDriver(ocean);
				}

				if(pvalProvider.getSelectedDriver().isEmpty()){
					pvalProvider.setNonredundant(true);
				}else{
					pvalProvider.setNonredundant(false);
				}

				pvalProvider.setRConnection(rConnection);

				pvalProvider.assignPValues();
				// Runs with a selected driver each write a file named after it; the global run
				// writes the nonredundant file.
				if(!pvalProvider.getSelectedDriver().isEmpty()){
					pvalProvider.exportSortedPairs("sortedPValsOceansNoNegIIBH_"+pvalProvider.getSelectedDriver()+".txt");
				}else{
					pvalProvider.exportSortedPairs("sortedPValsOceansNoNegIIBHNonRedundant.txt");
				}
			}
		} catch (RserveException e) {
			e.printStackTrace();
		} finally {
			if(rConnection != null){
				rConnection.close();
			}
		}

	}
}
