package beldetia.marvin.util;

import beldetia.util.FindCodeBase;

import java.io.File;

/**
 * Finds a file that ships beside the program's code rather than inside it (a help page): its path
 * is taken relative to the working directory, then to the code base (the classes folder, or the
 * folder of the jar).
 */
public class ExternalFileLoader {

    private final String relativePath;

    public ExternalFileLoader(String relativePath) {
        this.relativePath = relativePath;
    }

    /** The absolute path of the file, or null if it is found in neither place. */
    public String getFileOutJar() {
        File f = new File(relativePath);
        if (!f.isFile()) {
            String base = FindCodeBase.getCodeBaseDir();
            f = base == null || FindCodeBase.isURL(base) ? null : new File(base, relativePath);
        }
        return f != null && f.isFile() ? f.getAbsolutePath() : null;
    }
}
