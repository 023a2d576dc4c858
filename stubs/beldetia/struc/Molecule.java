// Replacement of the outside chemistry toolkit's molecule, handing the work on to OpenChemLib.
package beldetia.struc;

import beldetia.marvin.util.MProgressMonitor;

import com.actelion.research.chem.Canonizer;
import com.actelion.research.chem.IDCodeParser;
import com.actelion.research.chem.IsomericSmilesCreator;
import com.actelion.research.chem.MolfileCreator;
import com.actelion.research.chem.MolfileParser;
import com.actelion.research.chem.SmilesParser;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.coords.CoordinateInventor;
import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;
import com.actelion.research.chem.reaction.Reaction;
import org.openmolecules.chem.conf.gen.ConformerGenerator;

import java.util.Properties;

/**
 * A molecule or reaction, held as an OpenChemLib StereoMolecule.
 */
public class Molecule {
    /**
     * The structure; a reaction holds all its components.
     */
    StereoMolecule mol;
    private final boolean reaction;
    private final Properties properties = new Properties();
    private static boolean tablesLoaded = false;

    private Molecule(StereoMolecule mol, boolean reaction) {
        this.mol = mol;
        this.reaction = reaction;
    }

    /**
     * Reads a molecule from SMILES, reaction SMILES or molfile text.
     *
     * @param text the structure text
     * @return the molecule
     * @throws Exception with the parser's message if the text does not parse
     */
    public static Molecule read(String text) throws Exception {
        StereoMolecule m = new StereoMolecule();
        if (text.indexOf('\n') >= 0) {
            if (!new MolfileParser().parse(m, text)) {
                throw new Exception("Cannot read the molfile.");
            }
        } else if (text.indexOf('>') >= 0) {
            Reaction r = new SmilesParser().parseReaction(text);
            for (int i = 0; i < r.getMolecules(); i++) {
                m.addMolecule(r.getMolecule(i));
            }
            return new Molecule(m, true);
        } else {
            new SmilesParser().parse(m, text);
        }
        return new Molecule(m, false);
    }

    /**
     * Returns an independent copy with coordinates, stereo and properties.
     *
     * @return the copy
     */
    public Molecule cloneMolecule() {
        Molecule copy = new Molecule(copy(mol), reaction);
        copy.properties.putAll(properties);
        return copy;
    }

    private static StereoMolecule copy(StereoMolecule m) {
        StereoMolecule c = m.getCompactCopy();
        // Parities that are set stay valid in the copy even where its coordinates don't show them.
        if ((m.getHelperArrayStatus() & StereoMolecule.cHelperParities) != 0) {
            c.setParitiesValid(0);
        }
        return c;
    }

