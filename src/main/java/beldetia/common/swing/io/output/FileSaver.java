package beldetia.common.swing.io.output;

import beldetia.formats.MolExporter;
import beldetia.marvin.view.MDocStorage;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;

/**
 * Writes the records of a storage into a file in one format, each record after the other. With a
 * chooser the user picks the file (the given one is proposed) and may cancel.
 */
public class FileSaver {

    private final boolean chooser;
    private String format = "mrv";

    /** @param chooser whether the user picks the file in a file chooser */
    public FileSaver(boolean chooser) {
        this.chooser = chooser;
    }

    /** The format name (e.g. "mrv", "sdf", "smiles") the records are written in. */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Writes the records.
     *
     * @param storage the records
     * @param file the file (proposed in the chooser)
     * @param parent the chooser's parent
     * @param options export options after the format ("mrv:options"), or null
     * @return the file written, or null if the user cancelled
     */
    public File saveStorage(StorageHandler storage, File file, Component parent, String options)
            throws IOException, MDocStorage.RecordUnavailableException {
        if (chooser) {
            JFileChooser fc = new JFileChooser(file.getParentFile());
            fc.setSelectedFile(file);
            if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            file = fc.getSelectedFile();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            MolExporter exporter = new MolExporter(out, options == null ? format : format + ":" + options);
            for (int i = 0; i < storage.getRecordCount(); i++) {
                exporter.write(storage.getRecord(i));
            }
            exporter.close();
        } finally {
            out.close();
        }
        return file;
    }
}
