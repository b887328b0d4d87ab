package be.ac.garvevex.bsb.cooccurrence.measures;

import be.ac.valtevel.scmbb.snow.graph.core.Data;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a threshold file with one "method parameter=value" line per threshold (the format of
 * exported thresholds, e.g. "correl_spearman upperThreshold=0.2"). Empty lines and lines starting
 * with "#" are skipped. Values are stored as Double in a Data of method -> parameter -> value.
 */
public class ThresholdFileParser {

	private String _location;
	private Data _methodParamValues = Data.newData("thresholds");

	public ThresholdFileParser(String location){
		this._location = location;
	}

	/**
	 * @throws IllegalArgumentException if the file cannot be read or a line is malformed
	 */
	public void parse(){
		try (BufferedReader reader = new BufferedReader(new FileReader(_location))){
			String line;
			while ((line = reader.readLine()) != null){
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] methodAndParam = line.split("\\s+", 2);
				String[] paramAndValue = methodAndParam.length < 2 ? new String[0] : methodAndParam[1].split("=");
				if (paramAndValue.length != 2){
					throw new IllegalArgumentException("Malformed threshold line: " + line);
				}
				_methodParamValues.put(methodAndParam[0], paramAndValue[0].trim(), Double.parseDouble(paramAndValue[1].trim()));
			}
		} catch (IOException e){
			throw new IllegalArgumentException("Cannot read threshold file " + _location + ": " + e, e);
		}
	}

	public Data getMethodParamValues() {
		return _methodParamValues;
	}
}
