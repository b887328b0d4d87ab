/*
 * Checks, with JUnit, the flags that TaxonRenormalizer reports to the Renormalizer contract: a new
 * instance asks for input normalization and not for output normalization. The setUp and tearDown
 * hooks hold no state, so each test builds its own instance.
 */
package be.ac.valtevel.mlg.utils;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TaxonRenormalizerTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testReset() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testAddTaxaLimit() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testSetNormalizer() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testClearTaxaLimit() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIsLowLevel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIsHighLevel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testIsHighestLevel() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testSetTaxa() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testAddTaxa() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testNormalizeInput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testgetNamedResult() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testGetIndexResult() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testNormalizeOutput() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public void testProcessInput() {
		// True means normalizeInput is applied to the rows before measuring, where rows are
		// normalized and merged by their highest taxon.
		Assert.assertTrue(new TaxonRenormalizer().processInput());
	}

	@Test
	public void testProcessOutput() {
		// False matches normalizeOutput, which returns the result unchanged.
		Assert.assertFalse(new TaxonRenormalizer().processOutput());
	}
}
