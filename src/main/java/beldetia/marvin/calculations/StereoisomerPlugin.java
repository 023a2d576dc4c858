package beldetia.marvin.calculations;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.modules.GraphInvariants;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.BitPattern;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Calculator plug-in for enumeration of stereoisomers,
 * generates candidate isomers by considering all possible chirality
 * encodings for currently stereocenters and double bonds, then
 * eliminates duplicates and (optionally) tries to generate
 * 3D coordiantes for all generated isomers, those that fail
 * this last step are removed also.
 */
public class StereoisomerPlugin extends CalculatorPlugin {
    /**
     * Contain any warning messages after calculation is completed.
     */
    private String warningMessage = "";

    /**
     * Valid result types the calculator can deal with.
     */
    private static String[] VALID_TYPES = {"structure", "structures",
                                           "count"};

    /**
     * Set of result types that the current calculation should consider.
     */
    private Object[] resultTypes = {"structure"};

    /*
     * ------------------------------------------------------------------------
     * Constants
     */
    /**
     * Enumerate tetrahedral stereocenters.
     */
    public static final int TETRAHEDRAL = 1;

    /**
     * Enumerate stereo double bonds.
     */
    public static final int DOUBLE_BOND = 2;

    /**
     * Enumerate both stereo doubles bonds and tetrahedral stereocenters.
     */
    public static final int BOTH = 3;

    /**
     * Molecule to be calculated.
     */
    private Molecule inputMolecule = null;

    /**
     * The stereoisomers of the given input molecule.
     */
    private Molecule[] stereoisomers = null;

    /**
     * Maximum number of stereoisomers.
     */
    private int maxStereoisomers = -1;

    /**
     * The number of actually generated stereoisomers.
     */
    private int generatedCount = 0;

    /**
     * Set to true if the calculator has to verify the 3D coordinates
     * of the generated isomers.
     */
    private boolean check3D = false;

    /**
     * This flag means that we require the resulting molecules to be
     * 3D and have 3D coordinates retained. Check3D flag doesn't make
     * any sense if this flag is set to true.
     */
    private boolean in3D = false;

    /**
     * Set of isomers to be generated.
     * {@link StereoisomerPlugin#TETRAHEDRAL},
     * {@link StereoisomerPlugin#DOUBLE_BOND} or
     * {@link StereoisomerPlugin#BOTH}
     */
    private int stereoisomerismType = BOTH;

    /**
     * Object that will report the progress of the conversion. It is not
     * required, but if it is set then the calculation can be
     * interrupted if necessary.
     */
    private MProgressMonitor progressMonitor = null;

    /**
     * Will be increased after each generated stereoisomer.
     */
    private int progressCount = 0;

    /**
     * Total number of iterations to complete. This is updated during
     * the computation.
     */
    private int progressTotal;

    /**
     * @see Plugin#isLicensed()
     */
    public boolean isLicensed() {
        return LicenseHandler.isLicensed("Isomers Plugin Group",
                                         licenseEnvironment);
    }

    /**
     * This method checks the license.
     */
    private void checkLicense() throws LicenseException {
        LicenseHandler.checkLicense("Isomers Plugin Group",
                                    licenseEnvironment);
    }

    /**
     * @see CalculatorPlugin#handlesMultiFragmentMolecules()
     */
    public boolean handlesMultiFragmentMolecules() {
        return false;
    }

