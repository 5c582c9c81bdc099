/*
 * Reports whether a superatom group still has at least one free attachment point order, which
 * counts as a valid connection point.
 */
package beldetia.marvin.paint.internal.util.aminoacid;

import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * utility class that provides information about sgroup
 * 
 */
public class SuperAtomSGroupAnalyzer {
    private final SuperatomSgroup sasgroup;

    public SuperAtomSGroupAnalyzer(final SuperatomSgroup sasgroup) {
        this.sasgroup = sasgroup;
    }

    public boolean hasValidConnectionPoint() {
        return !sasgroup.getFreeAttachmentPointOrders().isEmpty();
    }
    
}
