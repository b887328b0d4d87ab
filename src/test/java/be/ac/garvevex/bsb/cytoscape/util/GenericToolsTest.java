/*
 * Checks how values entered in a CoocPanel become a parameter string, a parameter file and a
 * filter-number string, and that bad entries are logged at ERROR instead of being thrown. An
 * appender is added to the static CoocMenu.logger before each test and removed after it; it
 * collects the text of every ERROR event into _errors, which each test compares with the exact
 * messages it expects. The helpers tick a method's checkbox and fill its threshold fields, or set
 * a filter's checkbox and number. filterString runs the collector on the panel before reading the
 * filter string, so each string reflects the panel's state at that moment.
 */
package be.ac.garvevex.bsb.cytoscape.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;
import be.ac.garvevex.bsb.cytoscape.core.CoocPanel;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parameter strings and the parameter file made from what was entered in the CoNet panel.
 */
public class GenericToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rendered messages of ERROR events, in the order they were logged.
	 */
	private List<String> _errors = new ArrayList<String>();

	private AppenderSkeleton _appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			// Only ERROR events are kept, so output at lower levels cannot break the exact list
			// comparisons.
			if (event.getLevel() == Level.ERROR) {
				_errors.add(event.getRenderedMessage());
			}
		}

		public boolean requiresLayout() {
			return false;
		}

		public void close() {
		}
	};

	/**
	 * JUnit makes a new test-class instance for each test method, so each test starts with an
	 * untouched panel.
	 */
	private CoocPanel _panel = new CoocPanel();

	@Before
	public void listen() {
		CoocMenu.logger.addAppender(_appender);
	}

	@After
	public void stopListening() {
		// The logger is static, so an appender left attached would keep filling the list of a test
		// that has already finished.
		CoocMenu.logger.removeAppender(_appender);
	}

	private void method(String method, String lower, String upper) {
		_panel.methodBoxes.get(method).setSelected(true);
		_panel.lowerFields.get(method).setText(lower);
		_panel.upperFields.get(method).setText(upper);
	}

	private void filter(String filter, boolean selected, String number) {
		_panel.filterBoxes.get(filter).setSelected(selected);
		_panel.filterFields.get(filter).setText(number);
	}

	/**
	 * collect must run first, because the string is built from what the collector last gathered,
	 * not from the panel itself.
	 */
	private String filterString() {
		CoocUserInputCollectorProvider.getInstance().collect(_panel);
		return GenericTools.paramsOfFiltersWithParamsToString();
	}

	@Test
	public void thresholdsOfSelectedMethodsAndBrownParametersMakeStringAndFile() throws Exception {
		// " 0.6 " is written out as 0.6, so entries are trimmed. dist_bray's empty lower field is
		// left out. The Spearman lower field is ignored because its checkbox is not ticked. The
		// Brown values are printed as doubles, so "3" becomes 3.0.
		method("correl_pearson", "-0.6", " 0.6 ");
		method("dist_bray", "", "0.4");
		_panel.lowerFields.get("correl_spearman").setText("0.5");
		_panel.brownDfField.setText("3");
		_panel.brownCfField.setText("1.5");
		File file = new File(tmp.getRoot(), "thresholds.txt");
		_panel.parameterFileField.setText(file.getPath());
		// exportParameters writes to the path in parameterFileField; the file holds the same pairs
		// as the string, with "~" turned into a space and each "/" into a line break.
		_panel.exportParameters();

		assertEquals("correl_pearson~lowerThreshold=-0.6/correl_pearson~upperThreshold=0.6/dist_bray~upperThreshold=0.4"
				+ "/brown_df~brown_df=3.0/brown_cf~brown_cf=1.5", GenericTools.collectedParamDataToString());
		assertEquals("correl_pearson lowerThreshold=-0.6\ncorrel_pearson upperThreshold=0.6\n"
				+ "dist_bray upperThreshold=0.4\nbrown_df brown_df=3.0\nbrown_cf brown_cf=1.5\n",
				IOTools.fileContentToString(file.getPath()));
		assertEquals("[]", _errors.toString());
	}

	@Test
	public void filterNumbersFollowSelectionOrderWithZeroPairsLast() {
		// zero_pairs is selected first but comes last: "100/3/5". Unticking col_minsum drops 100.
		// Ticking it again with an empty number still leaves it out. Unticking zero_pairs then
		// leaves "3".
		filter("zero_pairs", true, "5");
		filter("col_minsum", true, "100");
		filter("row_minocc", true, "3");
		assertEquals("100/3/5", filterString());
		filter("col_minsum", false, "100");
		assertEquals("3/5", filterString());
		filter("col_minsum", true, "");
		assertEquals("3/5", filterString());
		filter("zero_pairs", false, "5");
		assertEquals("3", filterString());
		assertEquals("[]", _errors.toString());
	}

	@Test
	public void emptyAndWrongEntriesAreReportedNotThrown() throws Exception {
		// "abc" is reported as not a number and skipped, leaving nothing to collect. The empty
		// parameter-file field then gives "No location given." followed by the export failure,
		// which quotes the empty path.
		method("correl_pearson", "abc", "");
		_panel.exportParameters();
		assertEquals("", GenericTools.collectedParamDataToString());
		assertEquals("[The entry \"abc\" of correl_pearson lowerThreshold is not a number and is ignored., "
				+ "No location given., Could not export thresholds to file .]", _errors.toString());

		_errors.clear();
		_panel.lowerFields.get("correl_pearson").setText("");
		// A ticked filter with an empty number adds nothing to the string and logs exactly one
		// error.
		filter("zero_pairs", true, "");
		assertEquals("", filterString());
		assertEquals(1, _errors.size());
		filter("zero_pairs", false, "");

		_errors.clear();
		// With no matrix path, computeNetwork returns null and the only message is the missing
		// location.
		assertNull(_panel.computeNetwork());
		assertEquals("[No location given.]", _errors.toString());

		_errors.clear();
		File matrix = tmp.newFile("m.txt");
		// The Pearson checkbox is still ticked but both of its thresholds are now empty, so
		// network computation on this matrix returns null with a single error that names
		// correl_pearson.
		IOTools.exportStringToFile("taxa\ts1\ts2\ts3\na\t1\t2\t3\nb\t3\t1\t2\n", matrix.getPath());
		_panel.matrixField.setText(matrix.getPath());
		assertNull(_panel.computeNetwork());
		assertEquals(1, _errors.size());
		assertTrue(_errors.get(0).contains("correl_pearson"));
	}
}
