/*
 * Provides helpers for the Cytoscape plugin: showing a PDF in a centered Swing frame, passing a
 * network to a Cytoscape 2 visualizer, and writing thresholds to a file. Two builders read user
 * choices from the shared CoocUserInputCollectorProvider singleton and turn thresholds or filter
 * numbers into separator-joined strings. Both builders put the item separator before every item,
 * then remove the first leading separator. LAST_VISITED_FOLDER is a public mutable static that any
 * caller can read or change.
 */
package be.ac.garvevex.bsb.cytoscape.util;

import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.core.CooccurrenceFromEnsembleNetworkBuilder;
import be.ac.garvevex.bsb.cooccurrence.measures.ThresholdGuesser;
import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;
import be.ac.garvevex.bsb.cytoscape.core.NetworkVisualizer;
import be.ac.garvevex.bsb.cytoscape.core.NetworkVisualizerCyto2;

import java.util.List;
import java.util.Map;

/**
 * Class for handling generic tasks.
 */
public class GenericTools {

	// ---------------- Input/Output ----------------------
	public static String LAST_VISITED_FOLDER = "";

	/**
	 * Shows the frame before returning it; because closing only hides it, the returned frame stays
	 * usable and can be shown again.
	 */
	public static javax.swing.JFrame getPdfViewer(String fileName) {
		PDFDocument pdf = new PDFDocument(fileName);
		javax.swing.JFrame pdfFrame = new javax.swing.JFrame();
		pdfFrame.setSize(1024, 768);
		pdfFrame
				.setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
		pdfFrame.setName("CoNet");
		pdfFrame.setTitle("CoNet pdf viewer");
		java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		// Centers the fixed 1024x768 frame: on a 1920x1080 screen the location is (960-512,
		// 540-384) = (448, 156).
		pdfFrame.setLocation(d.width / 2 - 1024 / 2, d.height / 2 - 768 / 2);
		pdfFrame.getContentPane().add(pdf);
		pdfFrame.setVisible(true);
		return pdfFrame;
	}

	public static void displayNetworkInCytoscape(GraphDataLinker network){
		// setNetwork is called before visualizeNetwork so the visualizer has the network to draw.
		NetworkVisualizer visualizer = new NetworkVisualizerCyto2();
		visualizer.setNetwork(network);
		visualizer.visualizeNetwork();
	}
	
	/**
	 * Each entry reads element, method-parameter separator, parameter name, value separator,
	 * value. An element recognized by ComponentTools.containsMethod gives one entry per
	 * annotation. The two Brown attribute elements each give one entry whose parameter name is the
	 * element name itself.
	 */
	public static String collectedParamDataToString() {
		String thresholdString = "";
		for (String element : CoocUserInputCollectorProvider.getInstance()
				.obtainThresholds().getElements()) {
			if (ComponentTools.containsMethod(element)) {
				for (String annotation : CoocUserInputCollectorProvider
						.getInstance().obtainThresholds()
						.getAnnotations(element)) {
					thresholdString += CooccurrenceAnalyser.ITEM_SEPARATOR;
					thresholdString += element
							+ CooccurrenceFromEnsembleNetworkBuilder.METHOD_PARAMNAME_SEPARATOR
							+ annotation
							+ CooccurrenceFromEnsembleNetworkBuilder.PARAMNAME_VALUE_SEPARATOR
							+ CoocUserInputCollectorProvider.getInstance()
									.obtainThresholds()
									.getAnnotation(element, annotation);
				}
			}
			if (element.equals(ThresholdGuesser.DEGREES_FREEDOM_BROWN_ATTRIB)) {
				thresholdString += CooccurrenceAnalyser.ITEM_SEPARATOR;
				thresholdString += element
						+ CooccurrenceFromEnsembleNetworkBuilder.METHOD_PARAMNAME_SEPARATOR
						+ ThresholdGuesser.DEGREES_FREEDOM_BROWN_ATTRIB
						+ CooccurrenceFromEnsembleNetworkBuilder.PARAMNAME_VALUE_SEPARATOR
						+ CoocUserInputCollectorProvider.getInstance()
								.obtainThresholds()
								.getAnnotation(
										element,
										ThresholdGuesser.DEGREES_FREEDOM_BROWN_ATTRIB);
			}
			if (element.equals(ThresholdGuesser.CORRECTION_FACTOR_BROWN_ATTRIB)) {
				thresholdString += CooccurrenceAnalyser.ITEM_SEPARATOR;
				thresholdString += element
						+ CooccurrenceFromEnsembleNetworkBuilder.METHOD_PARAMNAME_SEPARATOR
						+ ThresholdGuesser.CORRECTION_FACTOR_BROWN_ATTRIB
						+ CooccurrenceFromEnsembleNetworkBuilder.PARAMNAME_VALUE_SEPARATOR
						+ CoocUserInputCollectorProvider.getInstance()
								.obtainThresholds()
								.getAnnotation(
										element,
										ThresholdGuesser.CORRECTION_FACTOR_BROWN_ATTRIB);
			}
		}
		// Every entry was prefixed with the separator, so the first one is stripped; if no element
		// qualified, the result is the empty string.
		if (thresholdString
				.startsWith(CooccurrenceAnalyser.ITEM_SEPARATOR)) {
			thresholdString = thresholdString.replaceFirst(
					CooccurrenceAnalyser.ITEM_SEPARATOR, "");
		}
		return thresholdString;
	}

