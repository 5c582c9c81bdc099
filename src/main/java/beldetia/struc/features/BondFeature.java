package beldetia.struc.features;

/**
 * Features of bonds.
 */
public enum BondFeature {
    E_Z_STEREO
}
