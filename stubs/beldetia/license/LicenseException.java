// Plain stand-in for the host program's licence handling, which always refuses.
package beldetia.license;

/**
 * Thrown when a product is not licensed.
 */
public class LicenseException extends RuntimeException {

    /**
     * Creates the exception with a message.
     *
     * @param message the reason
     */
    public LicenseException(String message) {
        super(message);
    }
}
