/*
 * Collects one named property, a row in each diversity-props file, across networks and sequencing
 * depths into a single matrix. The result has one row per network and one column per depth, in
 * ascending depth order. Each file in the folder holds one depth, encoded in its name after
 * DIVPROP_NAME. Call setFolder, setProperty and setNetworkNames, then parseSeqDepthSpecDivProps,
 * and read the result with getSeqDepthVsProp.
 */
package be.ac.garvevex.bsb.parsers.knight;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DiversityPropsVsSeqDepthParser {

	/**
	 * The text after this prefix, minus ".txt", must parse as an int: "diversity-props-5000.txt"
	 * gives 5000. A .txt name without the prefix throws ArrayIndexOutOfBoundsException, and
	 * non-numeric text throws NumberFormatException.
	 */
	public static String DIVPROP_NAME = "diversity-props-";
	
	private String _folder = "";
	private String _property = "";
	private List<String> _networkNames = new ArrayList<String>();
	private Matrix _seqDepthVsProp = new Matrix();
	
	public void parseSeqDepthSpecDivProps() {
		// Sorts in place, which also reorders the caller's list. The output row order and the
		// column walk below depend on this sorted order.
		Collections.sort(getNetworkNames());
		File divPropsFolder = new File(getFolder());
		// The TreeMap orders files by numeric depth, not by the order list() returns them. Two
		// files with the same depth keep only the later one but are both counted in columns, so
		// the last column is not written by the loop below.
		Map<Integer, String> seqDepthVsFileName = new TreeMap<Integer, String>();
		int columns = 0;
		// list() returns null when the folder is not a readable directory, which throws
		// NullPointerException here.
		for(String fileName: divPropsFolder.list()) {
			if(fileName.endsWith(".txt")) {
				int seqDepth = Integer.parseInt(fileName.split(DIVPROP_NAME)[1].replace(".txt", ""));
				seqDepthVsFileName.put(seqDepth, fileName);
				columns += 1;
			}
		}
		/* Iterate through diversity prop files and put the property values in the output matrix
		 * Assumption: properties and networks in the same order in the same kind of matrices of all the parsed files
		 * */
		boolean first = true;
		int seqDepthCounter = 0;
		int propIndex = 0;
		Set<String> colNames = new HashSet<String>();
		for(Integer seqDepth: seqDepthVsFileName.keySet()) {
			String file = seqDepthVsFileName.get(seqDepth);
			if(file.endsWith(".txt")) {
				/* One of the diversity prop files */
				Matrix divProps = new Matrix();
				System.out.println("Parsing diversity-props file " + file + " with sequencing depth " + seqDepth);
				divProps.readMatrix(getFolder() + File.separator + file, false);
				colNames = ArrayTools.arrayToSet(divProps.getColNames());
				System.out.println("Rows: " + divProps.getMatrix().rows() + ", columns: " + colNames.size());
				// The property's row index is looked up in the first file only; later files must
				// keep the same row order.
				if(first) {
					/* First file we encounter - initialize the output matrix */
					propIndex = divProps.getIndexOfRowName(getProperty());
					System.out.println("Index of property " + getProperty() + ": " + propIndex);
					// Sized as networks × number of .txt files found.
					setSeqDepthVsProp(new Matrix(getNetworkNames().size(), columns));
					getSeqDepthVsProp().setRowNames(ArrayTools.toArray_3(getNetworkNames()));
					first = false;
				}
				divProps.getMatrix().viewRow(propIndex);
				/* Set the column name */
				getSeqDepthVsProp().setColName(seqDepthCounter, "Depth_" + seqDepth);
				/* Take the corresponding property values per network */
				int networkCounterDivPropMatrix = 0;
				int networkCounterSummaryMatrix = 0;
				for(String networkName : getNetworkNames()) {
					if(colNames.contains(networkName)) {
						double propValueAtSeqDepth = divProps.getMatrix().get(propIndex, networkCounterDivPropMatrix);
						getSeqDepthVsProp().getMatrix().set(networkCounterSummaryMatrix, seqDepthCounter, propValueAtSeqDepth);
						networkCounterDivPropMatrix += 1;
					} else {
						getSeqDepthVsProp().getMatrix().set(networkCounterSummaryMatrix, seqDepthCounter, Double.NaN);
					}
					networkCounterSummaryMatrix += 1;
				}
				seqDepthCounter += 1;
			}
		}
	}


	public String getFolder() {
		return _folder;
	}

	public void setFolder(String _folder) {
		this._folder = _folder;
	}

	public String getProperty() {
		return _property;
	}

	public void setProperty(String _property) {
		this._property = _property;
	}

	public List<String> getNetworkNames() {
		return _networkNames;
	}

	public void setNetworkNames(List<String> _networkNames) {
		this._networkNames = _networkNames;
	}

	public Matrix getSeqDepthVsProp() {
		return _seqDepthVsProp;
	}

	public void setSeqDepthVsProp(Matrix _seqDepthVsProp) {
		this._seqDepthVsProp = _seqDepthVsProp;
	}
	
	public static void main (String[] args) {
		String divPropMatFolder = "/Users/user/Documents/Documents_User/Lab/Results/Quiime/DiversityIndices/SeqDepthVsRarefactionNoFilteringMedian/";
		List<String> networkNames = new ArrayList<String>();
		networkNames.add("canyon");
		networkNames.add("coniferousforest");
		networkNames.add("cryocarb");
		networkNames.add("grasslands");
		networkNames.add("intestine");
		networkNames.add("intestine_houston");
		networkNames.add("intestine_stlouis");
		networkNames.add("moistforest");
		networkNames.add("nasalcavity_houston");
		networkNames.add("nasalcavity_stlouis");
		networkNames.add("oralcavity");
		networkNames.add("oralcavity_houston");
		networkNames.add("oralcavity_stlouis");
		networkNames.add("skin");
		networkNames.add("skin_houston");
		networkNames.add("skin_stlouis");
		networkNames.add("tundra");
		networkNames.add("vagina_houston");
		networkNames.add("vagina_stlouis");
		networkNames.add("volcano");
		DiversityPropsVsSeqDepthParser parser = new DiversityPropsVsSeqDepthParser();
		parser.setFolder(divPropMatFolder);
		parser.setProperty("sheldon");
		parser.setNetworkNames(networkNames);
		parser.parseSeqDepthSpecDivProps();
		parser.getSeqDepthVsProp().writeMatrix(parser.getProperty() + "VsSeqDepth.txt",  "\t", true, true);
	}
}
