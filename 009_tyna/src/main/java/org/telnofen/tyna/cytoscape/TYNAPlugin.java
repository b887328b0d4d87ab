/*
 * Cytoscape plugin that, when constructed, creates one upload window and one download window
 * positioned relative to the Cytoscape desktop, and adds two items to the Operations menu.
 * actionPerformed shows the window that matches the clicked item. Each window is created once and
 * reused, so its field contents persist between openings.
 */
package org.telnofen.tyna.cytoscape;

import cytoscape.Cytoscape;
import cytoscape.plugin.CytoscapePlugin;
import cytoscape.view.CyMenus;
import cytoscape.view.CytoscapeDesktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class TYNAPlugin extends CytoscapePlugin implements ActionListener {

    protected JMenuItem uploadItem = null;
    
    protected JMenuItem downloadItem = null;
    
    protected TYNAUploadWin uploadWin = null;
    
    protected TYNADownloadWin downloadWin = null;
    
    public TYNAPlugin() {
        CytoscapeDesktop cytoscapeDesktop = Cytoscape.getDesktop();
        
        // Both windows are built immediately here, before any menu item is clicked.
        uploadWin = new TYNAUploadWin(cytoscapeDesktop);
        downloadWin = new TYNADownloadWin(cytoscapeDesktop);
        
        CyMenus cyMenus = cytoscapeDesktop.getCyMenus();
        
        JMenu jMenu = cyMenus.getOperationsMenu();
        uploadItem = new JMenuItem("Upload current network to tYNA");
        uploadItem.addActionListener(this);
        jMenu.add(uploadItem);
        
        downloadItem = new JMenuItem("Download a network from tYNA");
        downloadItem.addActionListener(this);
        jMenu.add(downloadItem);
    }
    
	public void actionPerformed(ActionEvent aEvent) {
		Object source = aEvent.getSource();
		if (source == uploadItem) {
			uploadWin.show();
		} else if (source == downloadItem) {
			downloadWin.show();
		}
	}
}
