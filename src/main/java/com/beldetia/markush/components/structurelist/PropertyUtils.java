package com.beldetia.markush.components.structurelist;

import beldetia.struc.Molecule;

/**
 * The utilities that help to manage molecule properties.
 */
class PropertyUtils {

    /**
     * The status is stored on the molecule itself under this key.
     */
    private static final String STRUCTURE_STATUS_PROPERTY = "structureStatus";

    protected enum StructureStatus {

        VALID,
        INVALID,
        UNKNOWN
    };

    /**
     * Set the <code>STRUCTURE_STATUS_PROPERTY</code> on the specified molecule.
     *
     * @param molecule the molecule object the property is set for.
     * @param structureStatus the structure status.
     */
    static synchronized void setStructureStatus(Molecule molecule, StructureStatus structureStatus) {
        molecule.setPropertyObject(STRUCTURE_STATUS_PROPERTY, structureStatus);
    }

    /**
     * Gets the <code>STRUCTURE_STATUS_PROPERTY</code> value from the specified molecule or
     * <code>StructureStatus.UNKNOWN</code> if null.
     *
     * @param molecule the molecule object the property is set for.
     * @return the structure status.
     */
    static synchronized StructureStatus getStructureStatus(Molecule molecule) {
        Object propertyObject = molecule.getPropertyObject(STRUCTURE_STATUS_PROPERTY);
        if (propertyObject != null) {
            // The cast relies on only StructureStatus values being stored under this key.
            return (StructureStatus) propertyObject;
        }
        return StructureStatus.UNKNOWN;
    }

    /**
     * Sets the <code>STRUCTURE_STATUS_PROPERTY</code> value on the specified molecule to null.
     *
     * @param molecule the molecule object the property is set for.
     */
    static void clearStructureStatus(Molecule molecule) {
        // Goes through setStructureStatus, so it takes the same lock; null is read back as
        // UNKNOWN.
        setStructureStatus(molecule, null);
    }

}
