package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.bigre.metabolicdatabase.parse.BioCycMainCompoundFileParser;

/**
 * Holds the BioCyc main compound parser of pathway and pathway step adapters. By default it is an
 * unread parser, so no main compounds are assigned.
 */
public class MainCompoundProvider {

	private BioCycMainCompoundFileParser _mainCompoundParser = new BioCycMainCompoundFileParser("");

	public BioCycMainCompoundFileParser getMainCompoundParser() {
		return _mainCompoundParser;
	}

	public void setMainCompoundParser(BioCycMainCompoundFileParser mainCompoundParser) {
		_mainCompoundParser = mainCompoundParser;
	}
}
