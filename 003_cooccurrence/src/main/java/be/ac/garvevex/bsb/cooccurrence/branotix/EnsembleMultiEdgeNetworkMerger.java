package be.ac.garvevex.bsb.cooccurrence.branotix;

/**
 * Names the edge attribute that lists, for a merged edge, each method with its p-value
 * ("method=pvalue").
 */
public class EnsembleMultiEdgeNetworkMerger {

	public static String COOCMETHODNAMES_AND_PVALUES = "methodname_pvalue";
}
