package beldetia.marvin.util;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Expands the contracted S-groups of a molecule for a calculation and contracts them again
 * afterwards, as the display had them.
 */
public class GUIContracter {

    private static final Map<Molecule, List<Sgroup>> CONTRACTED = new WeakHashMap<Molecule, List<Sgroup>>();

    private GUIContracter() {
    }

    /** Expands the contracted groups, remembering them. */
    public static synchronized void setExpanded(Molecule mol) {
        List<Sgroup> l = new ArrayList<Sgroup>();
        for (Sgroup sg : mol.getSgroupArray()) {
            if (sg instanceof Expandable && sg.isContracted()) {
                l.add(sg);
                ((Expandable) sg).expand(0);
            }
        }
        CONTRACTED.put(mol, l);
    }

    /** Contracts again the groups that setExpanded expanded. */
    public static synchronized void setContracted(Molecule mol) {
        List<Sgroup> l = CONTRACTED.remove(mol);
        for (Sgroup sg : l != null ? l : new ArrayList<Sgroup>()) {
            ((Expandable) sg).contract(0);
        }
    }
}
