/*
 * Builds the registry's class list from a classpath resource by resolving each listed name with
 * Class.forName, keeping file order. If the resource is absent, cannot be read or names an unknown
 * class, an IllegalStateException is thrown and no partial list is returned.
 */
package beldetia.checkers.registry.configuration.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the checker and fixer classes to register from the resource
 * beldetia/checkers/registry/checkers.txt: class names, one a line; # starts a comment.
 */
public class DefaultConfigurationReader {

    static final String RESOURCE = "/beldetia/checkers/registry/checkers.txt";

    public List<Class<?>> readClasses() {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        InputStream in = DefaultConfigurationReader.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException("Missing " + RESOURCE);
        }
        // The try-with-resources closes the stream even when a class lookup fails midway.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                // Trimming lets indented lines and trailing spaces still resolve, and a line of
                // spaces alone counts as empty.
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    classes.add(Class.forName(line));
                }
            }
        } catch (IOException | ClassNotFoundException ex) {
            throw new IllegalStateException("Cannot read " + RESOURCE + ": " + ex, ex);
        }
        return classes;
    }
}
