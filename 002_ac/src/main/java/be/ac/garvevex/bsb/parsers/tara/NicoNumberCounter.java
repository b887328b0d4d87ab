/*
 * Counts the distinct genera and references in a tab-delimited file. parse lets the base class
 * walk the lines, and processLine adds the first two columns of each line to one shared set and
 * the third column to another; parse then prints both set sizes.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.HashSet;
import java.util.Set;

public class NicoNumberCounter extends GenericDelimFlatFileParser {

	Set<String> refs = new HashSet<String>();
	Set<String> genera = new HashSet<String>();

	public NicoNumberCounter() {
		super.init();
	}

	@Override
	public void parse() {
		super.goThroughLines();
		System.out.println("Genera: " + genera.size());
		System.out.println("Refs: " + refs.size());

	}

	@Override
	protected String processLine(String line) {
		// Every line needs at least three tab-separated columns, or indexing splitted[2] throws; a
		// genus seen in either column is counted once.
		String[] splitted = line.split("\t");
		genera.add(splitted[0]);
		genera.add(splitted[1]);
		refs.add(splitted[2]);
		return "";
	}

	/**
	 * Counts the distinct genera (first two columns) and references (third
	 * column) in a tab-delimited file.
	 */
	public static void main(String[] args) {
		String root = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/REVISION/";
		String location = root
				+ "Misc/pair_numbers.txt";
		NicoNumberCounter counter = new NicoNumberCounter();
		counter.setInputLocation(location);
		counter.parse();

	}

}
