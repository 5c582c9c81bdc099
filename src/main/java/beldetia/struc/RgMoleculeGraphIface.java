package beldetia.struc;

/**
 * A molecule graph that holds R-group definitions.
 */
public interface RgMoleculeGraphIface {
    int getRgroupCount();
}
