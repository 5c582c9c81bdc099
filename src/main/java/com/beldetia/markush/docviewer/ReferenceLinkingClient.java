package com.beldetia.markush.docviewer;

import beldetia.struc.Molecule;

/**
 * Clients linking selected structures in the document with a target
 * structure implement this interface to be able to link the selected definition.
 */
public interface ReferenceLinkingClient {

    String LINKING_SUPPORT_PROPERTY = "LINKING_SUPPORT_PROPERTY";

    /**
     * A {@link ReferenceLinkingClient} should provide the current fragment, which
     * is desired to link to document fragments.
     *
     * @return current fragment target
     */
    Molecule getTargetStructure();

    /**
     * Links the given reference id to the target structure.
     *
     * @param ref reference id
     */
    void linkReference(String ref);

}
