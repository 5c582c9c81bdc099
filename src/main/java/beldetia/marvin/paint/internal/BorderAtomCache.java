/*
 * Tracks the atoms whose painted bounds reach furthest left, right, up and down among all
 * registered pairs. Each registerAtom call compares the pair against the four current extremes and
 * replaces any that it exceeds. getAtoms reports the current holders, and isValid checks that all
 * four are set and their atoms still belong to a molecule. reset clears all four before the next
 * round of registrations.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

class BorderAtomCache {

    private AtomToBoundPair left = null;
    private AtomToBoundPair right = null;
    private AtomToBoundPair up = null;
    private AtomToBoundPair down = null;

    /**
     * Cached atoms must be in the same mol at the same time.
     * @return Atoms on the sides of the molecule. Can be <b>empty</b>.
     * Do not remove the molecule of an atom in the result list, or this object
     * becomes inconsistent!
     */
    public List<MolAtom> getAtoms() {
        // Holds up to four entries in left, right, up, down order; one atom that is extreme in
        // several directions appears once for each.
        List<MolAtom> result = new ArrayList<MolAtom>();
        if (left != null) {
            result.add(left.getAtom());
        }
        if (right != null) {
            result.add(right.getAtom());
        }
        if (up != null) {
            result.add(up.getAtom());
        }
        if (down != null) {
            result.add(down.getAtom());
        }
        return result;
    }

    public void reset() {
        left = null;
        right = null;
        up = null;
        down = null;
    }

    public void registerAtom(AtomToBoundPair pair) {
        // A single pair can take several directions at once; the very first registered pair takes
        // all four.
        registerLeft(pair);
        registerRight(pair);
        registerUp(pair);
        registerDown(pair);
    }

    private void registerDown(AtomToBoundPair pair) {
        if (down == null) {
            down = pair;
        } else if (down.getBounds().getMaxY() < pair.getBounds().getMaxY()) {
            down = pair;
        }
    }

    private void registerUp(AtomToBoundPair pair) {
        if (up == null) {
            up = pair;
        } else if (pair.getBounds().getMinY() < up.getBounds().getMinY()) {
            up = pair;
        }
    }

    private void registerRight(AtomToBoundPair pair) {
        if (right == null) {
            right = pair;
        } else if (right.getBounds().getMaxX() < pair.getBounds().getMaxX()) {
            right = pair;
        }
    }

    private void registerLeft(AtomToBoundPair pair) {
        if (left == null) {
            left = pair;
        } else if (pair.getBounds().getMinX() < left.getBounds().getMinX()) {
            left = pair;
        }
    }

    public boolean isValid() {
        // False before any registration or after reset, and also once any cached atom has lost its
        // parent molecule.
        boolean valid = true;
        valid &= left != null && left.getAtom() != null && left.getAtom().getParent() != null;
        valid &= right != null && right.getAtom() != null && right.getAtom().getParent() != null;
        valid &= up != null && up.getAtom() != null && up.getAtom().getParent() != null;
        valid &= down != null && down.getAtom() != null && down.getAtom().getParent() != null;
        return valid;
    }
}
