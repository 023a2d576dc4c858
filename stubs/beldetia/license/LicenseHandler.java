// Plain stand-in for the host program's licence handling: it always refuses, and nothing makes it pass.
package beldetia.license;

/**
 * Licence checks of the host program.
 */
public class LicenseHandler {

    /**
     * Tells whether a product is licensed.
     *
     * @param product the product name
     * @param environment the licence environment
     * @return always false
     */
    public static boolean isLicensed(String product, String environment) {
        return false;
    }

    /**
     * Checks the licence of a product.
     *
     * @param product the product name
     * @param environment the licence environment
     * @throws LicenseException always
     */
    public static void checkLicense(String product, String environment) {
        throw new LicenseException("No valid license for " + product + ".");
    }
}
