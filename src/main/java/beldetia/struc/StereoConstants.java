package beldetia.struc;

/**
 * Constants of stereo flags. The bond flags read here are the ones of {@link MolBond}.
 */
public interface StereoConstants {
}
