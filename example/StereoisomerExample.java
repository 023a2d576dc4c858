// The start: runs the stereoisomer plug-in, doing the host program's part.

import beldetia.marvin.calculations.StereoisomerPlugin;
import beldetia.marvin.calculations.StereoisomerPluginDisplay;
import beldetia.struc.Molecule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Runs the stereoisomer plug-in on one molecule as the host program would:
 * {@code [-g] molecule [key=value ...]}.
 */
public class StereoisomerExample {

    /**
     * Reads the molecule and the parameters, runs the plug-in and prints
     * its results; with -g it also shows them in the result window.
     *
     * @param args optional -g, the molecule (SMILES, reaction SMILES or the
     * path of a molfile), then plug-in parameters as key=value
     */
    public static void main(String[] args) {
        boolean gui = args.length > 0 && args[0].equals("-g");
        int first = gui ? 1 : 0;
        if (args.length <= first) {
            System.err.println("usage: [-g] molecule [key=value ...]");
            System.exit(1);
        }
        try {
            Path path = Path.of(args[first]);
            Molecule mol = Molecule.read(Files.isRegularFile(path)
                                         ? Files.readString(path) : args[first]);
            Properties parameters = new Properties();
            for (int i = first + 1; i < args.length; i++) {
                String[] pair = args[i].split("=", 2);
                parameters.setProperty(pair[0], (pair.length > 1) ? pair[1] : "");
            }

            StereoisomerPlugin plugin = new StereoisomerPlugin();
            plugin.setParameters(parameters);
            plugin.setMolecule(mol);
            StereoisomerPluginDisplay display = new StereoisomerPluginDisplay();
            if (gui) {
                display.setPlugin(plugin, "Stereoisomers");
                plugin.setProgressMonitor(display.getProgressMonitor(null));
            }
            plugin.run();

            for (Object type : plugin.getResultTypes()) {
                for (int i = 0; i < plugin.getResultCount(type); i++) {
                    System.out.println(plugin.getTypeString(type));
                    System.out.println(plugin.getResultAsString(type, i,
                                       plugin.getResult(type, i)));
                }
            }
            if (!plugin.getWarningMessage().isEmpty()) {
                System.out.println(plugin.getWarningMessage());
            }
            if (gui) {
                display.showResults();
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
