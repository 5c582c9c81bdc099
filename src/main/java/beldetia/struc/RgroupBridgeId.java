package beldetia.struc;

import java.io.Serializable;

/**
 * Identifies an R-group bridge: a definition whose members stand for two R-atoms together (R-atom
 * of the first id at attachment point 1, of the second at 2). The pair is unordered: (1,2) equals
 * (2,1); the smaller id is the first.
 */
public final class RgroupBridgeId implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int rgroupId1;
    private final int rgroupId2;

    public RgroupBridgeId(int rgroupId1, int rgroupId2) {
        this.rgroupId1 = Math.min(rgroupId1, rgroupId2);
        this.rgroupId2 = Math.max(rgroupId1, rgroupId2);
    }

    public int getRgroupId1() {
        return rgroupId1;
    }

    public int getRgroupId2() {
        return rgroupId2;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RgroupBridgeId && ((RgroupBridgeId) o).rgroupId1 == rgroupId1
            && ((RgroupBridgeId) o).rgroupId2 == rgroupId2;
    }

    @Override
    public int hashCode() {
        return 31 * rgroupId1 + rgroupId2;
    }

    @Override
    public String toString() {
        return "R" + rgroupId1 + "-R" + rgroupId2;
    }
}
