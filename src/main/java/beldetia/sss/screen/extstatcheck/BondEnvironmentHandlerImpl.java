/*
 * Numbers every unordered multiset of up to four elementary bond types whose summed bond order is
 * at most five, and reserves index 0 for the catch-all environment. A static block fills three
 * tables: one from every four-digit key to its environment index, one from an index back to its
 * sorted bond types, and the sub- and super-environment arrays. The instance methods only read
 * these static tables, so every instance shares them.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.common.util.IntVector;
import beldetia.sss.screen.markush.BondType;

import java.util.ArrayList;
import java.util.Arrays;

public class BondEnvironmentHandlerImpl implements BondEnvironmentHandler {

    /**
     * Maximum bond count in a bond environment.
     */
    static final int MAX_BOND_COUNT = 4;

    /**
     * Maximum acceptable valence. The valence of an environment is the sum of
     * the bond orders of the bonds in the environment.
     */
    static final float MAX_VALENCE = 5;

    /**
     * The number of bond types. Statistics collection has no requirement of
     * substantial bond types (Query or Aromatic)
     */
    static final int BOND_TYPE_COUNT = BondType.ELEMENTARY_BOND_TYPES.length;

    /**
     * Index of any environment.
     */
    static final int ANY_ENV_INDEX = 0;

    /**
     * Number of environments.
     */
    static final int ENV_COUNT;

    /**
     * Digit 0 in a key marks an empty bond slot, and digits 1..BOND_TYPE_COUNT stand for
     * ELEMENTARY_BOND_TYPES[digit-1], so the base is one larger than the type count.
     */
    private static final int BASE = BOND_TYPE_COUNT + 1;
    private static final int[] HASH_CODES = new int[(int) Math.pow(BASE, MAX_BOND_COUNT)];
    private static final ArrayList<BondType[]> BOND_ENV_LOOKUP = new ArrayList<BondType[]>();
    private static final int[][] SUB_ENVS;
    private static final int[][] SUPER_ENVS;

    static {
        int envCount = 1;

        // Placeholder at index 0, so toBondArray(0) returns null for the catch-all environment.
        BOND_ENV_LOOKUP.add(null);

        for (int key = 0; key < HASH_CODES.length; ++key) {
            int bonds[] = new int[MAX_BOND_COUNT];
            Arrays.fill(bonds, 0);

            int rest = key;
            // Decodes the key into four digits, most significant first, leaving leading empty
            // slots at 0; for example key 1*BASE+2 gives digits 0,0,1,2.
            for (int pos = bonds.length - 1; rest > 0; rest /= BASE, --pos) {
                bonds[pos] = rest % BASE;
            }

            float valence = 0;
            int bondCount = 0;
            for (int b : bonds) {
                if (b > 0) {
                    valence += BondType.ELEMENTARY_BOND_TYPES[b - 1].getBondOrder();
                    ++bondCount;
                }
            }

            // Over-valent combinations map straight to the catch-all index and get no lookup
            // entry.
            if (valence > MAX_VALENCE) {
                HASH_CODES[key] = ANY_ENV_INDEX; // indicates <ANY> environment
                continue;
            }

            Arrays.sort(bonds);
            int sortedHash = 0;
            for (int b : bonds) {
                sortedHash = sortedHash * BASE + b;
            }

            // Ascending digits give the smallest number among a key's permutations, so the
            // canonical key is always met first and HASH_CODES[sortedHash] is already filled when
            // a permutation refers back to it. Key 0 (no bonds) is canonical and becomes index 1,
            // the empty environment.
            if (sortedHash == key) {
                HASH_CODES[key] = envCount++;

                // lookup table
                BondType[] bondTypes = new BondType[bondCount];
                int typeIdx = 0;
                for (int b : bonds) {
                    if (b > 0) {
                        bondTypes[typeIdx++] = BondType.ELEMENTARY_BOND_TYPES[b - 1];
                    }
                }
                BOND_ENV_LOOKUP.add(bondTypes);
            } else {
                HASH_CODES[key] = HASH_CODES[sortedHash];
            }
        }
        ENV_COUNT = envCount;

        SUB_ENVS = new int[ENV_COUNT][];
        SUPER_ENVS = new int[ENV_COUNT][];
        // <ANY> environment is only the super-environment of itself and all other environment is the super-environment of it.
        SUB_ENVS[0] = new int[ENV_COUNT - 1];
        SUPER_ENVS[0] = new int[]{};
        for (int envIdx = 1; envIdx < ENV_COUNT; ++envIdx) {
            SUB_ENVS[0][envIdx - 1] = envIdx;
        }

        for (int envIdx1 = 1; envIdx1 < ENV_COUNT; ++envIdx1) {
            BondType[] bonds1 = BOND_ENV_LOOKUP.get(envIdx1);
            IntVector sub = new IntVector();
            IntVector sup = new IntVector();
            for (int envIdx2 = 1; envIdx2 < ENV_COUNT; ++envIdx2) {
                BondType[] bonds2 = BOND_ENV_LOOKUP.get(envIdx2);
                if (bonds1.length == bonds2.length) { // the environments with same order are neither sub- nor super-environments of each others.
                    continue;
                }
                // Walks both ascending arrays in step, as in a merge, counting the bond types they
                // share, duplicates included.
                int idx1 = 0,
                        idx2 = 0,
                        commonBondCnt = 0;
                while (idx1 < bonds1.length && idx2 < bonds2.length) {
                    final BondType b1 = bonds1[idx1];
                    final BondType b2 = bonds2[idx2];
                    if (b1.ordinal() < b2.ordinal()) {
                        ++idx1;
                    } else if (b2.ordinal() < b1.ordinal()) {
                        ++idx2;
                    } else { // b1 == b2
                        ++commonBondCnt;
                        ++idx1;
                        ++idx2;
                    }
                }
                
                // Example: for {single} against {single, double} the count is 1, equal to the
                // first length, so the larger one is recorded as a super-environment. The empty
                // environment has length 0, so every non-empty environment becomes its
                // super-environment.
                if (commonBondCnt == bonds1.length) { // if all bonds of the first environment is in the second environment (besides the order is lower)
                    sup.add(envIdx2);
                } else if (commonBondCnt == bonds2.length) { 
                    sub.add(envIdx2);
                }
            }
            SUB_ENVS[envIdx1] = sub.toArray();
            SUPER_ENVS[envIdx1] = sup.toArray();
        }
    }

    @Override
    public int getAnyEnvironmentIndex() {
        return ANY_ENV_INDEX;
    }

    @Override
    public int getEnvironmentCount() {
        return ENV_COUNT;
    }

    @Override
    public int getEnvironmentIndex(BondType[] bonds) {
        // Null input or more than four bonds falls back to the catch-all index.
        if (bonds == null || bonds.length > MAX_BOND_COUNT) {
            return ANY_ENV_INDEX;
        }

        int key = 0;
        for (BondType b : bonds) {
            // Builds the key in the given order with the same digit scheme as the static block.
            // Fewer than four bonds leave leading zero digits, and an unsorted order still reaches
            // the canonical index through the permutation entries.
            key = key * BASE + (b.ordinal() + 1);
        }
        return HASH_CODES[key];
    }

    @Override
    public int[] getAllSubEnvironments(int envIndex) {
        if (envIndex < 0 || envIndex >= BOND_ENV_LOOKUP.size()) {
            throw new IllegalArgumentException("Environment index " + envIndex + " is illegal.");
        }
        return SUB_ENVS[envIndex];
    }

    @Override
    public int[] getAllSuperEnvironments(int envIndex) {
        if (envIndex < 0 || envIndex >= BOND_ENV_LOOKUP.size()) {
            throw new IllegalArgumentException("Environment index " + envIndex + " is illegal.");
        }
        return SUPER_ENVS[envIndex];
    }

    @Override
    public String toString(int envIndex) {
        BondType[] bondTypes = toBondArray(envIndex);
        if (bondTypes == null) {
            // The catch-all index returns four stars, and the empty environment returns "E".
            return "****"; // <ANY> environment
        } else if (bondTypes.length == 0) {
            return "E";
        } else {
            StringBuilder sb = new StringBuilder();
            for (BondType b : bondTypes) {
                sb.append(b.getSymbol());
            }
            return sb.toString();
        }
    }

    @Override
    public BondType[] toBondArray(int envIndex) {
        if (envIndex < 0 || envIndex >= BOND_ENV_LOOKUP.size()) {
            throw new IllegalArgumentException("Environment index " + envIndex + " is illegal.");
        }
        return BOND_ENV_LOOKUP.get(envIndex);
    }
}
