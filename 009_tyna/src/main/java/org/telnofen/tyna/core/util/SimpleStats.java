package org.telnofen.tyna.core.util;

public class SimpleStats 
{
	protected int count = 0;
	protected double sum = 0;
	protected double sumSq = 0;
	/**
	 * Start at the extremes so the first added value becomes both min and max.
	 */
	protected double min = Double.MAX_VALUE;
	protected double max = -Double.MAX_VALUE;
	
	/**
	 * Creates a SimpleStats instance.
	 */
	public SimpleStats() 
	{}
	
	/**
	 * Adds a value to the statistics.
	 * 
	 * @param value a value.
	 */
	public void addValue(double value) 
	{
		count++;
		sum += value;
		sumSq += value * value;
		if (value < min) min = value;
		if (value > max) max = value;
	}
	
	/**
	 * Gets the count.
	 * 
	 * @return the count.
	 */
	public int getCount() 
	{
		return count;
	}
	
	/**
	 * Gets the mean.
	 * 
	 * @return the mean.
	 */
	public double getMean() 
	{
		// With no values added, count is zero and this returns NaN.
		return sum / count;
	}
	
	/**
	 * Gets the variance.
	 * 
	 * @return the variance.
	 */
	public double getVariance() 
	{
		// Population variance, mean of squares minus squared mean; values 1 and 3 give 10/2 - 2*2
		// = 1.
		return sumSq / count - (sum / count) * (sum / count);
	}
	
	/**
	 * Gets the standard deviation.
	 * 
	 * @return the standard deviation.
	 */
	public double getStdDev() 
	{
		return Math.pow(getVariance(), 0.5);
	}
	
	/**
	 * Gets the min value.
	 * 
	 * @return the min value.
	 */
	public double getMin() 
	{
		return min;
	}
	
	/**
	 * Gets the max value.
	 * 
	 * @return the max value.
	 */
	public double getMax() 
	{
		return max;
	}
}
