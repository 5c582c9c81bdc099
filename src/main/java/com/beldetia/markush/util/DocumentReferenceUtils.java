package com.beldetia.markush.util;

import beldetia.struc.Molecule;

/**
 * Static utility functions for handling document reference property.
 */
public final class DocumentReferenceUtils {

    /**
     * Property name to mark the original document
     */
    public static final String REFERENCE_PROPERTY = "chemcurator_reference";

    private DocumentReferenceUtils() {
    }

    /**
     * Set document reference property for molecule
     *
     * @param molecule molecule
     * @param reference reference to set
     */
    public static void setReferenceProperty(final Molecule molecule, String reference) {
        molecule.setProperty(REFERENCE_PROPERTY, reference);
    }

    /**
     * Get document reference property of molecule
     *
     * @param molecule molecule
     * @return string containing document reference
     */
    public static String getReferenceProperty(final Molecule molecule) {
        // Returns null when the property is not set. The cast throws ClassCastException if a
        // non-String value is stored under the key.
        return (String) molecule.getPropertyObject(REFERENCE_PROPERTY);
    }

    /**
     * Copies the molecule-level reference onto every atom as is and clears it on the molecule.
     */
    public static void saveReferenceToAtomProperties(final Molecule m) {
        String ref = getReferenceProperty(m);
        setReferenceProperty(m, null);
        for (int i = 0; i < m.getAtomCount(); i++)
            m.getAtom(i).putProperty(REFERENCE_PROPERTY, ref);
    }

    /**
     * Reverse of saveReferenceToAtomProperties. The first atom with a non-null reference wins,
     * then the property is removed from all atoms. If no atom has one, the molecule property is
     * left unchanged.
     */
    public static void restoreReferenceFromAtomProperties(final Molecule m) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            String ref = (String) m.getAtom(i).getProperty(REFERENCE_PROPERTY);
            if (ref != null) {
                setReferenceProperty(m, ref);
                break;
            }
        }
        for (int i = 0; i < m.getAtomCount(); i++)
            m.getAtom(i).removeProperty(REFERENCE_PROPERTY);
    }

}
