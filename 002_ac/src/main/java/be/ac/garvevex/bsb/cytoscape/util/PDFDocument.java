package be.ac.garvevex.bsb.cytoscape.util;

import be.ac.garvevex.bsb.cytoscape.core.CoocMenu;

import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Scrollable view of the pages of a PDF file, drawn with PDFBox. A file that cannot be read is
 * logged as an error and shown as a message.
 */
public class PDFDocument extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public static float DPI = 96;

	public PDFDocument(String fileName) {
		JPanel pages = new JPanel();
		pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
		try {
			PDDocument document = PDDocument.load(new File(fileName));
			try {
				PDFRenderer renderer = new PDFRenderer(document);
				for (int page = 0; page < document.getNumberOfPages(); page++) {
					pages.add(new JLabel(new ImageIcon(renderer.renderImageWithDPI(page, DPI))));
				}
			} finally {
				document.close();
			}
		} catch (IOException e) {
			CoocMenu.logger.error("Could not show PDF " + fileName + ": " + e.getMessage());
			pages.add(new JLabel("Could not show PDF " + fileName + ": " + e.getMessage()));
		}
		setViewportView(pages);
		getVerticalScrollBar().setUnitIncrement(16);
	}
}
