package beldetia.marvin.common;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * The user's settings of the sketcher: the defaults shipped in
 * {@code beldetia/marvin/common/UserSettings.properties}, overlaid by the user's own file
 * {@code ~/.beldetia/MarvinSketch.properties} (the file is written by {@link #save()}).
 */
public class UserSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Properties defaults = new Properties();
    private final Properties user;
    private final File file;

    public UserSettings() {
        this(new File(new File(System.getProperty("user.home"), ".beldetia"), "MarvinSketch.properties"));
    }

    public UserSettings(File file) {
        this.file = file;
        InputStream is = UserSettings.class.getResourceAsStream("UserSettings.properties");
        try {
            if (is != null) {
                defaults.load(is);
                is.close();
            }
        } catch (IOException ex) {
            System.err.println("Cannot read the default settings: " + ex.getMessage());
        }
        user = new Properties(defaults);
        if (file != null && file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    user.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                System.err.println("Cannot read " + file + ": " + ex.getMessage());
            }
        }
    }

    public String getProperty(String key) {
        return user.getProperty(key);
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            user.remove(key);
        } else {
            user.setProperty(key, value);
        }
    }

    /**
     * The settings as properties: "default" gives the shipped defaults, anything else the
     * user's settings over them.
     */
    public Properties asProperties(String which) {
        Properties p = new Properties();
        Properties src = "default".equals(which) ? defaults : user;
        for (String key : src.stringPropertyNames()) {
            p.setProperty(key, src.getProperty(key));
        }
        return p;
    }

    public void setImageImportServiceURL(String url) {
        setProperty("imageImportServiceURL", url);
    }

    /** The size of the last sketcher window ("lastSketchFrameSize" as WIDTHxHEIGHT), or null. */
    public Dimension getLastSketchFrameSize() {
        String s = getProperty("lastSketchFrameSize");
        if (s == null) {
            return null;
        }
        int x = s.indexOf('x');
        try {
            return new Dimension(Integer.parseInt(s.substring(0, x).trim()),
                                 Integer.parseInt(s.substring(x + 1).trim()));
        } catch (RuntimeException ex) {
            return null;
        }
    }

    public void setLastSketchFrameSize(Dimension d) {
        setProperty("lastSketchFrameSize", d.width + "x" + d.height);
    }

    public boolean isStartupSelectorShown() {
        return Boolean.parseBoolean(getProperty("startupSelector"));
    }

    /** Whether 2D clean also places the hydrogens ("H" clean option). */
    public boolean isCleanHOptionEnabled() {
        return Boolean.parseBoolean(getProperty("cleanH"));
    }

    /** Writes the user's settings to the user's file. */
    public void save() throws IOException {
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            Properties own = new Properties();
            for (String key : user.stringPropertyNames()) {
                String v = user.getProperty(key);
                if (!v.equals(defaults.getProperty(key))) {
                    own.setProperty(key, v);
                }
            }
            own.store(out, "MarvinSketch user settings");
        } finally {
            out.close();
        }
    }

    /** The checker configuration (URL) that the editor checks structures with. */
    public void setCheckerConfigURL(String url) {
        setProperty("checkerConfigURL", url);
    }

    /** Whether the editor checks the structure after each change. */
    public void setAutoCheckStructure(boolean b) {
        setProperty("autoCheckStructure", String.valueOf(b));
    }

    public void setAtomPropertiesVisible(boolean b) {
        setProperty("atomPropertiesVisible", String.valueOf(b));
    }
}
