// Plain stand-in for the host program's plug-in framework, which is not part of this project.
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Base of the calculator plug-ins that the host program loads.
 */
public abstract class CalculatorPlugin {
    /**
     * The licence environment that the host hands in.
     */
    protected String licenseEnvironment;

    /**
     * Hands the molecule to the plug-in: checks, standardizes and stores it.
     *
     * @param mol the input molecule
     * @throws PluginException if the molecule is not accepted
     */
    public void setMolecule(Molecule mol) throws PluginException {
        checkMolecule(mol);
        standardize(mol);
        setInputMolecule(mol);
    }

    /**
     * The generic input check: a plug-in that does not handle
     * multi-fragment molecules rejects them. A reaction is left to the
     * plug-in's own check.
     *
     * @param mol the input molecule
     * @throws PluginException if the molecule is not accepted
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        if (!handlesMultiFragmentMolecules() && !mol.isReaction()
                && mol.getFragCount() > 1) {
            throw new PluginException(
                "Calculation result is not defined for multi-fragment molecules.");
        }
    }

    /**
     * Tells whether the molecule holds R-group atoms.
     *
     * @param mol the molecule
     * @return true if it has R-groups
     */
    protected boolean isRgrouped(Molecule mol) {
        return mol.hasRgroups();
    }

    /**
     * Checks a result type against the valid ones, case ignored.
     *
     * @param type the result type
     * @param valid the valid result types
     * @throws PluginException if the type is not valid
     */
    protected void checkType(String type, String[] valid) throws PluginException {
        for (int i = 0; i < valid.length; i++) {
            if (valid[i].equalsIgnoreCase(type)) {
                return;
            }
        }
        throw new PluginException("Invalid result type: " + type);
    }

    /**
     * Returns the document that the result source hands to a display.
     *
     * @param mol the result molecule
     * @return the molecule itself
     */
    protected Object getDocument(Molecule mol) {
        return mol;
    }

    /**
     * Sets the calculation parameters.
     *
     * @param parameters the parameters
     * @throws PluginException if a parameter is invalid
     */
    public abstract void setParameters(Properties parameters) throws PluginException;

    /**
     * Runs the calculation.
     *
     * @return true if successful
     * @throws PluginException if the calculation fails
     */
    public abstract boolean run() throws PluginException;

    /**
     * Tells whether the plug-in is licensed.
     *
     * @return true if licensed
     */
    public abstract boolean isLicensed();

    /**
     * Tells whether the plug-in handles multi-fragment molecules.
     *
     * @return true if it does
     */
    public abstract boolean handlesMultiFragmentMolecules();

    /**
     * Standardizes the input molecule.
     *
     * @param mol the molecule
     */
    public abstract void standardize(Molecule mol);

    /**
     * Stores the checked input molecule.
     *
     * @param mol the molecule
     * @throws PluginException if the molecule is not accepted
     */
    protected abstract void setInputMolecule(Molecule mol) throws PluginException;

    /**
     * Returns the result types of the calculation.
     *
     * @return the result types
     */
    public abstract Object[] getResultTypes();

    /**
     * Returns the display name of a result type.
     *
     * @param type the result type
     * @return its name
     */
    public abstract String getTypeString(Object type);

    /**
     * Returns the domain of a result type.
     *
     * @param type the result type
     * @return the domain
     */
    public abstract int getResultDomain(Object type);

    /**
     * Returns the number of results of a type.
     *
     * @param type the result type
     * @return the number of results
     */
    public abstract int getResultCount(Object type);

    /**
     * Returns a result.
     *
     * @param type the result type
     * @param index the result index
     * @return the result
     * @throws PluginException if the type is unknown
     */
    public abstract Object getResult(Object type, int index) throws PluginException;

    /**
     * Returns a result as text.
     *
     * @param type the result type
     * @param index the result index
     * @param result the result
     * @return the text
     * @throws PluginException if the result cannot be written
     */
    public abstract String getResultAsString(Object type, int index, Object result)
        throws PluginException;

    /**
     * Returns the warning of the last calculation.
     *
     * @return the warning, or an empty string
     */
    public abstract String getWarningMessage();

    /**
     * Returns the source of the result documents.
     *
     * @return the source
     * @throws PluginException if it cannot be made
     */
    public abstract PluginMDocSource getResultSource() throws PluginException;
}
