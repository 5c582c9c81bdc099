package beldetia.struc.features;

/**
 * Features of atoms.
 */
public enum AtomFeature {
    COORDINATES, PARITY, QUERY, PROPERTY
}
