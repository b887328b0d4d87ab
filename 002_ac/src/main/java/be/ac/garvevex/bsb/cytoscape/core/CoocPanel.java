/*
 * Builds a vertical form of titled sections whose public fields are passed to
 * CoocUserInputCollectorProvider through collect(this) before each action reads any entry.
 * Clicking a filter check box keeps selectedFilters ordered by when each box was last checked.
 * Compute network reads and filters the matrix, runs CooccurrenceAnalyser in ensemble mode, then
 * drops edges by the zero-pairs number, and Export parameters writes the thresholds to a file.
 * Each panel adds its own appender to the shared static CoocMenu.logger, so every panel built
 * shows every logged message.
 */
package be.ac.garvevex.bsb.cytoscape.core;

import be.ac.garvevex.bsb.cooccurrence.cmd.CooccurrenceAnalyser;
import be.ac.garvevex.bsb.cooccurrence.conversion.MatrixFilterer;
import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cytoscape.util.ComponentTools;
import be.ac.garvevex.bsb.cytoscape.util.CoocUserInputCollectorProvider;
import be.ac.garvevex.bsb.cytoscape.util.GenericTools;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;

import cern.colt.matrix.DoubleMatrix2D;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The entries of CoNet: the abundance matrix, the methods with their thresholds, Brown's
 * parameters, the filters with their numbers and the parameter file. "Compute network" computes
 * the network with CooccurrenceAnalyser and shows it in Cytoscape; "Export parameters" writes
 * the thresholds to the parameter file. The messages of CoocMenu.logger are shown below.
 */
