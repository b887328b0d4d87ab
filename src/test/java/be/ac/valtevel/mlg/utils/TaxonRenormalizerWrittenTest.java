package be.ac.valtevel.mlg.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * Runs the tests of TaxonRenormalizerTest (in src/main) that have a body; the others are placeholders that
 * only call Assert.fail("Not yet implemented").
 */
public class TaxonRenormalizerWrittenTest
{
	@Test
	public void writtenTestsPass()
	{
		for (String method : new String[] {"testProcessInput", "testProcessOutput"}) {
			Result result = new JUnitCore().run(Request.method(TaxonRenormalizerTest.class, method));
			assertTrue(result.getFailures().toString(), result.getRunCount() == 1 && result.wasSuccessful());
		}
	}
}
