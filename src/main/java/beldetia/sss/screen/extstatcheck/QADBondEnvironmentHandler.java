/*
 * Defines a fixed table of bond environments, each a multiset of bond types, with index 0 as the
 * empty any-environment. It precomputes each entry's sub- and super-environments. Lookup compares
 * bond-type counts, so bond order does not matter, and any array that matches no entry falls back
 * to index 0.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.common.util.IntVector;
import beldetia.sss.screen.markush.BondType;
import beldetia.sss.screen.util.U;

public class QADBondEnvironmentHandler implements BondEnvironmentHandler {

    private static BondType[] array(String s) {
        BondType[] ret = new BondType[s.length()];
        for (int i = 0; i < s.length(); i++) {
            // Each character is turned into its BondType; the strings below must use only valid
            // bond symbols.
            ret[i] = BondType.valueOf(s.charAt(i));
        }
        return ret;
    }

    /**
     * Indexes are positions in this array, so inserting or reordering entries changes every index.
     * Entries are compared as multisets, so a permutation such as "=-" would duplicate "-=".
     */
    static final BondType[][] ENVS = new BondType[][]{array(""), //0
        array("-"), //1
        array("="), //2
        array("#"), //3
        array("~"), //4
        array("--"), //5
        array("-="), //6
        array("-#"), //7
        array("-~"), //8
        array("=="), //9
        array("=#"), //10
        array("=~"), //11
        array("#~"), //12
        array("~~"), //13
        array("---"), //14
        array("--="), //15
        array("--#"), //16
        array("--~"), //17
        array("-=="), //18
        array("==="), //19
        array("-~~"), //20
        array("----"), //21
        array("---="), //22
        array("--=="), //23
    };
    /**
     * subs[i] holds the environments contained in i, and sups[i] the environments that contain i.
     */
    static int[][] subs = new int[ENVS.length][];
    static int[][] sups = new int[ENVS.length][];

    static {
        sups[0] = new int[0];
        // Index 0 is treated as the top: every other environment is its sub-environment, it has no
        // super-environments, and it is appended last to every other super list.
        subs[0] = new int[ENVS.length - 1];
        for (int i = 0; i < ENVS.length - 1; i++) {
            subs[0][i] = i + 1;
        }
        for (int i = 1; i < ENVS.length; i++) {
            IntVector sb = new IntVector();
            IntVector sp = new IntVector();
            for (int j = 1; j < ENVS.length; j++) {
                if (i == j) {
                    // Skipping self matters because ss of an entry against itself is always true.
                    // For example, "-=" (6) gets subs {1, 2}, and its sups include 15 and 22, then
                    // 0.
                    continue;
                }
                if (ss(ENVS[j], ENVS[i])) {
                    sb.add(j);
                }
                if (ss(ENVS[i], ENVS[j])) {
                    sp.add(j);
                }
            }
            sp.add(0);
            subs[i] = sb.toArray();
            sups[i] = sp.toArray();
        }
    }

    private static int[] ct(BondType[] bonds) {
        // Counts are indexed by BondType ordinal, one slot per constant.
        final int[] ret = new int[BondType.values().length];
        for (int i = 0; i < bonds.length; i++) {
            ret[bonds[i].ordinal()]++;
        }
        return ret;
    }

    private static boolean eq(BondType[] first, BondType[] second) {
        if (first.length != second.length) {
            return false;
        }
        return U.equals(ct(first), ct(second));
    }

    private static boolean ss(BondType[] sub, BondType[] sup) {
        final int[] s1 = ct(sub);
        final int[] s2 = ct(sup);
        for (int i = 0; i < s1.length; i++) {
            // A sub-environment fits only if no bond type occurs more often than in the
            // super-environment. For example, "-=" fits in "--=", but "==" does not fit in "-=".
            if (s1[i] > s2[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getAnyEnvironmentIndex() {
        return 0;
    }

    @Override
    public int getEnvironmentCount() {
        return ENVS.length;
    }

    @Override
    public int getEnvironmentIndex(BondType[] bonds) {
        for (int i = 0; i < ENVS.length; i++) {
            if (eq(ENVS[i], bonds)) {
                return i;
            }
        }
        // Unlisted arrays, such as five single bonds, map to the any-environment.
        return getAnyEnvironmentIndex();
    }

    @Override
    public int[] getAllSubEnvironments(int envIndex) {
        // Returns the shared static array itself, so callers changing it would alter every later
        // lookup.
        return subs[envIndex];
    }

    @Override
    public int[] getAllSuperEnvironments(int envIndex) {
        return sups[envIndex];
    }

    @Override
    public String toString(int envIndex) {
        if (ENVS[envIndex].length == 0) {
            // The any-environment has no bonds, so it prints as "****".
            return "****";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ENVS[envIndex].length; i++) {
            b.append(ENVS[envIndex][i].getSymbol());
        }
        return b.toString();
    }

    @Override
    public BondType[] toBondArray(int envIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
