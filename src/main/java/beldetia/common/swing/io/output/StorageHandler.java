package beldetia.common.swing.io.output;

import beldetia.marvin.view.MDocStorage;

/**
 * The records that a {@link FileSaver} writes.
 */
public interface StorageHandler extends MDocStorage {
}
