package beldetia.sss.search;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * Finds the places of higher order stereo (allenes, hindered biaryl axes, syn/anti double bonds
 * to nitrogen) that the search options do not ignore.
 */
public class HigherOrderStereoData {

    private HigherOrderStereoData() {
    }

    /**
     * The records of the molecule, listed at the atom that holds them (the allene centre, the
     * first atom of the axis, the nitrogen). With onlyDefined, only places whose stereo the
     * wedges (allene, axis) or the geometry (double bond) define.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<HigherOrderStereoRecord>[] calculateAlleneAxialRecords(
            Molecule mol, SearchOptions options, boolean onlyDefined) {
        int n = mol.getAtomCount();
        ArrayList<HigherOrderStereoRecord>[] records = new ArrayList[n];
        for (int i = 0; i < n; i++) {
            records[i] = new ArrayList<HigherOrderStereoRecord>();
        }
        boolean[] inRing = new boolean[n];
        for (int[] ring : mol.getSSSR()) {
            for (int i : ring) {
                inRing[i] = true;
            }
        }
        for (int i = 0; i < n; i++) {
            MolAtom c = mol.getAtom(i);
            if (!options.isIgnoreAlleneStereo() && c.getBondCount() == 2
                    && c.getBond(0).getType() == MolBond.DOUBLE && c.getBond(1).getType() == MolBond.DOUBLE) {
                MolAtom e1 = c.getLigand(0), e2 = c.getLigand(1);
                if (twoSubstituents(e1) && twoSubstituents(e2)
                        && (!onlyDefined || hasWedge(e1) || hasWedge(e2))) {
                    records[i].add(new HigherOrderStereoRecord(HigherOrderStereoRecord.Type.ALLENE,
                            mol.indexOf(e1), i, mol.indexOf(e2)));
                }
            }
        }
        for (MolBond b : mol.getBondArray()) {
            int i1 = mol.indexOf(b.getAtom1()), i2 = mol.indexOf(b.getAtom2());
            if (!options.isIgnoreAxialStereo() && b.getType() == MolBond.SINGLE && inRing[i1] && inRing[i2]
                    && !sameRing(mol, i1, i2)
                    && orthoSubstituents(mol, b.getAtom1(), b.getAtom2(), inRing)
                        + orthoSubstituents(mol, b.getAtom2(), b.getAtom1(), inRing) >= 3
                    && (!onlyDefined || hasWedge(b.getAtom1()) || hasWedge(b.getAtom2()))) {
                records[i1].add(new HigherOrderStereoRecord(HigherOrderStereoRecord.Type.AXIAL, i1, i2));
            }
            if (!options.isIgnoreSynAntiStereo() && b.getType() == MolBond.DOUBLE) {
                MolAtom nAtom = b.getAtom1().getAtno() == 7 ? b.getAtom1() : b.getAtom2().getAtno() == 7 ? b.getAtom2() : null;
                MolAtom other = nAtom == null ? null : b.getOtherAtom(nAtom);
                if (nAtom != null && other.getAtno() == 6 && nAtom.getBondCount() == 2
                        && twoSubstituents(other)) {
                    MolAtom l1 = nAtom.getLigand(0) == other ? nAtom.getLigand(1) : nAtom.getLigand(0);
                    MolAtom l2 = other.getLigand(0) == nAtom ? other.getLigand(1) : other.getLigand(0);
                    if (!onlyDefined || mol.getStereo2(b, l1, l2, false) != 0) {
                        records[mol.indexOf(nAtom)].add(new HigherOrderStereoRecord(
                                HigherOrderStereoRecord.Type.SYN_ANTI, mol.indexOf(nAtom), mol.indexOf(other)));
                    }
                }
            }
        }
        return records;
    }

    /** An end atom with two substituents beside its double bond, at most one a hydrogen. */
    private static boolean twoSubstituents(MolAtom a) {
        int h = a.getImplicitHcount();
        return h <= 1 && a.getBondCount() - 1 + h == 2;
    }

    private static boolean hasWedge(MolAtom a) {
        for (int k = 0; k < a.getBondCount(); k++) {
            if ((a.getBond(k).getFlags() & MolBond.STEREO1_MASK) != 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameRing(Molecule mol, int i1, int i2) {
        for (int[] ring : mol.getSSSR()) {
            boolean h1 = false, h2 = false;
            for (int i : ring) {
                h1 |= i == i1;
                h2 |= i == i2;
            }
            if (h1 && h2) {
                return true;
            }
        }
        return false;
    }

    /** How many ring neighbours of a (other than b) carry a heavy substituent outside the ring. */
    private static int orthoSubstituents(Molecule mol, MolAtom a, MolAtom b, boolean[] inRing) {
        int count = 0;
        for (MolAtom o : a.getLigands()) {
            if (o == b || !inRing[mol.indexOf(o)]) {
                continue;
            }
            for (MolAtom s : o.getLigands()) {
                if (s != a && s.getAtno() != 1 && !sameRing(mol, mol.indexOf(o), mol.indexOf(s))) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
