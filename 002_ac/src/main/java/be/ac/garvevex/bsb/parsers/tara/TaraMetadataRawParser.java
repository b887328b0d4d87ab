/*
 * Gathers the rows of a delimited metadata table that match one depth and size fraction and
 * regroups them by column. The header line supplies the parameter names. Each later line whose
 * first field contains the depth, and either contains the size or the size is "5mu", adds every
 * field to the list for that column's name. assembleMatrix, called after parse, writes the result
 * transposed: a "Station" row with one SAMPLE_ label per kept line, then one row per parameter in
 * sorted name order.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.garvevex.bsb.parsers.util.GenericDelimFlatFileParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TaraMetadataRawParser extends GenericDelimFlatFileParser {
	public static String[] DEPTHS = new String[] { "SUR", "DCM" };
	public static String[] SIZES = new String[] { "5mu", "20mu", "180mu" };

	private String _depth;
	private String _size;

	/**
	 * The TreeMap makes assembleMatrix emit parameters alphabetically; duplicate header names
	 * share one list.
	 */
	private Map<String, List<String>> _envParamVersusValues = new TreeMap<String, List<String>>();
	private List<String> _envParams = new ArrayList<String>();

	public TaraMetadataRawParser() {
		super.init();
	}

	@Override
	public void parse() {
		super.goThroughLines();
	}

	@Override
	protected String processLine(String line) {
		String[] splitted = line.split(super.getInputDelimiter());

		// The header is stored, not written. setDepth and setSize must be called before parse,
		// because the lines below call contains and equals on them.
		if (super.getLineCounter() == 0) {
			for (String envParam : splitted) {
				_envParams.add(envParam);
			}
			return "";
		}

		String station = splitted[0];

		// With size "5mu", every station at the chosen depth is kept whatever size it names.
		if (station.contains(getDepth()) && (station.contains(getSize()) || getSize().equals("5mu"))) {
			// Each kept line may have at most as many fields as the header, since field names are
			// looked up by column position.
			for (int colIndex = 0; colIndex < splitted.length; colIndex++) {
				if (!_envParamVersusValues.containsKey(_envParams.get(colIndex))) {
					List<String> valueList = new ArrayList<String>();
					valueList.add(splitted[colIndex]);
					_envParamVersusValues.put(_envParams.get(colIndex), valueList);
				} else {
					_envParamVersusValues.get(_envParams.get(colIndex)).add(splitted[colIndex]);
				}
			}
		}
		return "";
	}

	/**
	 * The header needs a column named exactly "Station" and at least one line must have been kept;
	 * otherwise stations is null.
	 */
	public String assembleMatrix() {
		String matrix = "Station";
		List<String> stations = _envParamVersusValues.get("Station");
		String stationIndex = "";

		for (int index = 0; index < stations.size(); index++) {
			// The label uses the text before the first underscore, so "042_SUR_5mu" gives
			// "SAMPLE_042".
			stationIndex = stations.get(index).split("_")[0];
			matrix += "\tSAMPLE_" + stationIndex;
		}
		matrix += "\n";

		for (String envFactor : _envParamVersusValues.keySet()) {
			if (!envFactor.equals("Station")) {
				List<String> values = _envParamVersusValues.get(envFactor);
				matrix += envFactor;
				for (int valIndex = 0; valIndex < values.size(); valIndex++) {
					matrix += "\t" + values.get(valIndex);
				}
				matrix += "\n";
			}
		}

		return matrix;
	}

	public String getDepth() {
		return _depth;
	}

	public void setDepth(String _depth) {
		this._depth = _depth;
	}

	public String getSize() {
		return _size;
	}

	public void setSize(String _size) {
		this._size = _size;
	}

	/**
	 * Picks a file-name part from the size, switches to the pump input and output name for "5mu",
	 * and writes the assembled matrix string to the output file; the parser's own output location
	 * stays empty.
	 */
	public static void main(String[] args) {
		String depth = "DCM";
		String size = "5mu";
		String name = "";
		if (size.equals("5mu")) {
			name = "08_5";
		} else if (size.equals("20mu")) {
			name = "20_180";
		} else if (size.equals("180mu")) {
			name = "180_2000";
		}

		String input = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/EnvironmentData/NEW/tara.metadata.nutrients.msatLG.nets.110714.selected.tsv";
		String output = depth + "." + name + ".nets.11-7-14.parsed.txt";

		if (size.equals("5mu")) {
			input = "/Users/user/Documents/Documents_User/BSB_Lab/Results/TARA-indirect-disentangling3/EnvironmentData/NEW/tara.metadata.nutrients.msatLG.pump.110714.v2.selected.tsv";
			output = depth + "." + name + ".pump.11-7-14.v2.parsed.txt";
		}

		TaraMetadataRawParser parser = new TaraMetadataRawParser();
		parser.setInputLocation(input);
		parser.setOutputLocation(""); // we parse into a matrix and export it as a string
		parser.setDepth(depth);
		parser.setSize(size);
		parser.parse();
		String matrixStr = parser.assembleMatrix();

		IOTools.exportStringToFile(matrixStr, output);
	}
}
