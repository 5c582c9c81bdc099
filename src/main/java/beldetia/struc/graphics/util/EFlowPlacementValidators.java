package beldetia.struc.graphics.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Where an electron flow arrow may start and end. Its source is a bond's electron pair (an atom
 * pair that is bonded); from an atom's lone pair it may go to a neighbour (forming a multiple
 * bond), from a bond to either of its atoms' other neighbours.
 */
public class EFlowPlacementValidators {

    private EFlowPlacementValidators() {
    }

    /** The bonded atom pairs: every bond can give its electrons. */
    public static MolAtom[][] getValidSourceAtomPairs(Molecule mol) {
        List<MolAtom[]> r = new ArrayList<MolAtom[]>();
        for (int i = 0; i < mol.getBondCount(); ++i) {
            MolBond b = mol.getBond(i);
            r.add(new MolAtom[] {b.getAtom1(), b.getAtom2()});
        }
        return r.toArray(new MolAtom[0][]);
    }

    /** From an atom: the pairs of the atom with each of its neighbours. */
    public static MolAtom[][] getValidSinkAtomPairs(Molecule mol, MolAtom source) {
        List<MolAtom[]> r = new ArrayList<MolAtom[]>();
        for (MolAtom l : source.getLigands()) {
            r.add(new MolAtom[] {source, l});
        }
        return r.toArray(new MolAtom[0][]);
    }

    /** From a bond: the pairs of each of its atoms with that atom's other neighbours. */
    public static MolAtom[][] getValidSinkAtomPairs(Molecule mol, MolBond source) {
        List<MolAtom[]> r = new ArrayList<MolAtom[]>();
        if (source == null) {
            return new MolAtom[0][];
        }
        for (MolAtom a : new MolAtom[] {source.getAtom1(), source.getAtom2()}) {
            for (MolAtom l : a.getLigands()) {
                if (l != source.getOtherAtom(a)) {
                    r.add(new MolAtom[] {a, l});
                }
            }
        }
        return r.toArray(new MolAtom[0][]);
    }
}
