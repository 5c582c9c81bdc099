package beldetia.util;

import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Helpers for configurations given as XML or as item lists ("aromatize..keepone..clean"), whose
 * structures are strings or files beside the configuration.
 */
public final class ConfigTools {

    private ConfigTools() {
    }

    /** Whether the text is an XML document with the given root element. */
    public static boolean isXML(String text, String root) {
        String t = text.trim();
        if (!t.startsWith("<")) {
            return false;
        }
        t = t.replaceAll("(?s)<\\?.*?\\?>|<!--.*?-->|<!DOCTYPE[^>]*>", "").trim();
        return t.startsWith("<" + root) && t.length() > root.length() + 1
            && !Character.isJavaIdentifierPart(t.charAt(root.length() + 1));
    }

    /** The items of a list configuration, separated by "..". */
    public static String[] getItems(String text) {
        return text.trim().split("\\.\\.");
    }

    /**
     * An importer in query mode of a structure: the file of that name (type "file", or a file of
     * that name exists and the type is not "string"), relative to dir when not absolute, else the
     * text itself; another type names the format (none: detected).
     */
    public static MolImporter getQueryMolImporter(String structure, String type, String dir) throws IOException {
        File f = new File(structure);
        if (!f.isAbsolute() && dir != null) {
            f = new File(dir, structure);
        }
        MolImporter importer;
        // "file" and "string" say where the structure is; any other type names its format
        String format = type == null || "file".equalsIgnoreCase(type) || "string".equalsIgnoreCase(type) ? null : type;
        if ("file".equalsIgnoreCase(type) || !"string".equalsIgnoreCase(type) && f.isFile()) {
            importer = format == null ? new MolImporter(new FileInputStream(f))
                : new MolImporter(new MolInputStream(new FileInputStream(f), format));
        } else {
            importer = new MolImporter(new MolInputStream(new ByteArrayInputStream(structure.getBytes("UTF-8")),
                format != null ? format : MolInputStream.detectFormat(structure)));
        }
        importer.setQueryMode(true);
        return importer;
    }

    /** The first structure of {@link #getQueryMolImporter}. */
    public static Molecule getQueryMolecule(String structure, String type, String dir) throws IOException {
        MolImporter importer = getQueryMolImporter(structure, type, dir);
        try {
            Molecule m = importer.read();
            if (m == null) {
                throw new IOException("No structure in " + structure);
            }
            return m;
        } finally {
            importer.close();
        }
    }
}
