/*
 * Shows the stereoisomer plugin's results, in 3D only when the plugin's in3D flag is set and
 * otherwise in 2D, and supplies a titled progress dialog.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.MProgressMonitor;

import java.awt.Component;

public class StereoisomerPluginDisplay extends MultipleMoleculeDisplay {
	 protected int getViewDim() {
	     return ((StereoisomerPlugin)getPlugin()).isIn3D() ? 3 : 2;
	 }
	 public MProgressMonitor getProgressMonitor(Component parent) {
	 	 MDialogProgressMonitor pm = new MDialogProgressMonitor(parent, getTitle());
	 	 // Both delays are 5 ms, so the dialog pops up almost at once.
	 	 pm.setMillisToDecideToPopup(5);
	 	 pm.setMillisToPopup(5);
		 return pm;
	 }
}
