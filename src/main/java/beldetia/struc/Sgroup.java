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
}
