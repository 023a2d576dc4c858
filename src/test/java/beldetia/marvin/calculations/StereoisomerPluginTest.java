/*
 * Exercises the stereoisomer plug-in's enumeration steps and result accessors without run(). A
 * plug-in is built from key=value parameters and given a molecule through setMolecule, then a
 * private step is invoked by name on that molecule. Results are written straight into the
 * plug-in's stereoisomers field so the getters, text forms and result source can be checked.
 * Isomers are compared by unique SMILES, which are written from the canonical code so equivalent
 * configurations match.
 */
package beldetia.marvin.calculations;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.license.LicenseException;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.Molecule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Tests of the stereoisomer plug-in. The licence check always refuses, so
 * the steps behind it are called by reflection, as run() would call them.
 */
class StereoisomerPluginTest {

    /**
     * The value is the text between the first and second '=', so "a=b=c" sets a to b; an argument
     * with no '=' fails with an index error.
     */
    private static StereoisomerPlugin plugin(String... parameters) throws Exception {
        Properties p = new Properties();
        for (String pair : parameters) {
            p.setProperty(pair.split("=")[0], pair.split("=")[1]);
        }
        StereoisomerPlugin plugin = new StereoisomerPlugin();
        plugin.setParameters(p);
        return plugin;
    }

    /**
     * Takes the first declared method with the given name, whatever its parameters, and rethrows
     * the step's own exception so assertThrows sees its real type.
     */
    private static Object call(StereoisomerPlugin plugin, String step, Object... args)
            throws Exception {
        for (Method m : StereoisomerPlugin.class.getDeclaredMethods()) {
            if (m.getName().equals(step)) {
                m.setAccessible(true);
                try {
                    return m.invoke(plugin, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(step);
    }

    /** Hands the molecule to the plug-in and runs one enumeration step on it. */
    private static Molecule[] step(StereoisomerPlugin plugin, String step, String smiles)
            throws Exception {
        Molecule mol = Molecule.read(smiles);
        // setMolecule runs the check, standardization and storage first, so the step works on a
        // molecule the plug-in has accepted.
        plugin.setMolecule(mol);
        return (Molecule[]) call(plugin, step, mol);
    }

    private static void setResults(StereoisomerPlugin plugin, Molecule[] isomers)
            throws Exception {
        // Gives the result getters isomers to report without run().
        Field f = StereoisomerPlugin.class.getDeclaredField("stereoisomers");
        f.setAccessible(true);
        f.set(plugin, isomers);
    }

    private static int records(String sdf) {
        // Limit -1 keeps the trailing empty piece, so n terminators give n + 1 pieces:
        // "A$$$$\nB$$$$\n" gives A, B and "", so 2; an empty string gives 0.
        return sdf.split("\\$\\$\\$\\$\n", -1).length - 1;
    }

    @Test
    void runIsRefusedByTheLicence() throws Exception {
        StereoisomerPlugin plugin = plugin();
        plugin.setMolecule(Molecule.read("CC(O)C(C)O"));
        // LicenseHandler.checkLicense always throws LicenseException.
        assertThrows(LicenseException.class, plugin::run);
        assertFalse(plugin.isLicensed());
    }

    @Test
    void parameters() throws Exception {
        assertArrayEquals(new Object[] {"count", "structures"},
                          plugin("type=count,structures").getResultTypes());
        // An unknown type is refused while parameters are set; a non-numeric cap surfaces as the
        // raw NumberFormatException.
        assertThrows(PluginException.class, () -> plugin("type=energy"));
        assertThrows(NumberFormatException.class, () -> plugin("maxstereoisomers=abc"));

        StereoisomerPluginDisplay display = new StereoisomerPluginDisplay();
        // The reused display's view dimension follows the plug-in set last: 3 with in3d=true, 2 by
        // default.
        display.setPlugin(plugin("in3d=true"), "Stereoisomers");
        assertEquals(3, display.getViewDim());
        display.setPlugin(plugin(), "Stereoisomers");
        assertEquals(2, display.getViewDim());
    }

    @Test
    void resultTypesAsObjectsAndText() throws Exception {
        StereoisomerPlugin plugin = plugin();
        Molecule[] isomers = step(plugin, "enumerateTetrahedral", "CC(Cl)C(Br)C");
        setResults(plugin, isomers);

        assertEquals(4, plugin.getResultCount("structure"));
        for (int i = 0; i < 4; i++) {
            String sdf = plugin.getResultAsString("structure", i,
                                                  plugin.getResult("structure", i));
            assertEquals(1, records(sdf));
            // Read back, the record gives the configuration that was set.
            assertEquals(isomers[i].toFormat("smiles:u"),
                         Molecule.read(sdf).toFormat("smiles:u"));
        }
        assertEquals(1, plugin.getResultCount("structures"));
        // The structures type is one result holding every isomer, so its text has one record per
        // isomer.
        String all = plugin.getResultAsString("structures", 0, plugin.getResult("structures", 0));
        assertEquals(4, records(all));
        assertEquals("4", plugin.getResultAsString("count", 0, plugin.getResult("count", 0)));
        assertThrows(PluginException.class, () -> plugin.getResult("energy", 0));
        assertThrows(PluginException.class, () -> plugin.getResultAsString("count", 0, "4"));

        PluginMDocSource source = plugin.getResultSource();
        for (int i = 0; i < 4; i++) {
            // Molecule does not override equals, so the source must hand back the same isomer
            // objects, in order, then null.
            assertEquals(isomers[i], source.next());
        }
        assertNull(source.next());
    }

    @Test
    void inputChecks() throws Exception {
        StereoisomerPlugin plugin = plugin();
        // The base check leaves reactions to the plug-in, so this rejection comes from the
        // plug-in's own check.
        assertThrows(PluginException.class,
            () -> plugin.checkMolecule(Molecule.read("CC=O>>CCO")));
        // A one-fragment molfile with an R-group atom passes the base multi-fragment check, so
        // only an R-group check can reject it.
        String rgroup = "\n\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0\n"
            + "    1.5000    0.0000    0.0000 R#  0  0\n"
            + "  1  2  1  0\nM  RGP  1   2   1\nM  END\n";
        assertThrows(PluginException.class, () -> plugin.checkMolecule(Molecule.read(rgroup)));
    }

    /**
     * Two unlike centres give 2 × 2 = 4; CC(O)C(C)O has a meso form, so 3; a six-ring double bond
     * can only be cis, 1, an eight-ring also trans, 2; CC=CC=CC gives EE, ZZ and one EZ, 3; one
     * double bond plus one centre gives 4.
     */
    @ParameterizedTest
    @CsvSource({
        "enumerateTetrahedral, CC(O)CC, 2",
        "enumerateTetrahedral, CC(O)C(C)O, 3",
        "enumerateTetrahedral, CC(Cl)C(Br)C, 4",
        "enumerateDoubleBond, CC=CC, 2",
        "enumerateDoubleBond, C1=CCCCC1, 1",
        "enumerateDoubleBond, C1=CCCCCCC1, 2",
        "enumerateDoubleBond, CC=CC=CC, 3",
        "enumerateBoth, CC=CC(C)O, 4"
    })
    void isomerCounts(String step, String smiles, int expected) throws Exception {
        Molecule[] isomers = step(plugin(), step, smiles);
        Set<String> unique = new HashSet<>();
        for (Molecule m : isomers) {
            unique.add(m.toFormat("smiles:u"));
        }
        // Equal length and distinct-SMILES count mean no configuration is made twice.
        assertEquals(expected, isomers.length);
        assertEquals(expected, unique.size());
    }

    @Test
    void capAndCountPerRun() throws Exception {
        StereoisomerPlugin capped = plugin("maxstereoisomers=2");
        assertEquals(2, step(capped, "enumerateTetrahedral", "CC(Cl)C(Br)C").length);
        // A second molecule, after the reset that run() makes, gets its full count.
        call(capped, "resetProgress");
        assertEquals(2, step(capped, "enumerateTetrahedral", "CC(O)CC").length);
        // generateall=true lifts the cap of 2, so all four come out.
        assertEquals(4, step(plugin("maxstereoisomers=2", "generateall=true"),
                             "enumerateTetrahedral", "CC(Cl)C(Br)C").length);
    }

    @Test
    void check3D() throws Exception {
        StereoisomerPlugin plugin = plugin();
        // The bridge couples the two bridgehead centres, so of four combinations only two can be
        // built in 3D.
        Molecule[] candidates = step(plugin, "enumerateTetrahedral", "CC1(C)C2CCC1(C)C(=O)C2");
        assertEquals(4, candidates.length);
        assertEquals(2, ((Molecule[]) call(plugin, "check3D", candidates, false)).length);
        // A centre left unknown by the double bond step does not fail the check.
        Molecule[] doubleBond = step(plugin, "enumerateDoubleBond", "CC=CC(C)O");
        assertEquals(2, ((Molecule[]) call(plugin, "check3D", doubleBond, false)).length);

        Molecule[] in3d = (Molecule[]) call(plugin, "check3D", candidates, true);
        assertEquals(2, in3d.length);
        // The third coordinate column of the atom block is not all zero.
        assertTrue(in3d[0].toFormat("sdf:-a").lines()
                   .anyMatch(l -> l.length() > 30 && !l.substring(20, 30).trim().equals("0.0000")
                             && !l.substring(20, 30).trim().equals("-0.0000")));
    }

    @Test
    void cancelStopsTheEnumeration() throws Exception {
        StereoisomerPlugin plugin = plugin();
        // A one-element array lets the anonymous monitor change a count held here.
        int[] passes = {0};
        plugin.setProgressMonitor(new MProgressMonitor() {
            public void initProgressMonitor(String note, int min, int max) {
            }
            public void setProgressValue(int value) {
                passes[0]++;
            }
            public boolean isCanceled() {
                // Cancel reads true only once the third progress value has been set.
                return passes[0] == 3;
            }
            public MProgressMonitor getChild() {
                return null;
            }
        });
        // Three centres would give eight isomers; the enumeration is expected to stop with the
        // three made before cancel.
        assertEquals(3, step(plugin, "enumerateTetrahedral", "CC(N)C(O)C(F)Cl").length);
    }
}
