package com.beldetia.markush.docviewer;

import beldetia.struc.Molecule;

/**
 * An implementation is stored on a molecule under LINKING_SUPPORT_PROPERTY, with itself as the
 * value.
 */
public interface StructureReferenceLinkingSupport {

    /**
     * Name of the property, whose value is {@code this object}
     */
    String LINKING_SUPPORT_PROPERTY = "LINKING_SUPPORT_PROPERTY";

    Molecule getTargetStructure();

    void linkReference(String reference);

}
