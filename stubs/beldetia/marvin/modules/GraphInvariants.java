// Replacement of the outside chemistry toolkit's graph invariants, over OpenChemLib.
package beldetia.marvin.modules;

import beldetia.struc.Molecule;

/**
 * Graph invariants of a molecule.
 */
public class GraphInvariants {

    /**
     * Returns for each atom the size of the smallest ring it is in.
     *
     * @param mol the molecule
     * @return the ring sizes, 0 for an atom in no ring
     */
    public static int[] generateSmallestRingToIdx(Molecule mol) {
        return mol.getSmallestRingSizes();
    }
}
