/*
 * Builds one renormalizer from four lineages split on "--" and checks its levels, its per-kingdom
 * sums in the column order set by setTaxa, and its use inside Measurer. The lineages mix upper and
 * lower case and one carries a trailing space, yet the results show that all four still match.
 */
package be.ac.valtevel.mlg.utils;

import be.ac.valtevel.mlg.utils.measure.Euclidean;

import org.junit.Assert;
import org.junit.Test;

/**
 * Rules of the taxonomic renormalization: lineages of several levels, relative abundances summed
 * per highest taxon, fixed dividers, and its use by the Measurer.
 */
public class TaxonRenormalizerRulesTest {

	private static TaxonRenormalizer renormalizer() {
		TaxonRenormalizer renorm = new TaxonRenormalizer();
		renorm.addTaxa("Bacteria--Firmicutes--Bacilli--otu1");
		renorm.addTaxa("bacteria--Firmicutes--Clostridia--otu2 ");
		renorm.addTaxa("Archaea--Euryarchaeota--otu3");
		renorm.addTaxa("Bacteria--Proteobacteria--otu4");
		renorm.setTaxa(new String[] { "otu1", "OTU2", "otu3", "otu4" });
		return renorm;
	}

	private static final double[][] DATA = { { 1, 2, 3, 4 }, { 1, 0, 1, 0 }, { 2, 2, 0, 0 }, { 0, 0, 0, 4 } };

	@Test
	public void lineagesBuildTheHierarchy() {
		TaxonRenormalizer renorm = renormalizer();
		// The last item of a lineage is low level, the inner items are high level and the first
		// item is the highest level; ARCHAEA matches Archaea.
		Assert.assertTrue(renorm.isLowLevel("otu1"));
		Assert.assertTrue(renorm.isHighLevel("Firmicutes"));
		Assert.assertFalse(renorm.isHighestLevel("Firmicutes"));
		Assert.assertTrue(renorm.isHighestLevel("Bacteria"));
		Assert.assertTrue(renorm.isHighestLevel("ARCHAEA"));
	}

	@Test
	public void rowsAreRenormalizedAndSummedPerHighestTaxon() {
		TaxonRenormalizer renorm = renormalizer();
		Assert.assertNull(renorm.getNamedResult());
		double[][] result = renorm.normalizeInput(TestUtils.copy(DATA));
		Assert.assertArrayEquals(new String[] { "BACTERIA", "ARCHAEA" }, renorm.getNamedResult());
		// The columns of DATA sum to 4, 4, 4 and 8. The relative values of otu1, otu2 and otu4 add
		// up to the Bacteria row, and those of otu3 give the Archaea row.
		Assert.assertTrue(TestUtils.equals(new double[][] { { 0.5, 0.5, 1, 1 }, { 0.5, 0.5, 0, 0 } }, result));
		// A fixed divider replaces the sum of its column.
		renorm.setNormalizer(0, 8);
		result = renorm.normalizeInput(TestUtils.copy(DATA));
		// Column 0 is now divided by 8, so Bacteria gets 1/8 + 1/8 and Archaea gets 2/8.
		Assert.assertEquals(0.25, result[0][0], 1E-12);
		Assert.assertEquals(0.25, result[1][0], 1E-12);
	}

	@Test
	public void measurerMeasuresTheHighestTaxa() {
		Measure euclidean = new Euclidean();
		Measurer measurer = new Measurer();
		measurer.setRenormalizer(renormalizer());
		double[][] values = measurer.measure(DATA, new Measure[] { euclidean }).get(euclidean);
		Assert.assertEquals(1, values.length);
		// The two kingdom rows differ by 1 in each of the last two columns, giving sqrt(2); DATA
		// itself stays unchanged.
		Assert.assertEquals(Math.sqrt(2), values[0][0], 1E-12);
		Assert.assertEquals(1, DATA[0][0], 0);
	}
}
