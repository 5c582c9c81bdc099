/*
 * Turns bonds that each allow several types into the set of environment indexes they could form.
 * An inner counter steps through every choice of one type per bond and drops NONE choices. Each
 * resulting array is looked up in a BondEnvironmentHandlerImpl, and the TreeSet merges duplicates
 * and keeps the indexes ascending.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.sss.screen.markush.AmbiguousBondType;
import beldetia.sss.screen.markush.BondType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

class BondEnvironmentProjectorImpl implements BondEnvironmentProjector<AmbiguousBondType> {

    private final BondEnvironmentHandlerImpl handler = new BondEnvironmentHandlerImpl();

    public BondEnvironmentProjectorImpl() {
    }

    @Override
    public Set<Integer> enumerate(AmbiguousBondType[] bonds) {
        Set<Integer> ret = new TreeSet<Integer>();
        Iterator<BondType[]> it = new BondCounter(bonds);
        while (it.hasNext()) {
            ret.add(handler.getEnvironmentIndex(it.next()));
        }
        return ret;
    }

    // Iterates over all combinations of the possible bond types, skipping NONE bonds.
    private class BondCounter implements Iterator<BondType[]> {

        private final AmbiguousBondType[] multiBonds;
        private int[] nextIndexes;

        public BondCounter(AmbiguousBondType[] bonds) {
            multiBonds = bonds;
            nextIndexes = new int[bonds.length];
        }

        public BondType[] next() {
            if (!hasNext()) {
                throw new IllegalStateException("out of range");
            }
            // Bonds chosen as NONE are left out, so choices that differ only in which bonds are
            // absent can reach the same environment.
            ArrayList<BondType> currentBonds = new ArrayList<BondType>(nextIndexes.length);
            for (int j = 0; j < nextIndexes.length; ++j) {
                final BondType currentBond = multiBonds[j].getPossibleBondTypes()[nextIndexes[j]];
                if (currentBond != BondType.NONE) {
                    currentBonds.add(currentBond);
                }
            }
            // Advances the choice indexes like an odometer with bond 0 as the lowest digit: digits
            // at their last value reset and carry. Counts 2 and 3 give (0,0),(1,0),(0,1),... for
            // six choices. After the last choice nextIndexes becomes null; an empty input yields
            // one empty array.
            int i = 0;
            while (i < nextIndexes.length && nextIndexes[i] == multiBonds[i].getPossibleBondTypeCount() - 1) {
                nextIndexes[i] = 0;
                ++i;
            }
            if (i == nextIndexes.length) {
                nextIndexes = null;
            } else {
                ++nextIndexes[i];
            }
            return currentBonds.toArray(new BondType[currentBonds.size()]);
        }

        public boolean hasNext() {
            return nextIndexes != null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
