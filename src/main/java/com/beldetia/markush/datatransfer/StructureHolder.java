package com.beldetia.markush.datatransfer;

import beldetia.struc.Molecule;

import java.util.Collection;

/**
 * Objects that import and export molecule collections.
 *
 * @see FragmentEditor
 * @see FragmentTransferHandler
 */
public interface StructureHolder {

    String IMPORT_DATA_PROPERTY = "IMPORT_DATA_PROPERTY";

    /**
     * Receives the dropped fragments; drops reach it only when its context key equals the drag
     * source's.
     */
    void importData(Collection<Molecule> data);

    Collection<String> getSelectionReferences();

    String getContextKey();
}
