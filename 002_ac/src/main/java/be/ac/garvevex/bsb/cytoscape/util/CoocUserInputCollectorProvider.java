package be.ac.garvevex.bsb.cytoscape.util;

import be.ac.garvevex.bsb.cooccurrence.measures.ThresholdGuesser;
import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;
import be.ac.garvevex.bsb.cytoscape.core.CoocPanel;
import be.ac.valtevel.scmbb.snow.graph.core.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

/**
 * Holds what the user entered in a CoNet panel, read by collect.
 */
public class CoocUserInputCollectorProvider {

	private static CoocUserInputCollectorProvider _instance;

	private List<String> _selectedMethods = new ArrayList<String>();
	private Data _thresholds = Data.newData("thresholds");
	private List<String> _selectedFilters = new ArrayList<String>();
	private Map<String, String> _filtersWithNumber = new LinkedHashMap<String, String>();

	public static synchronized CoocUserInputCollectorProvider getInstance() {
		if (_instance == null) {
			_instance = new CoocUserInputCollectorProvider();
		}
		return _instance;
	}

	/**
	 * Reads the entries of the panel: the selected methods with their thresholds (method,
	 * lowerThreshold/upperThreshold), Brown's degrees of freedom and correction factor (each under
	 * its own name), the selected filters in selection order and the filters' numbers. Empty
	 * entries are left out; entries that are no number are left out and logged as errors.
	 */
	public void collect(CoocPanel panel) {
		_selectedMethods = new ArrayList<String>();
		_thresholds = Data.newData("thresholds");
		for (String method : panel.methodBoxes.keySet()) {
			if (panel.methodBoxes.get(method).isSelected()) {
				_selectedMethods.add(method);
				putNumber(method, ThresholdGuesser.LOWER_THRESHOLD, panel.lowerFields.get(method));
				putNumber(method, ThresholdGuesser.UPPER_THRESHOLD, panel.upperFields.get(method));
			}
		}
		putNumber(ThresholdGuesser.DEGREES_FREEDOM_BROWN_ATTRIB, ThresholdGuesser.DEGREES_FREEDOM_BROWN_ATTRIB, panel.brownDfField);
		putNumber(ThresholdGuesser.CORRECTION_FACTOR_BROWN_ATTRIB, ThresholdGuesser.CORRECTION_FACTOR_BROWN_ATTRIB, panel.brownCfField);
		_selectedFilters = new ArrayList<String>(panel.selectedFilters);
		_filtersWithNumber = new LinkedHashMap<String, String>();
		for (String filter : panel.filterFields.keySet()) {
			Double number = readNumber(filter, panel.filterFields.get(filter));
			if (number != null) {
				_filtersWithNumber.put(filter, panel.filterFields.get(filter).getText().trim());
			}
		}
	}

	private void putNumber(String element, String attribute, JTextField field) {
		Double number = readNumber(element + " " + attribute, field);
		if (number != null) {
			_thresholds.put(element, attribute, number);
		}
	}

	private static Double readNumber(String what, JTextField field) {
		String text = field.getText().trim();
		if (text.isEmpty()) {
			return null;
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			CoocMenu.logger.error("The entry \"" + text + "\" of " + what + " is not a number and is ignored.");
			return null;
		}
	}

	public List<String> obtainSelectedMethods() {
		return _selectedMethods;
	}

	public Data obtainThresholds() {
		return _thresholds;
	}

	public List<String> obtainSelectedFilters() {
		return _selectedFilters;
	}

	public Map<String, String> obtainFiltersWithNumber() {
		return _filtersWithNumber;
	}
}