    private static boolean hasCoordinates(StereoMolecule m) {
        for (int i = 1; i < m.getAllAtoms(); i++) {
            if (!m.getCoordinates(i).equals(m.getCoordinates(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of atoms.
     *
     * @return the atom count
     */
    public int getAtomCount() {
        return mol.getAllAtoms();
    }

    /**
     * Returns the number of bonds.
     *
     * @return the bond count
     */
    public int getBondCount() {
        return mol.getAllBonds();
    }

    /**
     * Returns a bond.
     *
     * @param i the bond index
     * @return the bond
     */
    public MolBond getBond(int i) {
        return new MolBond(this, i);
    }

    /**
     * Returns the index of an atom of this molecule.
     *
     * @param atom the atom
     * @return its index
     */
    public int indexOf(MolAtom atom) {
        return atom.index;
    }

    /**
     * Returns the tetrahedral parity of an atom: 0 if it is no stereocentre,
     * 16 or 32 for its set configuration, 48 if its configuration is unknown.
     *
     * @param atom the atom index
     * @return the parity
     */
    public int getParity(int atom) {
        mol.ensureHelperArrays(StereoMolecule.cHelperParities);
        return 16 * mol.getAtomParity(atom);
    }

    /**
     * Sets the configuration of each atom whose parity is 16 or 32.
     *
     * @param parities the parity of each atom, 0 to leave it
     * @param wedges true to set the wedge bonds of a 2D molecule
     */
    public void setParity(int[] parities, boolean wedges) {
        mol.ensureHelperArrays(StereoMolecule.cHelperParities);
        for (int i = 0; i < parities.length; i++) {
            if (parities[i] == 16 || parities[i] == 32) {
                mol.setAtomParity(i, parities[i] / 16, false);
            }
        }
        mol.setParitiesValid(0);
        if (wedges && hasCoordinates(mol)) {
            mol.setStereoBondsFromParity();
        }
    }

    /**
     * Drops the coordinates for dimension 0; the stereo that is set stays.
     *
     * @param dim the dimension
     */
    public void setDim(int dim) {
        mol.ensureHelperArrays(StereoMolecule.cHelperParities);
        for (int i = 0; i < mol.getAllAtoms(); i++) {
            mol.getCoordinates(i).set(0, 0, 0);
        }
        mol.setParitiesValid(0);
    }

    /**
     * Cleans the molecule in 2D or 3D.
     *
     * @param dim 2 or 3
     * @param options 3D options: S for minimisation, E to store the energy
     */
    public void clean(int dim, String options) {
        clean(dim, options, null);
    }

    /**
     * Cleans the molecule in 2D or 3D. A 3D clean sets the property Energy,
     * to CLEAN3D_FAILED when no 3D structure with the set stereo can be made.
     *
     * @param dim 2 or 3
     * @param options 3D options: S for minimisation, E to store the energy
     * @param pm progress monitor or null; the 3D build here cannot be
     * interrupted, so it is not read
     */
    public void clean(int dim, String options, MProgressMonitor pm) {
        mol.ensureHelperArrays(StereoMolecule.cHelperParities);
        if (dim == 2) {
            new CoordinateInventor(0).invent(mol);
        } else if (dim == 3) {
            clean3D(options);
        }
    }

    private void clean3D(String options) {
        String energy = "CLEAN3D_FAILED";
        StereoMolecule m = new ConformerGenerator(1L, false).getOneConformerAsMolecule(copy(mol));
        try {
            if (m != null) {
                loadTables();
                ForceFieldMMFF94 ff = new ForceFieldMMFF94(m, ForceFieldMMFF94.MMFF94SPLUS);
                if (options.startsWith("S")) {
                    ff.minimise();
                }
                if (sameStereo(m)) {
                    energy = String.valueOf(ff.getTotalEnergy());
                    mol = m;
                }
            }
        } catch (Exception e) {
            // no force field for this molecule: no 3D structure
        }
        if (options.indexOf('E') >= 0 || energy.equals("CLEAN3D_FAILED")) {
            properties.setProperty("Energy", energy);
        }
    }

    private static synchronized void loadTables() {
        if (!tablesLoaded) {
            ForceFieldMMFF94.initialize(ForceFieldMMFF94.MMFF94SPLUS);
            tablesLoaded = true;
        }
    }

    /**
     * Tells whether the 3D structure shows each configuration that is set;
     * those left unknown may come out either way.
     */
    private boolean sameStereo(StereoMolecule m) {
        m.ensureHelperArrays(StereoMolecule.cHelperParities);
        for (int i = 0; i < mol.getAtoms(); i++) {
            if (isSet(mol.getAtomParity(i)) && mol.getAtomParity(i) != m.getAtomParity(i)) {
                return false;
            }
        }
        for (int i = 0; i < mol.getBonds(); i++) {
            if (isSet(mol.getBondParity(i)) && mol.getBondParity(i) != m.getBondParity(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSet(int parity) {
        return parity == 1 || parity == 2;
    }

    /**
     * Returns a property.
     *
     * @param key the property name
     * @return its value, or null
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Drops cached structure information; this replacement keeps none
     * beyond the stereo that is set, which stays.
     *
     * @param mask the kinds of information
     */
    public void clearCachedInfo(int mask) {
    }

    /**
     * Tells whether this is a reaction.
     *
     * @return true for a reaction
     */
    public boolean isReaction() {
        return reaction;
    }

    /**
     * Tells whether the bond between two atoms is a double bond with
     * cis/trans isomers.
     *
     * @param a1 the first atom index
     * @param a2 the second atom index
     * @return true if it can be cis or trans
     */
    public boolean canBeCT(int a1, int a2) {
        mol.ensureHelperArrays(StereoMolecule.cHelperParities);
        int b = mol.getBond(a1, a2);
        return b != -1 && mol.getBondOrder(b) == 2
               && mol.getBondParity(b) != StereoMolecule.cBondParityNone;
    }

    /**
     * Returns the molecule as text: "smiles:u" for unique isomeric SMILES,
     * "sdf:-a" for an SDF record with Kekule bonds.
     *
     * @param format the format
     * @return the text
     */
    public String toFormat(String format) {
        StereoMolecule m = copy(mol);
        if (!hasCoordinates(m)) {
            new CoordinateInventor(0).invent(m);
        }
        if (format.startsWith("smiles")) {
            // Written from the canonical code, so that equivalent configurations give one string.
            m = new IDCodeParser().getCompactMolecule(new Canonizer(m).getIDCode());
            return IsomericSmilesCreator.createSmiles(m);
        } else if (format.startsWith("sdf")) {
            return new MolfileCreator(m).getMolfile() + "$$$$\n";
        }
        throw new IllegalArgumentException("Unknown format: " + format);
    }

    /**
     * Returns for each atom the size of the smallest ring it is in.
     *
     * @return the ring sizes, 0 for an atom in no ring
     */
    public int[] getSmallestRingSizes() {
        mol.ensureHelperArrays(StereoMolecule.cHelperRings);
        int[] sizes = new int[mol.getAllAtoms()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = mol.getAtomRingSize(i);
        }
        return sizes;
    }

    /**
     * Returns the number of disconnected fragments.
     *
     * @return the fragment count
     */
    public int getFragCount() {
        return mol.getFragmentNumbers(new int[mol.getAllAtoms()], false, false);
    }

    /**
     * Tells whether the molecule holds R-group atoms.
     *
     * @return true if it has R-groups
     */
    public boolean hasRgroups() {
        for (int i = 0; i < mol.getAllAtoms(); i++) {
            if (mol.getAtomicNo(i) >= 129 && mol.getAtomicNo(i) <= 144) {
                return true;
            }
        }
        return false;
    }
}