public class CoocPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Path of the abundance matrix, trimmed before use in computeNetwork.
	 */
	public final JTextField matrixField = new JTextField(25);
	/**
	 * Keyed by the names in ComponentTools.METHODS; LinkedHashMap keeps that order for iteration,
	 * as in the three maps below.
	 */
	public final Map<String, JCheckBox> methodBoxes = new LinkedHashMap<String, JCheckBox>();
	public final Map<String, JTextField> lowerFields = new LinkedHashMap<String, JTextField>();
	public final Map<String, JTextField> upperFields = new LinkedHashMap<String, JTextField>();
	public final JTextField brownDfField = new JTextField(6);
	public final JTextField brownCfField = new JTextField(6);
	/**
	 * Keyed by the names in ComponentTools.FILTERS; each box has the number field of the same key
	 * in filterFields.
	 */
	public final Map<String, JCheckBox> filterBoxes = new LinkedHashMap<String, JCheckBox>();
	public final Map<String, JTextField> filterFields = new LinkedHashMap<String, JTextField>();
	/** the selected filters, in the order they were selected */
	public final List<String> selectedFilters = new ArrayList<String>();
	public final JTextField parameterFileField = new JTextField(25);
	/**
	 * Filled only by the logger appender added at the end of the constructor; the user cannot edit
	 * it.
	 */
	private JTextArea _messages = new JTextArea(8, 40);

	public CoocPanel() {
		// The Y axis stacks the sections top to bottom in the order they are added below.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JButton browse = new JButton("Browse...");
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the shared last visited folder, and the chosen file's
				// folder is stored back so the next browse starts there.
				JFileChooser chooser = new JFileChooser(GenericTools.LAST_VISITED_FOLDER);
				if (chooser.showOpenDialog(CoocPanel.this) == JFileChooser.APPROVE_OPTION) {
					matrixField.setText(chooser.getSelectedFile().getPath());
					GenericTools.LAST_VISITED_FOLDER = chooser.getSelectedFile().getParent();
				}
			}
		});
		add(section("Abundance matrix (tab-delimited, taxa in rows)", row(matrixField, browse)));
		// Zero rows lets the grid grow as needed: a header line, then one line of box, lower and
		// upper field per method.
		JPanel methods = new JPanel(new GridLayout(0, 3, 4, 2));
		methods.add(new JLabel("method"));
		methods.add(new JLabel("lower threshold"));
		methods.add(new JLabel("upper threshold"));
		for (String method : ComponentTools.METHODS) {
			methodBoxes.put(method, new JCheckBox(method));
			lowerFields.put(method, new JTextField(6));
			upperFields.put(method, new JTextField(6));
			methods.add(methodBoxes.get(method));
			methods.add(lowerFields.get(method));
			methods.add(upperFields.get(method));
		}
		add(section("Methods", methods));
		add(section("Brown's method (optional)", row(new JLabel("degrees of freedom"), brownDfField,
				new JLabel("correction factor"), brownCfField)));
		JPanel filters = new JPanel(new GridLayout(0, 2, 4, 2));
		for (final String filter : ComponentTools.FILTERS) {
			filterBoxes.put(filter, new JCheckBox(filter));
			filterFields.put(filter, new JTextField(6));
			filterBoxes.get(filter).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Removing before adding moves a re-checked filter to the end and never lists
					// it twice; checking A, checking B, unchecking A and checking A again gives
					// [B, A].
					selectedFilters.remove(filter);
					if (e.getStateChange() == ItemEvent.SELECTED) {
						selectedFilters.add(filter);
					}
				}
			});
			filters.add(filterBoxes.get(filter));
			filters.add(filterFields.get(filter));
		}
		add(section("Filters with their numbers", filters));
		JButton export = new JButton("Export parameters");
		export.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportParameters();
			}
		});
		add(section("Parameter file", row(parameterFileField, export)));
		JButton compute = new JButton("Compute network");
		compute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null network means the error has already been logged, so nothing is displayed.
				GraphDataLinker network = computeNetwork();
				if (network != null) {
					GenericTools.displayNetworkInCytoscape(network);
				}
			}
		});
		add(row(compute));
		_messages.setEditable(false);
		_messages.setLineWrap(true);
		add(section("Messages", new JScrollPane(_messages)));
		// log4j calls append for each event, which adds the level and rendered message as one line
		// of the text area.
		CoocMenu.logger.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				_messages.append(event.getLevel() + ": " + event.getRenderedMessage() + "\n");
			}

			// No layout is used, since append builds its line itself.
			public boolean requiresLayout() {
				return false;
			}

			public void close() {
			}
		});
	}

	private static JPanel row(java.awt.Component... components) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (java.awt.Component component : components) {
			row.add(component);
		}
		return row;
	}

	private static JPanel section(String title, java.awt.Component content) {
		JPanel section = new JPanel(new BorderLayout());
		section.setBorder(BorderFactory.createTitledBorder(title));
		section.add(content, BorderLayout.CENTER);
		return section;
	}

	/**
	 * Writes the entered thresholds, one "element annotation=value" line each, to the parameter
	 * file.
	 */
	public void exportParameters() {
		// The provider is filled from this panel's fields before its thresholds are read.
		CoocUserInputCollectorProvider.getInstance().collect(this);
		CoocMenu.logger.info("Thresholds: " + GenericTools.collectedParamDataToString());
		GenericTools.exportParamDataToHumanReadableFile(CoocUserInputCollectorProvider.getInstance().obtainThresholds(),
				parameterFileField.getText().trim());
	}

	/**
	 * Computes the network of the entered matrix, methods, thresholds and filters. The matrix
	 * filters are applied in selection order; "zero_pairs n" then keeps only the edges whose two
	 * taxa are not both zero in at least n samples. Empty and wrong entries are logged as errors and
	 * give null.
	 */
	public GraphDataLinker computeNetwork() {
		CoocUserInputCollectorProvider inputs = CoocUserInputCollectorProvider.getInstance();
		inputs.collect(this);
		String location = matrixField.getText().trim();
		// The location check logs its own reason, so a bad path just returns null here.
		if (!ComponentTools.checkFileLocation(location, true, false)) {
			return null;
		}
		if (inputs.obtainSelectedMethods().isEmpty()) {
			CoocMenu.logger.error("No method selected.");
			return null;
		}
		try {
			Matrix matrix = new Matrix();
			matrix.readMatrix(location, false);
			List<String> matrixFilters = new ArrayList<String>();
			for (String filter : inputs.obtainSelectedFilters()) {
				// The zero-pairs filter acts on network edges, not on the matrix, so it is applied
				// after the analysis.
				if (filter.equals(CooccurrenceAnalyser.ZERO_PAIRS_RESTRICTION_FILTER)) {
					continue;
				}
				// A selected filter with no entered number cannot run and is only reported.
				if (inputs.obtainFiltersWithNumber().containsKey(filter)) {
					matrixFilters.add(filter);
				} else {
					CoocMenu.logger.error("Filter " + filter + " has no number and is skipped.");
				}
			}
			String filterNumbers = GenericTools.paramsOfFiltersWithParamsToString();
			// Splitting an empty string would give one empty item, which the size test below would
			// read as a zero-pairs number, so an empty list is used instead.
			List<String> numbers = filterNumbers.isEmpty() ? new ArrayList<String>()
					: Arrays.asList(filterNumbers.split(CooccurrenceAnalyser.ITEM_SEPARATOR));
			if (!matrixFilters.isEmpty()) {
				MatrixFilterer filterer = new MatrixFilterer(matrix);
				filterer.setFilterMethods(String.join(CooccurrenceAnalyser.ITEM_SEPARATOR, matrixFilters));
				// The first numbers, one per matrix filter, are given to MatrixFilterer; fewer
				// numbers than filters make subList throw, which the catch below logs.
				filterer.setFilterNumbers(String.join(CooccurrenceAnalyser.ITEM_SEPARATOR,
						numbers.subList(0, matrixFilters.size())));
				filterer.filter();
				matrix = filterer.getFilteredMatrix();
			}
			// The network takes the file's name without its folders.
			matrix.setName(new File(location).getName());
			String thresholds = GenericTools.collectedParamDataToString();
			CoocMenu.logger.info("Thresholds: " + thresholds + "; filter numbers: " + filterNumbers);
			CooccurrenceAnalyser analyser = new CooccurrenceAnalyser();
			analyser.setInputMatrix(matrix);
			analyser.setMethod(CooccurrenceAnalyser.ENSEMBLE);
			analyser.setEnsembleMethods(String.join(CooccurrenceAnalyser.ITEM_SEPARATOR, inputs.obtainSelectedMethods()));
			analyser.setEnsembleParamString(thresholds);
			analyser.setGuiRun(true);
			analyser.analyse();
			GraphDataLinker network = analyser.getCoocNetwork();
			// A number beyond those of the matrix filters is the zero-pairs minimum, taken from
			// the end of the list; for one matrix filter with numbers 3 and 5, the minimum is 5.
			if (numbers.size() > matrixFilters.size()) {
				removeEdgesWithFewNonZeroPairs(network.getGraph(), matrix,
						Double.parseDouble(numbers.get(numbers.size() - 1)));
			}
			CoocMenu.logger.info("Network " + network.getGraph().getIdentifier() + ": "
					+ network.getGraph().getNumNodes() + " nodes, " + network.getGraph().getNumArcs() + " edges.");
			return network;
		} catch (RuntimeException e) {
			// Any runtime failure, such as an unparsable number, is logged by its message only,
			// and no network is returned.
			CoocMenu.logger.error(e.getMessage());
			return null;
		}
	}

	private static void removeEdgesWithFewNonZeroPairs(Graph graph, Matrix matrix, double minimum) {
		DoubleMatrix2D values = matrix.getMatrix();
		// The arcs are copied so removing an arc does not change the collection being looped over.
		for (Arc arc : new ArrayList<Arc>(graph.getArcs())) {
			// Node identifiers are looked up as row names of the filtered matrix that the network
			// was computed from.
			int i = matrix.getIndexOfRowName(graph.getTail(arc).getIdentifier());
			int j = matrix.getIndexOfRowName(graph.getHead(arc).getIdentifier());
			int nonZeroPairs = 0;
			for (int k = 0; k < values.columns(); k++) {
				// Counts samples where at least one of the two taxa is not zero; rows (0, 2, 0, 1)
				// and (0, 0, 3, 0) give 3.
				if (values.getQuick(i, k) != 0 || values.getQuick(j, k) != 0) {
					nonZeroPairs++;
				}
			}
			// The count is compared with a double, so a minimum of 2.5 removes arcs with at most 2
			// such samples.
			if (nonZeroPairs < minimum) {
				graph.removeArc(arc);
			}
		}
	}
}
