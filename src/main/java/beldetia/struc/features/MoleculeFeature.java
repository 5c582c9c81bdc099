package beldetia.struc.features;

/**
 * Features of a molecule as a whole.
 */
public enum MoleculeFeature {
    NAME, PROPERTY, SGROUP
}
