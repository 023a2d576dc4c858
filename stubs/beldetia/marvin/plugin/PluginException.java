// Plain stand-in for the host program's plug-in framework, which is not part of this project.
package beldetia.marvin.plugin;

/**
 * Checked exception of a calculator plug-in.
 */
public class PluginException extends Exception {

    /**
     * Creates the exception with a message.
     *
     * @param message the reason
     */
    public PluginException(String message) {
        super(message);
    }
}
