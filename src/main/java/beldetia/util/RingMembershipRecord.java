package beldetia.util;

import beldetia.common.util.IntVector;
import beldetia.common.util.TernaryBoolean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ring membership of one atom of an R-group molecule union, for each pair of ligands
 * (-1: none). Beside the decided value it keeps the walks that lead to the atom: a walk lists
 * union indexes of R-atoms from the root down, and ends with the atom itself. Ring walks are
 * those along which the atom is in a ring.
 */
public class RingMembershipRecord {

    private static final class Entry {
        TernaryBoolean membership;
        final List<IntVector> ringWalks = new ArrayList<IntVector>();
        final List<IntVector> nonRingWalks = new ArrayList<IntVector>();
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    private Entry entry(int ligand1, int atom, int ligand2) {
        String key = ligand1 + "/" + atom + "/" + ligand2;
        Entry e = entries.get(key);
        if (e == null) {
            e = new Entry();
            entries.put(key, e);
        }
        return e;
    }

    /** The decided membership, or null if not decided yet. */
    public TernaryBoolean getRingMembership(int ligand1, int atom, int ligand2) {
        return entry(ligand1, atom, ligand2).membership;
    }

    /**
     * Decides the membership. Without walks so far, the atom itself becomes the one walk of that
     * kind, for the atoms below it to extend.
     */
    public void setRingMembership(int ligand1, int atom, int ligand2, TernaryBoolean value) {
        Entry e = entry(ligand1, atom, ligand2);
        e.membership = value;
        if (e.ringWalks.isEmpty() && e.nonRingWalks.isEmpty() && value != TernaryBoolean.UNKNOWN) {
            (value == TernaryBoolean.TRUE ? e.ringWalks : e.nonRingWalks).add(new IntVector(new int[] {atom}));
        }
    }

    public List<IntVector> getRingParentWalks(int ligand1, int atom, int ligand2) {
        return entry(ligand1, atom, ligand2).ringWalks;
    }

    public List<IntVector> getNonRingParentWalks(int ligand1, int atom, int ligand2) {
        return entry(ligand1, atom, ligand2).nonRingWalks;
    }

    /**
     * Adds the parent's walks extended to this atom: each parent walk, then the skipped R-atoms
     * of walkTillParent (listed from this atom upwards) in reverse, then the atom.
     */
    public void addParentWalks(int ligand1, int atom, int ligand2, List<IntVector> parentWalks, IntVector walkTillParent,
                               boolean ring) {
        Entry e = entry(ligand1, atom, ligand2);
        for (IntVector pw : parentWalks) {
            IntVector w = new IntVector(pw.toArray());
            for (int i = walkTillParent.size() - 1; i >= 0; i--) {
                w.add(walkTillParent.get(i));
            }
            w.add(atom);
            List<IntVector> target = ring ? e.ringWalks : e.nonRingWalks;
            if (!target.contains(w)) {
                target.add(w);
            }
        }
    }

    /** Decides from the walks: TRUE or FALSE if all walks agree, UNKNOWN if they differ. */
    public void mergeParentWalks(int ligand1, int atom, int ligand2) {
        Entry e = entry(ligand1, atom, ligand2);
        boolean ring = !e.ringWalks.isEmpty(), nonRing = !e.nonRingWalks.isEmpty();
        if (ring || nonRing) {
            e.membership = ring && nonRing ? TernaryBoolean.UNKNOWN : ring ? TernaryBoolean.TRUE : TernaryBoolean.FALSE;
        }
    }

    /** The membership along the given walk; UNKNOWN for a walk that is not recorded. */
    public TernaryBoolean getRingMembership(int ligand1, int atom, int ligand2, int[] walk) {
        Entry e = entry(ligand1, atom, ligand2);
        IntVector w = new IntVector(walk);
        return e.ringWalks.contains(w) ? TernaryBoolean.TRUE
            : e.nonRingWalks.contains(w) ? TernaryBoolean.FALSE : TernaryBoolean.UNKNOWN;
    }
}
