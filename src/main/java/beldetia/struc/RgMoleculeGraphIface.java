package beldetia.struc;

/**
 * A molecule graph that holds R-group definitions.
 */
public interface RgMoleculeGraphIface {
    int getRgroupCount();

    MoleculeGraph getRootG();

    int getRgroupMemberCount(int i);

    MoleculeGraph getRgroupMemberG(int i, int j);

    String getRgroupDisplayLabel(int i);
}
