// Replacement of the outside chemistry toolkit's atom, over OpenChemLib.
package beldetia.struc;

/**
 * An atom of a molecule.
 */
public class MolAtom {
    /**
     * The atom's index in its molecule.
     */
    final int index;

    MolAtom(int index) {
        this.index = index;
    }
}
