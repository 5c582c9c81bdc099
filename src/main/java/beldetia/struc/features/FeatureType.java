package beldetia.struc.features;

/**
 * What a structure feature belongs to: the molecule, its atoms or its bonds.
 */
public enum FeatureType {
    MOLECULE, ATOM, BOND
}