	public static void exportParamDataToHumanReadableFile(Data thresholds,
			String location) {
		String thresholdString = "";
		for (String element : thresholds.getElements()) {
			for (String annotation : thresholds.getAnnotations(element)) {

				// One line per element and annotation pair, for example "pearson
				// minthreshold=0.5".
				thresholdString += element + " " + annotation + "="
						+ thresholds.getAnnotation(element, annotation) + "\n";
			}
		}
		// The file is written only if checkFileLocation accepts the location; otherwise an error
		// is logged and nothing is written.
		boolean ok = ComponentTools.checkFileLocation(location, false, false);
		if (ok) {
			IOTools.exportStringToFile(thresholdString, location);
		} else {
			CoocMenu.logger
					.error("Could not export thresholds to file " + location
							+ ".");
		}
	}

	/**
	 * Joins the numbers of the selected filters in selection order, except the zero-pairs
	 * restriction filter, whose number is held back so it comes last.
	 */
	public static String paramsOfFiltersWithParamsToString() {
		String params = "";
		String zeroPairsParam = "";

		List<String> selectedFilters = CoocUserInputCollectorProvider
				.getInstance().obtainSelectedFilters();
		Map<String, String> filterVsNumber = CoocUserInputCollectorProvider
				.getInstance().obtainFiltersWithNumber();
		for (String selectedFilter : selectedFilters) {
			if (!selectedFilter
					.equals(CooccurrenceAnalyser.ZERO_PAIRS_RESTRICTION_FILTER)) {
				// A selected ordinary filter with no number is skipped without a log message,
				// unlike the zero-pairs filter below.
				if (filterVsNumber.containsKey(selectedFilter)) {
					params += CooccurrenceAnalyser.ITEM_SEPARATOR
							+ filterVsNumber.get(selectedFilter);
				}
			} else {
				if (filterVsNumber.containsKey(selectedFilter)) {
					zeroPairsParam = filterVsNumber
							.get(CooccurrenceAnalyser.ZERO_PAIRS_RESTRICTION_FILTER);
				} else {
					CoocMenu.logger.error("Filter numbers "
							+ filterVsNumber.toString()
							+ " do not contain number for filter "
							+ selectedFilter + "!");
				}
			}
		}
		// For example, selected filters [A, zero-pairs, B] numbered 1, 2 and 3 produce the items
		// 1, 3, 2 in that order.
		if (!zeroPairsParam.isEmpty()) {
			params += CooccurrenceAnalyser.ITEM_SEPARATOR + zeroPairsParam;
		}
		// Removes the separator in front of the first item so the result does not start with one.
		if (params.startsWith(CooccurrenceAnalyser.ITEM_SEPARATOR)) {
			params = params.replaceFirst(
					CooccurrenceAnalyser.ITEM_SEPARATOR, "");
		}
		return params;
	}

}
