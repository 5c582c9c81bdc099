package beldetia.descriptors;

import beldetia.sss.screen.MarkushScreenOptions;
import beldetia.struc.Molecule;

/**
 * The atom statistics of a Markush structure: for each element the least and the most heavy
 * atoms that its enumerated members hold. A query descriptor holds the query's counts (least and
 * most the same); a query passes a target when its count of each element is within the
 * target's most.
 */
public class MarkushDescriptor extends MolecularDescriptor {

    private MarkushDescriptorParameters params;
    private int[] min;
    private int[] max;

    public MarkushDescriptor(MarkushDescriptorParameters params) {
        this.params = params;
        min = new int[params.getElementCount() + 1];
        max = new int[params.getElementCount() + 1];
    }

    @Override
    public void setParameters(String settings) {
        params = new MarkushDescriptorParameters(settings);
        min = new int[params.getElementCount() + 1];
        max = new int[params.getElementCount() + 1];
    }

    /** Sets the counts of the query (hydrogens and atoms that are no element are not counted). */
    public void generateQueryDescriptor(Molecule query, MarkushScreenOptions options) {
        min = new int[min.length];
        for (int i = 0; i < query.getAtomCount(); i++) {
            int z = query.getAtom(i).getAtno();
            if (z > 1 && z < min.length) {
                min[z]++;
            }
        }
        max = min.clone();
    }

    /** Reads the stored form: per element a least and a most count, one byte each. */
    public void fromData(byte[] data) {
        for (int z = 0; z < min.length; z++) {
            boolean in = data != null && 2 * z + 1 < data.length;
            min[z] = in ? data[2 * z] & 0xff : 0;
            max[z] = in ? data[2 * z + 1] & 0xff : 0;
        }
    }

    /** The stored form that {@link #fromData(byte[])} reads. */
    public byte[] toData() {
        byte[] data = new byte[2 * min.length];
        for (int z = 0; z < min.length; z++) {
            data[2 * z] = (byte) Math.min(min[z], 255);
            data[2 * z + 1] = (byte) Math.min(max[z], 255);
        }
        return data;
    }

    /** The bytes the counts take (an int for the least and one for the most per element). */
    public int getDataSize() {
        return 8 * min.length;
    }

    /** Whether a member of the target may contain this query. */
    public boolean acceptTarget(MarkushDescriptor target) {
        for (int z = 0; z < min.length && z < target.max.length; z++) {
            if (min[z] > target.max[z]) {
                return false;
            }
        }
        return true;
    }
}
