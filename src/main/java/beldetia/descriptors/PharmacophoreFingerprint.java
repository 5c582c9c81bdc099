package beldetia.descriptors;

import beldetia.formats.CdkConverter;
import beldetia.struc.Molecule;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.PathTools;
import org.openscience.cdk.graph.matrix.AdjacencyMatrix;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.smarts.SmartsPattern;

/**
 * The 2D pharmacophore fingerprint: each atom gets the point types whose SMARTS it matches (as
 * the SMARTS's first atom); then for each unordered pair of types (i &lt;= j, in configuration
 * order) and each distance d of 1..MaxDistance bonds, the value at
 * (pair index * MaxDistance + d - 1) counts the atom pairs at shortest-path distance d where one
 * atom has type i and the other type j.
 */
public class PharmacophoreFingerprint {

    private final PFParameters parameters;
    private float[] data;

    public PharmacophoreFingerprint(PFParameters parameters) {
        this.parameters = parameters;
        int types = parameters.getPointNames().size();
        data = new float[types * (types + 1) / 2 * parameters.getMaxDistance()];
    }

    public void generate(Molecule mol) throws MDGeneratorException {
        List<String> smarts = parameters.getPointSmarts();
        int types = smarts.size();
        int maxDist = parameters.getMaxDistance();
        IAtomContainer c;
        try {
            c = CdkConverter.toKekuleCdk(mol);
        } catch (CDKException e) {
            throw new MDGeneratorException("Cannot prepare the molecule: " + e.getMessage(), e);
        }
        int n = c.getAtomCount();
        boolean[][] typed = new boolean[n][types];
        for (int t = 0; t < types; t++) {
            SmartsPattern pattern;
            try {
                pattern = SmartsPattern.create(smarts.get(t));
            } catch (RuntimeException e) {
                // the parser refuses some malformed texts with other runtime exceptions
                throw new MDGeneratorException("Invalid SMARTS of pharmacophore point "
                        + parameters.getPointNames().get(t) + ": " + smarts.get(t), e);
            }
            for (int[] map : pattern.matchAll(c).uniqueAtoms()) {
                typed[map[0]][t] = true;
            }
        }
        int[][] dist = PathTools.computeFloydAPSP(AdjacencyMatrix.getMatrix(c));
        float[] counts = new float[types * (types + 1) / 2 * maxDist];
        boolean[] pairSeen = new boolean[types * (types + 1) / 2];
        for (int a = 0; a < n; a++) {
            for (int b = a + 1; b < n; b++) {
                int d = dist[a][b];
                if (d < 1 || d > maxDist) {
                    continue;
                }
                Arrays.fill(pairSeen, false);
                for (int ta = 0; ta < types; ta++) {
                    if (!typed[a][ta]) {
                        continue;
                    }
                    for (int tb = 0; tb < types; tb++) {
                        if (typed[b][tb]) {
                            int p = pairIndex(Math.min(ta, tb), Math.max(ta, tb), types);
                            if (!pairSeen[p]) {
                                pairSeen[p] = true;
                                counts[p * maxDist + d - 1]++;
                            }
                        }
                    }
                }
            }
        }
        data = counts;
    }

    /** Index of the type pair (i, j), i &lt;= j, among (0,0), (0,1) ... (0,n-1), (1,1) ... */
    private static int pairIndex(int i, int j, int types) {
        return i * types - i * (i - 1) / 2 + (j - i);
    }

    /** Reads the values from big-endian 4-byte floats. */
    public void fromData(byte[] bytes) {
        if (bytes.length != data.length * 4) {
            throw new IllegalArgumentException("Fingerprint data of " + bytes.length
                    + " bytes, expected " + data.length * 4);
        }
        ByteBuffer.wrap(bytes).asFloatBuffer().get(data);
    }

    public float[] toFloatArray() {
        return data.clone();
    }
}
