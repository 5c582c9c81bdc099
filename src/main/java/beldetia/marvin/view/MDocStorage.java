package beldetia.marvin.view;

import beldetia.struc.Molecule;

/**
 * A numbered store of structures (records) that a viewer or a saver reads one by one.
 */
public interface MDocStorage {

    /** A record that cannot be had (not loaded, or failed to load). */
    class RecordUnavailableException extends Exception {
        private static final long serialVersionUID = 1L;

        public RecordUnavailableException(String message) {
            super(message);
        }
    }

    int getRecordCount();

    Molecule getRecord(int index) throws RecordUnavailableException;
}
