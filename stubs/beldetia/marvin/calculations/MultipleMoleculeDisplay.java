// Plain stand-in for the host program's result window; the host's renderer is not rebuilt, so the
// results are listed as SDF text.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.Molecule;

import java.awt.Component;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window that shows the molecules of a calculator plug-in's result source.
 */
public class MultipleMoleculeDisplay {
    private CalculatorPlugin plugin;
    private String title;

    /**
     * Sets the plug-in whose results are shown.
     *
     * @param plugin the plug-in
     * @param title the window title
     */
    public void setPlugin(CalculatorPlugin plugin, String title) {
        this.plugin = plugin;
        this.title = title;
    }

    /**
     * Returns the plug-in.
     *
     * @return the plug-in
     */
    public CalculatorPlugin getPlugin() {
        return plugin;
    }

    /**
     * Returns the window title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the dimension in which the results are shown.
     *
     * @return 2
     */
    protected int getViewDim() {
        return 2;
    }

    /**
     * Returns the progress monitor of the calculation.
     *
     * @param parent the parent component, or null
     * @return the monitor
     */
    public MProgressMonitor getProgressMonitor(Component parent) {
        return new MDialogProgressMonitor(parent, getTitle());
    }

    /**
     * Shows the results in a window, each molecule as its SDF record.
     *
     * @return the window
     * @throws PluginException if the result source cannot be made
     */
    public JFrame showResults() throws PluginException {
        PluginMDocSource source = getPlugin().getResultSource();
        StringBuilder text = new StringBuilder();
        for (Object doc = source.next(); doc != null; doc = source.next()) {
            text.append(((Molecule) doc).toFormat("sdf:-a"));
        }
        JFrame frame = new JFrame(getTitle() + " (" + getViewDim() + "D)");
        frame.add(new JScrollPane(new JTextArea(text.toString(), 30, 70)));
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        return frame;
    }
}
