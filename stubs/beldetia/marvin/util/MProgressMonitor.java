// Plain stand-in for the host program's plug-in framework, which is not part of this project.
package beldetia.marvin.util;

/**
 * Progress monitor that a long calculation reports to and that can cancel it.
 */
public interface MProgressMonitor {

    /**
     * Starts the monitor.
     *
     * @param note the text shown
     * @param min the start of the range
     * @param max the end of the range
     */
    void initProgressMonitor(String note, int min, int max);

    /**
     * Sets the progress.
     *
     * @param value a value within the range
     */
    void setProgressValue(int value);

    /**
     * Tells whether the user cancelled.
     *
     * @return true if cancelled
     */
    boolean isCanceled();

    /**
     * Returns a monitor for the next level of the task.
     *
     * @return the child monitor, or null
     */
    MProgressMonitor getChild();
}
