package beldetia.marvin.io.formats.name.nameexport;

import beldetia.struc.Molecule;

/**
 * Writes the IUPAC name of a molecule: the export module of the "name" format. The naming runs
 * through IUPACNamerThread (time limit) and NamingCentral, which hands on to the name generator's
 * calculator plug-in (SyNGPlugin) and so meets its licence check.
 */
public class IUPACNamer {

    /** The time limit of one name, in seconds. */
    public static final int TIMEOUT = 20;

    /** Naming failed: the refusal of the plug-in, or a failure of the generator. */
    public static class Error extends Exception {
        private static final long serialVersionUID = 1L;

        public Error(String message) {
            super(message);
        }

        public Error(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Naming did not end within the time limit. */
    public static class TimeoutError extends Error {
        private static final long serialVersionUID = 1L;

        public TimeoutError(int seconds, String stackTrace) {
            super("Timeout after " + seconds + " seconds\n" + stackTrace);
        }
    }

    /**
     * The name of the molecule.
     *
     * @param options the format options ("t": traditional full names), or null
     * @throws Error when no name can be given
     */
    public static String getName(Molecule mol, String options) throws Error {
        Options.optionString = options == null ? "" : options;
        return IUPACNamerThread.generateName(mol, TIMEOUT, true);
    }
}
