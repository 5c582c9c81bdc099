/*
 * Deprecated adapter that exposes an R-group held by com.beldetia.search.util.rgmol.RgroupInfo,
 * forwarding every query and the valid flag to that wrapped object. collectRgroups wraps each
 * group found in a molecule, and the list getters hand out fresh copies rather than the wrapped
 * lists.
 */
package beldetia.checkers.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class RgroupInfo {

    private final com.beldetia.search.util.rgmol.RgroupInfo group;

    public RgroupInfo(int id) {
        group = new com.beldetia.search.util.rgmol.RgroupInfo(id);
    }

    /**
     * Wraps an existing group without copying it; only collectRgroups uses this.
     */
    private RgroupInfo(com.beldetia.search.util.rgmol.RgroupInfo group) {
        this.group = group;
    }

    public static List<RgroupInfo> collectRgroups(Molecule mol) {
        List<RgroupInfo> result = new ArrayList<RgroupInfo>();
        for (com.beldetia.search.util.rgmol.RgroupInfo rg :
                com.beldetia.search.util.rgmol.RgroupInfo.collectRgroups(mol)) {
            result.add(new RgroupInfo(rg));
        }
        return result;
    }

    public List<MolAtom> getAtoms () {
        // Shallow copy: callers may add or remove entries without touching the wrapped group's
        // list, but the atoms themselves are shared.
        return new ArrayList<MolAtom>(group.getAtoms());
    }

    public int getId () {
        return group.getId();
    }

    public List<Molecule> getMembers () {
        return new ArrayList<Molecule>(group.getMembers());
    }

    public List<Integer> getNests () {
        // Enclosing R-groups are reported by id only, in the order getParentRgroups returns them;
        // a group with no parents gives an empty list.
        List<Integer> result = new ArrayList<Integer>();
        for (com.beldetia.search.util.rgmol.RgroupInfo gr : group.getParentRgroups()) {
            result.add(gr.getId());
        }
        return result;
    }

    /**
     * Returns the valid property.
     * @return the valid property.
     */
    public boolean isValid() {
        return group.isValid();
    }

    /**
     * Sets the valid property.
     * @param valid the valid to set
     */
    public void setValid(boolean valid) {
        group.setValid(valid);
    }

}
