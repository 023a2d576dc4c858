// Replacement of the outside chemistry toolkit's bond, handing the work on to OpenChemLib.
package beldetia.struc;

import com.actelion.research.chem.StereoMolecule;

/**
 * A bond of a molecule.
 */
public class MolBond {
    private final Molecule molecule;
    private final int index;

    MolBond(Molecule molecule, int index) {
        this.molecule = molecule;
        this.index = index;
    }

    /**
     * Returns the first atom.
     *
     * @return the atom
     */
    public MolAtom getAtom1() {
        return new MolAtom(molecule.mol.getBondAtom(0, index));
    }

    /**
     * Returns the second atom.
     *
     * @return the atom
     */
    public MolAtom getAtom2() {
        return new MolAtom(molecule.mol.getBondAtom(1, index));
    }

    /**
     * Returns a neighbour of the first atom other than the second, the one with the lowest index.
     *
     * @return the atom
     */
    public MolAtom getCTAtom1() {
        return new MolAtom(neighbour(0));
    }

    /**
     * Returns a neighbour of the second atom other than the first, the one with the lowest index.
     *
     * @return the atom
     */
    public MolAtom getCTAtom4() {
        return new MolAtom(neighbour(1));
    }

    /**
     * Returns the neighbour with the lowest index of one end atom, the other end left out.
     */
    private int neighbour(int end) {
        StereoMolecule m = molecule.mol;
        m.ensureHelperArrays(StereoMolecule.cHelperNeighbours);
        int atom = m.getBondAtom(end, index);
        int lowest = -1;
        for (int i = 0; i < m.getAllConnAtoms(atom); i++) {
            int conn = m.getConnAtom(atom, i);
            if (conn != m.getBondAtom(1 - end, index) && (lowest == -1 || conn < lowest)) {
                lowest = conn;
            }
        }
        return lowest;
    }

    /**
     * Sets the double bond configuration: 64 puts a1 and a4 on the same
     * side (cis), 128 on opposite sides (trans).
     *
     * @param a1 a neighbour of the first atom
     * @param a4 a neighbour of the second atom
     * @param flags 64 or 128
     */
    public void setStereo2Flags(MolAtom a1, MolAtom a4, int flags) {
        StereoMolecule m = molecule.mol;
        m.ensureHelperArrays(StereoMolecule.cHelperParities);
        // OpenChemLib's parity refers to the neighbour with the lower index at each end.
        boolean cis = (flags == 64) ^ (a1.index != neighbour(0)) ^ (a4.index != neighbour(1));
        if (m.getBondType(index) == StereoMolecule.cBondTypeCross) {
            // A cross bond draws an unknown configuration; the parity set below stays valid.
            m.setBondType(index, StereoMolecule.cBondTypeDouble);
        }
        m.setBondParity(index, cis ? StereoMolecule.cBondParityZor2
                        : StereoMolecule.cBondParityEor1, false);
        m.setParitiesValid(0);
    }
}
