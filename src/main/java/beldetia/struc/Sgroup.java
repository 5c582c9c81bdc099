package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class of S-groups (superatoms, brackets ...): a named set of atoms of a molecule.
 */
public class Sgroup implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Molecule parentMol;
    protected List<MolAtom> atoms = new ArrayList<MolAtom>();

    public Molecule getParentMolecule() {
        return parentMol;
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public void add(MolAtom a) {
        atoms.add(a);
    }

    public boolean hasAtom(MolAtom a) {
        return atoms.contains(a);
    }

    /** Whether the group's atoms are hidden behind an abbreviation; the base group never is. */
    public boolean isContracted() {
        return false;
    }

    /** Shows the group's atoms; the base group always shows them. */
    public void expand() {
    }

    /** A copy holding the atoms that map gives for this group's atoms. */
    public Sgroup cloneSgroup(Map<MolAtom, MolAtom> map) {
        Sgroup sg = new Sgroup();
        for (MolAtom a : atoms) {
            sg.atoms.add(map.get(a));
        }
        return sg;
    }

    // ---- used by the painter: a plain group has no brackets, scripts or children ----

    public SgroupType getSgroupType() {
        return SgroupType.GENERIC;
    }

    /** Type codes of S-groups, as {@link #getType()} gives them. */
    public static final int ST_GENERIC = 0, ST_MIXTURE = 1, ST_COMPONENT = 2, ST_SUPERATOM = 3,
        ST_MULTIPLE = 4, ST_SRU = 5, ST_COPOLYMER = 6, ST_FORMULATION = 7, ST_MULTICENTER = 8,
        ST_MONOMER = 9, ST_DATA = 10;

    /** The type code of the group's kind. */
    public int getType() {
        switch (getSgroupType()) {
            case SUPERATOM: return ST_SUPERATOM;
            case MULTIPLE: return ST_MULTIPLE;
            case MULTICENTER: return ST_MULTICENTER;
            case REPEATING_UNIT: return ST_SRU;
            case DATA: return ST_DATA;
            default: return ST_GENERIC;
        }
    }

    public int getXState() {
        return 0;
    }

    public java.util.ArrayList<beldetia.struc.graphics.MBracket> getBrackets() {
        return new java.util.ArrayList<beldetia.struc.graphics.MBracket>();
    }

    public int getBracketCount() {
        return getBrackets().size();
    }

    public boolean hasBrackets() {
        return false;
    }

    public boolean isBracketVisible() {
        return hasBrackets();
    }

    public boolean isVisible() {
        return true;
    }

    public String getSubscript() {
        return "";
    }

    public String getSuperscript() {
        return "";
    }

    public int getChildSgroupCount() {
        return 0;
    }

    public Sgroup getChildSgroup(int i) {
        throw new IndexOutOfBoundsException("no child sgroup " + i);
    }

    public Sgroup getParentSgroup() {
        return null;
    }

    /** Connectivity of a repeating unit: 2 for head-to-tail. */
    public int getConnectivity() {
        return 2;
    }

    /** The bonds between the group's atoms and the other atoms. */
    public MolBond[] findCrossingBonds() {
        List<MolBond> r = new ArrayList<MolBond>();
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); i++) {
                if (!atoms.contains(a.getBond(i).getOtherAtom(a))) {
                    r.add(a.getBond(i));
                }
            }
        }
        return r.toArray(new MolBond[0]);
    }

    /** Where the charge shows: 2 on the bracket, 0 on the atoms. */
    public int getChargeLocation() {
        return 0;
    }

    public int getTotalCharge() {
        int c = 0;
        for (MolAtom a : atoms) {
            c += a.getCharge();
        }
        return c;
    }

    /** The group's atoms and the bonds among them as a graph. */
    public MoleculeGraph getSgroupGraph() {
        MoleculeGraph g = new MoleculeGraph();
        for (MolAtom a : atoms) {
            g.nodes.add(a);
        }
        return g;
    }
}
