package beldetia.jchem.cartridge.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The cartridge server's settings: a properties file named by the system property
 * {@code jcart.config} (read again when that setting names another file); without it, no
 * setting is made and the defaults apply.
 */
public class JccConfig {

    private static JccConfig instance;

    private final Properties properties = new Properties();

    /** the file read, null for none */
    private final String fileName;

    private JccConfig(String fileName) throws IOException {
        this.fileName = fileName;
        // the index server's default, which the entries ask AdminServer for
        properties.setProperty("beldetia.jchem.cartridge.indexingIsAsynch", "true");
        if (fileName != null) {
            InputStream in = new FileInputStream(fileName);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
    }

    public static synchronized JccConfig getInstance() throws IOException {
        String fileName = System.getProperty("jcart.config");
        if (instance == null || !String.valueOf(fileName).equals(String.valueOf(instance.fileName))) {
            instance = new JccConfig(fileName);
        }
        return instance;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = properties.getProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public long getLong(String name, long defaultValue) {
        String value = properties.getProperty(name);
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    /** The number of computed index rows that may wait for insertion ("index.queue.capacity"). */
    public int getIndexQueueCapacity() {
        return (int) getLong("index.queue.capacity", 1000);
    }
}