    /**
     * Sets the MProgressMonitor for the calculator. The
     * MProgressMonitor can be used to interrupt the calculation.
     *
     * @param progressMonitor MProgressMonitor
     */
    public void setProgressMonitor(MProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    /**
     * @see Plugin#setParameters(Properties)
     */
    public void setParameters(Properties parameters) throws PluginException {
        String type = parameters.getProperty("type");

        if (type != null) {
            // Comma separated list. An empty value gives zero tokens and so an empty result type
            // list. Each token is passed to checkType with VALID_TYPES.
            StringTokenizer tokens = new StringTokenizer(type, ",");
            this.resultTypes = new Object[tokens.countTokens()];

            for (int i = 0; tokens.hasMoreTokens(); i++) {
                String atype = tokens.nextToken();
                checkType(atype, VALID_TYPES);
                this.resultTypes[i] = atype;
            }
        }

        // Defaults to both. Matching ignores case, and an unrecognised value leaves the previously
        // set type in place.
        String stereoisomerism = parameters.getProperty("stereoisomerism", 
            "both");

        if (stereoisomerism.equalsIgnoreCase("tetrahedral")) {
            setStereoisomerismType(StereoisomerPlugin.TETRAHEDRAL);
        } else if (stereoisomerism.equalsIgnoreCase("doublebond")) {
            setStereoisomerismType(StereoisomerPlugin.DOUBLE_BOND);
        } else if (stereoisomerism.equalsIgnoreCase("both")) {
            setStereoisomerismType(StereoisomerPlugin.BOTH);
        }

        // generateall=true means no limit (-1) and overrides maxstereoisomers. Otherwise the limit
        // defaults to 1000, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        maxStereoisomers = ("true".equalsIgnoreCase(parameters.getProperty(
                        "generateall")))
            ? -1
            : Integer.valueOf(parameters.getProperty("maxstereoisomers",
                        "1000")).intValue();

        // Only the text true, in any case, turns these on. A missing key means false.
        check3D = ("true".equalsIgnoreCase(parameters.getProperty(
                        "verify3d")));
        in3D = ("true".equalsIgnoreCase(parameters.getProperty("in3d")));
    }

    public boolean isIn3D() {
        return in3D;
    }

    /**
     * @see CalculatorPlugin#checkMolecule(Molecule)
     */
    public void checkMolecule(Molecule molecule)
                       throws PluginException {
        super.checkMolecule(molecule);

        if (molecule.isReaction()) {
            throw new PluginException(
                "Calculation result is not defined for reactions.");
        }

        if (isRgrouped(molecule)) {
            throw new PluginException(
                "Calculation result is not defined for molecules with R-groups.");
        }
    }

    /**
     * @see CalculatorPlugin#standardize(Molecule)
     */
    public void standardize(Molecule mol) {
    }

    /**
     * @see CalculatorPlugin#setInputMolecule(Molecule)
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
        // The reference is stored, not copied. The enumerators clone before changing anything.
        this.inputMolecule = mol;
    }

    /**
     * Enumerates the possible configurations around stereocenters.
     * Encodes all possible stereocenter configurations using a binary
     * number, transforms to string and compares to a HashSet containing
     * previous items, if there is no such item, it adds the configuration and
     * increases number of stereoisomers.
     *
     * @param baseMolecule the molecule used as a base for generating conformations
     *
     * @return array of {@link Molecule} objects with tetrahedral stereocenters
     *
     * @throws PluginException if the operation fails
     */
    private Molecule[] enumerateTetrahedral(Molecule baseMolecule)
                                     throws PluginException {
        ArrayList result = new ArrayList();
        int n = baseMolecule.getAtomCount();
        int[] st_idx = new int[n];
        int[] parities = new int[n];

        for (int idx = 0; idx < parities.length; idx++) {
            parities[idx] = 0;
        }

        int chcount = 0;
        int gencount = 0;
        Molecule tmol = null;

        // HashSet for storing each generated isomer
        HashSet smiset = new HashSet();

        Molecule mol = baseMolecule.cloneMolecule();
        // Parities are read from this cleaned copy, and every isomer is cloned from it, so
        // baseMolecule itself is not modified here.
        mol.clean(2, null);

        // we generate the isomers starting with the only one with
        // unknown stereo
        Molecule initial = mol.cloneMolecule();

        // counting the stereoatoms
        for (int idx = 0; idx < n; idx++) {
            if (initial.getParity(idx) != 0) {
                // Bit position i of the patterns stands for atom st_idx[i].
                st_idx[chcount++] = idx;
            }
        }

        // maximum number of possible isomers
        int maxisomers = (int) Math.pow(2, chcount);

        // old and new bitset
        BitPattern oldbs = new BitPattern(chcount);
        BitPattern newbs = new BitPattern(chcount);

        // creating mask for changes in the parity array
        for (int i = 0; i < chcount; i++) {
            newbs.set(i);
        }

        try {
            // Each pass builds one candidate, for at most 2^chcount passes. It stops early once
            // generatedCount reaches maxStereoisomers (-1 means no limit) or the monitor is
            // cancelled. Casting a double above int range gives Integer.MAX_VALUE, so from 31
            // centres on the bound saturates and maxStereoisomers is the practical limit. Example:
            // 3 centres give 8 passes, and no centres give one pass that yields the unchanged
            // copy.
            for (int isocount = 0;
                    (isocount < maxisomers) &&
                    ((maxStereoisomers == -1) || (generatedCount < maxStereoisomers));
                    isocount++) {
                if (!advanceProgress()) {
                    break;
                }

                tmol = mol.cloneMolecule();

                // setting mol with the proper stereo bits from the mask
                for (int i = 0; i < chcount; i++) {
                    // Only positions set in newbs are rewritten, and oldbs picks the value.
                    // parities and mol both carry over between passes, so centres left out keep
                    // the value from an earlier pass. On the first pass newbs is all set and oldbs
                    // is empty, so every centre gets 32.
                    if (newbs.get(i)) {
                        if (oldbs.get(i)) {
                            parities[st_idx[i]] = 16;
                        } else {
                            parities[st_idx[i]] = 32;
                        }
                    }
                }

                // The next pass starts from this isomer, since mol is replaced by a copy of it
                // below.
                tmol.setParity(parities, true);

                // saving the current molecule for next differences
                mol = tmol.cloneMolecule();

                // The unique SMILES text is the identity key. A pass whose isomer gives the same
                // string as an earlier one does not grow the set, so it is dropped and counts only
                // toward the pass limit.
                smiset.add(tmol.toFormat("smiles:u"));

                // if there is a different one add as a new conformer
                // and increase generated count
                if (smiset.size() > gencount) {
                    // gencount follows the set size and counts distinct isomers of this call,
                    // while generatedCount keeps the overall total.
                    gencount++;
                    generatedCount++;

                    // clears the cached structure info and the atom and
                    // bond properties. This info won't be valid for
                    // isomers
                    tmol.clearCachedInfo(0);
                    result.add(tmol);
                }

                // increasing mask and bitsets for next generation: oldbs counts on, and newbs
                // holds the bits whose value differs between the previous and the new count.
                BitPattern prevbs = (BitPattern) oldbs.clone();
                oldbs.next();
                newbs = oldbs.diff(prevbs, oldbs);
            }

            Molecule[] ret = new Molecule[gencount];
            result.toArray(ret);

            return ret;
        } catch (OutOfMemoryError error) {
            // On out-of-memory the partial lists are dropped, the progress bar is jumped to its
            // total and its counter reset, and the error is reported as a PluginException.
            result = null;
            smiset = null;
            completeProgress();
            throw new PluginException(
                "Out of memory. Allocate more memory to JVM or lower the maximum number of stereoisomers to be generated.\n");
        }
    }

    /**
     * Enumerates the possible configurations of stereo double bonds.
     * Double bonds in rings smaller than 8 are not considered.
     *
     * @param baseMolecule the molecule used as a base for generating conformations
     *
     * @return array of {@link Molecule} objects with stereo double bonds
     *
     * @throws PluginException if the operation fails
     */
    private Molecule[] enumerateDoubleBond(Molecule baseMolecule)
                                    throws PluginException {
        ArrayList result = new ArrayList();

        int m = baseMolecule.getBondCount();
        int cb_cnt = 0;
        int[] cb_idx = new int[m];
        Molecule tmol = null;
        int gencount = 0;

        // HashSet for storing each generated isomer
        HashSet set = new HashSet();

        Molecule mol = baseMolecule.cloneMolecule();

        mol.setDim(0);

        int[] ring_map = GraphInvariants.generateSmallestRingToIdx(mol);
        MolBond tbond = null;

        int aidx1 = 0;
        int aidx2 = 0;

        // collects the candidate double bonds: acyclic ones or those
        // whose atoms are only in rings of size 8 or more
        for (int i = 0; i < m; i++) {
            tbond = mol.getBond(i);
            aidx1 = mol.indexOf(tbond.getAtom1());
            aidx2 = mol.indexOf(tbond.getAtom2());

            // double bond is possibly stereo
            if (mol.canBeCT(aidx1, aidx2)) {
                // A bond is a candidate if either atom is in no ring (map value 0), or if both
                // atoms' smallest rings have 8 or more members. Example: one atom acyclic and the
                // other in a 6-ring is kept, both in a 6-ring is skipped, both in an 8-ring is
                // kept. countCandidateBonds applies the same test and must stay in step.
                if (((ring_map[aidx1] == 0) || (ring_map[aidx2] == 0)) ||
                        ((ring_map[aidx1] >= 8) && (ring_map[aidx2] >= 8))) {
                    // Bit position i of the patterns stands for bond cb_idx[i].
                    cb_idx[cb_cnt++] = i;
                }
            }
        }

        // Same bound and int cast as in the tetrahedral case.
        int maxisomers = (int) Math.pow(2, cb_cnt);
        BitPattern oldbs = new BitPattern(cb_cnt);
        BitPattern newbs = new BitPattern(cb_cnt);

        // creating mask for changes in the parity array
        for (int i = 0; i < cb_cnt; i++) {
            newbs.set(i);
        }

        MolAtom t1 = null;
        MolAtom t2 = null;
        Molecule copy_mol = null;

        try {
            for (int isocount = 0;
                    (isocount < maxisomers) &&
                    ((maxStereoisomers == -1) || (generatedCount < maxStereoisomers));
                    isocount++) {
                if (!advanceProgress()) {
                    break;
                }

                // setting mol with the proper stereo bits from the mask
                for (int i = 0; i < cb_cnt; i++) {
                    // origin
                    t1 = mol.getBond(cb_idx[i]).getCTAtom1();
                    // destination
                    t2 = mol.getBond(cb_idx[i]).getCTAtom4();

                    // Unlike the tetrahedral loop, mol itself is changed here. Flags set on a pass
                    // whose SMILES turns out to be a duplicate stay on mol for the next pass.
                    if (newbs.get(i)) {
                        if (oldbs.get(i)) {
                            mol.getBond(cb_idx[i]).setStereo2Flags(t1, t2,
                                128);
                        } else {
                            mol.getBond(cb_idx[i]).setStereo2Flags(t1, t2,
                                64);
                        }
                    }
                }

                // copy a mol for next differences
                copy_mol = mol.cloneMolecule();

                // The SMILES is taken before clean, so cleaning never affects duplicate detection.
                set.add(mol.toFormat("smiles:u"));

                // if there is a different one add as a new conformer
                // and increase generated count
                if (set.size() > gencount) {
                    gencount++;
                    generatedCount++;
                    // The stored isomer is cleaned and kept. mol is then replaced by a copy of the
                    // uncleaned state, so later passes do not alter the stored one.
                    mol.clean(2, null);
                    mol.clearCachedInfo(0);
                    result.add(mol);
                    mol = copy_mol.cloneMolecule();
                }

                // increasing mask and bitsets for next loop
                BitPattern prevbs = (BitPattern) oldbs.clone();
                oldbs.next();
                newbs = oldbs.diff(prevbs, oldbs);
            }

            Molecule[] ret = new Molecule[gencount];
            result.toArray(ret);

            return ret;
        } catch (OutOfMemoryError error) {
            result = null;
            set = null;
            completeProgress();
            throw new PluginException(
                "Out of memory. Allocate more memory to JVM or lower the maximum number of stereoisomers to be generated.\n");
        }
    }

    /**
     * Handles tetrahedral stereo centers and double bonds stereo as well:
     * enumerates the double bond isomers first, then the tetrahedral
     * isomers of each of them.
     *
     * @param baseMolecule the molecule used as a base for generating conformations
     *
     * @return array of {@link Molecule} objects with tetrahedral stereocenters
     * and double bonds
     *
     * @throws PluginException if the operation fails
     */
    private Molecule[] enumerateBoth(Molecule baseMolecule)
                              throws PluginException {
        // Double bond isomers come first, and each is then expanded by tetrahedral enumeration.
        // generatedCount is reset after the double bond step, so maxStereoisomers caps the final
        // total rather than the intermediate double bond set. Example: 2 distinct double bond
        // isomers with 3 centres each can give up to 16 results.
        Molecule[] gens = enumerateDoubleBond(baseMolecule);
        Molecule[] isomers = null;
        generatedCount = 0;
        ArrayList result = new ArrayList();

        for (int i = 0; i < gens.length; i++) {
            // Each tetrahedral call has its own SMILES set, so duplicates are removed within one
            // base but not across bases.
            isomers = enumerateTetrahedral(gens[i]);

            for (int j = 0; j < isomers.length; j++) {
                result.add(isomers[j]);
            }
        }

        Molecule[] ret = new Molecule[result.size()];
        result.toArray(ret);

        return ret;
    }

    /**
     * Checks 3D coordinates for the given array of molecules.
     * Removes molecules that cannot be reasonably re-cleaned in 3D.
     *
     * @param input_mols the original molecule array
     * @param prepare_only true if the 3D cleaned molecules should be
     * returned in the result array instead of the original molecules
     *
     * @return array of {@link Molecule} objects with reasonable energy
     *
     * @throws PluginException if the operation fails
     */
    private Molecule[] check3D(Molecule[] input_mols, boolean prepare_only)
                        throws PluginException {
        int orig_count = input_mols.length;
        ArrayList result = new ArrayList();

        // progress bar to display while it cleans candidate 2D structures in 3D
        if ((orig_count > 1) && (progressMonitor != null)) {
            // A dialog replaces the monitor only when the caller supplied one and there are at
            // least two molecules. With a single molecule the existing monitor, if any, is used as
            // it is.
            progressMonitor = new MDialogProgressMonitor(null,
                    "Checking 3D structures...", 2);

            progressMonitor.initProgressMonitor(orig_count + " molecules to check", 0,
                orig_count);
        }

        try {
            Molecule tmol = null;
            boolean cancelled = false;

            for (int i = 0; (i < orig_count) && !cancelled; i++) {
                tmol = input_mols[i].cloneMolecule();

                if (progressMonitor != null) {
                    progressMonitor.setProgressValue(i);

                    if (progressMonitor.isCanceled()) {
                        cancelled = true;
                        continue;
                    }
                }

                // dim 2 to dim 3; a failed cleaning is marked in the Energy property
                tmol.clean(3, "S{fine}E",
                        (progressMonitor != null) ? progressMonitor.getChild() : null);

                // if 3D optimization fails we will not save molecule
                if ((tmol.getProperty("Energy")).equals("CLEAN3D_FAILED")) {
                    // Molecules whose Energy property reads CLEAN3D_FAILED are left out, so the
                    // result can be shorter than the input, or even empty.
                    continue;
                }

                // With prepare_only the 3D cleaned copy is returned. Otherwise the original input
                // molecule is kept and only filtered.
                if (prepare_only) {
                    result.add(tmol);
                } else {
                    result.add(input_mols[i]);
                }
            }
        } finally {
            // Runs even if cleaning throws, so the bar always ends at the total.
            if (progressMonitor != null) {
                progressMonitor.setProgressValue(orig_count);
            }
        }

        Molecule[] finalmols = new Molecule[result.size()];

        result.toArray(finalmols);

        return finalmols;
    }

    /**
     * Sets an MProgressMonitor for the generating conformer.
     *
     */
    private void startProgress(int maxprogress) {
        // A dialog monitor is created only when the caller set one. The supplied monitor then acts
        // as a switch and is replaced.
        if (progressMonitor != null) {
            progressMonitor = new MDialogProgressMonitor(null, "Stereoisomers");
            progressTotal = maxprogress;
            progressMonitor.initProgressMonitor("Generating stereoisomers...",
                0, maxprogress);
        }
    }

    private boolean advanceProgress() {
        // A cancel ends the enumeration loops early, and what was generated so far is still
        // returned. The counter advances per pass, not per distinct isomer.
        if (progressMonitor != null) {
            if (progressMonitor.isCanceled()) {
                return false;
            }

            progressMonitor.setProgressValue(progressCount++);
        }

        return true;
    }

    private boolean completeProgress() {
        // Also resets the pass counter, so the next enumeration starts from zero.
        if (progressMonitor != null) {
            progressMonitor.setProgressValue(progressTotal);
        }

        this.progressCount = 0;

        return true;
    }

    private void resetProgress() {
        progressCount = 0;
        generatedCount = 0;
    }

    /**
     * Checks if a given atom in molecule is a stereoatom.
     *
     * @return true if atom is stereo atom
     */
    public boolean isChiralCenter(int idx) {
        return (inputMolecule.getParity(idx) != 0);
    }

    /**
     * Returns the number of stereo atoms in the actual molecule.
     *
     * @return the number of stereo atoms
     */
    public int chiralCenterCount() {
        int c = 0;

        for (int i = 0; i < inputMolecule.getAtomCount(); i++) {
            if (inputMolecule.getParity(i) != 0) {
                c++;
            }
        }

        return c;
    }

    /**
     * Counts candidate bonds for stereoisomer generating from this molecule.
     *
     * @return the number of candidate bonds
     */
    private int countCandidateBonds() {
        // number of double bonds in molecule
        int cb_cnt = 0;

        // smallest ring to idx map
        int[] ring_map = GraphInvariants.generateSmallestRingToIdx(inputMolecule);
        
        // temporary double bond variable 
        MolBond tbond = null;

        // atoms of double bonds
        int aidx1 = 0;
        int aidx2 = 0;

        // iterates through all double bonds in molecule and counts them
        // if they are candidates 
        for (int i = 0; i < inputMolecule.getBondCount(); i++) {
            tbond = inputMolecule.getBond(i);
            aidx1 = inputMolecule.indexOf(tbond.getAtom1());
            aidx2 = inputMolecule.indexOf(tbond.getAtom2());

            // if a double bond is candidate (depending on ring size - ring bond don't count as doublebond)
            if (inputMolecule.canBeCT(aidx1, aidx2)) {
                if (((ring_map[aidx1] == 0) || (ring_map[aidx2] == 0)) || ((ring_map[aidx1] >= 8) && (ring_map[aidx2] >= 8))) {
                    cb_cnt++;
                }
            }
        }

        return cb_cnt;
    }

    /**
     * Sets the maximum number of stereoisomers to be produced.
     *
     * @param maxcount maximum number of stereoisomers
     */
    public void setMaxNumberOfStereoisomers(int maxcount) {
        maxStereoisomers = maxcount;
    }

    /**
     * Sets the type of stereoisomers to generate, the option can be:
     * {@link StereoisomerPlugin#TETRAHEDRAL},
     * {@link StereoisomerPlugin#DOUBLE_BOND} or
     * {@link StereoisomerPlugin#BOTH}.
     *
     * @param type tetrahedral, double bonds or both stereocenters
     */
    public void setStereoisomerismType(int type) {
        stereoisomerismType = type;
    }

    /**
     * Sets whether to verify 3D structures of result molecules.
     * If set true, the calculator will discard all molecules
     * with bad 3D structure.
     *
     * @param use3d_verification true if 3D stereo check is needed
     */
    public void setCheck3DStereo(boolean use3d_verification) {
        this.check3D = use3d_verification;
    }

    public void setIn3D(boolean in3D) {
        this.in3D = in3D;
    }

    /**
     * Returns a PluginMDocSource object that allows to iterate
     * through generated molecules.
     *
     * @return PluginMDocSource
     *
     * @throws PluginException if the operation fails
     */
    public PluginMDocSource getResultSource() throws PluginException {
        return new PluginMDocSource(new ResultIterator(), stereoisomerCount());
    }

    /**
     * Returns number of stereoisomers.
     *
     * @return number of stereoisomers
     */
    int stereoisomerCount() {
        return getStereoisomerCount();
    }

    /**
     * Getter for number of isomers.
     *
     * @return Number of isomers.
     */
    public int getStereoisomerCount() {
        // Reflects the last run(), after any 3D filtering.
        return stereoisomers.length;
    }

    /**
     * Returns with ith generated isomer.
     *
     * @param i the index of the isomer
     *
     * @return the requested stereoisomer
     */
    Molecule stereoisomerAt(int i) {
        return getStereoisomer(i);
    }

    /**
     * Returns the ith isomer.
     *
     * @param i Index of the field.
     *
     * @return The ith isomer.
     */
    public Molecule getStereoisomer(int i) {
        return stereoisomers[i];
    }

    /**
     * Returns all isomers in a Molecule array.
     *
     * @return the array of the currently generated isomers
     */
    Molecule[] stereoisomerArray() {
        return getStereoisomers();
    }

    /**
     * Getter for the Molecule array with isomers.
     *
     * @return Molecule array with isomers.
     */
    public Molecule[] getStereoisomers() {
        return stereoisomers;
    }

    /**
     * Calculates the stereoisomers of the input molecule according to the
     * stereoisomerism type, then optionally checks their 3D structures.
     *
     * @return true if successful
     *
     * @throws PluginException if the operation fails
     */
    public boolean run() throws PluginException {
        checkLicense();
        // Progress and the isomer count restart at zero for each run.
        resetProgress();

        int numberOfIsomers = 0;
        if (stereoisomerismType == DOUBLE_BOND) {
            numberOfIsomers = (int)Math.pow(2,countCandidateBonds());

            // The progress total is the smaller of the limit and 2^n. Example: 12 candidate bonds
            // give 4096 passes, and with the default limit of 1000 the bar is sized to 1000.
            startProgress(maxStereoisomers != -1 && numberOfIsomers >= maxStereoisomers ? maxStereoisomers : numberOfIsomers);
            stereoisomers = enumerateDoubleBond(inputMolecule);
            completeProgress();
        } else
        if (stereoisomerismType == TETRAHEDRAL) {
            // chiralCenterCount reads the input as given, while enumerateTetrahedral counts on its
            // cleaned copy, so the bar total is an estimate.
            numberOfIsomers = (int)Math.pow(2,chiralCenterCount());

            startProgress(maxStereoisomers != -1 && numberOfIsomers >= maxStereoisomers ? maxStereoisomers : numberOfIsomers);
            stereoisomers = enumerateTetrahedral(inputMolecule);
            completeProgress();
        } else
        if (stereoisomerismType == BOTH) {
            // The total is the product of both counts. Example: 2 candidate bonds and 3 centres
            // give 4 times 8, that is 32.
            numberOfIsomers = (int)(Math.pow(2,countCandidateBonds())*Math.pow(2,chiralCenterCount()));
            startProgress(maxStereoisomers != -1 && numberOfIsomers >= maxStereoisomers ? maxStereoisomers : numberOfIsomers);
            stereoisomers = enumerateBoth(inputMolecule);
            completeProgress();
        }

        // in3D forces the 3D check even when check3D is off, and then keeps the 3D cleaned copies
        // instead of the generated ones.
        if (check3D || in3D) {
            stereoisomers = this.check3D(stereoisomers, in3D);
        }

        return true;
    }

    /**
     * @see CalculatorPlugin#getResultTypes()
     */
    public Object[] getResultTypes() {
        return resultTypes;
    }

    /**
     * @see CalculatorPlugin#getTypeString(Object)
     */
    public String getTypeString(Object type) {
        String atype = type.toString().toLowerCase();

        if (atype.equals("structure")) {
            return "Stereoisomer";
        } else if (atype.equals("structures")) {
            return "Stereoisomers";
        } else if (atype.equals("count")) {
            return "Stereoisomer count";
        } else {
            return type.toString();
        }
    }

    /**
     * @see CalculatorPlugin#getResultDomain(Object)
     */
    public int getResultDomain(Object type) {
        return 2;
    }

    /**
     * @see CalculatorPlugin#getResultCount(Object)
     */
    public int getResultCount(Object type) {
        // Only "structure" yields one result per isomer. "structures" returns the whole array and
        // "count" an Integer, so both count as one.
        return type.toString().equalsIgnoreCase("structure")
               ? getStereoisomerCount() : 1;
    }

    /**
     * @see CalculatorPlugin#getResult(Object, int)
     */
    public Object getResult(Object type, int index)
                     throws PluginException {
        String atype = type.toString();

        if (atype.equalsIgnoreCase("structure")) {
            return stereoisomerAt(index);
        } else if (atype.equalsIgnoreCase("structures")) {
            return stereoisomerArray();
        } else if (atype.equalsIgnoreCase("count")) {
            return new Integer(stereoisomerCount());
        } else {
            throw new PluginException("Unknown type: " + type);
        }
    }

    /**
     * @see CalculatorPlugin#getResultAsString(Object, int, Object)
     */
    public String getResultAsString(Object type, int offset, Object result)
                             throws PluginException {
        if (result instanceof Molecule) {
            // Each molecule becomes one SDF record, and arrays are joined back to back.
            return ((Molecule) result).toFormat("sdf:-a");
        } else if (result instanceof Molecule[]) {
            Molecule[] mol_arr = (Molecule[]) result;
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < mol_arr.length; i++) {
                sb.append(mol_arr[i].toFormat("sdf:-a"));
            }

            return new String(sb);
        } else if (result instanceof Integer) {
            return result.toString();
        }

        throw new PluginException(
            "Result should be a molecule or integer object\ninstead of: " +
            result);
    }

    /**
     * @see CalculatorPlugin#getWarningMessage()
     */
    public String getWarningMessage() {
        // The warning is reported only when no isomer was produced.
        return (getStereoisomerCount() == 0) ? warningMessage : "";
    }

    /**
     * Iterator for StereoisomerPlugin.
     */
    private class ResultIterator implements Iterator {
        private int index = 0;

        public boolean hasNext() {
            return index < stereoisomerCount();
        }

        public Object next() {
            // Past the end this returns null rather than throwing. The iterator reads the plugin's
            // current array, so a later run changes what it walks.
            return hasNext()
                   ? getDocument(stereoisomerAt(index++)) : null;
        }

        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException(
                "Element removal is not supported.");
        }
    }
}
