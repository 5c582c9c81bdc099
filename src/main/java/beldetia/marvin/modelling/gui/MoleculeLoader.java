package beldetia.marvin.modelling.gui;

import beldetia.formats.MolImporter;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Reads the records of structure files one after the other (every file that MolImporter reads).
 * In cyclic mode it starts again from the first file after the last record. A file that cannot
 * be read is reported on standard error and skipped.
 */
public class MoleculeLoader {

    private final String[] files;
    private boolean cyclic = true;
    private int fileIndex = -1;
    private MolImporter importer;
    private Molecule nextMol;

    public MoleculeLoader(String[] files) {
        this.files = files;
    }

    /** Whether reading starts again from the first file after the last record. */
    public void setCyclicMode(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public boolean hasNext() {
        if (nextMol == null) {
            nextMol = read();
        }
        return nextMol != null;
    }

    /** The next record, or null after the last one. */
    public Molecule next() {
        Molecule m = hasNext() ? nextMol : null;
        nextMol = null;
        return m;
    }

    private Molecule read() {
        // A pass over all files that gives no record ends the reading, even in cyclic mode.
        int filesWithoutRecord = 0;
        while (filesWithoutRecord <= files.length) {
            if (importer != null) {
                try {
                    Molecule m = importer.read();
                    if (m != null) {
                        return m;
                    }
                } catch (IOException e) {
                    System.err.println(files[fileIndex] + ": " + e.getMessage());
                }
                close();
            }
            if (fileIndex + 1 >= files.length) {
                if (!cyclic || files.length == 0) {
                    return null;
                }
                fileIndex = -1;
            }
            ++fileIndex;
            ++filesWithoutRecord;
            try {
                importer = new MolImporter(files[fileIndex]);
            } catch (IOException e) {
                System.err.println(files[fileIndex] + ": " + e.getMessage());
            }
        }
        return null;
    }

    private void close() {
        try {
            importer.close();
        } catch (IOException e) {
            // nothing more is read from it
        }
        importer = null;
    }

    /**
     * Whether two molecules have the same constitution in the same atom order: the same elements
     * and charges atom by atom, and the same bonds (ends and type).
     */
    public static boolean sameMolecules(Molecule a, Molecule b) {
        if (a.getAtomCount() != b.getAtomCount() || a.getBondCount() != b.getBondCount()) {
            return false;
        }
        for (int i = 0; i < a.getAtomCount(); i++) {
            if (a.getAtom(i).getAtno() != b.getAtom(i).getAtno()
                    || a.getAtom(i).getCharge() != b.getAtom(i).getCharge()) {
                return false;
            }
        }
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond ba = a.getBond(i);
            MolBond bb = b.getAtom(a.indexOf(ba.getAtom1())).getBondTo(b.getAtom(a.indexOf(ba.getAtom2())));
            if (bb == null || bb.getType() != ba.getType()) {
                return false;
            }
        }
        return true;
    }
}
