// Plain stand-in for the host program's progress dialog, handing on to javax.swing.ProgressMonitor.
package beldetia.marvin.swing;

import beldetia.marvin.util.MProgressMonitor;

import java.awt.Component;
import javax.swing.ProgressMonitor;

/**
 * Progress monitor shown as a Swing dialog with a Cancel button.
 */
public class MDialogProgressMonitor implements MProgressMonitor {
    private final Component parent;
    private final String title;
    private final int levels;
    private MDialogProgressMonitor upper = null;
    private ProgressMonitor monitor = null;
    private int millisToDecideToPopup = 500;
    private int millisToPopup = 2000;

    /**
     * Creates a one level monitor.
     *
     * @param parent the parent component, or null
     * @param title the dialog's message
     */
    public MDialogProgressMonitor(Component parent, String title) {
        this(parent, title, 1);
    }

    /**
     * Creates a monitor with child levels.
     *
     * @param parent the parent component, or null
     * @param title the dialog's message
     * @param levels the number of levels, this one included
     */
    public MDialogProgressMonitor(Component parent, String title, int levels) {
        this.parent = parent;
        this.title = title;
        this.levels = levels;
    }

    /**
     * Sets the time after which it is decided whether to pop up.
     *
     * @param millis milliseconds
     */
    public void setMillisToDecideToPopup(int millis) {
        millisToDecideToPopup = millis;
    }

    /**
     * Sets the least time the task must take to pop up.
     *
     * @param millis milliseconds
     */
    public void setMillisToPopup(int millis) {
        millisToPopup = millis;
    }

    /**
     * @see MProgressMonitor#initProgressMonitor(String, int, int)
     */
    public void initProgressMonitor(String note, int min, int max) {
        monitor = new ProgressMonitor(parent, title, note, min, max);
        monitor.setMillisToDecideToPopup(millisToDecideToPopup);
        monitor.setMillisToPopup(millisToPopup);
    }

    /**
     * @see MProgressMonitor#setProgressValue(int)
     */
    public void setProgressValue(int value) {
        if (monitor != null) {
            monitor.setProgress(value);
        }
    }

    /**
     * @see MProgressMonitor#isCanceled()
     */
    public boolean isCanceled() {
        return (upper != null) ? upper.isCanceled()
               : (monitor != null) && monitor.isCanceled();
    }

    /**
     * @see MProgressMonitor#getChild()
     */
    public MProgressMonitor getChild() {
        if (levels <= 1) {
            return null;
        }
        MDialogProgressMonitor child = new MDialogProgressMonitor(parent, title, levels - 1);
        child.upper = this;
        return child;
    }
}
