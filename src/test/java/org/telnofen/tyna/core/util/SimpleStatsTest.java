/*
 * Checks that SimpleStats reports count, mean, population variance, standard deviation, minimum
 * and maximum of added values, and that with no values the mean is NaN.
 */
package org.telnofen.tyna.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimpleStatsTest
{
	@Test
	public void summarisesAddedValues()
	{
		SimpleStats stats = new SimpleStats();
		stats.addValue(1);
		stats.addValue(3);
		stats.addValue(-2);
		assertEquals(3, stats.getCount());
		assertEquals(2.0 / 3, stats.getMean(), 1e-12);
		// Mean of squares minus squared mean: (1 + 9 + 4) / 3 - (2/3)^2 = 42/9 - 4/9 = 38/9.
		assertEquals(14.0 / 3 - 4.0 / 9, stats.getVariance(), 1e-12);
		assertEquals(Math.sqrt(14.0 / 3 - 4.0 / 9), stats.getStdDev(), 1e-12);
		assertEquals(-2, stats.getMin(), 0);
		assertEquals(3, stats.getMax(), 0);
	}

	@Test
	public void emptyStatsHaveNoMean()
	{
		assertTrue(Double.isNaN(new SimpleStats().getMean()));
	}
}
