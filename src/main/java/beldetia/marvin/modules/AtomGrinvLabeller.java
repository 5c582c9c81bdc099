/*
 * Labels each atom with the rank of its extended-connectivity value: setMol computes all values
 * once, isVisible accepts only atoms of that molecule, and appendLabel ranks one atom's value
 * against the rest.
 */
package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.AtomLabelProp;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Labels atoms with a graph invariant: the extended connectivity of the atom (start with the
 * atomic number, then repeatedly add the neighbours' values) ranked over the molecule.
 */
public class AtomGrinvLabeller implements AtomLabelProp {

    private MoleculeGraph mol;
    private long[] ec;

    public void setMol(MoleculeGraph mol) {
        this.mol = mol;
        int n = mol.getAtomCount();
        ec = new long[n];
        for (int i = 0; i < n; ++i) {
            ec[i] = mol.getAtom(i).getAtno();
        }
        // Runs one round per atom; each round multiplies an atom's value by 31 and adds its
        // neighbours' previous-round values, counting nothing for neighbours outside the molecule.
        for (int round = 0; round < n; ++round) {
            long[] next = new long[n];
            for (int i = 0; i < n; ++i) {
                MolAtom a = mol.getAtom(i);
                next[i] = ec[i] * 31;
                for (int j = 0; j < a.getBondCount(); ++j) {
                    int k = mol.indexOf(a.getBond(j).getOtherAtom(a));
                    next[i] += k >= 0 ? ec[k] : 0;
                }
            }
            ec = next;
        }
    }

    public boolean isVisible(MolAtom atom) {
        return mol != null && mol.indexOf(atom) >= 0;
    }

    public void appendLabel(StringBuilder sb, MolAtom atom, int atomIndex) {
        long v = ec[mol.indexOf(atom)];
        // The rank is one plus the number of smaller values, so equal values share a rank: values
        // 5, 5, 9 give ranks 1, 1, 3.
        int rank = 1;
        for (long e : ec) {
            rank += e < v ? 1 : 0;
        }
        sb.append(rank).append(',');
    }
}
