package be.ac.garvevex.bsb.parsers.ncbi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an NCBI genome query for one taxon: per genome entry (taxon name)
 * its length, its status (NCBIDBOnlineQueries.GENOME_COMPLETED or GENOME_INCOMPLETE)
 * and whether it is a non-main replicator (plasmid, mitochondrion).
 * A non-main replicator is "non-single" when its name starts with the name of a main
 * replicator entry (e.g. "Bacillus subtilis plasmid pXYZ" and "Bacillus subtilis").
 */
public class NCBITaxonDBQueryResult {

	private int _ncbiId;
	private Map<String,String> _taxonNameVsGenomeStatus = new HashMap<String,String>();
	private Map<String,Integer> _taxonNameVsLengths = new HashMap<String,Integer>();
	private Map<String,Boolean> _taxonNameVsIsNonMainReplicator = new HashMap<String,Boolean>();

	/**
	 * @return true if the query gave at least one genome size
	 */
	public boolean wasSuccessful() {
		return !_taxonNameVsLengths.isEmpty();
	}

	private boolean isNonMainReplicator(String taxon) {
		return Boolean.TRUE.equals(_taxonNameVsIsNonMainReplicator.get(taxon));
	}

	/** @return the main replicator entry whose name starts the given name, or null */
	private String getMainReplicator(String taxon) {
		for (String other : _taxonNameVsLengths.keySet()) {
			if (!other.equals(taxon) && !isNonMainReplicator(other) && taxon.startsWith(other)) {
				return other;
			}
		}
		return null;
	}

	public void removeSingleNonMainReplicatorsFromGenomeSizes() {
		for (String taxon : new ArrayList<String>(_taxonNameVsLengths.keySet())) {
			if (isNonMainReplicator(taxon) && getMainReplicator(taxon) == null) {
				_taxonNameVsLengths.remove(taxon);
			}
		}
	}

	public void removeAllNonCompleteGenomesFromGenomeSizes() {
		for (String taxon : new ArrayList<String>(_taxonNameVsLengths.keySet())) {
			if (!NCBIDBOnlineQueries.GENOME_COMPLETED.equals(_taxonNameVsGenomeStatus.get(taxon))) {
				_taxonNameVsLengths.remove(taxon);
			}
		}
	}

	/**
	 * Adds the length of each non-single non-main replicator to its main replicator
	 * and removes the replicator entry.
	 */
	public void addNonSingleNonMainReplicatorSizeToCorrespondingGenomeSize() {
		for (String taxon : new ArrayList<String>(_taxonNameVsLengths.keySet())) {
			String main = isNonMainReplicator(taxon) ? getMainReplicator(taxon) : null;
			if (main != null) {
				_taxonNameVsLengths.put(main, _taxonNameVsLengths.get(main) + _taxonNameVsLengths.remove(taxon));
			}
		}
	}

	public double getMeanCompletedGenomeSize() {
		double sum = 0.0;
		for (Integer length : _taxonNameVsLengths.values()) {
			sum += length;
		}
		return _taxonNameVsLengths.isEmpty() ? 0.0 : sum / _taxonNameVsLengths.size();
	}

	public double getMedianCompletedGenomeSize() {
		List<Integer> lengths = new ArrayList<Integer>(_taxonNameVsLengths.values());
		if (lengths.isEmpty()) {
			return 0.0;
		}
		Collections.sort(lengths);
		int middle = lengths.size() / 2;
		if (lengths.size() % 2 == 1) {
			return lengths.get(middle);
		}
		return (lengths.get(middle - 1) + lengths.get(middle)) / 2.0;
	}

	public void setNcbiId(int ncbiId) {
		_ncbiId = ncbiId;
	}

	public void setTaxonNameVsGenomeStatus(Map<String,String> taxonNameVsGenomeStatus) {
		_taxonNameVsGenomeStatus = taxonNameVsGenomeStatus;
	}

	public void setTaxonNameVsLengths(Map<String,Integer> taxonNameVsLengths) {
		_taxonNameVsLengths = taxonNameVsLengths;
	}

	public void setTaxonNameVsIsNonMainReplicator(Map<String,Boolean> taxonNameVsIsNonMainReplicator) {
		_taxonNameVsIsNonMainReplicator = taxonNameVsIsNonMainReplicator;
	}
}
