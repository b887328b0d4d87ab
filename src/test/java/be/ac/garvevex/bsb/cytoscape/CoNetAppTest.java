/*
 * Checks how the CoNet app is wired into a Cytoscape 3 host. Starting the app registers an Apps
 * menu action and a west-side panel, and that menu item opens the main window at a fixed size. An
 * abundance matrix entered through the panel's fields becomes a network whose edges carry
 * interaction types, and the PDF viewer shows one view per page. The window and network checks go
 * through static singletons (CoocMenu's instance and panel, Cytoscape's current network), not
 * through fresh objects. Tests that open windows first assume a non-headless environment, so JUnit
 * skips them instead of failing them.
 */
package be.ac.garvevex.bsb.cytoscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;
import be.ac.garvevex.bsb.cytoscape.core.CoocPanel;
import be.ac.garvevex.bsb.cytoscape.util.GenericTools;
import be.ac.garvevex.bsb.cytoscape.util.PDFDocument;
import be.ac.garvevex.bsb.cytoscape3.port.CoNetApp;

import cytoscape.CyEdge;
import cytoscape.Cytoscape;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.cytoscape.app.CyAppAdapter;
import org.cytoscape.application.swing.CyAction;
import org.cytoscape.application.swing.CytoPanelComponent;
import org.cytoscape.application.swing.CytoPanelName;
import org.cytoscape.launcher.Launcher;
import org.cytoscape.service.util.CyServiceRegistrar;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CoNet app in the Cytoscape 3 stand-in: its start, its window, the network it shows and the
 * PDF viewer. Tests that open windows need a display (e.g. Xvfb) and are skipped without one.
 */
public class CoNetAppTest {

	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards, so the matrix and
	 * PDF files of one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startRegistersAppsMenuItemAndWestPanel() throws Exception {
		// Maps each registered service class to the object registered for it, so the assertions
		// can look services up by interface; a second registration of the same class would replace
		// the first.
		final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
		new CoNetApp(new CyAppAdapter() {
			public CyServiceRegistrar getCyServiceRegistrar() {
				// The registrar records only the service and its class and drops the properties,
				// which the assertions never read.
				return (service, serviceClass, props) -> services.put(serviceClass, service);
			}
		});
		CyAction action = (CyAction) services.get(CyAction.class);
		assertEquals("Apps", action.getPreferredMenu());
		assertEquals("CoNet", action.getValue(Action.NAME));
		CytoPanelComponent panel = (CytoPanelComponent) services.get(CytoPanelComponent.class);
		assertEquals(CytoPanelName.WEST, panel.getCytoPanelName());
		// assertSame checks identity, not equality: the registered panel component must be the
		// parent of the singleton CoocPanel, so the app wraps the same panel that the rest of the
		// code reaches through CoocMenu.
		assertSame(panel.getComponent(), CoocMenu.getCoocPanelInstance().getParent());
	}

	@Test
	public void appsMenuItemOpensMainWindow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Launcher.main starts the host with the app's class name; the frames it opens are then
		// searched on the Swing event thread.
		Launcher.main(new String[] {CoNetApp.class.getName()});
		// invokeAndWait runs the search and the click on the event thread and blocks until they
		// finish, so the main window's state is set before the assertions read it.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame frame : Frame.getFrames()) {
				// Only visible Launcher frames are used, and item 0 of their Apps menu is taken to
				// be the CoNet entry; disposing the frame keeps it from staying open after the
				// test.
				if (frame instanceof Launcher && frame.isVisible()) {
					((Launcher) frame).getMenu("Apps").getItem(0).doClick();
					frame.dispose();
				}
			}
		});
		assertTrue(CoocMenu.getInstance().isVisible());
		assertEquals(new Dimension(600, 750), CoocMenu.getInstance().getSize());
		// Hiding the singleton window again lets later tests start with it closed.
		CoocMenu.getInstance().setVisible(false);
	}

	@Test
	public void abundanceMatrixGivesNetworkShownThroughVisualizer() throws Exception {
		File matrix = tmp.newFile("abundance.txt");
		FileWriter out = new FileWriter(matrix);
		// Worked data: b rises with a, so Pearson r is near 1, and c falls as a rises, giving r =
		// -1 with a. For d, the deviation products with a sum to 10 and both sums of squares are
		// 42, so r = 10/42 ≈ 0.24. With thresholds -0.9 and 0.9, only the pairs among a, b and c
		// become edges, and d gets none.
		out.write("taxa\ts1\ts2\ts3\ts4\ts5\ts6\ts7\ts8\n" + "a\t1\t2\t3\t4\t5\t6\t7\t8\n"
				+ "b\t2\t4.5\t6\t8.5\t10\t12.5\t14\t16.5\n" + "c\t8\t7\t6\t5\t4\t3\t2\t1\n"
				+ "d\t5\t1\t4\t8\t2\t7\t3\t6\n");
		out.close();
		CoocPanel panel = new CoocPanel();
		panel.matrixField.setText(matrix.getPath());
		panel.methodBoxes.get("correl_pearson").setSelected(true);
		panel.lowerFields.get("correl_pearson").setText("-0.9");
		panel.upperFields.get("correl_pearson").setText("0.9");
		// computeNetwork reads the matrix path and the selected methods' thresholds from the
		// panel; displayNetworkInCytoscape makes the result Cytoscape's current network, which the
		// assertions read back.
		GenericTools.displayNetworkInCytoscape(panel.computeNetwork());

		// The title is the matrix file's name, not its full temporary path.
		assertEquals("abundance.txt", Cytoscape.getCurrentNetwork().getTitle());
		List<String> edges = new ArrayList<String>();
		for (Object edge : Cytoscape.getCurrentNetwork().edgesList()) {
			edges.add(((CyEdge) edge).getIdentifier());
		}
		// Sorting the identifiers makes the comparison independent of the order in which the
		// network lists its edges.
		edges.sort(null);
		// Identifiers have the form "source (type) target": a correlation above the upper
		// threshold gives copresence, and one below the lower threshold gives mutualExclusion.
		assertEquals("[a (copresence) b, a (mutualExclusion) c, b (mutualExclusion) c]", edges.toString());
		assertEquals("copresence", Cytoscape.getEdgeAttributes().getStringAttribute("a (copresence) b", "interactionType"));
	}

	@Test
	public void pdfViewerShowsThePages() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File pdf = tmp.newFile("manual.pdf");
		PDDocument document = new PDDocument();
		document.addPage(new PDPage());
		document.addPage(new PDPage());
		document.save(pdf);
		document.close();
		// getPdfViewer returns a frame that is already visible, whose first content component is
		// the PDFDocument scroll pane.
		JFrame viewer = GenericTools.getPdfViewer(pdf.getPath());
		PDFDocument shown = (PDFDocument) viewer.getContentPane().getComponent(0);
		assertTrue(viewer.isVisible());
		// The viewport's view holds one component per page, so the two blank pages give a count of
		// 2.
		assertEquals(2, ((JPanel) shown.getViewport().getView()).getComponentCount());
		viewer.dispose();
	}
}
